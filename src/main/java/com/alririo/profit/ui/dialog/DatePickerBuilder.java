/*
 * Fluent builder for a platform DatePickerDialog. The calendar defaults to the moment of
 * construction, and setCalendar or setDate replaces it. build reads year, month and day from that
 * calendar, passing Calendar's 0-based month as the dialog expects.
 */
package com.alririo.profit.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import com.alririo.profit.tool.DateTimeTool;

import java.util.Calendar;
import java.util.Date;

public class DatePickerBuilder {
    private Calendar calendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener listener;

    public DatePickerBuilder() {
    }
    /**
     * If setListener was never called, the listener passed here is null and the picked date goes
     * nowhere.
     */
    public DatePickerDialog build(Context context){
        return new DatePickerDialog(context,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
    public DatePickerBuilder setCalendar(Calendar calendar) {
        this.calendar = calendar;
        return this;
    }
    public DatePickerBuilder setDate(Date date){
        this.calendar = DateTimeTool.toCalendar(date);
        return this;
    }
    public DatePickerBuilder setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }
}
