/*
 * Implements the try-out screen binding: the constructor locates views once through mapBindings,
 * and each variable change sets a dirty bit and requests a rebind. executeBindings later takes and
 * clears the bits under the lock and turns hidden into the animation view's visibility. The dirty
 * flags are the only state shared between setters and the rebind pass, guarded by synchronizing on
 * this.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.motofpstouch.R;

public class FragmentTryBindingImpl extends FragmentTryBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps layout view IDs to slots in the array mapBindings returns; slots 0 and 1, the root and
     * the animation view, are not listed, so they are not looked up through this map.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    private long dirtyFlags;
    @NonNull
    private final RelativeLayout rootLayout;

    static {
        viewIdMap.put(R.id.top_bar, 2);
        viewIdMap.put(R.id.middle_bar, 3);
        viewIdMap.put(R.id.middle_bar_swipe_hide, 4);
        viewIdMap.put(R.id.tooltip_layout, 5);
        viewIdMap.put(R.id.perfect, 6);
        viewIdMap.put(R.id.perfect_tick, 7);
    }

    public FragmentTryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the length of the bindings array, one more than the highest slot used (7).
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, FragmentTryBindingImpl.includedLayouts, FragmentTryBindingImpl.viewIdMap));
    }

    private FragmentTryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Included layouts in slots 2 to 5 are bound only when their view was found, otherwise the
        // matching field is null; slot 3 feeds swipeHelp and slot 4 doubleTapHelp.
        super(bindingComponent, root, 0, ((LottieAnimationView)bindings[1]), (bindings[3] == null ? null : GestureHelpBinding.bind(((View)bindings[3]))), (bindings[4] == null ? null : DoubleTapHelpBinding.bind(((View)bindings[4]))), ((TextView)bindings[6]), ((ImageView)bindings[7]), (bindings[5] == null ? null : TooltipLayoutBinding.bind(((View)bindings[5]))), (bindings[2] == null ? null : FrameHeaderBinding.bind(((View)bindings[2]))));
        this.dirtyFlags = -1L;
        this.animationView.setTag(null);
        RelativeLayout relativeLayout = (RelativeLayout)bindings[0];
        this.rootLayout = relativeLayout;
        relativeLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override  // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long visibility = 0L;
        long flags;
        synchronized(this) {
            // Reading and clearing the flags in one locked step keeps a concurrent setHidden from
            // being lost: its bit lands either in this pass or in the next one.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        boolean hidden = this.hidden;
        // Bit 1 (setHidden) or bit 2 (invalidateAll) triggers an update; with hidden true
        // visibility becomes GONE, with false it stays 0, which is View.VISIBLE.
        if((flags & 3L) != 0L) {
            if((flags & 3L) != 0L) {
                flags |= (hidden ? 8L : 4L);
            }
            if(hidden) {
                visibility = View.GONE;
            }
        }
        int animationVisibility = (flags & 3L) == 0L ? View.VISIBLE : ((int)visibility);
        if((flags & 3L) != 0L) {
            this.animationView.setVisibility(animationVisibility);
        }
    }

    @Override  // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L ? true : false;
        }
    }

    @Override  // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override  // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override  // binding.FragmentTryBinding
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override  // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Variable id 1 is the same id passed to notifyPropertyChanged for hidden; any other id
        // returns false to report the variable is not part of this layout.
        if(1 == variableId) {
            this.setHidden((Boolean)value);
            return true;
        }
        return false;
    }
}
