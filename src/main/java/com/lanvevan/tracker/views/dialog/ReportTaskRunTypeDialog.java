/*
 * Binds the two-choice base to the run-type layout, with the scheduled button as the first choice
 * and single as the second. setRunType preselects a choice, and the listener is adapted to the
 * base listener by method reference.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;

import com.lanvevan.tracker.R;

/** Picks how a report task runs: 1 scheduled, 2 single. */
public class ReportTaskRunTypeDialog extends TwoChoiceDialog {

    public interface ReportTaskTypeDialogListener {
        void onClick(int runType);
    }

    public ReportTaskRunTypeDialog(Context context) {
        super(context, R.layout.dialog_report_run_type, R.id.dialog_run_scheduled, R.id.dialog_run_single);
    }

    public void setRunType(int runType) {
        check(runType);
    }

    public void setmDialogLisTener(ReportTaskTypeDialogListener listener) {
        setListener(listener::onClick);
    }
}
