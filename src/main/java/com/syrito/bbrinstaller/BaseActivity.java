package com.syrito.bbrinstaller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Every screen in the app extends this instead of {@link Activity}, so the
 * language the user picked is applied in one place.
 *
 * A screen whose language changed while it was in the background is
 * recreated so the change shows without leaving and re-entering the app.
 */
public abstract class BaseActivity extends Activity {

    private String builtIn;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource this screen loads goes through the context
        // returned by Lang.wrap.
        super.attachBaseContext(Lang.wrap(base));
    }

    @Override
    protected void onCreate(Bundle saved) {
        // Recorded before super.onCreate so it names the language this screen was built with;
        // onResume compares against it.
        builtIn = Lang.get(this);
        super.onCreate(saved);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ModManager.get(this).screenStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the manager whether this stop is only part of a configuration-change restart.
        ModManager.get(this).screenStopped(isChangingConfigurations());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the language changed while we were away, rebuild so this
        // screen isn't left showing the old one.
        if (!Lang.get(this).equals(builtIn)) recreate();
    }
}
