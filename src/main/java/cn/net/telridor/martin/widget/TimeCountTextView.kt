/*
 * Shows a countdown in place of the view's own text. startCount saves the current text, can
 * disable touches and switch the text colour, then starts a CountDownTimer. The default inner
 * timer rewrites the text on each tick. When it finishes, it restores the saved text, the colour
 * and the enabled state. The total time is read when startCount runs, while the tip format is read
 * on every tick.
 */
package cn.net.telridor.martin.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cn.briletia.gumpert.common.utils.StringUtils

class TimeCountTextView : AppCompatTextView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs)

    private var mTimeCount: CountDownTimer? = null
    /**
     * Countdown length in milliseconds, where 60000 means 60 seconds. It is read only when
     * startCount builds its default timer.
     */
    private var mCountTotalTime = 60000
    private val mInterval = 1000

    private var mText: String? = null
    private var mCountDownTip: String? = null
    private var mChangeCountDownTextColor = false
    private var mChangeNormalTextColor = false
    private var mCountDownTextColor = 0
    private var mNormalTextColor = 0
    private var mNeedAutoDisable = true
    var isRunning = false
        private set // 是否正在计时

    /**
     * 设置倒计时总时长，单位：毫秒
     * @param totalTime
     */
    fun setCountTotalTime(totalTime: Int) {
        mCountTotalTime = totalTime
    }

    /**
     * 是否需要倒计时中disable用户触摸事件
     * @param needAutoDisable
     */
    fun setNeedAutoDisable(needAutoDisable: Boolean) {
        mNeedAutoDisable = needAutoDisable
    }

    /** 开始倒计时  */
    @JvmOverloads
    fun startCount(timer: CountDownTimer? = DefaultTimer(mCountTotalTime.toLong(), mInterval.toLong())) {
        // The default timer argument is built anew on each call from the current mCountTotalTime,
        // so setCountTotalTime must be called before startCount to take effect.
        if (mNeedAutoDisable) {
            isEnabled = false
        }
        if (mTimeCount != null) mTimeCount!!.cancel()
        // The text is saved here so that onFinish can put the label back once the countdown ends.
        mText = text.toString()
        if (mChangeCountDownTextColor) {
            setTextColor(mCountDownTextColor)
        }
        mTimeCount = timer
        mTimeCount!!.start()
        isRunning = true
    }

    /** 动画外部销毁时调用  */
    fun reset() {
        // cancel does not fire onFinish, so onFinish is called by hand. For a DefaultTimer this
        // restores the text, the colour, the enabled flag and isRunning at once.
        mTimeCount?.cancel()
        mTimeCount?.onFinish()
    }

    /**
     * 自定义计时UI，格式化字符串是xxx%sxxx
     * @param countDownTip
     */
    fun setCountDownTip(countDownTip: String?) {
        mCountDownTip = countDownTip
    }

    /**
     * 自定义计时过程文字颜色
     * @param countDownTextColor
     */
    fun setCountDownTextColor(countDownTextColor: Int) {
        mCountDownTextColor = countDownTextColor
        mChangeCountDownTextColor = true
    }

    /**
     * 自定义初始状态文字颜色
     * @param normalTextColor
     */
    fun setNormalTextColor(normalTextColor: Int) {
        mNormalTextColor = normalTextColor
        mChangeNormalTextColor = true
    }

    // 默认计时器样式
    private inner class DefaultTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Shows the whole seconds left, truncated, so 59999 ms shows "59s". With a tip such as
            // "%s s left", the number fills the placeholder and gives "59 s left".
            text =
                if (StringUtils.isEmpty(mCountDownTip)) (millisUntilFinished / 1000).toString() + "s" else String.format(
                    mCountDownTip!!,
                    (millisUntilFinished / 1000).toString() + ""
                )
        }

        override fun onFinish() {
            if (mNeedAutoDisable) {
                isEnabled = true
            }
            if (mChangeNormalTextColor) {
                setTextColor(mNormalTextColor)
            }
            // Puts back the text captured by startCount before the countdown overwrote it.
            text = mText
            isRunning = false
        }
    }

}
