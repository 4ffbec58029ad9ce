/*
 * Checks that a position row rooted at a ConstraintLayout contains an inner LinearLayout with
 * summary and title text, then wraps the root, exposing it through both getRoot() and container.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class PositionItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout container;

    private PositionItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container, @NonNull LinearLayout positionItem, @NonNull TextView positionSummary, @NonNull TextView positionTitle) {
        this.rootView = rootView;
        this.container = container;
    }

    @NonNull
    public static PositionItemBinding bind(@NonNull View view) {
        // The root is cast before any lookup, so a wrong root type fails first with
        // ClassCastException, before any missing child could be reported.
        ConstraintLayout constraintLayout = (ConstraintLayout)view;
        // id follows the current lookup; if position_item exists but position_summary does not,
        // the exception names R.id.position_summary.
        int id = R.id.position_item;
        LinearLayout positionItem = (LinearLayout)ViewBindings.findChildViewById(view, id);
        if(positionItem != null) {
            id = R.id.position_summary;
            TextView positionSummary = (TextView)ViewBindings.findChildViewById(view, id);
            if(positionSummary != null) {
                id = R.id.position_title;
                TextView positionTitle = (TextView)ViewBindings.findChildViewById(view, id);
                if(positionTitle != null) {
                    // constraintLayout fills both the rootView and container parameters, so the
                    // two fields are the same object.
                    return new PositionItemBinding(constraintLayout, constraintLayout, positionItem, positionSummary, positionTitle);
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
