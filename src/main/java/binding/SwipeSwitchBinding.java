/*
 * Checks that a swipe setting row rooted at a ConstraintLayout holds two inner LinearLayouts, a
 * Switch and two text views, in that lookup order, then wraps the root for getRoot().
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

public final class SwipeSwitchBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private SwipeSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout swipeLayout, @NonNull LinearLayout swipeText, @NonNull Switch switchSwipe, @NonNull TextView textSwipe, @NonNull TextView textSwipeTitle) {
        this.rootView = rootView;
    }

    @NonNull
    public static SwipeSwitchBinding bind(@NonNull View view) {
        // id tracks which of the five lookups is running, so the exception names the first missing
        // view; if only the switch is absent, it reports R.id.switch_swipe.
        int id = R.id.swipe_layout;
        LinearLayout swipeLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
        if(swipeLayout != null) {
            id = R.id.swipe_text;
            LinearLayout swipeText = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if(swipeText != null) {
                id = R.id.switch_swipe;
                // A view under this ID that is not an android.widget.Switch fails the cast with
                // ClassCastException rather than the missing-view error.
                Switch switchSwipe = (Switch)ViewBindings.findChildViewById(view, id);
                if(switchSwipe != null) {
                    id = R.id.text_swipe;
                    TextView textSwipe = (TextView)ViewBindings.findChildViewById(view, id);
                    if(textSwipe != null) {
                        id = R.id.text_swipe_title;
                        TextView textSwipeTitle = (TextView)ViewBindings.findChildViewById(view, id);
                        if(textSwipeTitle != null) {
                            // The root cast happens after all five children are found, so a wrong
                            // root type is reported last.
                            return new SwipeSwitchBinding(((ConstraintLayout)view), swipeLayout, swipeText, switchSwipe, textSwipe, textSwipeTitle);
                        }
                    }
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
