/*
 * Base for the report pickers: a subclass passes a layout and the ids of its two radio buttons,
 * preselects with check, and attaches a callback through setListener.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RadioButton;

/**
 * A dialog of two radio buttons for the choices 1 and 2. The current choice is checked; a tap
 * reports the choice and closes the dialog.
 */
abstract class TwoChoiceDialog extends Dialog {

    interface Listener {
        void onClick(int choice);
    }

    private final RadioButton rbFirst;
    private final RadioButton rbSecond;
    private Listener listener;

    TwoChoiceDialog(Context context, int layoutId, int firstId, int secondId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        rbFirst = findViewById(firstId);
        rbSecond = findViewById(secondId);
        rbFirst.setOnClickListener(v -> choose(1));
        rbSecond.setOnClickListener(v -> choose(2));
    }

    private void choose(int choice) {
        // The tapped button becomes the only checked one before the dialog closes, so showing the
        // dialog again keeps the choice, and the listener runs after dismissal.
        check(choice);
        dismiss();
        if (listener != null) {
            listener.onClick(choice);
        }
    }

    void check(int choice) {
        // Any value other than 1 or 2, e.g. 0, leaves both buttons unchecked.
        rbFirst.setChecked(choice == 1);
        rbSecond.setChecked(choice == 2);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        show();
    }
}
