/*
 * Platform DialogFragment asking a yes/no question under a fixed warning title. Both buttons share
 * one listener, which receives DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE as its which
 * argument. The message and listener are read only in onCreateDialog, so they must be set before
 * show.
 */
package com.alririo.profit.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alririo.profit.R;

public class YesNoDialog extends DialogFragment {
    DialogInterface.OnClickListener mDialogClickListener;
    /**
     * Text shown as the dialog body; stays null when setDialogMessage is not called.
     */
    String mMessage;

    public void setClickListener(DialogInterface.OnClickListener listener){
        mDialogClickListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_warning)
                .setPositiveButton(R.string.dialog_answer_yes, mDialogClickListener)
                .setNegativeButton(R.string.dialog_answer_no, mDialogClickListener)
                .setMessage(mMessage)
                .create();
    }

    public void setDialogMessage(String message) {
        this.mMessage = message;
    }
}
