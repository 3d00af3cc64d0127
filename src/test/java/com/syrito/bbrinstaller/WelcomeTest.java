/*
 * Checks the welcome screen: its texts, Continue passing the launch base on to the store, and link
 * buttons that toast when no app can handle them. launch() starts the screen as the launcher
 * would, with the base extra attached.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends AppTest {

    private MainActivity launch(String base) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The base may be null, as in the link test, which never opens the store.
        return Robolectric.buildActivity(MainActivity.class, launcher.putExtra("base", base)).setup().get();
    }

    @Test
    public void continueOpensTheStoreWithTheLaunchBase() {
        MainActivity welcome = launch("http://127.0.0.1:9/");
        shows(welcome, "Welcome");
        shows(welcome, "BETA VERSION");
        shows(welcome, "Version 1.0");

        click(welcome, "Continue");

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ModsActivity.class.getName(), next.getComponent().getClassName());
        // The base reaches the store screen unchanged, including its trailing slash.
        assertEquals("http://127.0.0.1:9/", next.getStringExtra("base"));
    }

    @Test
    public void linksWithNoAppToOpenThemSaySo() {
        MainActivity welcome = launch(null);
        // Makes starting an activity that nothing resolves throw, so the screen's fallback toasts
        // are exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        click(welcome, "Join the WhatsApp community");
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        // The label must match exactly, including the characters before the text.
        click(welcome, "\uD83C\uDF10  Visit the website");
        assertEquals("No app can open the website.", ShadowToast.getTextOfLatestToast());
    }
}
