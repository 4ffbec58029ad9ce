/*
 * Holds the toolbar, the search and fragment containers and the selected-shortcut list of
 * activity_shortcuts under their LinearLayout root. inflate creates the layout without a parent
 * and passes it to bind. bind looks up each required child in turn and builds the binding only
 * when all four are found.
 */
package com.motorola.shortcutspanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.motofpstouch.R;

/**
 * Binding for the shortcut picker screen (activity_shortcuts).
 */
public final class ActivityShortcutsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final FrameLayout searchContainer;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final RecyclerView selectedShortcutView;

    private ActivityShortcutsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull FrameLayout searchContainer, @NonNull FrameLayout fragmentContainer, @NonNull RecyclerView selectedShortcutView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchContainer = searchContainer;
        this.fragmentContainer = fragmentContainer;
        this.selectedShortcutView = selectedShortcutView;
    }

    @NonNull
    public static ActivityShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so root layout attributes that need a parent are not applied, and
        // the caller attaches the returned root itself.
        return bind(inflater.inflate(R.layout.activity_shortcuts, null, false));
    }

    @NonNull
    public static ActivityShortcutsBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so when one lookup fails it still holds the missing
        // id for the exception message. For example, if toolbar and search_container exist but
        // fragment_container does not, the message names fragment_container.
        int id = R.id.toolbar;
        Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(view, id);
        if(toolbar != null) {
            id = R.id.search_container;
            FrameLayout searchContainer = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if(searchContainer != null) {
                id = R.id.fragment_container;
                FrameLayout fragmentContainer = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(fragmentContainer != null) {
                    id = R.id.selectedShortcutView;
                    RecyclerView selectedShortcutView = (RecyclerView)ViewBindings.findChildViewById(view, id);
                    if(selectedShortcutView != null) {
                        // The root is cast to LinearLayout, so binding any other view type throws
                        // ClassCastException.
                        return new ActivityShortcutsBinding((LinearLayout)view, toolbar, searchContainer, fragmentContainer, selectedShortcutView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override  // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
