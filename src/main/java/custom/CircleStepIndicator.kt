/*
 * Draws a horizontal row of dots with one highlighted dot marking the current step. Set the count
 * with setNumberOfCircles before layout, because onMeasure sizes the view from it. setIndexPage
 * moves the highlight and triggers a redraw. onDraw paints every dot white and then draws the
 * selected colour over the dot at the current position.
 */
package custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.vellavel.R

class CircleStepIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val mDotRadius: Int
    private val mDotGap: Int
    private var mCount: Int = 0
    private var mNormalColor: Int = 0
    private var mSelectedColor: Int = 0
    private var mPosition: Int = 0
    private var mPositionOffset: Float = 0.toFloat()
    private var mDotPaint: Paint? = null


    init {
        mDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
        mDotGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
        init()
    }

    private fun init() {
        mDotPaint = Paint()
        mDotPaint!!.isAntiAlias = true
        mNormalColor = Color.WHITE
        mSelectedColor = ContextCompat.getColor(this.context, R.color.colorPrimary)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored. With a 10px radius and gap and 4 dots, the width is 80 +
        // 30 = 110 and the height is 20.
        setMeasuredDimension(mDotRadius * 2 * mCount + (mCount - 1) * mDotGap, mDotRadius * 2)
    }

    fun setIndexPage(position: Int) {
        mPosition = position
        mPositionOffset = 0f
        invalidate()//redraw
    }

    fun setNumberOfCircles(count: Int) {
        mCount = count
    }

    override fun onDraw(canvas: Canvas) {
        val width = 2 * mDotRadius + mDotGap

        for (i in 0 until mCount) {
            val cx = (mDotRadius + i * width).toFloat()
            val cy = mDotRadius.toFloat()
            mDotPaint!!.color = mNormalColor
            canvas.drawCircle(cx, cy, mDotRadius.toFloat(), mDotPaint!!)
        }

        mDotPaint!!.color = mSelectedColor
        // Each step is one diameter plus one gap. With a 10px radius and gap, position 2 centres
        // the dot at 10 + 30 * 2 = 70. The offset would add a fraction of a step, but setIndexPage
        // resets it to 0.
        val cx = mDotRadius + width * mPosition + width * mPositionOffset
        val cy = mDotRadius.toFloat()
        canvas.drawCircle(cx, cy, mDotRadius.toFloat(), mDotPaint!!)
    }
}
