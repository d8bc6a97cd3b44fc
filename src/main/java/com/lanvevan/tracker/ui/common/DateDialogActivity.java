/*
 * Lets the user pick a date and a minute, then hands the result back through a static listener
 * rather than through an activity result. BaseActivity's onCreate calls iniData, which sets the
 * layout, before iniView, which fills the pickers from the initial time and wires the two buttons.
 * The listener must be registered before OK is pressed, and it stays registered after this screen
 * closes.
 */
package com.lanvevan.tracker.ui.common;

import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;

import java.util.Calendar;

/**
 * Date and time picker. Extras: "title", optional "initialtime" (Calendar, else now). OK hands the
 * chosen time in ms to the listener registered with setmDateChooseListener and closes; Cancel only
 * closes.
 */
public class DateDialogActivity extends BaseActivity {

    /**
     * Static, so one listener serves every instance and outlives each screen; a later
     * setmDateChooseListener call replaces it.
     */
    private static DateChooseListener mDateChooseListener;

    private DatePicker datePicker;
    private TimePicker timePicker;

    public interface DateChooseListener {
        void onUpdata(long time);
    }

    public static void setmDateChooseListener(DateChooseListener listener) {
        mDateChooseListener = listener;
    }

    @Override
    protected void iniData() {
        super.iniData();
        // Set here because iniView, which runs next, looks up this layout's views.
        setContentView(R.layout.activity_date_dialog);
    }

    @Override
    protected void iniView() {
        super.iniView();
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.date_dialog_title)).setText(title);
        }

        Calendar calendar = Calendar.getInstance();
        // Only the instant is copied, so the pickers show it in the device's default time zone; a
        // missing extra, or one that is not a Calendar, leaves the time at now.
        Object initial = getIntent().getSerializableExtra("initialtime");
        if (initial instanceof Calendar) {
            calendar.setTimeInMillis(((Calendar) initial).getTimeInMillis());
        }

        datePicker = findViewById(R.id.date_dialog_date);
        timePicker = findViewById(R.id.date_dialog_time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        findViewById(R.id.date_dialog_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.date_dialog_ok).setOnClickListener(v -> {
            Calendar chosen = Calendar.getInstance();
            // clear() drops the current seconds and milliseconds, so a pick of 14:05 gives a time
            // whose seconds and milliseconds are both zero.
            chosen.clear();
            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            if (mDateChooseListener != null) {
                mDateChooseListener.onUpdata(chosen.getTimeInMillis());
            }
            finish();
        });
    }
}
