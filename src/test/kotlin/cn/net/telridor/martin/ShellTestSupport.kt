package cn.net.telridor.martin

import android.content.Intent
import cn.briletia.stub.NebulaeStubServer
import cn.briletia.stub.SatelLinkStubServer
import cn.briletia.gumpert.common.utils.toast.ToastUtils
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.stub.ApiStubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.URI
import java.util.concurrent.TimeUnit

/** Starts the three stand-in servers where the app's settings point. */
fun startStandInServers() {
    ApiStubServer.start(URI(Hosts.host).port)
    SatelLinkStubServer.start(URI(cn.briletia.gumpert.advertisment.net.ConstantParam.TEST_HOST).port)
    NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
}

/** Runs the main looper ([stepMs] of its clock a round, [sleepMs] of real time apart) until [done] holds, at most 30 s (a busy machine runs it slowly). */
fun awaitUntil(stepMs: Long = 100, sleepMs: Long = 20, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
        Thread.sleep(sleepMs)
    }
    return done()
}

/** Fails unless [done] holds within 30 s, the main looper running 20 ms of its clock a round. */
fun waitFor(done: () -> Boolean) = org.junit.Assert.assertTrue("timed out", awaitUntil(20, 10, done))

/** The latest activity started of class [cls] (Robolectric hands out the most recent first; the others are dropped), or null within 30 s. */
fun awaitStarted(cls: Class<*>): Intent? {
    var found: Intent? = null
    awaitUntil {
        if (found == null) generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.component?.className == cls.name }?.let { found = it }
        found != null
    }
    return found
}

/** Empties MainPageDialogQueue (a singleton: a test that ended mid-load or mid-dialog would leave it blocked). */
fun resetDialogQueue() {
    val queue = cn.net.telridor.martin.ui.main.dialog.MainPageDialogQueue::class.java
    queue.getDeclaredField("mLoadingApiCount").apply { isAccessible = true }.setInt(null, 0)
    queue.getDeclaredField("mCurrentShowing").apply { isAccessible = true }.setBoolean(null, false)
    @Suppress("UNCHECKED_CAST")
    val logic = queue.getDeclaredField("mDialogLogicArray").apply { isAccessible = true }.get(null) as Array<() -> Boolean>
    logic.indices.forEach { logic[it] = { false } }
}

/**
 * Ends the lifecycle of the activities earlier tests left alive (Robolectric never ends them; KtxManager lists them): a living
 * MainActivity keeps observing the app's events and would answer them with dialogs of its own.
 */
fun destroyLeftoverActivities() {
    val field = cn.briletia.gumpert.common.utils.lifecycle.KtxManager::class.java.getDeclaredField("mActivityList")
    val activities = (field.apply { isAccessible = true }.get(null) as java.util.LinkedList<*>).toList()
    activities.filterIsInstance<androidx.activity.ComponentActivity>().filter { it.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED) }
        .forEach { (it.lifecycle as androidx.lifecycle.LifecycleRegistry).currentState = androidx.lifecycle.Lifecycle.State.DESTROYED }
}

/** What a new process sees: the Kotlin object [cls] loaded again, its state read from storage only. */
fun freshInstance(cls: Class<*>): Any {
    val parent = cls.classLoader!!
    val loader = object : ClassLoader(parent) {
        override fun loadClass(className: String, resolve: Boolean): Class<*> {
            if (className != cls.name) {
                return super.loadClass(className, resolve)
            }
            findLoadedClass(className)?.let { return it }
            val bytes = parent.getResourceAsStream(className.replace('.', '/') + ".class")!!.readBytes()
            return defineClass(className, bytes, 0, bytes.size)
        }
    }
    return loader.loadClass(cls.name).getField("INSTANCE").get(null)
}

/**
 * A fresh API stand-in (no accounts, no wallets), nobody logged in, the consent given, no toast kept by ToastUtils, and no
 * activity of an earlier test left to answer the logout (SettingsActivity would toast over the next test's messages).
 */
fun startFreshSession() {
    destroyLeftoverActivities()
    ApiStubServer.stop()
    ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
    AccountsManager.onUserLoggedOut()
    MartinAppInitializer.setPrivateAgreementSigned(RuntimeEnvironment.getApplication())
    ShadowLooper.idleMainLooper()
    clearLastToast()
}

/** Logs out and stops the API stand-in: the session and the singletons' state end with the test. */
fun endSession() {
    AccountsManager.onUserLoggedOut()
    ApiStubServer.stop()
    clearLastToast()
}

/** A toast ToastUtils still holds from an earlier test would take the next text without being shown again. */
fun clearLastToast() = ToastUtils::class.java.getDeclaredField("mLastToast").apply { isAccessible = true }.set(ToastUtils, null)
