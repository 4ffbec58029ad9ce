/*
 * Wraps an inflated tooltip frame and its text view so callers can reach both without looking them
 * up. bind needs a tool_tip child under the given view, and it casts that view to FrameLayout, so
 * the view must be the frame itself.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

/**
 * Binding for the tooltip layout of the try-out screen: a frame holding the tooltip text.
 */
public final class TooltipLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView toolTip;

    private TooltipLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView toolTip) {
        this.rootView = rootView;
        this.toolTip = toolTip;
    }

    @NonNull
    public static TooltipLayoutBinding bind(@NonNull View view) {
        int id = R.id.tool_tip;
        // The lookup searches the given view's children, so a missing tool_tip gives null and
        // falls through to the exception.
        TextView toolTip = (TextView)ViewBindings.findChildViewById(view, id);
        if(toolTip != null) {
            return new TooltipLayoutBinding(((FrameLayout)view), toolTip);
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
