/*
 * Drives downloads through the detail screen against a local store and checks the manager's files
 * and state. It covers a full download ending in a verified APK, pause and resume by Range
 * request, a failed checksum and a dropped connection, and pausing when the app is left but not
 * when the screen turns. Progress is awaited by polling the main looper with until.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.syrito.bbrinstaller.ModManager.Mod;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends AppTest {

    /**
     * Same path as the manager's final file: the external files dir plus the id and .apk.
     */
    private File apk(String id) {
        return new File(context.getExternalFilesDir(null), id + ".apk");
    }

    private byte[] served(String id) throws Exception {
        return Files.readAllBytes(STORE.resolve("apk/" + id + ".apk"));
    }

    @Test
    public void downloadsVerifiesAndEndsReadyToInstall() throws Exception {
        DetailActivity detail = detail("bravo").get();
        click(detail, "Download & install");
        shows(detail, "Pause");

        until(() -> count(detail, "Downloaded, ready to install") == 1);
        shows(detail, "Install");
        assertArrayEquals(served("bravo"), Files.readAllBytes(apk("bravo").toPath()));
    }

    @Test
    public void pauseKeepsTheBytesAndResumeAsksForTheRest() throws Exception {
        DetailActivity detail = detail("alpha").get();
        Mod alpha = manager().find("alpha");
        click(detail, "Download & install");
        // Waits for real bytes so the pause leaves a part that is neither empty nor whole.
        until(() -> alpha.done > 300_000);
        click(detail, "Pause");

        assertTrue(manager().paused(alpha));
        shows(detail, "Download paused");
        long kept = manager().partialBytes(alpha);
        assertTrue(kept > 300_000 && kept < alpha.size);
        assertFalse(manager().downloaded(alpha));

        List<Long> progress = new ArrayList<>();
        manager().addListener(new ModManager.Listener() {
            @Override public void onCatalogChanged() {}
            // Records only download-phase progress (phase 1 is PHASE_DOWNLOAD), which after this
            // point comes from the resumed transfer.
            @Override public void onModChanged(Mod m) { if (m.busy && m.phase == 1) progress.add(m.done); }
        });
        click(detail, "Resume download");
        until(() -> manager().downloaded(alpha));
        // A Range request: no step counts from zero again.
        assertTrue(progress.size() > 2);
        // Each step is at least the kept count, which holds only if the transfer appended after a
        // 206.
        for (long done : progress) assertTrue(done >= kept);
        assertArrayEquals(served("alpha"), Files.readAllBytes(apk("alpha").toPath()));
    }

    @Test
    public void aDamagedOrCutDownloadSaysSoAndLeavesTheModIdle() throws Exception {
        // A copy of the sample store with one string of its catalog changed; under it, bravo's
        // download is expected to end with the damaged message and leave neither a part nor an
        // APK.
        DetailActivity detail = detail(serve(storeWith("b49076f5", "00000000")), "bravo").get();
        Mod bravo = manager().find("bravo");
        click(detail, "Download & install");
        until(() -> !bravo.busy);
        assertEquals("The download is damaged and was removed. Please try again.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager().partialBytes(bravo));
        assertFalse(manager().downloaded(bravo));
        shows(detail, "Not installed");

        // The store goes away part-way: the bytes stay and the mod shows paused.
        click(detail, "Download & install");
        until(() -> bravo.done > 100_000);
        // Shutting the server mid-transfer fails the read, and the catch keeps the part, so the
        // mod reads as paused.
        stopStores();
        until(() -> !bravo.busy);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
        assertTrue(manager().paused(bravo));
        shows(detail, "Resume download");
    }

    @Test
    public void leavingTheAppPausesButTurningTheScreenDoesNot() throws Exception {
        ActivityController<DetailActivity> screen = detail("alpha");
        Mod alpha = manager().find("alpha");
        click(screen.get(), "Download & install");

        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The running download is expected to survive this turn of the screen.
        screen.configurationChange(turned);
        assertTrue(alpha.busy);

        // Stopping the only screen without a configuration change brings the started count to zero
        // and pauses the download.
        screen.pause().stop();
        assertTrue(manager().paused(alpha));
    }
}
