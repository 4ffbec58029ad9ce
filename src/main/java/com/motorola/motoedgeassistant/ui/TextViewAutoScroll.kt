/*
 * A text view that, the first time it is drawn while visible, passes itself to
 * ButtonAutoScroll.applyMarquee so it can marquee its text.
 */
package com.motorola.motoedgeassistant.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewAutoScroll(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {
    /**
     * Makes sure the marquee check runs on only one draw, however often the view is redrawn.
     */
    private var hasAutoScrolled = false

    override fun onDraw(canvas: Canvas) {
        if (visibility == VISIBLE) {
            if (!hasAutoScrolled) {
                ButtonAutoScroll.applyMarquee(this)
                hasAutoScrolled = true
            }
        }
        super.onDraw(canvas)
    }
}
