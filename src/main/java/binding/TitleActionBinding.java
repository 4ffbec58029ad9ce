package binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the divider that opens the action bar section; it has no children.
 */
public final class TitleActionBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private TitleActionBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static TitleActionBinding bind(@NonNull View view) {
        return new TitleActionBinding(view);
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
