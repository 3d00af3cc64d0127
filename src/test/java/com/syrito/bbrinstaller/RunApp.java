package com.syrito.bbrinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host, Robolectric, as the launcher does, with the {@code base} extra set
 * to the store named by -Dbase; taps Continue and prints what each screen shows. Run by name only:
 * mvn test -Dtest=RunApp -Dbase=http://127.0.0.1:8080/
 */
public class RunApp extends AppTest {

    @Test
    public void run() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class,
                launcher.putExtra("base", System.getProperty("base"))).setup().get();
        print(welcome);
        click(welcome, context.getString(R.string.welcome_button));
        ModsActivity store = Robolectric.buildActivity(ModsActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        until(() -> !manager().loading);
        print(store);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (TextView t : texts(screen)) if (t.getText().length() > 0) System.out.println(t.getText());
    }
}
