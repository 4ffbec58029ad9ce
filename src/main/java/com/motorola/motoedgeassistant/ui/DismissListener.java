/*
 * A stateless dialog button listener that only dismisses the dialog; its single shared instance is
 * used as the turn-off dialog's cancel button.
 */
package com.motorola.motoedgeassistant.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener instance = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
