/*
 * Platform DialogFragment that asks the user for one line of text in an AlertDialog. setTitle and
 * setText must be called before the dialog is created, because only onCreateDialog reads them. The
 * same listener serves both buttons and tells them apart by the which argument. The caller then
 * reads the entry with getText.
 */
package com.alririo.profit.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alririo.profit.R;

public class InputTextDialog extends DialogFragment {
    private String title = "";
    private EditText userInput;
    /**
     * Initial text; an empty default keeps the setSelection call below at position 0 instead of
     * failing.
     */
    private String mText = "";

    DialogInterface.OnClickListener mDialogClickListener;

    /**
     * Reads the live input field, so it only works after onCreateDialog has inflated the view;
     * before that userInput is null.
     */
    public String getText() {
        return userInput.getText().toString();
    }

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
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.alert_input_text, null);

        userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(mText);
        // Puts the cursor after the prefilled text so typing appends to it.
        userInput.setSelection(mText.length());

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.dialog_answer_yes, mDialogClickListener)
                .setNegativeButton(R.string.dialog_answer_no, mDialogClickListener)
                .setView(promptsView)
                .create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.mText = text;
    }
}
