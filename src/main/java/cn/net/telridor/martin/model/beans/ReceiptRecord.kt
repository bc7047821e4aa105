/*
 * One receipt entry, usable wherever a BaseWalletRecord is expected.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class ReceiptRecord(
    var amount: Float = .0f,
    var title: String = "",//支出简要信息
    var amount_str: String = "",
    var rc_settle_at: String = "",//1 支出时间
    var target: String = ""//link 关联选题id
) : BaseWalletRecord, Serializable {
    /**
     * Fixed at RECEIPT for every instance, regardless of field values.
     */
    override fun getType() = WalletRecordType.RECEIPT
}
