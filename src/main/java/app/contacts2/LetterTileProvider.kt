/*
 * Builds a letter tile as a bitmap Drawable. createDrawable inflates the letter_tile layout, and
 * renderToBitmap measures it at its natural size, lays it out and binds the tinted background and
 * text. The result is drawn onto an ARGB_8888 bitmap. The palette and background drawable are
 * loaded once in init, and pickColor maps the identifier's hash onto the palette so the same
 * identifier gets the same colour. Each createDrawable call renders a freshly inflated view.
 */
package app.contacts2

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.motorola.motofpstouch.R
import kotlin.math.abs

class LetterTileProvider(context: Context, identifier: String, text: CharSequence) {

    private val context: Context
    private val resources: Resources
    /**
     * Palette read once from letter_tile_colors; its size is the modulus in pickColor.
     */
    private val colors: IntArray
    /**
     * The same drawable instance is tinted again on every bind.
     */
    private val background: Drawable
    private val identifier: String
    private val text: CharSequence
    private val defaultColor: Int

    init {
        this.identifier = identifier
        this.text = text

        resources = context.resources
        defaultColor = resources.getColor(R.color.letter_tile_default_color, null)
        // The colours are read once (defaultColor where an entry is not a colour) and the typed
        // array is recycled.
        colors = resources.obtainTypedArray(R.array.letter_tile_colors).run {
            IntArray(length()) { getColor(it, defaultColor) }.also { recycle() }
        }
        background = resources.getDrawable(R.drawable.letter_tile_background, null)

        this.context = context
    }


    private fun renderToBitmap(context: Context, view: View): Bitmap {

        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.layoutParams = params
        val displayMetrics = context.resources.displayMetrics
        // With UNSPECIFIED the layout takes its own wanted size; the screen dimensions act only as
        // hints.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The bitmap takes the measured size of the laid-out view.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.layout(view.left, view.top, view.right, view.bottom)

        bindViews(view)

        view.draw(canvas)
        return bitmap
    }


    private fun pickColor(): Int {
        // Example: a hashCode of -7 with 5 colours gives abs 7, so index 2.
        val index = abs(identifier.hashCode()) % colors.size
        return colors[index]
    }

    private fun bindViews(view: View) {

        val bgImageView = view.findViewById(R.id.letterTileImage) as ImageView

        // The tint replaces the background's colour with the one picked for this identifier.
        DrawableCompat.setTint(background, pickColor())
        bgImageView.setImageDrawable(background)


        val textView = view.findViewById(R.id.letterTileText) as TextView
        textView.text = text
    }

    fun createDrawable(): Drawable {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated without a parent, so the XML root's layout params are not applied;
        // renderToBitmap sets MATCH_PARENT params instead.
        val inflatedView = inflater.inflate(R.layout.letter_tile, null)
        return BitmapDrawable(resources, renderToBitmap(context, inflatedView))
    }


}
