/*
 * Serializable withdrawal entry whose fields all have defaults, and which always reports itself as
 * the WITHDRAWAL wallet record type.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class WithdrawalRecord(
    var amount: Float = 0.0f,
    var title: String = "",
    var amount_str: String = "",
    var status: Int = 0,
    var updated_at: String = ""

) : BaseWalletRecord, Serializable {

    override fun getType(): WalletRecordType = WalletRecordType.WITHDRAWAL

}
