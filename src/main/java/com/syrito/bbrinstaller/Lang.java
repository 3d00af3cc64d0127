package com.syrito.bbrinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Language registry + persistence for the in-app A/अ picker. Each supported
 *  language lists its own native name (never translated) so users can find
 *  theirs; applying a language never restarts the process — ModManager
 *  swaps its strings via applyLanguage() and activities recreate() in place. */
final class Lang {
    private Lang() {}

    private static final String PREFS = "bbr_installer";
    private static final String KEY = "language";

    /** Codes as resource qualifiers (Indonesian is values-in on disk). */
    static final String[] CODES = {"en", "es", "hi", "ne", "id", "ru"};

    /** Native names for the picker. */
    static final String[] NAMES = {"English", "Español", "हिन्दी", "नेपाली", "Bahasa Indonesia", "Русский"};

    static String get(Context c) {
        String saved = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // An explicit pick always wins and is returned as stored. Otherwise a supported device
        // language is used, else "en".
        if (saved != null) return saved;
        String l = Locale.getDefault().getLanguage();
        // Java's Locale may report Indonesian as "in"; it is mapped to "id" to match CODES.
        if ("in".equals(l)) l = "id"; // legacy Indonesian code
        for (String code : CODES) if (code.equals(l)) return code;
        return "en";
    }

    static String name(String code) {
        for (int i = 0; i < CODES.length; i++) if (CODES[i].equals(code)) return NAMES[i];
        // An unknown code shows the English name.
        return NAMES[0];
    }

    /** The base context for the app's current language. */
    static Context wrap(Context base) {
        String code = get(base);
        // This maps back to "in" so the values-in resources resolve.
        Locale locale = new Locale("id".equals(code) ? "in" : code);
        Configuration cfg =
                new Configuration(base.getResources().getConfiguration());
        cfg.setLocale(locale);
        cfg.setLayoutDirection(locale);
        return base.createConfigurationContext(cfg);
    }

    private static Context cachedContext;
    private static String cachedCode;

    /** Cached app-context wrap() for app-level UI (toasts, notifications)
     *  that runs in a context not using Activity.getResources()
     *  localization. */
    static synchronized Context app(Context c) {
        String code = get(c);
        // The context is rebuilt only when the language changes. The application context is
        // wrapped, so the static field holds no activity.
        if (cachedContext == null || !code.equals(cachedCode)) {
            cachedContext = wrap(c.getApplicationContext());
            cachedCode = code;
        }
        return cachedContext;
    }

    /** Pops the language picker; selecting a different language swaps
     *  ModManager's strings in place and recreates this activity. */
    static void showPicker(Activity a) {
        final String current = get(a);
        int checked = 0;
        // An unknown saved code leaves the first entry checked.
        for (int i = 0; i < CODES.length; i++) if (CODES[i].equals(current)) checked = i;
        new AlertDialog.Builder(a)
                .setTitle(R.string.language)
                .setSingleChoiceItems(NAMES, checked, (d, which) -> {
                    d.dismiss();
                    // Re-picking the current language only closes the dialog.
                    if (CODES[which].equals(current)) return;
                    // The pick is saved first, because apply() updates the in-memory prefs at
                    // once. applyLanguage and the recreated activity then read the new code
                    // through get().
                    a.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .edit().putString(KEY, CODES[which]).apply();
                    ModManager.get(a).applyLanguage();
                    a.recreate();
                })
                .show();
    }

    /** The compact button label: always the characters "A/अ" plus the
     *  CURRENT language's native name (e.g. "A/अ  हिन्दी", "A/अ  English"). */
    static String buttonLabel(Context c) {
        return "A/अ  " + name(get(c));
    }
}
