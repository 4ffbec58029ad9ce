/*
 * Holds typed references to the views of the fragment_contacts layout, each looked up once by id,
 * so callers need no repeated lookups. inflate creates the layout and passes its root to bind,
 * which looks up each child in turn and builds the binding only when all six are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

/**
 * Binding for the contacts page of the shortcut picker (fragment_contacts).
 */
public final class FragmentContactsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final RecyclerView shortcutView;
    @NonNull
    public final LinearLayout permissionPrompt;
    @NonNull
    public final Button permissionButton;
    @NonNull
    public final TextView deniedView;
    @NonNull
    public final LinearLayout emptyState;
    @NonNull
    public final Button addContactButton;

    private FragmentContactsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView shortcutView, @NonNull LinearLayout permissionPrompt, @NonNull Button permissionButton, @NonNull TextView deniedView, @NonNull LinearLayout emptyState, @NonNull Button addContactButton) {
        this.rootView = rootView;
        this.shortcutView = shortcutView;
        this.permissionPrompt = permissionPrompt;
        this.permissionButton = permissionButton;
        this.deniedView = deniedView;
        this.emptyState = emptyState;
        this.addContactButton = addContactButton;
    }

    @NonNull
    public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching and then added by hand, because an attaching inflate returns
        // the parent, and bind needs the layout's own root.
        View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws.
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContactsBinding bind(@NonNull View view) {
        // id is set before each lookup, so when a lookup fails it still holds the id of the
        // missing view for the exception message.
        int id = R.id.shortcutView;
        // findChildViewById searches the root's descendants, not the root view itself.
        RecyclerView shortcutView = (RecyclerView)ViewBindings.findChildViewById(view, id);
        if(shortcutView != null) {
            id = R.id.permissionPrompt;
            LinearLayout permissionPrompt = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if(permissionPrompt != null) {
                id = R.id.permissionButton;
                Button permissionButton = (Button)ViewBindings.findChildViewById(view, id);
                if(permissionButton != null) {
                    id = R.id.deniedView;
                    TextView deniedView = (TextView)ViewBindings.findChildViewById(view, id);
                    if(deniedView != null) {
                        id = R.id.emptyState;
                        LinearLayout emptyState = (LinearLayout)ViewBindings.findChildViewById(view, id);
                        if(emptyState != null) {
                            id = R.id.addContactButton;
                            Button addContactButton = (Button)ViewBindings.findChildViewById(view, id);
                            if(addContactButton != null) {
                                // The root is cast to FrameLayout, so the layout's root must be
                                // one, or the cast throws ClassCastException.
                                return new FragmentContactsBinding((FrameLayout)view, shortcutView, permissionPrompt, permissionButton, deniedView, emptyState, addContactButton);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the id into its resource
        // name, so a missing deniedView gives a message ending in id/deniedView.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
