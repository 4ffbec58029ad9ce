/*
 * Checks that a vibrate setting row rooted at a ConstraintLayout holds summary text, a
 * LinearLayout and a Switch, then wraps the root for getRoot().
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class VibrateSwitchBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private VibrateSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionSummary, @NonNull LinearLayout layoutSwitchVibrate, @NonNull Switch switchVibrate) {
        this.rootView = rootView;
    }

    @NonNull
    public static VibrateSwitchBinding bind(@NonNull View view) {
        // R.id.action_summary is also looked up by ActionItemBinding; each binding searches only
        // the descendants of the view passed to it, so the two lookups stay apart.
        int id = R.id.action_summary;
        TextView actionSummary = (TextView)ViewBindings.findChildViewById(view, id);
        if(actionSummary != null) {
            id = R.id.layout_switch_vibrate;
            LinearLayout layoutSwitchVibrate = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if(layoutSwitchVibrate != null) {
                id = R.id.switch_vibrate;
                // If the summary and layout exist but the switch does not, id holds
                // R.id.switch_vibrate when the exception is built.
                Switch switchVibrate = (Switch)ViewBindings.findChildViewById(view, id);
                if(switchVibrate != null) {
                    // A non-ConstraintLayout root fails this cast only after all three children
                    // were found.
                    return new VibrateSwitchBinding(((ConstraintLayout)view), actionSummary, layoutSwitchVibrate, switchVibrate);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
