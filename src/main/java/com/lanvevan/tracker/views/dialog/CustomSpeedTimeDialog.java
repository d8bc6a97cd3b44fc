/*
 * Holds a start and end time in milliseconds that setStartTime and setEndTime keep in step with
 * their two labels. The quick buttons compute the pair from the current clock, OK only checks it,
 * and every report passes the type with both values. When constructed, the range is today's
 * midnight up to the moment of construction.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Playback time-range dialog. A quick range (last hour, today, yesterday, last 3 days) or OK with
 * the shown begin/end closes the dialog and reports the range with a positive type. Tapping the
 * begin or end row reports type 4 or 5 and keeps the dialog open; the caller then sets the picked
 * time with setStartTime / setEndTime. Cancel closes it without a report.
 */
public class CustomSpeedTimeDialog extends Dialog {

    /**
     * The report types the listener receives: 1, 2, 3 and 6 are quick ranges, 4 and 5 ask for a
     * picker, and 7 is OK with the shown range.
     */
    private static final int TYPE_LAST_HOUR = 1;
    private static final int TYPE_TODAY = 2;
    private static final int TYPE_YESTERDAY = 3;
    private static final int TYPE_PICK_BEGIN = 4;
    private static final int TYPE_PICK_END = 5;
    private static final int TYPE_LAST_THREE_DAYS = 6;
    private static final int TYPE_CUSTOM = 7;

    /**
     * One hour in milliseconds (60 × 60 × 1000).
     */
    private static final long HOUR = 3600000L;

    private final TextView tvBegin;
    private final TextView tvEnd;
    /**
     * Shows minutes only, but the stored values keep seconds and milliseconds; Locale.US keeps the
     * digits ASCII, and the default time zone applies.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private long startTime;
    private long endTime;
    private CustomDialogLisTener mDialogLisTener;

    public interface CustomDialogLisTener {
        void onClick(int type, long startTime, long endTime);
    }

    public CustomSpeedTimeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_speed_time);
        tvBegin = findViewById(R.id.dialog_time_begin);
        tvEnd = findViewById(R.id.dialog_time_end);
        findViewById(R.id.dialog_time_last_hour).setOnClickListener(v -> applyQuick(TYPE_LAST_HOUR));
        findViewById(R.id.dialog_time_today).setOnClickListener(v -> applyQuick(TYPE_TODAY));
        findViewById(R.id.dialog_time_yesterday).setOnClickListener(v -> applyQuick(TYPE_YESTERDAY));
        findViewById(R.id.dialog_time_three_days).setOnClickListener(v -> applyQuick(TYPE_LAST_THREE_DAYS));
        findViewById(R.id.dialog_time_begin_row).setOnClickListener(v -> notifyChoice(TYPE_PICK_BEGIN));
        findViewById(R.id.dialog_time_end_row).setOnClickListener(v -> notifyChoice(TYPE_PICK_END));
        findViewById(R.id.dialog_time_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_time_ok).setOnClickListener(v -> {
            // The end must be strictly after the start; e.g. begin 10:00 and end 10:00 shows the
            // toast and leaves the dialog open.
            if (endTime <= startTime) {
                Toast.makeText(getContext(), R.string.views_time_range_error, Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            notifyChoice(TYPE_CUSTOM);
        });
        setStartTime(startOfDay(0));
        setEndTime(System.currentTimeMillis());
    }

    /** Midnight of today plus the given number of days. */
    private static long startOfDay(int days) {
        // Works in the device's default time zone. The day is added before the time is cleared, so
        // -1 gives yesterday's midnight even across a month or year boundary.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void applyQuick(int type) {
        // The clock is read once, so both ends of a range use the same instant.
        long now = System.currentTimeMillis();
        long today = startOfDay(0);
        if (type == TYPE_LAST_HOUR) {
            setStartTime(now - HOUR);
            setEndTime(now);
        } else if (type == TYPE_TODAY) {
            setStartTime(today);
            setEndTime(now);
        } else if (type == TYPE_YESTERDAY) {
            // Yesterday runs from yesterday's midnight to today's midnight, the end being
            // exclusive.
            setStartTime(startOfDay(-1));
            setEndTime(today);
        } else {
            // Every type other than 1 to 3, that is 6, starts at midnight two days back; at 15:00
            // this covers 63 hours, three calendar days including today.
            setStartTime(startOfDay(-2));
            setEndTime(now);
        }
        // The fields are set before the report, so the listener receives the new range after the
        // dialog has closed.
        dismiss();
        notifyChoice(type);
    }

    private void notifyChoice(int type) {
        if (mDialogLisTener != null) {
            // For types 4 and 5 the report carries the range currently shown, which the picker can
            // use as its starting value.
            mDialogLisTener.onClick(type, startTime, endTime);
        }
    }

    /**
     * Performs no range check; the only check is OK's end-after-start test.
     */
    public void setStartTime(long ms) {
        startTime = ms;
        tvBegin.setText(format.format(new Date(ms)));
    }

    public void setEndTime(long ms) {
        endTime = ms;
        tvEnd.setText(format.format(new Date(ms)));
    }

    public void setmDialogLisTener(CustomDialogLisTener listener) {
        mDialogLisTener = listener;
    }

    public void showDialog() {
        show();
    }
}
