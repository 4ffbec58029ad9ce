/*
 * Binds one string, summary, to the action_summary text view through the data-binding rebind
 * cycle. Setting the value or calling invalidateAll marks the binding dirty and asks for a rebind.
 * executeBindings later clears the flag and writes the text. The dirty flag is guarded by the
 * instance lock, but summary is read and written without it.
 */
package com.motorola.motoedgeassistant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.motorola.motofpstouch.R;

/**
 * Data binding for activity_settings_action: its one variable, summary, is the text of the shortcut
 * row's action_summary.
 */
public class ActionSettingsBinding extends ViewDataBinding {
    @NonNull
    public final TextView actionSummary;
    @Nullable
    private String summary;
    /**
     * Starts true, so hasPendingBindings reports work until the first executeBindings run writes
     * the text.
     */
    private boolean dirty = true;

    public ActionSettingsBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        actionSummary = root.findViewById(R.id.action_summary);
        setRootTag(root);
    }

    public void setSummary(@Nullable String summary) {
        this.summary = summary;
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Nullable
    public String getSummary() {
        return summary;
    }

    /**
     * No variable id is accepted here, so setVariable always returns false and callers must use
     * setSummary.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        actionSummary.setText(summary);
    }
}
