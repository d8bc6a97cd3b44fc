package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvevan.tracker.R;

/**
 * Picks the report file format: 1 Excel, 2 PDF. The current format is checked; a tap reports the
 * choice and closes the dialog.
 */
public class ReportFileFormatDialog extends Dialog {

    private final RadioButton rbExcel;
    private final RadioButton rbPdf;
    private ReportFileTypeDialogListener mDialogLisTener;

    public interface ReportFileTypeDialogListener {
        void onClick(int unit);
    }

    public ReportFileFormatDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_file_format);
        rbExcel = (RadioButton) findViewById(R.id.dialog_format_excel);
        rbPdf = (RadioButton) findViewById(R.id.dialog_format_pdf);
        rbExcel.setOnClickListener(v -> choose(1));
        rbPdf.setOnClickListener(v -> choose(2));
    }

    private void choose(int type) {
        setFileType(type);
        dismiss();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(type);
        }
    }

    public void setFileType(int type) {
        rbExcel.setChecked(type == 1);
        rbPdf.setChecked(type == 2);
    }

    public void setmDialogLisTener(ReportFileTypeDialogListener listener) {
        mDialogLisTener = listener;
    }

    public void showDialog() {
        show();
    }
}
