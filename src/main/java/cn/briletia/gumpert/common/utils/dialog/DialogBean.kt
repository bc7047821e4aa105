/*
 * Pairs a dialog with a level; DialogListUtils shows lower levels first.
 */
package cn.briletia.gumpert.common.utils.dialog

import android.app.Dialog

data class DialogBean(var dialog: Dialog, var level: Int)
