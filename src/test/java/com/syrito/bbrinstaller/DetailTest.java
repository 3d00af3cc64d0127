/*
 * Opens the detail screen the way a store card does and checks that it shows the mod's texts and
 * install state, and that tapping a screenshot opens a fullscreen dialog. A second test checks
 * that an id missing from the loaded catalog makes the screen finish.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends AppTest {

    @Test
    public void showsTheModItWasOpenedFor() throws Exception {
        DetailActivity detail = detail("alpha").get();

        shows(detail, "Sky Rally BBR Edition");
        shows(detail, "BBR Team");
        shows(detail, "Sky Rally");
        shows(detail, "Sky Rally 2.3.1 · build 2.3.1-bbr4");
        shows(detail, "Not installed");
        shows(detail, "Download & install");
        shows(detail, "Three new night tracks");
        shows(detail, "Uninstall the original game first: saves do not carry over.");

        // A tap on a screenshot shows it fullscreen.
        ImageView shot = null;
        // The last clickable ImageView is taken as the screenshot.
        for (ImageView v : views(detail, ImageView.class)) if (v.hasOnClickListeners()) shot = v;
        assertNotNull(shot);
        shot.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnknownModClosesTheScreen() throws Exception {
        // The catalog is loaded first, so the id is looked up in a filled list.
        store(serve(STORE));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(context, DetailActivity.class).putExtra("mod_id", "nope")).setup().get();
        assertTrue(detail.isFinishing());
    }
}
