/*
 * Extends the AppCompat checkbox with theme-derived tinting: the constructor wraps the context in
 * the theme overlay, applies any explicit buttonTint and records the useMaterialThemeColors flag.
 * On attach, that flag and the absence of a button tint decide whether the lazily built four-state
 * tint list is applied, while setUseMaterialThemeColors applies or clears it directly.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Each pair lists two state attributes, a negative entry meaning that state must be absent;
     * ColorStateList uses the first matching row, and the row indexes line up with the colors
     * array built below.
     */
    private static final int[][] enabledCheckedStates = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    @Nullable
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        // The context is wrapped inside the argument to super so the superclass already resolves
        // attributes through the overlay; getContext() below returns that wrapped context.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, defStyleRes), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);
        // Setting an explicit buttonTint here means onAttachedToWindow later finds a tint list and
        // leaves it in place instead of applying theme colors.
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // TypedArray instances are pooled, so this one is recycled once both values are read.
        attributes.recycle();
    }

    // Tint per state: the activated color for enabled and checked, the on-surface color at
    // reduced opacity otherwise, each layered over the surface color.
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            int activatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            colors[0] = MaterialColors.layer(surfaceColor, activatedColor, MaterialColors.ALPHA_FULL);
            colors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, MaterialColors.ALPHA_MEDIUM);
            colors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, MaterialColors.ALPHA_DISABLED);
            colors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, MaterialColors.ALPHA_DISABLED);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint list to null, removing any tint, not only the theme one.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
