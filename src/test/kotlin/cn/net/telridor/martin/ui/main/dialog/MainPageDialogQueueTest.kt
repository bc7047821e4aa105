/*
 * Exercises MainPageDialogQueue directly with lambda dialogs that record their name and return
 * whether they showed. Every startLoading must be matched by a loadFinish before anything shows;
 * after that one dialog shows at a time and each onDialogDismiss passes the turn on. The queue is
 * a shared object, so each test resets it first.
 */
package cn.net.telridor.martin.ui.main.dialog

import cn.net.telridor.martin.resetDialogQueue
import cn.net.telridor.martin.ui.main.dialog.MainPageDialogQueue.DialogType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J04 the queue's rules: one dialog at a time, in type order, none while loads are pending, the latest of a type wins. */
@RunWith(RobolectricTestRunner::class)
class MainPageDialogQueueTest {
    private val shown = mutableListOf<String>()
    private var resumed = true

    /** A dialog that shows (and says so) only while the activity is resumed. */
    private fun dialog(name: String): () -> Boolean = { if (resumed) shown.add(name); resumed }

    @Before
    fun reset() = resetDialogQueue()

    @Test
    fun showsOneAtATimeInTypeOrderOnceTheLoadsFinish() {
        MainPageDialogQueue.startLoading()
        // Two loads are pending, so the first loadFinish below must leave everything waiting.
        MainPageDialogQueue.startLoading()
        MainPageDialogQueue.enqueue(DialogType.EVENT, dialog("event"))
        MainPageDialogQueue.enqueue(DialogType.TOKEN, dialog("token"))
        MainPageDialogQueue.loadFinish()
        assertEquals(emptyList<String>(), shown)
        MainPageDialogQueue.loadFinish()
        // TOKEN shows ahead of the EVENT enqueued before it, so order follows type, not arrival.
        assertEquals(listOf("token"), shown)

        MainPageDialogQueue.enqueue(DialogType.SEARCH, dialog("search"))
        // A dialog is still showing, so the new one waits.
        assertEquals(listOf("token"), shown)
        MainPageDialogQueue.onDialogDismiss()
        assertEquals(listOf("token", "event"), shown)
        MainPageDialogQueue.onDialogDismiss()
        assertEquals(listOf("token", "event", "search"), shown)
        // With nothing left, a further dismiss shows nothing.
        MainPageDialogQueue.onDialogDismiss()
        assertEquals(3, shown.size)
    }

    @Test
    fun theLatestOfATypeReplacesTheWaitingOneAndOneThatCannotShowWaitsForTheNextTurn() {
        MainPageDialogQueue.startLoading()
        MainPageDialogQueue.enqueue(DialogType.EVENT, dialog("first"))
        // A second EVENT replaces the waiting first, so only second ever shows.
        MainPageDialogQueue.enqueue(DialogType.EVENT, dialog("second"))
        MainPageDialogQueue.loadFinish()
        assertEquals(listOf("second"), shown)
        MainPageDialogQueue.onDialogDismiss()

        resumed = false
        // With resumed false the lambda returns false, so token stays queued; the next enqueue
        // gives it another try, and it shows before search.
        MainPageDialogQueue.enqueue(DialogType.TOKEN, dialog("token"))
        assertEquals(listOf("second"), shown)
        resumed = true
        MainPageDialogQueue.enqueue(DialogType.SEARCH, dialog("search"))
        assertEquals(listOf("second", "token"), shown)
        MainPageDialogQueue.onDialogDismiss()
        assertEquals(listOf("second", "token", "search"), shown)
    }
}
