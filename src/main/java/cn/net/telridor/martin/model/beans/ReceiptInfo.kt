/*
 * Serializable container for a list of receipt records, empty by default.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable
import java.util.ArrayList

data class ReceiptInfo(var rclist: ArrayList<ReceiptRecord> = arrayListOf()) : Serializable
