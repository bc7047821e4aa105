/* Stand-in for Cockroach's com.wanjian.cockroach.Cockroach (com.wanjian:cockroach, JitPack only, not served here).
 * install keeps the handler but catches nothing: it does not take over the main Looper, so crashes go their normal way. */
package com.wanjian.cockroach;

import android.content.Context;

public final class Cockroach {
    private static volatile ExceptionHandler sExceptionHandler;

    private Cockroach() {
    }

    public static synchronized void install(Context context, ExceptionHandler handler) {
        sExceptionHandler = handler;
    }
}
