/*
 * Checks that a language picked on the welcome screen rewords that screen at once, the label the
 * manager holds and the toasts it raises, and an already open detail screen once it resumes. The
 * detail screen is first put into the waiting-for-confirmation state so that the manager holds a
 * label to be reworded.
 */
package com.syrito.bbrinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInstaller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LanguageTest extends AppTest {

    @Test
    public void aPickRewordsThisScreenTheManagerAndEveryScreenOnResume() throws Exception {
        ActivityController<DetailActivity> detail = detail("alpha");
        manager().onInstallResult("alpha", PackageInstaller.STATUS_PENDING_USER_ACTION, null);
        shows(detail.get(), "Waiting for you to confirm the install…");

        ActivityController<MainActivity> welcome = Robolectric.buildActivity(MainActivity.class).setup();
        click(welcome.get(), "A/अ  English  ▾");
        // Item 1 is the second entry of the list, which the assertions below expect to be Spanish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        shows(welcome.get(), "Bienvenido");
        shows(welcome.get(), "A/अ  Español  ▾");
        // What the manager holds and says is in the new language too.
        assertEquals("Esperando a que confirmes la instalación…", manager().find("alpha").label);
        manager().onInstallResult("alpha", PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("¡Instalado! Disfruta del juego.", ShadowToast.getTextOfLatestToast());

        // The older screen is rebuilt in the new language only on resume, not at the moment of the
        // pick.
        detail.pause().resume();
        idle();
        shows(detail.get(), "Sobre este mod");
    }
}
