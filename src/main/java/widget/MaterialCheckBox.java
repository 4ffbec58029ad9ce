package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import color.ThemeColors;
import res.Attr;
import res.Style;
import res.Styleable;
import resources.StyledColors;
import theme.ThemeOverlays;

public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = Style.checkBoxDefault;
    /**
     * Rows pair by index with colors[0..3] below, and a negative entry matches only when that
     * state is off. The first matching row wins, so keep this order in step with the colors.
     */
    private static final int[][] enabledCheckedStates = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    @Nullable
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, Attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        // The theme overlay must wrap the context before super runs, so the parent reads its
        // attributes through the overlay.
        super(ThemeOverlays.wrap(context, attributeSet, defStyleAttr, defStyleRes), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        // Read through getContext(), which is the wrapped context, not the one passed in.
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, Styleable.checkBox, defStyleAttr, defStyleRes);
        if (attributes.hasValue(Styleable.checkBoxButtonTint)) {
            CompoundButtonCompat.setButtonTintList(this, StyledColors.getColorStateList(themedContext, attributes, Styleable.checkBoxButtonTint));
        }
        this.useMaterialThemeColors = attributes.getBoolean(Styleable.checkBoxUseMaterialThemeColors, false);
        attributes.recycle();
    }

    // Tint per state: the activated color for enabled and checked, the on-surface color at
    // reduced opacity otherwise, each layered over the surface color.
    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and then reused, so theme colors resolved on first use are not refreshed
        // later.
        if (this.tintList == null) {
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            int activatedColor = ThemeColors.getColor(this, Attr.colorActivated);
            int surfaceColor = ThemeColors.getColor(this, Attr.colorSurface);
            int onSurfaceColor = ThemeColors.getColor(this, Attr.colorOnSurface);
            colors[0] = ThemeColors.blend(surfaceColor, activatedColor, 1.0f);
            colors[1] = ThemeColors.blend(surfaceColor, onSurfaceColor, 0.54f);
            colors[2] = ThemeColors.blend(surfaceColor, onSurfaceColor, 0.38f);
            colors[3] = ThemeColors.blend(surfaceColor, onSurfaceColor, 0.38f);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors apply only when no tint is set yet, so a buttonTint from XML or code takes
        // precedence.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the button tint entirely, including one that came from XML.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
