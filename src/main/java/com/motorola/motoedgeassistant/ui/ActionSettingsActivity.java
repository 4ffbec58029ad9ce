/*
 * Binds the action settings layout, loads the swipe and vibration preferences into two switches,
 * and writes each tap back through DoubleTapSettings. The swipe switch together with an empty
 * shortcut list controls three exits: home and back open a confirm dialog, and onStop turns the
 * feature off unless shortcutOpened shows that the shortcuts screen was launched. onResume clears
 * shortcutOpened, finishes when the feature is already off, and records the display id that
 * positionOnclick checks. A preference listener, registered in onCreate and removed in onDestroy,
 * closes the task when desktop mode changes while an external display is attached.
 */
package com.motorola.motoedgeassistant.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;

import app.util.Logger;
import app.feature.TutorialResources;
import shortcut.AppUtils;
import shortcut.ShortcutBundleProvider;

import app.torvalix.AppFeatureHelper;
import com.motorola.motoedgeassistant.databinding.ActionSettingsBinding;
import app.feature.DoubleTapSettings;
import app.settings.SettingsBaseActivity;
import desktopmode.DesktopModeHelper;
import com.motorola.motofpstouch.R;
import app.shortcuts.ui.ShortcutsActivity;

/**
 * Settings for swipe, vibration and bar position. While the shortcut list is empty, leaving with
 * swipe off turns the whole feature off.
 */
public final class ActionSettingsActivity extends SettingsBaseActivity implements View.OnClickListener {

