/*
 * DialogFragment that shows a DatePickerDialog starting at cal, or at the current date when
 * setCalendar was not called first. The dialog is built on a ContextWrapper whose Resources
 * override formatted getString. When a localized format string throws
 * IllegalFormatConversionException, the wrapper logs it, rewrites the failing conversion to %s and
 * formats again, so the dialog can still build its text. Both setters must be called before the
 * dialog is created.
 */
package com.alririo.profit.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.alririo.profit.tool.Logger;

import java.util.Calendar;
import java.util.IllegalFormatConversionException;

public class DatePickerFragmentDialog extends DialogFragment {
    Calendar cal;
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lazily defaults to now; a calendar supplied later is ignored once the dialog exists.
        if (cal == null)
            cal = Calendar.getInstance();

        ContextWrapper contextWrapper = new ContextWrapper(getActivity()) {

            private Resources wrappedResources;

            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                // Built once per wrapper and reused. It shares the real assets, metrics and
                // configuration, so only getString(int, Object...) behaves differently.
                if (wrappedResources == null) {
                    wrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                        @Override
                        public String getString(int id, Object... args) throws NotFoundException {
                            // Fix format string
                            try {
                                return super.getString(id, args);
                            } catch (IllegalFormatConversionException e) {
                                // Localized string has an invalid format specifier,
                                // replace it with %s and format again
                                Logger.INSTANCE.error("DatePickerDialogFix -IllegalFormatConversionException Fixed!", e);
                                String badFormat = super.getString(id);
                                // For example, if the string holds %d but receives a String
                                // argument, getConversion returns 'd', so every %d becomes %s and
                                // the argument is formatted as text.
                                String fixedFormat = badFormat.replaceAll("%" + e.getConversion(), "%s");
                                return String.format(getConfiguration().locale, fixedFormat, args);
                            }
                        }
                    };
                }
                return wrappedResources;
            }
        };
        return new DatePickerDialog(contextWrapper,
                mDateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }
    
    public void setCalendar(Calendar cal) {
        this.cal = cal;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.mDateSetListener = dateSetListener;
    }
}
