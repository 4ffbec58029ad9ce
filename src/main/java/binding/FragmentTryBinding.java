/*
 * Declares the abstract data-binding class for the try-out screen layout, holding its animation
 * view and three included-layout bindings, while FragmentTryBindingImpl supplies the dirty
 * tracking and rebind logic.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Data-binding base for the try-out screen. hidden is its only variable, and setHidden
 * pushes it to the animation view's visibility.
 */
public abstract class FragmentTryBinding extends ViewDataBinding {
    @Bindable
    protected boolean hidden;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final GestureHelpBinding swipeHelp;
    @NonNull
    public final DoubleTapHelpBinding doubleTapHelp;
    @NonNull
    public final TooltipLayoutBinding tooltipLayout;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable fields tracked; the Impl
     * passes 0, and each included-layout binding may arrive as null when its view was not found.
     */
    protected FragmentTryBinding(Object bindingComponent, View root, int localFieldCount, LottieAnimationView animationView, GestureHelpBinding swipeHelp, DoubleTapHelpBinding doubleTapHelp, TextView perfect, ImageView perfectTick, TooltipLayoutBinding tooltipLayout, FrameHeaderBinding topBar) {
        super(bindingComponent, root, localFieldCount);
        this.animationView = animationView;
        this.swipeHelp = swipeHelp;
        this.doubleTapHelp = doubleTapHelp;
        this.tooltipLayout = tooltipLayout;
    }

    public abstract void setHidden(boolean hidden);
}
