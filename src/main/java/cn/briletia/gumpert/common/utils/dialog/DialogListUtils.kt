package cn.briletia.gumpert.common.utils.dialog

object DialogListUtils {
    val mDialogList = mutableListOf<DialogBean>()

    /**
     * sortBy is stable, so equal levels keep the order they were added in.
     */
    fun addDialog(dialogBean: DialogBean) {
        mDialogList.add(dialogBean)
        if (mDialogList.size > 1) {
            mDialogList.sortBy { it.level }
        }
    }

    /**
     * The head stays in the list while shown; dismissing it removes that dialog, even if a lower
     * level was added meanwhile, and shows the next. Does nothing when the list is empty.
     */
    fun showNext() {
        val dialog = mDialogList.firstOrNull()?.dialog ?: return
        dialog.show()
        dialog.setOnDismissListener {
            mDialogList.removeAll { it.dialog === dialog }
            showNext()
        }
    }

    fun clear() {
        mDialogList.clear()
    }
}
