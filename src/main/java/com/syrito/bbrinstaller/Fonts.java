package com.syrito.bbrinstaller;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

/** Bundled typefaces: a title face for Latin-script brand text and Inter
 *  for UI text, each with a system fallback. */
final class Fonts {
    private Fonts() {}

    private static Typeface title;
    private static Typeface regular;
    private static Typeface bold;

    /** Title face for English, Spanish and Indonesian; every other
     *  language gets the bold body face instead. */
    static Typeface title(Context c) {
        String lang = Lang.get(c);
        // Only these three languages get the title face; any other code, including an unlisted
        // saved one, gets Inter bold.
        if (!"en".equals(lang) && !"es".equals(lang) && !"id".equals(lang)) {
            return bodyBold(c);
        }
        // Whatever the first load returns, fallback included, stays cached for the process, so a
        // failed load is never retried.
        if (title == null) title = load(c, R.font.bbr_title, Typeface.DEFAULT_BOLD);
        return title;
    }

    /** Default UI text. */
    static Typeface body(Context c) {
        if (regular == null) regular = load(c, R.font.inter_regular, Typeface.DEFAULT);
        return regular;
    }

    /** Bold UI text. */
    static Typeface bodyBold(Context c) {
        if (bold == null) bold = load(c, R.font.inter_bold, Typeface.DEFAULT_BOLD);
        return bold;
    }

    private static Typeface load(Context c, int res, Typeface fallback) {
        // Resources.getFont exists from API 26 on. Below that, or on any load error, the system
        // fallback is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return c.getApplicationContext().getResources().getFont(res);
            } catch (Exception ignored) {}
        }
        return fallback;
    }
}
