/*
 * Tests the manager on its own: turning store paths into URLs, reading the sample catalog's
 * optional fields, and the toast and busy flag for each install outcome. The catalog comes from
 * the local sample server.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInstaller;

import com.syrito.bbrinstaller.ModManager.Mod;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModManagerTest extends AppTest {

    @Test
    public void pathsResolveAgainstTheBaseAndUrlsStay() {
        ModManager m = manager();
        m.setBase("http://127.0.0.1:9/store");
        // After a real base, setBase(null) must leave that base in place; the relative path below
        // still resolves against it.
        m.setBase(null);
        assertNull(m.url(null));
        assertEquals("https://cdn.example/a.png", m.url("https://cdn.example/a.png"));
        assertEquals("http://cdn.example/a.png", m.url("http://cdn.example/a.png"));
        // A slash is put between the base, which has none at its end, and the relative path.
        assertEquals("http://127.0.0.1:9/store/img/a.png", m.url("img/a.png"));
    }

    @Test
    public void absentArtAndListsReadAsNullAndEmpty() throws Exception {
        store(serve(STORE));
        Mod full = manager().find("alpha"), bare = manager().find("charlie");
        assertEquals("img/alpha-cover.png", full.cover);
        assertEquals(2, full.screenshots.size());
        assertEquals(3, full.features.size());
        // The size in bytes, as given in the catalog.
        assertEquals(1573546, full.size);
        assertNull(bare.icon);
        assertNull(bare.poster);
        assertNull(bare.cover);
        assertNull(bare.notes);
        assertTrue(bare.screenshots.isEmpty());
        assertTrue(bare.features.isEmpty());
        // A missing game reads as an empty string, unlike the art fields, which read as null.
        assertEquals("", bare.game);
    }

    @Test
    public void eachInstallOutcomeHasItsMessage() throws Exception {
        store(serve(STORE));
        int[] statuses = {PackageInstaller.STATUS_FAILURE_CONFLICT,
                PackageInstaller.STATUS_FAILURE_STORAGE, PackageInstaller.STATUS_FAILURE_INVALID};
        String[] messages = {"Install blocked: another version of the game is installed.",
                "Not enough free space.", "Install failed: not an APK"};
        for (int i = 0; i < statuses.length; i++) {
            // Each failure is reported from the waiting state, so every case starts from the same
            // point.
            manager().onInstallResult("bravo", PackageInstaller.STATUS_PENDING_USER_ACTION, null);
            // The system message is used only in the invalid-package text, which adds it after
            // "Install failed: ".
            manager().onInstallResult("bravo", statuses[i], "not an APK");
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertFalse(manager().find("bravo").busy);
        }
        // A status for no mod of the catalog is dropped.
        int shown = ShadowToast.shownToastCount();
        manager().onInstallResult(null, PackageInstaller.STATUS_SUCCESS, null);
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
