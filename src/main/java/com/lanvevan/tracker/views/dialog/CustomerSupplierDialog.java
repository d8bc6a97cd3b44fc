/*
 * Fills three labels from the entry's record and keeps the trimmed phone number for calling; the
 * call button is enabled only when a number is known. Calling checks the runtime permission first,
 * and if it is missing the grant arrives through the host activity, which must then invoke
 * realCall on this dialog.
 */
package com.lanvevan.tracker.views.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ServerInfoEntry;

/**
 * Shows the supplier's name, phone and e-mail. Call places a phone call when CALL_PHONE is
 * granted; otherwise it asks for the permission (request code 1) through the activity, whose
 * onRequestPermissionsResult then calls realCall().
 */
public class CustomerSupplierDialog extends Dialog {

    private final Activity activity;
    /**
     * Stays "" when there is no record or phone, which disables calling.
     */
    private String phone = "";

    public CustomerSupplierDialog(Context context, Activity activity, ServerInfoEntry entry) {
        super(context);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_supplier);
        // A null entry or a null record leaves the labels as the layout defines them and the phone
        // empty.
        ServerInfoEntry.RecordBean record = entry == null ? null : entry.getRecord();
        if (record != null) {
            // Trimmed, so " 12345 " is dialled as "12345", and a number of spaces only becomes ""
            // and disables the button.
            phone = record.getPhone() == null ? "" : record.getPhone().trim();
            ((TextView) findViewById(R.id.dialog_supplier_name)).setText(record.getName());
            ((TextView) findViewById(R.id.dialog_supplier_phone)).setText(phone);
            ((TextView) findViewById(R.id.dialog_supplier_email)).setText(record.getEmail());
        }
        // A disabled view does not deliver clicks, so call() only runs when a number exists.
        findViewById(R.id.dialog_supplier_call).setEnabled(!TextUtils.isEmpty(phone));
        findViewById(R.id.dialog_supplier_call).setOnClickListener(v -> call());
        findViewById(R.id.dialog_supplier_close).setOnClickListener(v -> dismiss());
    }

    private void call() {
        // Checked on every tap, so a permission withdrawn since the last call leads to a new
        // request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            realCall();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    public void realCall() {
        // Repeats the empty check because realCall is public and may be reached from the
        // permission result without a number.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        dismiss();
        try {
            // ACTION_CALL dials at once without showing a dialer and needs CALL_PHONE, which is
            // why SecurityException is caught as well.
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (ActivityNotFoundException | SecurityException e) {
            // no phone app on this device, or the permission was withdrawn meanwhile
        }
    }

    public void showDialog() {
        show();
    }
}
