/*
 * Binds the settings screen inflated from activity_settings_action: it finds six included layouts
 * under the ConstraintLayout root and hands each to its own binding's bind method, which checks
 * that include's children. inflate builds the view and then calls bind, so both routes validate
 * the same tree. The position, title and category bindings are exposed as public fields.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

public final class SettingsActionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final PositionItemBinding actionBarPosition;
    @NonNull
    public final TitleActionBinding titleAction;
    @NonNull
    public final ActionBarCategoryBinding titleActionBar;

    private SettingsActionBinding(@NonNull ConstraintLayout rootView, @NonNull VibrateSwitchBinding vibrateSwitch, @NonNull ActionItemBinding actionItem, @NonNull PositionItemBinding actionBarPosition, @NonNull SwipeSwitchBinding swipeSwitch, @NonNull TitleActionBinding titleAction, @NonNull ActionBarCategoryBinding titleActionBar) {
        this.rootView = rootView;
        this.actionBarPosition = actionBarPosition;
        this.titleAction = titleAction;
        this.titleActionBar = titleActionBar;
    }

    @NonNull
    public static SettingsActionBinding bind(@NonNull View view) {
        // Each include is found by ID and bound at once, before the next lookup, so a child
        // missing inside an earlier include throws from that include's bind before later includes
        // are searched.
        int id = R.id.action_bar_setting_view;
        View actionBarSettingView = ViewBindings.findChildViewById(view, id);
        if(actionBarSettingView != null) {
            VibrateSwitchBinding vibrateSwitch = VibrateSwitchBinding.bind(actionBarSettingView);
            id = R.id.layout_action;
            View layoutAction = ViewBindings.findChildViewById(view, id);
            if(layoutAction != null) {
                ActionItemBinding actionItem = ActionItemBinding.bind(layoutAction);
                id = R.id.layout_action_bar_position;
                View layoutActionBarPosition = ViewBindings.findChildViewById(view, id);
                if(layoutActionBarPosition != null) {
                    PositionItemBinding actionBarPosition = PositionItemBinding.bind(layoutActionBarPosition);
                    id = R.id.layout_swipe_settings;
                    View layoutSwipeSettings = ViewBindings.findChildViewById(view, id);
                    if(layoutSwipeSettings != null) {
                        SwipeSwitchBinding swipeSwitch = SwipeSwitchBinding.bind(layoutSwipeSettings);
                        id = R.id.layout_title_action;
                        View layoutTitleAction = ViewBindings.findChildViewById(view, id);
                        if(layoutTitleAction != null) {
                            TitleActionBinding titleAction = TitleActionBinding.bind(layoutTitleAction);
                            id = R.id.layout_title_action_bar;
                            View layoutTitleActionBar = ViewBindings.findChildViewById(view, id);
                            if(layoutTitleActionBar != null) {
                                // The last include is bound inline; ActionBarCategoryBinding.bind
                                // throws its own NullPointerException if the category text is
                                // absent, and the cast requires the root to be a ConstraintLayout.
                                return new SettingsActionBinding(((ConstraintLayout)view), vibrateSwitch, actionItem, actionBarPosition, swipeSwitch, titleAction, ActionBarCategoryBinding.bind(layoutTitleActionBar));
                            }
                        }
                    }
                }
            }
        }
        // Reached only when an include view itself is missing, with id naming it; for example, a
        // missing layout_swipe_settings is reported after the first three includes were already
        // bound.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @NonNull
    public static SettingsActionBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root's XML layout parameters are not applied, and nothing is
        // attached.
        return SettingsActionBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, and addView below does it instead, so bind always
        // receives the inflated root rather than the parent; parent must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.activity_settings_action, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return SettingsActionBinding.bind(view);
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
