/*
 * Shows queued main-page dialogs one at a time, only once no loads are pending. Each DialogType
 * owns one slot holding a function that tries to show its dialog and returns true if it did. Slots
 * start as functions that return false. popupDialogs runs on enqueue when no load is pending, when
 * loadFinish brings the count to zero, and after onDialogDismiss.
 */
package cn.net.telridor.martin.ui.main.dialog

import cn.briletia.gumpert.common.utils.Dog

object MainPageDialogQueue {
    private val mDialogLogicArray = Array(DialogType.values().size) { { false } }

    private var mLoadingApiCount = 0

    private var mCurrentShowing = false

    fun enqueue(type: DialogType, dialogLogic: () -> Boolean) {
        // A later enqueue for the same type replaces the earlier one.
        mDialogLogicArray[type.ordinal] = dialogLogic
        if (mLoadingApiCount == 0) {
            popupDialogs()
        }
    }

    fun startLoading() {
        mLoadingApiCount += 1
        Dog.d(TAG, "start $mLoadingApiCount")
    }

    fun loadFinish() {
        mLoadingApiCount -= 1
        Dog.d(TAG, "finish $mLoadingApiCount")
        if (mLoadingApiCount == 0) {
            popupDialogs()
        }
    }

    fun onDialogDismiss() {
        mCurrentShowing = false
        popupDialogs()
    }

    private fun popupDialogs() {
        if (mCurrentShowing) return
        Dog.d(TAG, "popupDialog")
        // Slots are tried in enum order. If TOKEN returns false and EVENT returns true, EVENT
        // shows and its slot resets, while SEARCH waits for the next dismiss.
        mDialogLogicArray.forEachIndexed { index, dialogLogic ->
            Dog.d(TAG, "popupDialog index =$index")
            if (dialogLogic.invoke()) {
                mCurrentShowing = true
                mDialogLogicArray[index] = { false }
                return
            }
        }
    }

    private const val TAG = "DialogQueue"

    enum class DialogType {
        TOKEN, EVENT, SEARCH
    }
}
