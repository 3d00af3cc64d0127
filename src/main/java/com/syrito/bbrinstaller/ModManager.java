/*
 * Loads a JSON catalog of mods from a store base URL, downloads each mod's APK into the app's
 * external files dir with resume support, checks its SHA-256, and installs it through a
 * PackageInstaller session. Network and disk work runs on a cached thread pool and posts each
 * result back to the main thread through a Handler, where the catalog, the transfer map and each
 * Mod's live fields are updated. Every step looks its mod up again by id, because a catalog reload
 * replaces the Mod objects and keepState carries their busy state across. A finished download goes
 * idle, is verified, then renames .apk.part to .apk and fires onReadyToInstall. startInstall then
 * streams that file into a session, and onInstallResult closes it out.
 */
package com.syrito.bbrinstaller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The app's core, one per process: the store catalog, each mod's download and
 * install, and its installed state. Network and disk work runs on a background
 * pool; state changes and listener calls happen on the main thread.
 */
final class ModManager {

    /** The store used when the launching intent names no other base. */
    static final String STORE_URL = "https://installer-home.example/store/";

    /** Mod.phase while busy: downloading, checking the SHA-256, writing the install
     *  session, waiting for the user to confirm the install. */
    static final int PHASE_DOWNLOAD = 1, PHASE_VERIFY = 2, PHASE_INSTALL = 3, PHASE_CONFIRM = 4;

    /**
     * Applies to both connecting and each read of every request, so a silent store fails a load or
     * download after 20 seconds instead of holding a pool thread.
     */
    private static final int TIMEOUT_MS = 20_000;

    /**
     * installed() gives NONE when the package is absent, MOD when its versionName equals the mod's
     * build, and OTHER for any other version of that package.
     */
    enum Installed { NONE, MOD, OTHER }

    interface Listener {
        /**
         * Called when a load starts and again when it ends, whether it succeeded or failed.
         */
        void onCatalogChanged();

        void onModChanged(Mod m);

        /** A download finished and passed its checksum. */
        default void onReadyToInstall(Mod m) {}
    }

    /** One catalog entry, plus its live state. */
    static final class Mod {
        /**
         * Missing text keys become empty strings, except apk, icon, poster, cover and notes, which
         * stay null.
         */
        String id, name, tagline, developer, game, gameVersion, build, pkg;
        String apk, sha256, icon, poster, cover, description, notes;
        /**
         * Byte counts from the catalog, 0 when absent; size drives the free-space check and the
         * first download total.
         */
        long size, installSize;
        List<String> screenshots, features;

        /**
         * Live state that keepState copies across reloads; busy covers the download, verify,
         * install and confirm phases, and indeterminate hides the byte counts in the label.
         */
        boolean busy, indeterminate;
        int phase;
        /**
         * Bytes done out of total for the current phase; relabel turns them into a percent.
         */
        long done, total;
        /**
         * Text rebuilt by relabel from phase and counts; it is null for any phase outside the four
         * PHASE values.
         */
        String label;
    }

    /** A running download; stop asks its thread to end after the current chunk. */
    private static final class Transfer {
        /**
         * Set by pause on the main thread and read by the pool thread before each read, hence
         * volatile.
         */
        volatile boolean stop;
    }

    /**
     * Built from the application context rather than the caller's, so the process-wide instance
     * keeps no Activity alive; get is synchronized so two first calls still make one instance.
     */
    private static ModManager instance;

    static synchronized ModManager get(Context c) {
        if (instance == null) instance = new ModManager(c.getApplicationContext());
        return instance;
    }

    /**
     * This class only ever replaces the whole list on a good load, so a Mod someone holds may no
     * longer be listed.
     */
    List<Mod> mods = new ArrayList<>();
    /**
     * True from load() until its result is posted; a second load is refused meanwhile.
     */
    boolean loading;
    /** Why the last load failed; null after a good one. */
    String error;

    private final Context app;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Mod id to its running download. An entry being present is what makes a transfer current for
     * onTransfer and endTransfer, and pause removes it.
     */
    private final Map<String, Transfer> transfers = new HashMap<>();
    /** One lock a mod, so a resumed download waits until the paused one stops writing. */
    private final Map<String, Object> fileLocks = new ConcurrentHashMap<>();
    /**
     * Always ends with a slash, which url() relies on when it appends a relative path.
     */
    private String base = STORE_URL;
    /** The base the shown catalog came from; null before a good load. */
    private String loadedFrom;
    /**
     * Count of started screens; downloads pause when it falls to zero.
     */
    private int started;

