/*
 * Drives a mod's install from the detail screen through to the result, with SystemSession standing
 * in for the platform's install session: bytes the app writes land in a buffer, and the
 * IntentSender given to commit is kept. report() then plays the system's reply by sending a status
 * Intent back through that sender. The session's static fields are shared by every test, so they
 * are cleared before each one, and tests poll until a receiver appears before reporting. The three
 * tests cover the install-permission grant and the notice, a cancelled install with "don't show
 * again", and a mod that needs the original game removed first.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Registers the shadow so that every PackageInstaller.Session opened during these tests uses its
 * openWrite and commit.
 */
@Config(shadows = InstallTest.SystemSession.class)
public class InstallTest extends AppTest {

    /** Plays the system's side of a session: keeps what is written and the status receiver. */
    @Implements(PackageInstaller.Session.class)
    public static class SystemSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static because Robolectric creates the shadow instance and the tests reach it only
         * through the class; each openWrite replaces the buffer, so only the last stream written
         * is kept.
         */
        static ByteArrayOutputStream written;
        /**
         * Stays null until the app commits; tests wait on it to know that writing has finished.
         */
        static IntentSender receiver;

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offset, long length) {
            return written = new ByteArrayOutputStream();
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // Only stores the sender and reports nothing, so the app waits until the test calls
            // report.
            receiver = statusReceiver;
        }
    }

    /**
     * The package name that installGame registers; the uninstall intent's data must be "package:"
     * plus this.
     */
    private static final String GAME = "com.example.tankarena";

    @Before
    public void noSession() {
        // Clearing here keeps a receiver from an earlier test from ending a later test's wait on
        // receiver != null at once.
        SystemSession.written = null;
        SystemSession.receiver = null;
    }

    /** The system reports a status to the receiver the app committed with. */
    private void report(int status, Intent confirm) throws Exception {
        // Carries EXTRA_STATUS and a message; the confirmation Intent goes under EXTRA_INTENT only
        // when one is given, as for STATUS_PENDING_USER_ACTION.
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "from the test");
        if (confirm != null) result.putExtra(Intent.EXTRA_INTENT, confirm);
        // Requires that commit has already run: with receiver still null this throws
        // NullPointerException.
        SystemSession.receiver.sendIntent(context, 0, result, null, null);
        idle();
    }

    private void installGame(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = versionName;
        // In these tests "1.8.0" plays the original game and "1.8.0-bbr2" the installed mod.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static AlertDialog dialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if the newest dialog is not the expected one, so each step also checks
        // the order of the dialogs.
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    private static void accept(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aDownloadAsksForTheGrantThenInstallsThroughTheSystem() throws Exception {
        // With no grant, the first dialog must be "Allow installs", whose positive button sends
        // the user to the unknown-sources settings.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<DetailActivity> screen = detail("bravo");
        DetailActivity detail = screen.get();
        click(detail, "Download & install");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        accept(dialog("Allow installs"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(detail).getNextStartedActivity().getAction());
        // Granting and then pausing and resuming the screen plays a return from settings, after
        // which the notice is expected.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.pause().resume();

        accept(dialog("Before you install"));
        until(() -> SystemSession.receiver != null);
        // The committed bytes must match the sample APK byte for byte.
        assertArrayEquals(Files.readAllBytes(STORE.resolve("apk/bravo.apk")),
                SystemSession.written.toByteArray());
        shows(detail, "Installing…");

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // For a pending status the app must start the Intent it received under EXTRA_INTENT.
        report(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals(confirm.getAction(), shadowOf(detail).getNextStartedActivity().getAction());
        shows(detail, "Waiting for you to confirm the install…");

        // The mod's package is registered before success is reported, so the refreshed screen
        // offers Uninstall and Open and no Reinstall.
        installGame("1.8.0-bbr2");
        report(PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("Installed! Enjoy the game.", ShadowToast.getTextOfLatestToast());
        shows(detail, "Installed");
        shows(detail, "Uninstall");
        shows(detail, "Open");
        assertEquals(0, count(detail, "Reinstall"));
    }

    @Test
    public void aCancelledInstallKeepsTheApkAndDontShowAgainHolds() throws Exception {
        // With the grant already in place, the first dialog is the notice.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        DetailActivity detail = detail("bravo").get();
        click(detail, "Download & install");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = dialog("Before you install");
        // Ticks the first checkbox in the notice before accepting it.
        views(notice.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
        accept(notice);
        until(() -> SystemSession.receiver != null);

        report(PackageInstaller.STATUS_FAILURE_ABORTED, null);
        assertEquals("Install cancelled.", ShadowToast.getTextOfLatestToast());
        // An aborted install must also clear the mod's busy flag, or the button would stay
        // blocked.
        assertFalse(manager().find("bravo").busy);

        // Both are reset so that the wait below needs a new commit and the null check sees only
        // dialogs opened after this point.
        SystemSession.receiver = null;
        ShadowAlertDialog.reset();
        // The button now reads "Install", since the downloaded APK was kept.
        click(detail, "Install");
        until(() -> SystemSession.receiver != null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theOriginalGameMustGoFirstAndAnInstalledModOpens() throws Exception {
        // A version without the mod suffix makes the screen ask for the original to be uninstalled
        // first.
        installGame("1.8.0");
        ActivityController<DetailActivity> screen = detail("bravo");
        DetailActivity detail = screen.get();
        shows(detail, "The original Tank Arena is installed");
        click(detail, "Uninstall the original first");
        accept(dialog("Uninstall Tank Arena?"));
        Intent delete = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + GAME, delete.getDataString());

        installGame("1.8.0-bbr2");
        screen.pause().resume();
        click(detail, "Open");
        // With no launcher activity registered for the package, Open can only report that the game
        // cannot be opened.
        assertEquals("The game cannot be opened.", ShadowToast.getTextOfLatestToast());

        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        // Registers an activity with a MAIN/LAUNCHER filter so that a launch intent for the
        // package resolves to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        click(detail, "Open");
        assertEquals(main, shadowOf(detail).getNextStartedActivity().getComponent());
    }
}
