/*
 * Checks how FixedScaleDrawable scales the drawable it wraps by drawing into a real 100×100 bitmap
 * under native graphics. Recorder reports a chosen intrinsic size and copies the canvas matrix at
 * draw time; scalesOf wraps it in 100×100 bounds with scale 1 and returns the X and Y scale it
 * saw.
 */
package com.motorola.styles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FixedScaleDrawableTest {
    private class Recorder(val w: Int, val h: Int) : Drawable() {
        val values = FloatArray(9)
        /**
         * getValues copies the matrix the wrapper applied just before delegating the draw.
         */
        override fun draw(canvas: Canvas) = canvas.matrix.getValues(values)
        override fun getIntrinsicWidth() = w
        override fun getIntrinsicHeight() = h
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.OPAQUE
    }

    private fun scalesOf(w: Int, h: Int): FloatArray {
        val recorder = Recorder(w, h)
        val drawable = FixedScaleDrawable().apply { drawable = recorder; setBounds(0, 0, 100, 100) }
        drawable.setScale(1f)
        drawable.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        return floatArrayOf(recorder.values[Matrix.MSCALE_X], recorder.values[Matrix.MSCALE_Y])
    }

    @Test
    fun wideDrawableShrinksItsShorterAxisFurther() {
        // A 200×100 child gets X 0.46669 and Y exactly half, 0.233345; a child with no intrinsic
        // size (-1) gets 0.46669 on both axes.
        assertArrayEquals(floatArrayOf(0.46669f, 0.233345f), scalesOf(200, 100), 1e-4f)
        assertArrayEquals(floatArrayOf(0.46669f, 0.46669f), scalesOf(-1, -1), 1e-4f)
    }
}
