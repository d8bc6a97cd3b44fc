/*
 * Two-button confirm dialog built through chained setters. setTitle both fills and shows the title
 * view, and setLeftBtnGone leaves a single confirm button; this class has no way to undo either
 * change.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvevan.tracker.R;

/**
 * Message dialog with an optional title and two buttons. Either button closes the dialog and then
 * reports its choice: 0 for the left (cancel) button, 1 for the right (confirm) button.
 */
public class CustomDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView btnLeft;
    private final TextView btnRight;
    private CustomDialogLisTener mDialogLisTener;

    public interface CustomDialogLisTener {
        void onClick(int which);
    }

    public CustomDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        tvTitle = findViewById(R.id.dialog_custom_title);
        tvContent = findViewById(R.id.dialog_custom_content);
        btnLeft = findViewById(R.id.dialog_custom_left);
        btnRight = findViewById(R.id.dialog_custom_right);
        btnLeft.setOnClickListener(v -> choose(0));
        btnRight.setOnClickListener(v -> choose(1));
    }

    /**
     * The dialog is already dismissed when the listener runs, so the listener can open another
     * dialog or close the screen.
     */
    private void choose(int which) {
        dismiss();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(which);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument selects this version, which
     * writes into the layout's title view because the window title was turned off.
     */
    public CustomDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public CustomDialog setLeftBtnGone() {
        btnLeft.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog setRightBtnText(String text) {
        btnRight.setText(text);
        return this;
    }

    public CustomDialog setmDialogLisTener(CustomDialogLisTener listener) {
        mDialogLisTener = listener;
        return this;
    }

    public void showDialog() {
        show();
    }
}
