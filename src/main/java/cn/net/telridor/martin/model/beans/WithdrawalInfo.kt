/*
 * Serializable holder for a mutable list of withdrawal records, empty by default.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class WithdrawalInfo(var withdrawals: ArrayList<WithdrawalRecord> = ArrayList()) : Serializable
