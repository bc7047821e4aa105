/*
 * Wallet record kinds, each carrying a distinct Int code, 0 or 1.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

//钱包类型
enum class WalletRecordType(val value: Int) : Serializable {
    RECEIPT(0),//收益
    WITHDRAWAL(1)//提币
}
