/*
 * Checks that an action row laid out in a RelativeLayout contains its summary text, title text and
 * next image, then wraps the root so getRoot() can return it; lookups run in that order and stop
 * at the first missing view.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class ActionItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActionItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView actionSummary, @NonNull TextView actionTitle, @NonNull ImageView next, @NonNull RelativeLayout layout) {
        this.rootView = rootView;
    }

    @NonNull
    public static ActionItemBinding bind(@NonNull View view) {
        // id always holds the resource being searched for, so when a lookup fails the exception
        // below names that view; for example, a present summary but a missing title leaves id at
        // R.id.action_title.
        int id = R.id.action_summary;
        TextView actionSummary = (TextView)ViewBindings.findChildViewById(view, id);
        if(actionSummary != null) {
            id = R.id.action_title;
            TextView actionTitle = (TextView)ViewBindings.findChildViewById(view, id);
            if(actionTitle != null) {
                id = R.id.next;
                ImageView next = (ImageView)ViewBindings.findChildViewById(view, id);
                if(next != null) {
                    // The cast happens only after all three children are found, so a missing child
                    // is reported before a wrong root type would be.
                    RelativeLayout relativeLayout = (RelativeLayout)view;
                    return new ActionItemBinding(relativeLayout, actionSummary, actionTitle, next, relativeLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
