package com.lanvevan.tracker.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account's values ({@code new ShareDataUser(ctx)}, SharedPreferences "ShareDataUser") and
 * the saved accounts of the login screen ({@code new ShareDataUser(ctx, slot)}, slot 1..3, newest first,
 * SharedPreferences "ShareDataUser1".."ShareDataUser3", keys "uid" and "password" = MD5).
 */
public class ShareDataUser extends ShareData {
    private static final String NAME = "ShareDataUser";
    private static final int SLOTS = 3;

    private final Context context;

    public ShareDataUser(Context context) {
        this(context, 0);
    }

    public ShareDataUser(Context context, int slot) {
        super(context, slot == 0 ? NAME : NAME + slot);
        this.context = context;
    }

    private SharedPreferences prefs(int slot) {
        return context.getSharedPreferences(NAME + slot, Context.MODE_PRIVATE);
    }

    /**
     * Makes {@code user} the current account (a different account starts with empty values) and puts it
     * first in the saved list, the others moving down; at most 3, no duplicates.
     */
    public void saveLoginAccount(String user, String md5, boolean savePw, boolean autoLogin) {
        SharedPreferences.Editor editor = sp.edit();
        if (!user.equals(sp.getString("uid", ""))) {
            editor.clear();
        }
        editor.putString("uid", user).putString("password", md5).putBoolean("autoLogin", autoLogin).apply();

        List<String[]> saved = readSlots();
        for (int i = saved.size() - 1; i >= 0; i--) {
            if (saved.get(i)[0].equals(user)) {
                saved.remove(i);
            }
        }
        saved.add(0, new String[]{user, savePw ? md5 : ""});
        writeSlots(saved);
    }

    /** Sets the password (MD5) of the current record; the saved slots are saveLoginAccount's. */
    public void changePw(String md5) {
        sp.edit().putString("password", md5).apply();
    }

    /** Removes saved account {@code index} (1..3); the ones below move up. */
    public void delUserByIndex(int index) {
        List<String[]> saved = readSlots();
        if (index >= 1 && index <= saved.size()) {
            saved.remove(index - 1);
            writeSlots(saved);
        }
    }

    private List<String[]> readSlots() {
        List<String[]> list = new ArrayList<>();
        for (int slot = 1; slot <= SLOTS; slot++) {
            SharedPreferences p = prefs(slot);
            String uid = p.getString("uid", "");
            if (!uid.isEmpty()) {
                list.add(new String[]{uid, p.getString("password", "")});
            }
        }
        return list;
    }

    private void writeSlots(List<String[]> list) {
        for (int slot = 1; slot <= SLOTS; slot++) {
            SharedPreferences.Editor e = prefs(slot).edit().clear();
            if (slot <= list.size()) {
                e.putString("uid", list.get(slot - 1)[0]).putString("password", list.get(slot - 1)[1]);
            }
            e.apply();
        }
    }
}
