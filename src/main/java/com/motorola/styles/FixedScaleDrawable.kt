/*
 * Draws a wrapped drawable shrunk about the center of its bounds by SCALE_FACTOR times an optional
 * extra scale. It starts wrapping an empty ColorDrawable. setScale recomputes both axis factors,
 * and draw applies them within a save/restore pair. Both inflate overrides are empty, so XML
 * attributes are ignored.
 */
package com.motorola.styles

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.DrawableWrapper
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

class FixedScaleDrawable
    : DrawableWrapper(ColorDrawable()) {

    companion object ScaleCompanion {
        private const val SCALE_FACTOR = 0.46669f
    }
    private var scaleX = SCALE_FACTOR
    private var scaleY = SCALE_FACTOR

    fun setScale(scale: Float) {

        val h = intrinsicHeight.toFloat()
        val w = intrinsicWidth.toFloat()

        scaleX = SCALE_FACTOR * scale
        scaleY = SCALE_FACTOR * scale

        // The longer side keeps the full factor and the shorter one is reduced by the side ratio.
        // For example, width 100, height 50 and scale 2 give scaleX = 2·SCALE_FACTOR and scaleY =
        // SCALE_FACTOR. A zero or negative side skips the correction.
        if (h > w && w > 0) scaleX *= w / h
        else if (w > h && h > 0) scaleY *= h / w
    }

    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        // Scaling about the exact center keeps the shrunken image centered in its bounds.
        // restoreToCount then undoes the scale for later drawing on the canvas.
        canvas.scale(scaleX, scaleY, bounds.exactCenterX(), bounds.exactCenterY())
        super.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet) {
    }

    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet, theme: Resources.Theme?) {
    }
}
