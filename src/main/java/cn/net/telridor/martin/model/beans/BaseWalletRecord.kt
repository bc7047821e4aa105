/*
 * Serializable contract for wallet records, each reporting its own WalletRecordType.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

interface BaseWalletRecord : Serializable {
    fun getType(): WalletRecordType
}