    private ModManager(Context app) {
        this.app = app;
    }

    void addListener(Listener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    void removeListener(Listener l) {
        listeners.remove(l);
    }

    // ---- Catalog ----------------------------------------------------------

    void setBase(String base) {
        if (base != null) this.base = base.endsWith("/") ? base : base + "/";
    }

    String url(String path) {
        // Absolute http or https links and null pass through unchanged; anything else is relative
        // to the base, e.g. apk/alpha.apk becomes base plus apk/alpha.apk.
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return base + path;
    }

    Mod find(String id) {
        // Linear scan by id; null when the id is not in the current catalog, which callers take as
        // the mod being gone.
        for (Mod m : mods) if (m.id.equals(id)) return m;
        return null;
    }

    void loadIfNeeded() {
        // Loads when nothing has come from this base yet: after setBase to a new store, or after a
        // failed load, since loadedFrom only moves on success.
        if (!loading && !base.equals(loadedFrom)) load();
    }

    void load() {
        if (loading) return;
        loading = true;
        // Captured now, so a setBase during the fetch cannot mark the newer base as loaded.
        String from = base;
        // Listeners see loading set before the fetch begins.
        catalogChanged();
        pool.execute(() -> {
            try {
                List<Mod> fresh = parse(new String(fetch(from + "catalog.json"), StandardCharsets.UTF_8));
                ui.post(() -> {
                    // Runs on the main thread against the current list: each fresh entry with a
                    // matching id inherits its busy state, and entries missing from the new
                    // catalog drop out.
                    for (Mod m : fresh) keepState(find(m.id), m);
                    mods = fresh;
                    error = null;
                    loadedFrom = from;
                    loading = false;
                    catalogChanged();
                });
            } catch (IOException | JSONException e) {
                // A failed fetch or parse keeps the old catalog and loadedFrom and records the
                // reason, so loadIfNeeded can retry.
                ui.post(() -> {
                    error = reason(e);
                    loading = false;
                    catalogChanged();
                });
            }
        });
    }

    private static List<Mod> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Mod> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Mod m = new Mod();
            // id is required: a missing one throws and fails the whole load, while every other key
            // falls back to a default.
            m.id = o.getString("id");
            m.name = text(o, "name", "");
            m.tagline = text(o, "tagline", "");
            m.developer = text(o, "developer", "");
            m.game = text(o, "game", "");
            m.gameVersion = text(o, "gameVersion", "");
            m.build = text(o, "build", "");
            m.pkg = text(o, "pkg", "");
            // optLong gives 0 for a missing size.
            m.size = o.optLong("size");
            m.installSize = o.optLong("installSize");
            m.apk = text(o, "apk", null);
            m.sha256 = text(o, "sha256", "");
            m.icon = text(o, "icon", null);
            m.poster = text(o, "poster", null);
            m.cover = text(o, "cover", null);
            m.screenshots = strings(o, "screenshots");
            m.description = text(o, "description", "");
            m.features = strings(o, "features");
            m.notes = text(o, "notes", null);
            list.add(m);
        }
        return list;
    }

    private static String text(JSONObject o, String key, String absent) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so either gives the fallback.
        return o.isNull(key) ? absent : o.getString(key);
    }

    private static List<String> strings(JSONObject o, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        // A missing or non-array key gives an empty list, never null.
        if (array != null) for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /** A reloaded entry takes over the live state of the one it replaces. */
    private static void keepState(Mod old, Mod fresh) {
        // A mod new to the catalog starts idle.
        if (old == null) return;
        fresh.busy = old.busy;
        fresh.indeterminate = old.indeterminate;
        fresh.phase = old.phase;
        fresh.done = old.done;
        fresh.total = old.total;
        fresh.label = old.label;
    }

    // ---- Installed state and files ----------------------------------------

    Installed installed(Mod m) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(m.pkg, 0);
            // Example: build 2.3.1-bbr4 installed with versionName 2.3.1-bbr4 is MOD; the same
            // package at 2.3.1 is OTHER.
            return m.build.equals(info.versionName) ? Installed.MOD : Installed.OTHER;
        } catch (PackageManager.NameNotFoundException e) {
            return Installed.NONE;
        }
    }

    /** The mod's file in the app's external files dir, or null when there is none. */
    private File file(Mod m, String ending) {
        // getExternalFilesDir returns null when shared storage is unavailable, so every caller
        // must handle a null file.
        File dir = app.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, m.id + ending);
    }

    boolean downloaded(Mod m) {
        File apk = file(m, ".apk");
        // True only once a download has passed its checksum and been renamed to .apk.
        return apk != null && apk.isFile();
    }

    long partialBytes(Mod m) {
        File part = file(m, ".apk.part");
        // 0 with no storage or no part file, since File.length is 0 for a missing file.
        return part == null ? 0 : part.length();
    }

    boolean paused(Mod m) {
        // A part left by a pause or by a failed connection counts as paused; one that a running
        // transfer is still writing does not.
        return !m.busy && !transfers.containsKey(m.id) && partialBytes(m) > 0;
    }

    // ---- Download ---------------------------------------------------------

    void download(Mod m) {
        // One job per mod: a second start while busy does nothing.
        if (m.busy) return;
        File part = file(m, ".apk.part");
        if (part == null) {
            toast(R.string.no_storage);
            return;
        }
        // Only the bytes still to come need room, e.g. a size of 10,000,000 with 4,000,000 already
        // in the part needs 6,000,000 free.
        if (part.getParentFile().getUsableSpace() < m.size - part.length()) {
            toast(R.string.no_space);
            return;
        }
        Transfer t = new Transfer();
        // Registered before the mod turns busy, so the first posts from the new thread find it
        // current.
        transfers.put(m.id, t);
        // Progress starts at what the part already holds.
        busy(m, PHASE_DOWNLOAD, false, part.length(), m.size);
        // Copied to locals so the pool thread reads no Mod field; those belong to the main thread,
        // and a reload may replace the object.
        String id = m.id, from = url(m.apk), sha256 = m.sha256;
        File apk = file(m, ".apk");
        pool.execute(() -> {
            synchronized (fileLocks.computeIfAbsent(id, k -> new Object())) {
                transfer(t, id, from, sha256, part, apk);
            }
        });
    }

    /**
     * Runs on a pool thread under the mod's file lock. It asks for the bytes after what the part
     * holds, appends or rewrites, and posts throttled progress, then verifies and renames. Every
     * outcome but a pause ends in endTransfer, and a failed connection leaves the part on disk for
     * a resume.
     */
    private void transfer(Transfer t, String id, String from, String sha256, File part, File apk) {
        HttpURLConnection c = null;
        try {
            long have = part.length();
            c = open(from);
            // With an empty part this is a plain GET.
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            int code = c.getResponseCode();
            // Any other status, such as 416 for a range past the end, fails the download and keeps
            // the part.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 206 continues the file; a 200 sends it whole, so it starts over.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) have = 0;
            long length = c.getContentLengthLong();
            // A 206 reports only the rest, so the total adds what is held: 300,000 held plus a
            // Content-Length of 700,000 gives 1,000,000. It is -1 when no length is sent.
            long total = length < 0 ? -1 : have + length;
            // shown starts at -1 so the first update comes once the first step is reached.
            long done = have, shown = -1;
            try (InputStream in = c.getInputStream();
                 OutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[64 * 1024];
                // stop is checked before each read, so a pause ends the loop after at most one
                // more 64 KiB chunk; the loop also ends when read returns -1.
                for (int n; !t.stop && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // About two hundred updates a file, or one each 64 KiB when its size is unknown.
                    if (done - shown >= (total > 0 ? total / 200 : 64 * 1024)) {
                        // With a total of 20,000,000 the step is 100,000 bytes; done is copied
                        // into now because the posted lambda needs an effectively final value.
                        shown = done;
                        long now = done;
                        onTransfer(t, id, m -> {
                            m.indeterminate = total < 0;
                            m.done = now;
                            // An unknown total is shown as 0, which relabel guards against
                            // dividing by.
                            m.total = Math.max(total, 0);
                        });
                    }
                }
            }
            // A paused transfer stops quietly, because pause has already made the mod idle and
            // dropped the transfer.
            if (t.stop) return;
            // A short body of known length keeps the part for a resume instead of verifying a cut
            // file.
            if (total >= 0 && done < total) throw new IOException("connection closed early");
            onTransfer(t, id, m -> {
                m.phase = PHASE_VERIFY;
                m.indeterminate = true;
            });
            // Compared ignoring case because hex() gives lower case; a mismatch deletes the part,
            // so a retry starts from zero.
            if (!hex(sha256(part)).equalsIgnoreCase(sha256)) {
                //noinspection ResultOfMethodCallIgnored
                part.delete();
                endTransfer(t, id, m -> toast(R.string.bad_checksum));
                return;
            }
            //noinspection ResultOfMethodCallIgnored
            apk.delete();
            if (!part.renameTo(apk)) throw new IOException("cannot save " + apk.getName());
            endTransfer(t, id, m -> {
                // Listeners are told only after the mod is idle, so an install started from this
                // callback passes startInstall's busy check.
                for (Listener l : new ArrayList<>(listeners)) l.onReadyToInstall(m);
            });
        } catch (IOException e) {
            // A read timeout or a dropped connection lands here too, and the part stays.
            endTransfer(t, id, m -> toast(R.string.download_failed, reason(e)));
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** Applies a progress step on the main thread, if t is still the mod's running transfer. */
    private void onTransfer(Transfer t, String id, Consumer<Mod> step) {
        ui.post(() -> {
            Mod m = find(id);
            // Drops steps from a transfer that was paused or replaced by a resume, and from a mod
            // no longer in the catalog.
            if (m == null || transfers.get(id) != t) return;
            step.accept(m);
            relabel(m);
            modChanged(m);
        });
    }

    /** Ends the transfer on the main thread: the mod goes idle, then {@code after} runs. A
     *  transfer paused while verifying only tells the listeners how its file ended. */
    private void endTransfer(Transfer t, String id, Consumer<Mod> after) {
        ui.post(() -> {
            Mod m = find(id);
            if (m == null) return;
            // False once pause or a newer download has taken over; the mod is then left as they
            // set it, and neither the toast nor the ready call runs.
            boolean running = transfers.get(id) == t;
            if (running) {
                transfers.remove(id);
                m.busy = false;
            }
            modChanged(m);
            if (running) after.accept(m);
        });
    }

    /** Stops the running download; its bytes stay on disk for a resume. */
    void pause(Mod m) {
        // Removing the entry first makes the thread's later posts stale, so its progress and
        // result no longer act on the mod.
        Transfer t = transfers.remove(m.id);
        if (t == null) return;
        t.stop = true;
        // The mod goes idle at once, before the thread has seen stop.
        m.busy = false;
        modChanged(m);
    }

    void screenStarted() {
        started++;
    }

    /** When the last screen stops, and not for a configuration change, downloads pause. */
    void screenStopped(boolean changingConfigurations) {
        started--;
        if (started > 0 || changingConfigurations) return;
        // Iterates over a copy because pause removes entries.
        for (String id : new ArrayList<>(transfers.keySet())) {
            Mod m = find(id);
            if (m != null) pause(m);
        }
    }

    // ---- Install ----------------------------------------------------------

    /** Writes the downloaded APK into a PackageInstaller session and commits it; the outcome
     *  comes back through InstallReceiver to onInstallResult. */
    void startInstall(Mod m) {
        File apk = file(m, ".apk");
        // With no storage, or with the mod already busy, nothing happens.
        if (m.busy || apk == null) return;
        // Progress counts bytes written into the session out of the APK's size.
        busy(m, PHASE_INSTALL, false, 0, apk.length());
        String id = m.id, pkg = m.pkg;
        pool.execute(() -> {
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(pkg);
            try {
                int session = installer.createSession(params);
                try (PackageInstaller.Session s = installer.openSession(session)) {
                    try (InputStream in = new FileInputStream(apk);
                         OutputStream out = s.openWrite("base.apk", 0, apk.length())) {
                        byte[] buffer = new byte[64 * 1024];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            long now = done += n;
                            // now is a fresh final copy for each chunk, so each posted step
                            // carries the count at that moment.
                            ui.post(() -> installStep(id, now));
                        }
                        // Makes the written bytes durable before the commit.
                        s.fsync(out);
                    }
                    // Posted before the commit, so the status that follows finds it done.
                    ui.post(() -> installStep(id, -1));
                    Intent result = new Intent(app, InstallReceiver.class).putExtra("mod_id", id);
                    // The session id doubles as the request code, so each session keeps its own
                    // PendingIntent; FLAG_MUTABLE lets the installer add its status extras to the
                    // broadcast.
                    s.commit(PendingIntent.getBroadcast(app, session, result,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                            .getIntentSender());
                }
            } catch (IOException | RuntimeException e) {
                ui.post(() -> {
                    Mod mod = find(id);
                    if (mod != null) {
                        mod.busy = false;
                        modChanged(mod);
                    }
                    toast(R.string.install_failed, reason(e));
                });
            }
        });
    }

    /** Bytes written into the session so far, or -1 once all are in. */
    private void installStep(String id, long written) {
        Mod m = find(id);
        // Late steps are ignored once the mod has left the install phase, e.g. after a failure
        // made it idle or the result moved it to confirm.
        if (m == null || !m.busy || m.phase != PHASE_INSTALL) return;
        m.indeterminate = written < 0;
        if (written >= 0) m.done = written;
        relabel(m);
        modChanged(m);
    }

    void onInstallResult(String id, int status, String message) {
        Mod m = find(id);
        if (m == null) return;
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The user must confirm: the mod stays busy in the confirm phase with its counts kept
            // until a later status ends it.
            busy(m, PHASE_CONFIRM, true, m.done, m.total);
            return;
        }
        // Every final status makes the mod idle before its message shows.
        m.busy = false;
        modChanged(m);
        switch (status) {
            case PackageInstaller.STATUS_SUCCESS -> toast(R.string.install_done);
            case PackageInstaller.STATUS_FAILURE_ABORTED -> toast(R.string.install_cancelled);
            case PackageInstaller.STATUS_FAILURE_CONFLICT -> toast(R.string.install_conflict);
            case PackageInstaller.STATUS_FAILURE_STORAGE -> toast(R.string.no_space);
            default -> toast(R.string.install_failed, String.valueOf(message));
        }
    }

    // ---- Language ---------------------------------------------------------

    /** Re-words the labels of busy mods in the language just picked. */
    void applyLanguage() {
        // Idle mods have no label to re-word.
        for (Mod m : mods) {
            if (!m.busy) continue;
            relabel(m);
            modChanged(m);
        }
    }

    /** The mod starts a phase of work; its label follows and the listeners are told. */
    private void busy(Mod m, int phase, boolean indeterminate, long done, long total) {
        m.busy = true;
        m.phase = phase;
        m.indeterminate = indeterminate;
        m.done = done;
        m.total = total;
        relabel(m);
        modChanged(m);
    }

    private void relabel(Mod m) {
        Context c = Lang.app(app);
        // Whole percent, e.g. 250,000 of 1,000,000 gives 25; a total of 0 divides by 1 instead.
        int percent = (int) (m.done * 100 / Math.max(1, m.total));
        switch (m.phase) {
            case PHASE_DOWNLOAD -> m.label = m.indeterminate ? c.getString(R.string.downloading)
                    : c.getString(R.string.progress_download, mb(m.done), mb(m.total), percent);
            case PHASE_VERIFY -> m.label = c.getString(R.string.verifying);
            case PHASE_INSTALL -> m.label = m.indeterminate ? c.getString(R.string.installing)
                    : c.getString(R.string.progress_install, percent);
            case PHASE_CONFIRM -> m.label = c.getString(R.string.waiting_confirm);
            default -> m.label = null;
        }
    }

    // ---- Listeners and messages -------------------------------------------

    private void catalogChanged() {
        // Iterates over a copy, so a listener may add or remove listeners while being called.
        for (Listener l : new ArrayList<>(listeners)) l.onCatalogChanged();
    }

    private void modChanged(Mod m) {
        for (Listener l : new ArrayList<>(listeners)) l.onModChanged(m);
    }

    private void toast(int message, Object... args) {
        Context c = Lang.app(app);
        Toast.makeText(c, c.getString(message, args), Toast.LENGTH_LONG).show();
    }

    private static String reason(Exception e) {
        // e.g. a timeout that carries no message is shown by its class name.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    // ---- Helpers ----------------------------------------------------------

    /** A byte count as megabytes, e.g. "12.5 MB". */
    static String mb(long bytes) {
        // Binary megabytes: 13,107,200 bytes gives 12.5 MB; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        return c;
    }

    /** GETs a URL whole; anything but 200 is an IOException. Not for the main thread. */
    static byte[] fetch(String url) throws IOException {
        // Buffers the whole body in memory.
        HttpURLConnection c = open(url);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    private static byte[] sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that callers treat a missing algorithm as a failed download.
            throw new IOException(e);
        }
    }

    /** Lower-case hex of the bytes. */
    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        // Masks with 15 because byte is signed: 0xAB is -85, and (-85 >> 4) & 15 is 10, giving a,
        // then -85 & 15 is 11, giving b.
        for (byte b : bytes) s.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return s.toString();
    }
}
