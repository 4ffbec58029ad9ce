/*
 * Checks that a gesture help panel rooted at a ScrollView holds a constraint layout, a top
 * description and, for double tap and for swiping down and up once and twice, a label with its
 * tick image. Twelve lookups run in a fixed order, and the first missing one aborts binding with a
 * NullPointerException naming that view. Only the root is kept, reachable as rootView, scrollView
 * and container.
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

public final class GestureHelpBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ScrollView container;

    /**
     * bind passes the same ScrollView as rootView and scrollView, and container copies scrollView,
     * so all three fields reference the root.
     */
    private GestureHelpBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout constraintLayout, @NonNull TextView descTop, @NonNull TextView doubleTap, @NonNull ImageView doubleTapTick, @NonNull ScrollView scrollView, @NonNull TextView swipeDown, @NonNull ImageView swipeDownTick, @NonNull TextView swipeDownTwice, @NonNull ImageView swipeDownTwiceTick, @NonNull TextView swipeUp, @NonNull ImageView swipeUpTick, @NonNull TextView swipeUpTwice, @NonNull ImageView swipeUpTwiceTick) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.container = scrollView;
    }

    @NonNull
    public static GestureHelpBinding bind(@NonNull View view) {
        // id is reassigned before each of the twelve lookups so the exception at the end names
        // whichever view was missing first.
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
                        // The root is cast midway, after the double-tap views and before the swipe
                        // views, so a non-ScrollView root is only reported if the first four
                        // children exist.
                        ScrollView scrollView = (ScrollView)view;
                        id = R.id.swipe_down;
                        // Each lookup sits inside the previous one's success branch, so no later
                        // view is searched once one is missing.
                        TextView swipeDown = (TextView)ViewBindings.findChildViewById(view, id);
                        if(swipeDown != null) {
                            id = R.id.swipe_down_tick;
                            ImageView swipeDownTick = (ImageView)ViewBindings.findChildViewById(view, id);
                            if(swipeDownTick != null) {
                                id = R.id.swipe_down_twice;
                                TextView swipeDownTwice = (TextView)ViewBindings.findChildViewById(view, id);
                                if(swipeDownTwice != null) {
                                    id = R.id.swipe_down_twice_tick;
                                    ImageView swipeDownTwiceTick = (ImageView)ViewBindings.findChildViewById(view, id);
                                    if(swipeDownTwiceTick != null) {
                                        // Swipe-down views are checked before swipe-up views; with
                                        // every swipe-down view present and swipe_up missing, id
                                        // holds R.id.swipe_up when the exception is thrown.
                                        id = R.id.swipe_up;
                                        TextView swipeUp = (TextView)ViewBindings.findChildViewById(view, id);
                                        if(swipeUp != null) {
                                            id = R.id.swipe_up_tick;
                                            ImageView swipeUpTick = (ImageView)ViewBindings.findChildViewById(view, id);
                                            if(swipeUpTick != null) {
                                                id = R.id.swipe_up_twice;
                                                TextView swipeUpTwice = (TextView)ViewBindings.findChildViewById(view, id);
                                                if(swipeUpTwice != null) {
                                                    id = R.id.swipe_up_twice_tick;
                                                    ImageView swipeUpTwiceTick = (ImageView)ViewBindings.findChildViewById(view, id);
                                                    if(swipeUpTwiceTick != null) {
                                                        // The scrollView local is passed twice, once as the
                                                        // root and once as the scrollView argument.
                                                        return new GestureHelpBinding(scrollView, constraintLayout, descTop, doubleTap, doubleTapTick, scrollView, swipeDown, swipeDownTick, swipeDownTwice, swipeDownTwiceTick, swipeUp, swipeUpTick, swipeUpTwice, swipeUpTwiceTick);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing ID into its full resource name for the message, so a
        // missing swipe_up_twice_tick is reported by name rather than as a bare number.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public ScrollView getRoot() {
        return this.rootView;
    }
}
