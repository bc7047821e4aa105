/*
 * Serializable wrapper for an optional WithdrawalAccountInfo, null by default.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class WithdrawalAccountEditResponse(
    var rc_account: WithdrawalAccountInfo? = null,
):Serializable
