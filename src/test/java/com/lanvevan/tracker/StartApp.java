package com.lanvevan.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvevan.stubserver.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): does the host's part and no more. Starts the server stand-in on this machine, points the app's
 * server setting at it, launches the manifest's launcher activity under Robolectric, prints the texts on the screen
 * and saves a PNG of it under target/. Given -Daccount and -Dpassword, it also logs in as a user would (ticking the
 * terms box when shown) and shows the screen that opens the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        TrackerServer server = TrackerTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = show(launch, "start-screen");
        String account = System.getProperty("account");
        if (account != null) {
            show(TrackerTestSupport.logIn(login, account, System.getProperty("password", "")), "start-after-login");
        }
        server.stop();
    }

    private static Activity show(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TrackerTestSupport.runFor(1500);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " ==\n" + TrackerTestSupport.screenText(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        return activity;
    }
}
