/*
 * Lays out a list of strings as clickable tag labels that wrap to a new row when the current row
 * is full. Callers set the list and the listener, then call reloadData to rebuild the children.
 * onMeasure and onLayout repeat the same wrapping walk with an 8 dp gap across and down, so their
 * rules must stay identical or the measured height and the placed rows will disagree.
 */
package com.cymezo.pro.view.customView.Tag

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.shape.util.dpToPx
import com.cymezo.ProfessionalIDPhoto.R

/**
 * 流式标签：每个标签一行放不下时换行
 */
class FlowTagLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    var lists: List<String> = emptyList()
        private set
    private var onTagClickListener: OnTagClickListener? = null
    private val spacing = dpToPx(8f).toInt()

    fun setLists(lists: List<String>) {
        this.lists = lists
    }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        onTagClickListener = listener
    }

    /**
     * Rebuilds every tag from lists, because setLists alone changes nothing on screen. Each click
     * reports the tag's index in lists. The listener is read at click time, so it may be set
     * before or after this call.
     */
    fun reloadData() {
        removeAllViews()
        lists.forEachIndexed { index, text ->
            addView(TextView(context).apply {
                this.text = text
                textSize = 13f
                setTextColor(ContextCompat.getColor(context, R.color.tagTextColor))
                setBackgroundResource(R.drawable.shape_tag)
                // Horizontal padding is 1.5 times the gap and vertical padding is half of it,
                // which gives 12 dp by 4 dp with the 8 dp gap.
                setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2)
                setOnClickListener { onTagClickListener?.onItemClick(this@FlowTagLayout, index) }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // Wraps only when the row already holds a tag, so a tag wider than the row gets a row
            // of its own. Example with maxWidth 300 and tags 120 wide: the second tag starts at
            // 128 and ends at 248, and the third would end at 376, so it wraps.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + spacing
                lineHeight = 0
            }
            x += child.measuredWidth + spacing
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + spacing
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
