/*
 * Binds the two-choice base to the format layout, with the Excel button as the first choice and
 * PDF as the second. setFileType preselects a choice, and the listener is adapted to the base
 * listener by method reference.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;

import com.lanvevan.tracker.R;

/** Picks the report file format: 1 Excel, 2 PDF. */
public class ReportFileFormatDialog extends TwoChoiceDialog {

    public interface ReportFileTypeDialogListener {
        void onClick(int fileType);
    }

    public ReportFileFormatDialog(Context context) {
        super(context, R.layout.dialog_report_file_format, R.id.dialog_format_excel, R.id.dialog_format_pdf);
    }

    public void setFileType(int type) {
        check(type);
    }

    public void setmDialogLisTener(ReportFileTypeDialogListener listener) {
        setListener(listener::onClick);
    }
}
