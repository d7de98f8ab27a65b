/*
 * Implements the card delegate for API 21 and later. Colour, corner radius, padding and maximum
 * elevation are held in a RoundRectDrawable set as the card background, and the shadow comes from
 * the platform view's elevation and outline clipping. Each getter and setter goes through that
 * drawable, and setRadius always recomputes shadow padding afterwards. That is why updatePadding
 * and refreshCardView just reapply the current radius. initialize must run first, since the other
 * methods cast the background to RoundRectDrawable.
 */
package cardview

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import androidx.annotation.RequiresApi
import com.bigman.wmzx.customcardview.library.CardViewDelegate
import com.bigman.wmzx.customcardview.library.CardViewHelper

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class CardViewImpl : CardViewDelegate{

    /**
     * The `as` cast throws ClassCastException if initialize has not installed a RoundRectDrawable
     * as the background.
     */
    private fun getRoundRectDrawable(cardView: CardViewWrapper): RoundRectDrawable {
        return cardView.getCardBackground() as RoundRectDrawable
    }

    /**
     * The minimum size is twice the drawable's padding, e.g. padding 4 gives 8; getMinHeight uses
     * the same rule.
     */
    override fun getMinWidth(cardView: CardViewWrapper): Float {
        return getPadding(cardView) * 2
    }

    override fun getMinHeight(cardView: CardViewWrapper): Float {
        return getPadding(cardView) * 2
    }

    override fun getBackgroundColor(cardView: CardViewWrapper): ColorStateList {
        return getRoundRectDrawable(cardView).color
    }

    override fun initialize(cardView: CardViewWrapper, context: Context, backgroundColor: ColorStateList, radius: Float, elevation: Float, maxElevation: Float, topDelta: Float) {
        // The drawable must be installed before the steps below, because every one of them reads
        // it back from the card.
        val background = RoundRectDrawable(backgroundColor, radius)
        cardView.setCardBackground(background)

        val view = cardView.getCardView()
        // Clips the card's content to the view outline, so children follow the rounded shape.
        view.clipToOutline = true
        view.elevation = elevation
        // Max elevation is stored on the drawable before updatePadding reapplies the radius and
        // refreshes shadow padding.
        setMaxElevation(cardView, maxElevation)
        updatePadding(cardView)
    }


    override fun initializeWithGradient(cardViewDelegate: CardViewWrapper, context: Context, backgroundColor: ColorStateList, radius: Float, elevation: Float, maxElevation: Float, startColor: Int, endColor: Int, topDelta: Float) {
        TODO("not implemented")
    }
    override fun updatePadding(cardView: CardViewWrapper) {
        setRadius(cardView,getRadius(cardView))
    }

    override fun getRadius(cardView: CardViewWrapper): Float {
        return getRoundRectDrawable(cardView).getRadiusValue()
    }

    override fun setRadius(cardView: CardViewWrapper, radius: Float) {
        // The compat-padding and corner-overlap flags are passed along with the radius, so
        // changing either flag needs another setRadius call.
        getRoundRectDrawable(cardView).setRadiusValue(radius, cardView.getUseCompatPadding(), cardView.getPreventCornerOverlap())
        updateShadowPadding(cardView)
    }

    override fun getPadding(cardView: CardViewWrapper): Float {
        return getRoundRectDrawable(cardView).getPadding()
    }

    override fun setBackgroundColor(cardView: CardViewWrapper, color: ColorStateList?) {
        getRoundRectDrawable(cardView).setColor(color)
    }

    override fun refreshCardView(cardView: CardViewWrapper) {
        setRadius(cardView,getRadius(cardView))
    }

    override fun setMaxElevation(cardView: CardViewWrapper, maxElevation: Float) {
        getRoundRectDrawable(cardView).setMaxElevation(maxElevation)
    }

    override fun setElevation(cardView: CardViewWrapper, elevation: Float) {
        cardView.getCardView().elevation = elevation
    }

    override fun getElevation(cardView: CardViewWrapper): Float {
        return cardView.getCardView().elevation
    }

    override fun initStatic() {}

    override fun updateShadowPadding(cardView: CardViewWrapper) {
        // Without compat padding, all four shadow insets are cleared.
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0)
            return
        }
        val radius = getRadius(cardView)
        val padding = getPadding(cardView)
        // Ceil rounds fractional insets up, e.g. 3.2 becomes 4. Horizontal padding is used for
        // left and right, and vertical padding for top and bottom.
        val hPadding = Math.ceil(CardViewHelper.calculateHorizontalPadding(radius, padding, cardView.getPreventCornerOverlap()).toDouble()).toInt()
        val vPadding = Math.ceil(CardViewHelper.calculateVerticalPadding(radius, padding, cardView.getPreventCornerOverlap()).toDouble()).toInt()
        cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding)
    }
}