    private Switch switchVibrate;
    private LinearLayout layoutVibrate;
    private Switch switchSwipe;
    private LinearLayout layoutSwipe;
    private LinearLayout layoutPosition;
    /**
     * Holds the last turn-off dialog, so a second one is not stacked on top and onStop can dismiss
     * it.
     */
    private AlertDialog dialog;
    private ActionSettingsBinding binding;
    /**
     * Set by openShortCut and cleared in onResume, so onStop can tell that the user left for the
     * shortcuts screen and not away from the feature.
     */
    private boolean shortcutOpened;
    /**
     * Display.DEFAULT_DISPLAY is the only display on which bar position can be edited.
     */
    private int displayId;
    /**
     * Static holder whose getTag returns the private log tag.
     */
    public static final Companion Companion = new Companion();
    private static final String tag = ActionSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings_action);
        // Paired with the unregister call in onDestroy; without it, desktop-mode changes would not
        // close this screen.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        this.binding.setSummary(getString(TutorialResources.Companion.getActionDescRes()));
        setupHeader(R.string.button_setting, -1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the view is hidden; switchSwipe is still read below, so the back, home and stop
        // checks keep using its state.
        if (AppFeatureHelper.Companion.shouldHideSwipeGesture(this)) {
            findViewById(R.id.layout_swipe_settings).setVisibility(View.GONE);
        }

        this.switchSwipe = findViewById(R.id.switch_swipe);
        // The switch starts from the stored preference; after that, onClick updates both together.
        this.switchSwipe.setChecked(DoubleTapSettings.Companion.isSwipeEnabled(this));
        this.layoutSwipe = findViewById(R.id.swipe_layout);
        this.layoutSwipe.setOnClickListener(this);
        this.switchVibrate = findViewById(R.id.switch_vibrate);
        this.switchVibrate.setChecked(DoubleTapSettings.Companion.isVibrationEnabled(this));
        this.layoutVibrate = findViewById(R.id.layout_switch_vibrate);
        this.layoutVibrate.setOnClickListener(this);
        this.layoutPosition = findViewById(R.id.position_item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike onBackPressed, the super call still runs after the dialog is shown.
            if (!this.switchSwipe.isChecked() && AppUtils.Companion.isShortcutListEmpty(this)) {
                showTurnOffDialog(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches neither branch, so nothing changes.
        Integer clickedId = v != null ? Integer.valueOf(v.getId()) : null;
        if (clickedId == null || clickedId.intValue() != R.id.layout_switch_vibrate) {
            if (clickedId != null && clickedId.intValue() == R.id.swipe_layout) {
                // The toggle flips the stored preference rather than the switch; for example,
                // stored true unchecks the switch and saves false.
                boolean swipeChecked = DoubleTapSettings.Companion.isSwipeEnabled(this);
                this.switchSwipe.setChecked(!swipeChecked);
                DoubleTapSettings.Companion.setSwipeEnabled(this, !swipeChecked);
            }
        } else {
            boolean vibChecked = DoubleTapSettings.Companion.isVibrationEnabled(this);
            this.switchVibrate.setChecked(!vibChecked);
            DoubleTapSettings.Companion.setVibrationEnabled(this, !vibChecked);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null && key.equals("is_desktop_mode")) {
            // A desktop-mode change is ignored unless an external display is present.
            if (!DesktopModeHelper.INSTANCE.hasExternalDisplay(this)) {
                return;
            }
            Logger.INSTANCE.debug(tag, "Finish the activity in desktop mode");
            finishAndRemoveTask();
        }
    }

    /**
     * With swipe off and the shortcut list empty, back asks for confirmation instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (!this.switchSwipe.isChecked() && AppUtils.Companion.isShortcutListEmpty(this)) {
            showTurnOffDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    private void showTurnOffDialog(Context context) {
        AlertDialog alertDialog = this.dialog;
        // Returns early if a dialog is already showing, so repeated back or home presses do not
        // open duplicates.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Confirming turns the feature off, removes this task, and reopens
                // SettingsActivity with NEW_TASK and CLEAR_TOP.
                DoubleTapSettings.Companion.setFeatureEnabled(context, false);
                dialogInterface.dismiss();
                ActionSettingsActivity.this.finishAndRemoveTask();
                String tag = ActionSettingsActivity.Companion.getTag();
                Logger.INSTANCE.debug(tag, "open welcome");
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        };
        this.dialog = new android.app.AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.welcome_dialog_desc_off))
                .setTitle(context.getString(R.string.welcome_dialog_title_off))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.sp_turn_off_button), clickListener)
                .setNegativeButton(context.getString(R.string.sp_no_shortcuts_warning_cancel_button), DismissListener.instance)
                .create();
        // Together with setCancelable(false), only the two buttons can close the dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    @Override
    protected void onResume() {
        Logger.INSTANCE.debug(tag, "onResume");
        // Cleared on every resume, so an earlier visit to the shortcuts screen cannot block a
        // later automatic turn-off.
        this.shortcutOpened = false;
        // finish() does not return early; the display check and super.onResume still run.
        if (!DoubleTapSettings.Companion.isFeatureEnabled(this)) {
            Logger.INSTANCE.info(tag, "Finish on feature OFF");
            finish();
        }
        Display display = getDisplay();
        Integer num = display != null ? display.getDisplayId() : null;
        this.displayId = num;
        // On a non-default display the position row is dimmed to 0.38 alpha but stays clickable;
        // positionOnclick then shows a toast instead of opening.
        if (this.displayId != Display.DEFAULT_DISPLAY) {
            this.layoutPosition.setAlpha(0.38F);
        }
        super.onResume();
    }

    /**
     * Leaving with swipe off and the shortcut list empty, other than to the shortcuts screen,
     * turns the feature off and tells the user with a toast naming the feature.
     */
    @Override
    protected void onStop() {
        Logger.INSTANCE.debug(tag, "onStop");
        // For example, swipe off, no shortcuts and shortcutOpened false lead to a toast, the
        // feature turned off, any open dialog dismissed, and finish.
        if (!this.switchSwipe.isChecked() && AppUtils.Companion.isShortcutListEmpty(this)) {
            if (!this.shortcutOpened) {
                Logger.INSTANCE.debug(tag, "Turn OFF- Onstop");
                // toast_feature_off is a format string whose single argument is filled with the
                // feature name resource.
                String format = this.getResources().getString(R.string.toast_feature_off);
                Object[] formatArgs = new Object[]{this.getResources().getString(AppUtils.Companion.getFeatureNameRes(this))};
                String msg = String.format(format, formatArgs);

                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                DoubleTapSettings.Companion.setFeatureEnabled(this, false);
                AlertDialog alertDialog = this.dialog;
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                finish();
            }
        }
        super.onStop();
    }

    /**
     * The target is named by a class string, so a package without that activity only logs
     * ActivityNotFoundException.
     */
    public final void positionOnclick(View view) {
        Logger.INSTANCE.debug(tag, "positionOnclick");
        if (this.displayId == Display.DEFAULT_DISPLAY) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            intent.setClassName(packageName, "com.motorola.motoedgeassistant.ui.ActionBarPositionActivity");
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                Logger.INSTANCE.debug(tag, "ActionBarPositionActivity not available for this apk");
                return;
            }
        }
        String msg = getResources().getString(R.string.desktop_toast);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing happens when the bundle is null. The flag is set before startActivity so the onStop
     * that follows sees it.
     */
    public final void openShortCut(View view) {
        Bundle extras = ShortcutBundleProvider.ShortcutApi.getBundle(this);
        if (extras != null) {
            Logger.INSTANCE.debug(tag, "openShortCut");
            this.shortcutOpened = true;
            Intent shortcutsIntent = new Intent(this, ShortcutsActivity.class);
            shortcutsIntent.putExtras(extras);
            startActivity(shortcutsIntent);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public final String getTag() {
            return ActionSettingsActivity.tag;
        }
    }
}
