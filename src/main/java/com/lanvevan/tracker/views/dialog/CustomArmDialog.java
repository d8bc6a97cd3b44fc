/*
 * Single-field input dialog set up through chained setters before showDialog. Every report carries
 * the box's current text, trimmed, read at the moment of the report.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;

/**
 * Dialog with one edit box and a unit label. OK reports (1, text) and leaves the dialog open: the
 * caller checks the text and dismisses it. Cancel, Back and a tap outside close it and report
 * (0, text).
 */
public class CustomArmDialog extends Dialog {

    private final TextView tvTitle;
    private final EditText etValue;
    private final TextView tvUnit;
    private CustomDialogLisTener mDialogLisTener;

    public interface CustomDialogLisTener {
        void onClick(int which, String text);
    }

    public CustomArmDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_arm);
        tvTitle = findViewById(R.id.dialog_arm_title);
        etValue = findViewById(R.id.dialog_arm_edit);
        tvUnit = findViewById(R.id.dialog_arm_unit);
        // dismiss (not cancel) does not fire the OnCancelListener, so Cancel sends exactly one
        // report of 0 instead of two.
        findViewById(R.id.dialog_arm_cancel).setOnClickListener(v -> {
            dismiss();
            notifyChoice(0);
        });
        findViewById(R.id.dialog_arm_ok).setOnClickListener(v -> notifyChoice(1));
        // Back and outside taps go through cancel(), which is the only path that fires this
        // listener.
        setOnCancelListener(d -> notifyChoice(0));
    }

    private void notifyChoice(int which) {
        if (mDialogLisTener != null) {
            // The text is trimmed: "  12 " reports "12", and an empty or blank box reports "".
            mDialogLisTener.onClick(which, etValue.getText().toString().trim());
        }
    }

    public CustomArmDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public CustomArmDialog setEditTxt(String text) {
        etValue.setText(text);
        // Puts the cursor after the last character, so typing extends the preset value.
        etValue.setSelection(etValue.getText().length());
        return this;
    }

    public CustomArmDialog setUnitTextView(String unit) {
        tvUnit.setText(unit);
        return this;
    }

    public CustomArmDialog setmDialogLisTener(CustomDialogLisTener listener) {
        mDialogLisTener = listener;
        return this;
    }

    public void showDialog() {
        show();
    }
}
