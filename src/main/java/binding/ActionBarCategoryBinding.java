/*
 * Binds a LinearLayout whose descendants include the category action bar text view, checking that
 * the text view exists and exposing the root layout under two names.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class ActionBarCategoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout categoryLayout;

    private ActionBarCategoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout categoryLayout, @NonNull TextView categoryActionBar) {
        this.rootView = rootView;
        this.categoryLayout = categoryLayout;
    }

    @NonNull
    public static ActionBarCategoryBinding bind(@NonNull View view) {
        // The root is cast before the lookup, so a view that is not a LinearLayout fails with
        // ClassCastException before any missing-child check can run.
        LinearLayout linearLayout = (LinearLayout)view;
        TextView categoryActionBar = (TextView)ViewBindings.findChildViewById(view, R.id.category_action_bar);
        if(categoryActionBar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.category_action_bar));
        }
        // The same layout fills both rootView and categoryLayout, so getRoot() and categoryLayout
        // refer to one object.
        return new ActionBarCategoryBinding(linearLayout, linearLayout, categoryActionBar);
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
