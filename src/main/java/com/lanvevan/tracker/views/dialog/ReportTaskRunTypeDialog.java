package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvevan.tracker.R;

/**
 * Picks how a report task runs: 1 scheduled, 2 single. The current type is checked; a tap reports
 * the choice and closes the dialog.
 */
public class ReportTaskRunTypeDialog extends Dialog {

    private final RadioButton rbScheduled;
    private final RadioButton rbSingle;
    private ReportTaskTypeDialogListener mDialogLisTener;

    public interface ReportTaskTypeDialogListener {
        void onClick(int unit);
    }

    public ReportTaskRunTypeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_run_type);
        rbScheduled = (RadioButton) findViewById(R.id.dialog_run_scheduled);
        rbSingle = (RadioButton) findViewById(R.id.dialog_run_single);
        rbScheduled.setOnClickListener(v -> choose(1));
        rbSingle.setOnClickListener(v -> choose(2));
    }

    private void choose(int unit) {
        setUnit(unit);
        dismiss();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(unit);
        }
    }

    public void setUnit(int unit) {
        rbScheduled.setChecked(unit == 1);
        rbSingle.setChecked(unit == 2);
    }

    public void setmDialogLisTener(ReportTaskTypeDialogListener listener) {
        mDialogLisTener = listener;
    }

    public void showDialog() {
        show();
    }
}
