/*
 * DialogFragment showing a TimePickerDialog that always starts at the current hour and minute. It
 * uses 24-hour mode when the device setting asks for it. The listener must be set before the
 * dialog is created.
 */
package com.alririo.profit.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragmentDialog extends DialogFragment {
    TimePickerDialog.OnTimeSetListener mTimeSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), mTimeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }
    public void setTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.mTimeSetListener = onTimeSetListener;
    }
}
