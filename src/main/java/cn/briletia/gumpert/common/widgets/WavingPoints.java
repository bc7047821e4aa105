/*
 * Draws a row of mPointNum filled dots that, after startAnim, rise and fall one after another
 * along a sine wave and then settle back at the bottom. draw picks silentWave (all dots resting)
 * or singleWave (the moving wave). The ValueAnimator only supplies redraw ticks through
 * onAnimationUpdate; the wave's timing comes from System.currentTimeMillis measured against
 * mAnimStartTime. singleWave clears mInAnimation itself once the last dot finishes, so each
 * startAnim plays one pass of the wave.
 */
package cn.briletia.gumpert.common.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.gumpert.common.R;

/**
 * @desc: 小点点跳动控件
 */
public class WavingPoints extends View implements ValueAnimator.AnimatorUpdateListener
{
    private static final float PI = (float) Math.PI;
    private static final float PI_2 = (float) (2 * Math.PI);
    private float mPointRadius = 30;

    private float mPointSpaceInterval = 40;

    private float mWaveAmplitude = 100;

    private int mPointNum = 3;

    /**
     * Phase delay in radians between neighbouring dots; it stays 0 when the view is built without
     * attributes.
     */
    private float mPointRadianInterval;

    private int mPointColor = Color.WHITE;

    private Paint mPaint;

    private ValueAnimator mAnimator;

    /**
     * Milliseconds for one dot to complete 2π. Without attributes it stays 0, so the total wave
     * time is 0 and the wave stops as soon as any time has passed.
     */
    private int mWaveCycleTime;


    private boolean mInAnimation = false;
    /**
     * A value of 0 or less means "not yet started"; singleWave stamps it on its first wave frame.
     */
    private long mAnimStartTime;

    /**
     * Number of upcoming draws that show resting dots before the wave begins; startAnim sets it to
     * 2.
     */
    private int mRubbishDrawCount = -1;

    public WavingPoints(Context context)
    {
        super(context);
        init(context, null);
    }

    public WavingPoints(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public WavingPoints(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The animator's 0..1 values are never read; its update callbacks only trigger invalidate.
        mAnimator = ValueAnimator.ofInt(0, 1);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);

        mAnimator.addUpdateListener(this);

        // Without attributes the field defaults above stay in effect (radius 30, 3 dots, gap 40,
        // amplitude 100). Both draw paths set the paint colour on every frame.
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.WavingPoints, 0, 0);

        // The attribute fallbacks differ from the field defaults, for example a radius of 1 and a
        // count of 1.
        mPointRadius = a.getDimension(R.styleable.WavingPoints_WPPointRadius, 1);
        mPointNum = a.getInt(R.styleable.WavingPoints_WPPointNum, 1);
        mPointSpaceInterval = a.getDimension(R.styleable.WavingPoints_WPPointIntervalSpace, 0);
        mPointRadianInterval = a.getFloat(R.styleable.WavingPoints_WPPointIntervalRadianTime, 0);
        mPointColor = a.getColor(R.styleable.WavingPoints_WPPointColor, Color.WHITE);
        mWaveAmplitude = a.getDimension(R.styleable.WavingPoints_WPWaveAmplitude, 1);
        mWaveCycleTime = a.getInteger(R.styleable.WavingPoints_WPWaveTime, 1000);

        a.recycle();

        mPaint.setColor(mPointColor);
        mPaint.setStrokeWidth(mPointRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width holds n diameters plus n-1 gaps, plus 0.5 for rounding. For example, 3 dots
        // with r=30 and gap 40 give 60*3+80+0.5=260.5, which measures as 260. The height is
        // 60+100=160. The measure specs are not consulted.
        float desiredWidth = mPointNum * mPointRadius * 2 + (mPointNum - 1) * mPointSpaceInterval + 0.5f;
        float desiredHeight = mPointRadius * 2 + mWaveAmplitude;

        int measureWidth = (int) desiredWidth;
        int measureHeight = (int) desiredHeight;
        super.setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // Right after startAnim, two frames draw resting dots before the wave starts.
        if (mRubbishDrawCount > 0)
        {
            mRubbishDrawCount--;
            silentWave(canvas);

            return;
        }

        if (!mInAnimation)
        {
            silentWave(canvas);
        } else
        {
            singleWave(canvas);
        }

    }

