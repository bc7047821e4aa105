package cn.briletia.core.nebulae.util

import android.os.CountDownTimer

/**
 * One countdown at a time (the splash ad's).
 */
object CountDownTimerUtil {

    private const val INTERVAL = 1000L

    private var mTimer: CountDownTimer? = null
    private var mRemaining = 0L

    fun startToCountDown(millis: Long, listener: OnCountDownTimerListener) {
        stopCountDown()
        mRemaining = millis
        mTimer = object : CountDownTimer(millis, INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                mRemaining = millisUntilFinished
                listener.onNext(millisUntilFinished)
            }

            override fun onFinish() {
                mTimer = null
                mRemaining = 0L
                listener.onFinish()
            }
        }.start()
    }

    /**
     * @return the ms that were left, 0 when no countdown was running
     */
    fun stopCountDown(): Long {
        val timer = mTimer ?: return 0L
        timer.cancel()
        mTimer = null
        return mRemaining.also { mRemaining = 0L }
    }

    interface OnCountDownTimerListener {
        fun onFinish()

        /** second: the ms left */
        fun onNext(second: Long)
    }
}
