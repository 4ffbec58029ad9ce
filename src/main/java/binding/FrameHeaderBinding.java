/*
 * Checks that a header laid out in a RelativeLayout contains its cancel image and heading text,
 * then wraps the root for getRoot().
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

public final class FrameHeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private FrameHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView cancelButton, @NonNull TextView textHead) {
        this.rootView = rootView;
    }

    @NonNull
    public static FrameHeaderBinding bind(@NonNull View view) {
        // id tracks the current lookup, so if the cancel button is present but the heading is not,
        // the exception names R.id.frame_text_head.
        int id = R.id.frame_cancel_button;
        ImageView cancelButton = (ImageView)ViewBindings.findChildViewById(view, id);
        if(cancelButton != null) {
            id = R.id.frame_text_head;
            TextView textHead = (TextView)ViewBindings.findChildViewById(view, id);
            if(textHead != null) {
                // The cast to RelativeLayout comes after both lookups, so a root of another type
                // fails only when both children exist.
                return new FrameHeaderBinding(((RelativeLayout)view), cancelButton, textHead);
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
