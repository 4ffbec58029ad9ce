package com.motorola.motoedgeassistant.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.motorola.motoedgeassistant.InitApplication
import app.util.Logger

class ButtonAutoScroll(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs) {
    /**
     * The marquee setup runs at most once per view, on the first draw while visible. Later redraws
     * skip it even if the font scale or text changes.
     */
    override fun onDraw(canvas: Canvas) {
        if (visibility == VISIBLE) {
            if (!hasAutoScrolled) {
                applyMarquee(this)
                hasAutoScrolled = true
            }
        }
        super.onDraw(canvas)
    }

    private var hasAutoScrolled = false

    companion object {
        private val TAG = ButtonAutoScroll::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        /**
         * Enables marquee auto scroll on a given view when a large font scale or display
         * density is applied, or when its text is taller than 12 pixels
         *
         * @param view Text-based view
         */
        fun applyMarquee(view: TextView?) {
            if (view != null) {
                var textHeight = 0
                // Measuring a CharSequence needs API 29
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val textBound = Rect()
                    val tempPaint = Paint()
                    // The view's text size is used, so the height follows it. Empty text gives a
                    // height of 0.
                    tempPaint.textSize = view.textSize
                    tempPaint.getTextBounds(view.text, 0, view.text.length, textBound)
                    textHeight = textBound.height()
                }

                // Condition as follows : if large font scale or display density the system setting
                // applies it
                // Than, it creates ellipsized text because of the TextView size limitation.
                // # or the measured text height is more than 12 pixels then auto-scrolled
                val app = InitApplication.getInstance()
                val fontScale = app.resources.configuration.fontScale
                Logger.d(
                    TAG,
                    "fontScale = $fontScale"
                )
                // This is the current density over the device's stable density. For example, 480 /
                // 420 ≈ 1.14, which is above 1 and turns on the marquee.
                val displayDensityScaleFactor = app.resources.configuration.densityDpi
                    .toFloat() / DisplayMetrics.DENSITY_DEVICE_STABLE
                Logger.d(
                    TAG,
                    "displayDensityScaleFactor = $displayDensityScaleFactor"
                )

                // Below API 29, textHeight stays 0, so only the two scale checks can trigger the
                // marquee.
                if (fontScale > 1.0f || displayDensityScaleFactor > 1.0f ||
                    textHeight > 12
                ) {
                    // A TextView marquee only scrolls while the view is selected or focused. With
                    // a repeat limit of 2, it stops after two passes.
                    view.isSelected = true
                    view.setSingleLine()
                    view.marqueeRepeatLimit = 2
                    view.ellipsize = TextUtils.TruncateAt.MARQUEE
                }
            }
        }
    }
}
