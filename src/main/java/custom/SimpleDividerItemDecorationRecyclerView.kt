/*
 * Draws a drawable line under each visible RecyclerView child, spanning the parent's width inside
 * its horizontal padding. The drawable is loaded once at construction and reused for every child
 * on each draw pass.
 */
package custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

class SimpleDividerItemDecorationRecyclerView(ctx: Context, resources: Resources, drawableLine: Int) : RecyclerView.ItemDecoration() {

    private val mDivider: ThreadLocal<Drawable>

    init {

        mDivider = ThreadLocal()

        mDivider.set(ContextCompat.getDrawable(ctx, drawableLine))

    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. Because this runs in onDrawOver, it is painted over the
            // children.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.get().intrinsicHeight
            mDivider.get().setBounds(left, top, right, bottom)
            mDivider.get().draw(c)
        }
    }
}
