/*
 * A compound view for choosing a date range in one of six modes: day, week, month, year, a free
 * period, or everything. reset builds both bounds around one day for the current mode, and move
 * shifts them by one unit. In Period mode each of the two fields sets one end. All three paths
 * refresh the text and notify the ChangeListener. The constructor ends with setRangeVariants,
 * which resets to today, so both dates are set before any handler reads them.
 */
package com.alririo.profit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririo.profit.R;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.ui.dialog.DatePickerBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Range extends LinearLayout {
    public enum RangeVariants {
        Day, Week, Month, Year, Period, All
    }
    /**
     * The current mode, changed only in reset, which setRangeVariants and the date picker both
     * call.
     */
    private RangeVariants mRangeVariants = RangeVariants.Day;
    /**
     * The start of the range, at 00:00:00.000 when set by reset or by the Period start picker.
     */
    private Date mFirstDate;
    /**
     * The end of the range, at 23:59:59.999 when set by reset or by the Period end picker, so a
     * range includes its whole last day.
     */
    private Date mLastDate;
    private View vOne;
    private View vTwo;
    private TextView tvText;
    private TextView tvTwo1;
    private TextView tvTwo2;

    private ChangeListener mListener;

    /**
     * Receives the new bounds after every change made through the arrows, the date picker, the
     * Period fields or setRangeVariants.
     */
    public interface ChangeListener {
        void changed(Date dateFirst, Date dateLast);
    }

    public Range(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_range, this);

        findViewById(R.id.range_left).setOnClickListener(v -> back());
        findViewById(R.id.range_right).setOnClickListener(v -> next());
        findViewById(R.id.range_text).setOnClickListener(v -> {
            // The picker opens on the current start date and rebuilds the range around the picked
            // day under the current mode.
            new DatePickerBuilder()  .setDate(mFirstDate)  .setListener((view, year, month, dayOfMonth) -> reset(mRangeVariants, year, month, dayOfMonth)).build(Range.this.getContext()).show();
        });

        vOne = findViewById(R.id.range_one);
        vTwo = findViewById(R.id.range_two);
        tvText = findViewById(R.id.range_text);
        tvTwo1 = findViewById(R.id.range_two_t1);
        tvTwo2 = findViewById(R.id.range_two_t2);

        // Period start: the picked day at midnight replaces only the first bound, and the end is
        // left as it was.
        tvTwo1.setOnClickListener(v -> { new DatePickerBuilder()  .setDate(mFirstDate)  .setListener((view, year, month, dayOfMonth) -> {
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month);
            ca.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, 0);
            ca.set(Calendar.MILLISECOND, 0);
            setFirstDate(ca.getTime());
            showText();
            if (mListener != null)
                mListener.changed(mFirstDate, mLastDate);
        }).build(Range.this.getContext()).show(); });
        // Period end: the picked day at 23:59:59.999 replaces only the last bound.
        tvTwo2.setOnClickListener(v -> { new DatePickerBuilder()  .setDate(mLastDate)  .setListener((view, year, month, dayOfMonth) -> {
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month);
            ca.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            ca.set(Calendar.MILLISECOND, 999);
            setLastDate(ca.getTime());
            showText();
            if (mListener != null)
                mListener.changed(mFirstDate, mLastDate);
        }).build(Range.this.getContext()).show(); });

        // Resets to today in Day mode, filling both dates and the text.
        setRangeVariants(mRangeVariants);
    }

    /**
     * Holds a single listener; setting another replaces it, and null stops notifications.
     */
    public void setChangeListener(ChangeListener mListener) {
        this.mListener = mListener;
    }

    private void back() {
        move(mRangeVariants, -1);
    }

    private void next() {
        move(mRangeVariants, 1);
    }

    private void setFirstDate(Date date) {
        mFirstDate = date;
    }

    private void setLastDate(Date date) {
        mLastDate = date;
    }

    /**
     * step is a signed count of units, -1 or 1 from the arrows.
     */
    private void move(RangeVariants rangeVariant, int step) {
        // Both bounds shift by the same step in the current mode's unit; Period and All leave them
        // unchanged but still redisplay and notify.
        Calendar caFirst = Calendar.getInstance();
        caFirst.setTime(mFirstDate);

        Calendar caLast = Calendar.getInstance();
        caLast.setTime(mLastDate);
        switch (rangeVariant) {
            case Day:
                caFirst.add(Calendar.DATE, step);
                caLast.add(Calendar.DATE, step);
                break;
            case Week: {
                caFirst.add(Calendar.WEEK_OF_YEAR, step);
                caLast.add(Calendar.WEEK_OF_YEAR, step);
            }
            break;
            case Month: {
                caFirst.add(Calendar.MONTH, step);
                caLast.add(Calendar.MONTH, step);
                // Re-pins the end to the month's last day, since adding months clamps to shorter
                // months. In a non-leap year, 31 January plus one month gives 28 February. Moving
                // back from there gives 28 January, which this line moves to 31.
                caLast.set(Calendar.DAY_OF_MONTH, caLast.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            break;
            case Year: {
                // No re-pin is needed, because 1 January and 31 December keep their day when a
                // year is added.
                caFirst.add(Calendar.YEAR, step);
                caLast.add(Calendar.YEAR, step);
            }
            break;
            case Period: {
            }
            break;
            case All:
                break;
        }

        setFirstDate(caFirst.getTime());
        setLastDate(caLast.getTime());

        showText();

        if (mListener != null)
            mListener.changed(mFirstDate, mLastDate);
    }

    /**
     * The month is zero-based, as in Calendar. The start is set to midnight of the given day and
     * the end to its last millisecond. Each mode then widens both bounds before visibility, text
     * and listener are updated.
     */
    private void reset(RangeVariants rangeVariant, int year, int month, int day) {
        mRangeVariants = rangeVariant;
        Calendar caFirst = Calendar.getInstance();
        caFirst.set(Calendar.YEAR, year);
        caFirst.set(Calendar.MONTH, month);
        caFirst.set(Calendar.DAY_OF_MONTH, day);
        caFirst.set(Calendar.HOUR_OF_DAY, 0);
        caFirst.set(Calendar.MINUTE, 0);
        caFirst.set(Calendar.SECOND, 0);
        caFirst.set(Calendar.MILLISECOND, 0);

        Calendar caLast = Calendar.getInstance();
        caLast.set(Calendar.YEAR, year);
        caLast.set(Calendar.MONTH, month);
        caLast.set(Calendar.DAY_OF_MONTH, day);
        caLast.set(Calendar.HOUR_OF_DAY, 23);
        caLast.set(Calendar.MINUTE, 59);
        caLast.set(Calendar.SECOND, 59);
        caLast.set(Calendar.MILLISECOND, 999);

        switch (mRangeVariants) {
            case Day:
                break;
            case Week: {
                // Moves to the locale's first day of the week within the same week, and the end to
                // six days later.
                // The fields are first recomputed from the picked day, or set() would pair the
                // weekday with today's week of the month.
                caFirst.setTime(caFirst.getTime());
                caLast.setTime(caLast.getTime());
                caFirst.set(Calendar.DAY_OF_WEEK, caFirst.getFirstDayOfWeek());
                caLast.set(Calendar.DAY_OF_WEEK, caLast.getFirstDayOfWeek());
                // Adding to DAY_OF_WEEK adds days and rolls into the next month or year when
                // needed; with Monday as the first day, a picked Thursday gives Monday to Sunday.
                caLast.add(Calendar.DAY_OF_WEEK, 6);
            }
            break;
            case Month: {
                caFirst.set(Calendar.DAY_OF_MONTH, 1);
                // getActualMaximum gives 28 to 31 for the picked month, for example 29 in a leap
                // February.
                caLast.set(Calendar.DAY_OF_MONTH, caLast.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            break;
            case Year: {
                caFirst.set(Calendar.DAY_OF_YEAR, 1);
                // This is 365 or 366, so the end lands on 31 December.
                caLast.set(Calendar.DAY_OF_YEAR, caLast.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
            break;
            // Both bounds stay on the picked day, so Period starts as a one-day span until its
            // fields are changed.
            case Period: {
            }
            break;
            case All: {
                // The extreme Date values, so any timestamp falls inside the range.
                caFirst.setTime(new Date(Long.MIN_VALUE));
                caLast.setTime(new Date(Long.MAX_VALUE));
            }
            break;
        }

        setFirstDate(caFirst.getTime());
        setLastDate(caLast.getTime());

        hideView(mRangeVariants);

        showText();

        if (mListener != null)
            mListener.changed(mFirstDate, mLastDate);
    }

    /**
     * t1 goes to both the single label and the Period start field, while t2 is non-empty only in
     * Period mode. The patterns use the default locale.
     */
    private void showText() {
        String t1 = "";
        String t2 = "";
        switch (mRangeVariants) {
            case Day: {
                DateFormat f = new SimpleDateFormat("EE, dd MMM yyyy");
                t1 = f.format(mFirstDate);
            }
            break;
            case Week: {
                DateFormat f1 = new SimpleDateFormat("dd");
                DateFormat f2 = new SimpleDateFormat("MMM");
                // Three letters still print the full year, because SimpleDateFormat shortens the
                // year only for exactly two letters.
                DateFormat f3 = new SimpleDateFormat("yyy");
                DateFormat f4 = new SimpleDateFormat(DateTimeTool.FORMAT_SHORT_DATE);
                // Month and year of the first day are shown only when they differ from the last day
                t1 = String.format("%s%s%s - %s",
                        f1.format(mFirstDate),
                        mFirstDate.getMonth() != mLastDate.getMonth() ? " " + f2.format(mFirstDate) : "",
                        mFirstDate.getYear() != mLastDate.getYear() ? " " + f3.format(mFirstDate) : "",
                        f4.format(mLastDate));
            }
            break;
            case Month: {
                DateFormat f = new SimpleDateFormat("MMMM yyyy");
                t1 = f.format(mFirstDate);
            }
            break;
            case Year: {
                DateFormat f = new SimpleDateFormat("yyyy");
                t1 = f.format(mFirstDate);
            }
            break;
            case Period: {
                DateFormat f = new SimpleDateFormat(DateTimeTool.FORMAT_SHORT_DATE);
                t1 = f.format(mFirstDate);
                t2 = f.format(mLastDate);
            }
            break;
            case All: {
                // All shows a single dash instead of formatting its extreme dates.
                t1 = "-";
            }
            break;
        }

        tvText.setText(t1);

        tvTwo1.setText(t1);
        tvTwo2.setText(t2);
    }

    /**
     * Day through Year use the single-label row, Period uses the two-field row, and All hides
     * both.
     */
    private void hideView(RangeVariants rangeVariant) {
        switch (rangeVariant) {
            case Day:
            case Week:
            case Month:
            case Year: {
                vOne.setVisibility(View.VISIBLE);
                vTwo.setVisibility(View.GONE);
            }
            break;
            case Period: {
                vOne.setVisibility(View.GONE);
                vTwo.setVisibility(View.VISIBLE);
            }
            break;
            case All:
                vOne.setVisibility(View.GONE);
                vTwo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Switches the mode and resets around today, discarding the previous range.
     */
    public void setRangeVariants(RangeVariants rangeVariants) {
        Calendar ca = Calendar.getInstance();
        reset(rangeVariants, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the stored Date objects, not copies.
     */
    public Date getFirstDate() {
        return mFirstDate;
    }
    public Date getLastDate() {
        return mLastDate;
    }
    public RangeVariants getRangeVariants() {
        return mRangeVariants;
    }
}
