package com.syrito.bbrinstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrito.bbrinstaller.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Runs the app in Robolectric against the stub store (stubs/StoreServer). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final Path STORE = Paths.get("stubs/store");

    final Context context = RuntimeEnvironment.getApplication();
    private final List<HttpServer> servers = new ArrayList<>();

    /** The manager and Lang's cached context are per process; each test is a new process. */
    @Before
    public void newProcess() throws Exception {
        clear(ModManager.class, "instance");
        clear(Lang.class, "cachedContext");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stopStores() {
        for (HttpServer s : servers) s.stop(0);
    }

    ModManager manager() {
        return ModManager.get(context);
    }

    /** Serves a store folder; returns its base URL. */
    String serve(Path folder) throws IOException {
        HttpServer s = StoreServer.start(0, folder);
        servers.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /** A copy of the sample store whose catalog.json has {@code from} replaced by {@code to}. */
    Path storeWith(String from, String to) throws IOException {
        Path copy = Files.createTempDirectory("store");
        try (Stream<Path> files = Files.walk(STORE)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(STORE.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        Path catalog = copy.resolve("catalog.json");
        Files.writeString(catalog, Files.readString(catalog).replace(from, to));
        return copy;
    }

    /** The store screen on {@code base}, once its load has ended. */
    ActivityController<ModsActivity> store(String base) {
        ActivityController<ModsActivity> c = Robolectric.buildActivity(ModsActivity.class,
                new Intent(context, ModsActivity.class).putExtra("base", base)).setup();
        until(() -> !manager().loading);
        return c;
    }

    /** The detail screen of a mod of the sample store, opened as the store's card opens it. */
    ActivityController<DetailActivity> detail(String id) throws IOException {
        return detail(serve(STORE), id);
    }

    ActivityController<DetailActivity> detail(String base, String id) {
        ActivityController<ModsActivity> store = store(base);
        // The mod's last card is on the shelf; a tap anywhere on it opens the mod.
        List<TextView> names = new ArrayList<>();
        for (TextView t : texts(store.get())) if (t.getText().toString().equals(manager().find(id).name)) names.add(t);
        assertTrue(((View) names.get(names.size() - 1).getParent()).performClick());
        Intent open = shadowOf(store.get()).getNextStartedActivity();
        store.pause().stop();
        return Robolectric.buildActivity(DetailActivity.class, open).setup();
    }

    /** Runs the main looper until {@code done} holds, for up to 30 seconds. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Every shown view of a type under the activity's window, buttons being TextViews. */
    static <T extends View> List<T> views(Activity a, Class<T> type) {
        return views(a.getWindow().getDecorView(), type);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, found);
        }
    }

    static List<TextView> texts(Activity a) {
        return views(a, TextView.class);
    }

    static long count(Activity a, String text) {
        return texts(a).stream().filter(t -> text.contentEquals(t.getText())).count();
    }

    /** The one shown view whose text is {@code text}. */
    static TextView view(Activity a, String text) {
        for (TextView t : texts(a)) if (text.contentEquals(t.getText())) return t;
        throw new AssertionError("not shown: " + text);
    }

    static void shows(Activity a, String text) {
        assertTrue("not shown: " + text, count(a, text) > 0);
    }

    static void click(Activity a, String text) {
        assertTrue(view(a, text).performClick());
        idle();
    }

    /** Runs what the main thread has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
