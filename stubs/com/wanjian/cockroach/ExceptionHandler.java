/* Stand-in for Cockroach's com.wanjian.cockroach.ExceptionHandler (com.wanjian:cockroach, JitPack only, not served here):
 * what an app does with crashes Cockroach catches. */
package com.wanjian.cockroach;

public abstract class ExceptionHandler {
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    protected abstract void onBandageExceptionHappened(Throwable throwable);

    protected abstract void onEnterSafeMode();

    protected abstract void onMayBeBlackScreen(Throwable e);
}
