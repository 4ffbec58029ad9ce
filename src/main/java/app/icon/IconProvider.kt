/*
 * Redraws any drawable into a new square ARGB bitmap at the system app icon size; with a 96-pixel
 * size the icon is stretched to fill 96 by 96.
 */
package app.icon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Gives shortcut icons one size: the launcher's icon size.
 */
object IconProvider {

    fun processIcon(context: Context, icon: Drawable): Drawable? {
        val size = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
        if (size <= 0) return null
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // setBounds changes the bounds of the passed drawable, and they stay changed after the
        // call.
        icon.setBounds(0, 0, size, size)
        icon.draw(canvas)
        return BitmapDrawable(context.resources, bitmap)
    }
}