    private void singleWave(Canvas canvas)
    {

        // The padding translation makes every later coordinate relative to the content area.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // 波浪周期时间计算
        float waveTotalRadianTime = mPointRadianInterval * (mPointNum - 1) + PI_2;
        // The total time covers the last dot's delay plus one full cycle. For example, 3 dots with
        // interval π/2 and 1000 ms give (π+2π)/2π*1000 = 1500 ms.
        long waveTotalCycleTime = (long) (mWaveCycleTime * waveTotalRadianTime / PI_2);

        long now = System.currentTimeMillis();

        if (mAnimStartTime <= 0)
            mAnimStartTime = now;

        if (mInAnimation)
        {
            // When the wave is over, the flag is cleared before drawing, so this frame pins every
            // dot at rest and stops the self-invalidation.
            if (now - mAnimStartTime > waveTotalCycleTime)
            {
                mAnimStartTime = -1;
                mInAnimation = false;
            }
        }

        // Elapsed time is converted to radians (elapsed/cycle*2π). The tiny addend keeps the
        // division finite when the cycle time is 0.
        float offset = ((now - mAnimStartTime) * PI_2) / (mWaveCycleTime + 0.00005f);

        float pointXPos = mPointRadius;
        float pointYPos = contentHeight / 2;
        mPaint.setColor(mPointColor);
        for (int i = 0; i < mPointNum; i++)
        {
            // The -π/2 shift makes each dot's sine start at -1 (its lowest point) when offset
            // reaches that dot's start radian, peak at +1 half a cycle later, and return to -1.
            float yOffset = (float) Math.sin(offset - mPointRadianInterval * i - PI / 2);

            float startRadian = i * mPointRadianInterval;
            float endRadian = startRadian + PI_2;

            // Outside its own 2π window, or once the wave has ended, a dot is held at the bottom.
            if (!mInAnimation || offset < startRadian || offset > endRadian)
                yOffset = -1f;

            // yOffset -1 places a dot at contentHeight/2 + A/2. With the measured height 2r+A this
            // equals contentHeight - r, the same resting line silentWave uses, so the dots don't
            // jump.
            float pointY = pointYPos - (mWaveAmplitude * yOffset) / 2;

            canvas.drawCircle(pointXPos, pointY, mPointRadius, mPaint);

            pointXPos += 2 * mPointRadius + mPointSpaceInterval;

        }


        // Self-invalidation keeps frames coming after the 1000 ms animator has finished.
        if (mInAnimation)
            invalidate();

    }

    private void silentWave(Canvas canvas)
    {

        canvas.translate(getPaddingLeft(), getPaddingTop());

        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        float pointXPos = mPointRadius;
        // The resting row sits on the bottom edge of the content, with each centre one radius
        // above it.
        float pointYPos = contentHeight - mPointRadius;
        mPaint.setColor(mPointColor);

        for (int i = 0; i < mPointNum; i++)
        {
            canvas.drawCircle(pointXPos, pointYPos, mPointRadius, mPaint);
            pointXPos += 2 * mPointRadius + mPointSpaceInterval;
        }
    }


    public void startAnim()
    {
        // A second call during a running wave is ignored, so the timing is not restarted.
        if (mInAnimation)
            return;

        mInAnimation = true;
        mRubbishDrawCount = 2;
        mAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        invalidate();
    }


    public void stopAnim()
    {
        mInAnimation = false;
        // Resetting the start time makes the next startAnim time its wave from scratch; the
        // invalidate redraws the dots at rest.
        mAnimStartTime = -1;
        mAnimator.cancel();

        invalidate();
    }

    public boolean isAnimating()
    {
        return mInAnimation;
    }

    public void setPointColor(int color)
    {
        // No redraw is requested here; the new colour appears on the next draw.
        mPointColor = color;
    }

}
