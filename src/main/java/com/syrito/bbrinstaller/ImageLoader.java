package com.syrito.bbrinstaller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** Small image loader: background pool + memory and on-disk cache +
 *  tag-based binding (a recycled view never shows a stale image). */
final class ImageLoader {
    private ImageLoader() {}

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> MEM =
            new LruCache<String, Bitmap>(32 * 1024 * 1024) {
                @Override protected int sizeOf(String k, Bitmap v) { return v.getByteCount(); }
            };

    /** Loads {@code url} scaled to ~{@code reqWidth}px wide into {@code view}. */
    static void load(ImageView view, String url, int reqWidth) {
        // The tag is set before any early return, so an older pending load for this recycled view
        // sees a mismatch and never binds.
        view.setTag(url);
        if (url == null) return; // the new tag keeps pending loads from binding
        // The width is part of the key, so "u@200" and "u@400" are separate memory entries built
        // from one disk file.
        String key = url + "@" + reqWidth;
        Bitmap mem = MEM.get(key);
        if (mem != null) { view.setImageBitmap(mem); return; }
        Context app = view.getContext().getApplicationContext();
        POOL.execute(() -> {
            Bitmap b = get(app, url, reqWidth);
            // A failed load leaves the view's current image untouched.
            if (b == null) return;
            UI.post(() -> { if (url.equals(view.getTag())) view.setImageBitmap(b); });
        });
    }

    /** Loads {@code url} and hands the bitmap (or null) to {@code done} on
     *  the main thread. */
    static void fetch(Context ctx, String url, int reqWidth,
                      Consumer<Bitmap> done) {
        Context app = ctx.getApplicationContext();
        POOL.execute(() -> {
            Bitmap b = get(app, url, reqWidth);
            // done always runs on the main thread, receiving null after any failure.
            UI.post(() -> done.accept(b));
        });
    }

    private static Bitmap get(Context app, String url, int reqWidth) {
        String key = url + "@" + reqWidth;
        Bitmap mem = MEM.get(key);
        if (mem != null) return mem;
        try {
            File dir = new File(app.getCacheDir(), "img");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            // The disk file is named by the URL's SHA-1 hex alone, so every width shares one
            // download.
            File file = new File(dir, sha1(url));
            if (!file.isFile()) {
                byte[] bytes = ModManager.fetch(url);
                // Bytes go to a .tmp file first and are renamed afterwards, so a cut-off write
                // never looks like a cached file.
                File tmp = new File(file.getPath() + ".tmp");
                try (FileOutputStream out = new FileOutputStream(tmp)) { out.write(bytes); }
                //noinspection ResultOfMethodCallIgnored
                if (!tmp.renameTo(file)) return null; // only complete downloads enter the cache
            }
            BitmapFactory.Options b = new BitmapFactory.Options();
            b.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), b);
            int sample = 1;
            while (b.outWidth / (sample * 2) >= reqWidth) sample *= 2;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), o);
            if (bmp == null) { //noinspection ResultOfMethodCallIgnored
                file.delete(); return null; } // corrupt download: drop, retry later
            MEM.put(key, bmp);
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha1(String s) throws Exception {
        return ModManager.hex(
                MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
