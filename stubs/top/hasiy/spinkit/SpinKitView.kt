/*
 * Stand-in for SpinKit's SpinKitView (top.hasiy.spinkit, not served): an indeterminate ProgressBar
 * that spins a Sprite in the chosen colour.
 */
package top.hasiy.spinkit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ProgressBar
import top.hasiy.spinkit.sprite.Sprite

class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {

    var color: Int = Color.WHITE
        set(value) {
            field = value
            (indeterminateDrawable as? Sprite)?.color = value
        }

    init {
        isIndeterminate = true
    }

    fun setIndeterminateDrawable(sprite: Sprite) {
        sprite.color = color
        super.setIndeterminateDrawable(sprite)
    }
}
