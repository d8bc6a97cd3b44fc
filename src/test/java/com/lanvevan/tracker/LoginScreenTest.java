package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.ui.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void startsWithAccountPasswordLoginButtonAndVersion() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[] {R.id.login_et_username, R.id.login_et_pw, R.id.tv_done, R.id.tv_version}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Version:" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")",
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.history_rly).getVisibility());
    }
}
