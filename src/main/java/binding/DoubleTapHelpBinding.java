/*
 * Checks that a double-tap help panel rooted at a ScrollView holds its constraint layout, top
 * description, double-tap label and tick image, then wraps the root. Lookups run in a fixed order,
 * each nested in the previous one's success branch, and the first missing view aborts binding with
 * a NullPointerException naming it.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class DoubleTapHelpBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ScrollView container;

    /**
     * As called from bind, rootView and scrollView receive the same ScrollView and container
     * copies scrollView, so all three fields reference the root.
     */
    private DoubleTapHelpBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout constraintLayout, @NonNull TextView descTop, @NonNull TextView doubleTap, @NonNull ImageView doubleTapTick, @NonNull ScrollView scrollView) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.container = scrollView;
    }

    @NonNull
    public static DoubleTapHelpBinding bind(@NonNull View view) {
        // id is updated before every lookup so the message thrown below names the first absent
        // view; with only the constraint layout present, it names R.id.desc_top.
        int id = R.id.constraint_layout;
        ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, id);
        if(constraintLayout != null) {
            id = R.id.desc_top;
            TextView descTop = (TextView)ViewBindings.findChildViewById(view, id);
            if(descTop != null) {
                id = R.id.double_tap;
                TextView doubleTap = (TextView)ViewBindings.findChildViewById(view, id);
                if(doubleTap != null) {
                    id = R.id.double_tap_tick;
                    ImageView doubleTapTick = (ImageView)ViewBindings.findChildViewById(view, id);
                    if(doubleTapTick != null) {
                        // The root is cast to ScrollView here, so a root of another type only
                        // fails once all four children have been found.
                        return new DoubleTapHelpBinding(((ScrollView)view), constraintLayout, descTop, doubleTap, doubleTapTick, ((ScrollView)view));
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public ScrollView getRoot() {
        return this.rootView;
    }
}
