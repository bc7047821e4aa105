package cn.net.telridor.martin.model.beans

import java.io.Serializable

//钱包基本信息
data class WalletInfo(
    //当前钱包余额
    var balance: Float = 0.0f,
    //提现规则
    var rule_desc: String = "",
    //未确认收益
    var unconfirmed: Float = 0.0f,
    //累计提币
    var total_rc_amount: Float = 0.0f,
    //提币账户
    var rc_account: WithdrawalAccountInfo? = null,
    //未确认字样
    var unconfirmed_target: String = ""
) : Serializable {
}
