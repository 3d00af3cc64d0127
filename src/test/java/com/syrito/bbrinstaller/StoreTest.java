/*
 * Checks the store screen against the sample server: the featured mod and shelf, the messages for
 * a missing or empty catalog, and refresh outcomes. Loading runs in the background, so tests wait
 * for manager().loading to clear before reading results.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

public class StoreTest extends AppTest {

    @Test
    public void showsTheFeaturedModAndEveryModOnTheShelf() throws Exception {
        ModsActivity store = store(serve(STORE)).get();

        shows(store, "FEATURED");
        // The first mod is the hero and stands on the shelf too.
        assertEquals(2, count(store, "Sky Rally BBR Edition"));
        assertEquals(1, count(store, "Tank Arena Plus"));
        assertEquals(1, count(store, "Puzzle Garden Unlocked"));
        // The sample catalog's alpha is 1573546 bytes, about 1.50 MiB, which fits this label.
        shows(store, "MOD · 1.5 MB");
        shows(store, "GET");
        // Every card gets its art: the poster, the icon backdrop, or the app logo.
        until(() -> {
            for (ImageView art : views(store, ImageView.class)) if (art.getDrawable() == null) return false;
            return true;
        });
    }

    @Test
    public void anEmptyOrFailedStoreSaysWhy() throws Exception {
        // A new folder has no catalog.json, so the server answers 404.
        Path empty = Files.createTempDirectory("store");
        ModsActivity store = store(serve(empty)).get();
        shows(store, "Could not load the store: HTTP 404");

        // An empty JSON array loads without error but lists no mods.
        Files.writeString(empty.resolve("catalog.json"), "[]");
        store = store(serve(empty)).get();
        shows(store, "No mods are available yet.");
    }

    @Test
    public void refreshRefetchesAndToastsTheOutcome() throws Exception {
        ModsActivity store = store(serve(STORE)).get();

        refresh(store).performClick();
        // Loading is already set right after the click, so the fetch finishes later.
        assertTrue(manager().loading);
        until(() -> !manager().loading);
        assertEquals("The store is up to date.", ShadowToast.getTextOfLatestToast());
        // A count of one shows that the first load raised no toast; only the refresh did.
        assertEquals(1, ShadowToast.shownToastCount());

        // With the servers stopped, the next refresh must fail.
        stopStores();
        refresh(store).performClick();
        until(() -> !manager().loading);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Refresh failed: "));
        // A failed load keeps what the store showed.
        assertEquals(2, count(store, "Sky Rally BBR Edition"));
        assertNotNull(manager().error);
    }

    /**
     * Finds the button by its content description and fails the test if there is none.
     */
    private static ImageView refresh(ModsActivity store) {
        for (ImageView v : views(store, ImageView.class)) {
            if ("Refresh".equals(String.valueOf(v.getContentDescription()))) return v;
        }
        throw new AssertionError("no refresh button");
    }
}
