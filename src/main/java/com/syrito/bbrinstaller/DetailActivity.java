/*
 * Builds the detail screen for the mod named by the "mod_id" intent extra, then keeps its action
 * area in step with ModManager while work runs. build() creates the whole view tree once and keeps
 * the state label, progress bar, buttons and secondary row in fields. render() then rewrites only
 * those from the install state, the downloaded file, the pause state and the mod's busy and
 * progress fields. The screen is registered as a listener only between onResume and onPause, and
 * callbacks swap in the fresh Mod before rendering again. Installing goes through beginInstall,
 * which may first route through the unknown-apps setting (held in pendingInstall and picked up
 * again in onResume) or a one-time notice dialog before ModManager.startInstall.
 */
package com.syrito.bbrinstaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrito.bbrinstaller.ModManager.Installed;
import com.syrito.bbrinstaller.ModManager.Mod;

/**
 * The per-mod screen: art, description, screenshots, and the download/install
 * actions. It observes {@link ModManager} to stay current while work runs in
 * the background.
 */
public class DetailActivity extends BaseActivity implements ModManager.Listener {

    /** Stores the "don't show again" pref so the notice only appears once. */
    private static final String PREFS = "bbr_installer";
    /**
     * Key in the PREFS file; once it is true, beginInstall skips the notice dialog and starts the
     * install at once.
     */
    private static final String PREF_SKIP_SCAN_INFO = "skip_scan_info";

    /**
     * Main-thread handler, used here only for the delayed extra render in onResume.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private ModManager mgr;
    /**
     * Current snapshot of the mod; listener callbacks replace it with the instance ModManager
     * hands over, so render reads up-to-date busy and progress fields.
     */
    private ModManager.Mod mod;
    /**
     * Mod waiting on the install-permission grant: set by beginInstall, cleared by the dialog's
     * cancel, consumed by onResume.
     */
    private ModManager.Mod pendingInstall;

    /**
     * These views are assigned in build() and rewritten by render(); render returns early while
     * state is still null.
     */
    private TextView state;
    private ProgressBar progress;
    private TextView progressText;
    private Button primary;
    private LinearLayout secondary;
    private Button uninstall;
    private Button open;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().setStatusBarColor(Ui.BG_BOTTOM);
        getWindow().setNavigationBarColor(Ui.BG_BOTTOM);

        mgr = ModManager.get(this);
        // A missing or unknown id gives null and the screen closes; onResume and the rest of the
        // class rely on mod being non-null past this point.
        mod = mgr.find(getIntent().getStringExtra("mod_id"));
        if (mod == null) {
            finish();
            return;
        }

        // build must run before render, because render writes into the fields build assigns.
        setContentView(build());
        render();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mod == null) return;
        // Paired with removeListener in onPause, so callbacks only reach the screen while it is in
        // the foreground.
        mgr.addListener(this);
        render();
        // Install states flip asynchronously; one delayed refresh catches a
        // freshly-finished install.
        ui.postDelayed(this::render, 1200);

        // Came back from "allow unknown apps": if it's now allowed, continue.
        if (pendingInstall != null && canInstall()) {
            // Cleared before the call so the request runs once; beginInstall sets it again only if
            // permission is still missing.
            Mod m = pendingInstall;
            pendingInstall = null;
            beginInstall(m);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mgr != null) mgr.removeListener(this);
    }

    // ---- ModManager.Listener ----------------------------------------------
    @Override
    public void onCatalogChanged() {
        // After a catalog reload the mod is looked up again by id; if it is gone, the old snapshot
        // is kept so render still has data.
        Mod fresh = mgr.find(mod.id);
        if (fresh != null) mod = fresh;
        render();
    }

    @Override
    public void onModChanged(Mod changed) {
        // Changes for any other mod are ignored.
        if (changed.id.equals(mod.id)) {
            mod = changed;
            render();
        }
    }

    @Override
    public void onReadyToInstall(Mod ready) {
        // A finished download starts the install flow only for this screen's mod, and only while
        // the screen is registered.
        if (ready.id.equals(mod.id)) beginInstall(ready);
    }

    // ---- Layout -----------------------------------------------------------
    private View build() {
        // Root frame stacks the scrolling page underneath the floating back button, which is added
        // last so it draws on top.
        FrameLayout root = new FrameLayout(this);
        root.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Ui.BG_BOTTOM, Ui.BG_TOP, Ui.BG_BOTTOM }));

        ScrollView scroll = new ScrollView(this);
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout page = Ui.column(this);
        scroll.addView(page, new FrameLayout.LayoutParams(-1, -2));

        int w = Ui.screenWidth(this);
        // The hero is 16:10 of the screen width, e.g. 1080 px wide gives 1080 * 10 / 16 = 675 px
        // tall.
        int heroH = w * 10 / 16;

        // ---- Hero cover
        FrameLayout heroBox = new FrameLayout(this);
        FadeImageView hero = new FadeImageView(this);
        hero.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cover art is used when present, otherwise the poster.
        Ui.art(hero, mgr.url(mod.cover != null ? mod.cover : mod.poster),
                mgr.url(mod.icon), w, heroH, 0.74f, 0.42f, 0.58f);
        heroBox.addView(hero, new FrameLayout.LayoutParams(-1, heroH));

        View scrim = new View(this);
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.argb(150, 4, 12, 32), Color.TRANSPARENT }));
        // Darkens the top third of the hero, where the back button sits, fading from mostly opaque
        // dark blue to clear.
        heroBox.addView(scrim, new FrameLayout.LayoutParams(-1, heroH / 3));
        page.addView(heroBox, new LinearLayout.LayoutParams(-1, heroH));

        // ---- Body, pulled up so the title row overlaps the hero
        LinearLayout body = Ui.column(this);
        body.setPadding(dp(20), 0, dp(20), dp(32));
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(-1, -2);
        // The negative top margin pulls the body 44 dp up into the hero, so the icon and title
        // overlap the bottom of the art.
        bodyLp.topMargin = -dp(44);
        page.addView(body, bodyLp);

        // Title row
        LinearLayout titleRow = Ui.row(this);
        titleRow.setGravity(Gravity.BOTTOM);

        ImageView icon = Ui.image(this, 20);
        icon.setElevation(dp(8));
        icon.setImageResource(R.drawable.app_logo);
        // The app logo is set first as the icon's initial image, before the load call for the
        // mod's own icon.
        ImageLoader.load(icon, mgr.url(mod.icon), dp(88));
        titleRow.addView(icon, new LinearLayout.LayoutParams(dp(88), dp(88)));

        LinearLayout titles = Ui.column(this);
        titles.setPadding(dp(14), 0, 0, dp(2));
        titles.addView(Ui.lines(this, mod.name, 21, Color.WHITE, true, 3));
        titles.addView(Ui.text(this, mod.developer, 15, Ui.GOLD, true));
        titleRow.addView(titles, new LinearLayout.LayoutParams(0, -2, 1));
        body.addView(titleRow, Ui.lp(-1, -2, dp(14)));

        // ---- Chips
        LinearLayout chips = Ui.row(this);
        addChip(chips, getString(R.string.chip_mod), Ui.GOLD, Ui.BG_BOTTOM);
        // The game chip appears only when the mod names a game.
        if (!mod.game.isEmpty()) addChip(chips, mod.game, Ui.BLUE, Color.WHITE);
        addChip(chips, getString(R.string.chip_64bit),
                Color.argb(90, 255, 255, 255), Color.WHITE);
        HorizontalScrollView chipScroll = new HorizontalScrollView(this);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipScroll.addView(chips);
        body.addView(chipScroll, Ui.lp(-1, -2, dp(16)));

        // ---- Quick stats bar
        LinearLayout stats = Ui.row(this);
        stats.setPadding(dp(4), dp(14), dp(4), dp(14));
        stats.setBackground(Ui.rounded(Ui.SURFACE, dp(18), dp(1), Color.argb(80, 255, 196, 0)));
        addStat(stats, ModManager.mb(mod.size), getString(R.string.stat_download), false);
        // The divider flag draws a thin line before every stat after the first, giving three
        // equal-width columns split by two lines.
        addStat(stats, ModManager.mb(mod.installSize), getString(R.string.stat_installed), true);
        addStat(stats, mod.gameVersion, getString(R.string.stat_build), true);
        body.addView(stats, Ui.lp(-1, -2, dp(4)));

        TextView version = Ui.text(this,
                getString(R.string.version_line,
                        mod.game, mod.gameVersion, mod.build),
                12, Ui.TEXT_DIM, false);
        version.setGravity(Gravity.CENTER);
        body.addView(version, Ui.lp(-1, -2, dp(14)));

        // ---- State + progress
        state = Ui.text(this, "", 15, Color.WHITE, true);
        body.addView(state, Ui.lp(-1, -2, dp(8)));

        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 1000 gives steps of a tenth of a percent; render scales its byte counts to this
        // range.
        progress.setMax(1000);
        progress.setProgressTintList(ColorStateList.valueOf(Ui.GOLD));
        body.addView(progress, Ui.lp(-1, -2, dp(2)));

        progressText = Ui.text(this, "", 13, Ui.TEXT_SOFT, false);
        body.addView(progressText, Ui.lp(-1, -2, dp(8)));

        // ---- Primary + secondary actions
        primary = Ui.button(this, "", Ui.GREEN, Ui.GREEN_EDGE, 19);
        primary.setOnClickListener(v -> onPrimary());
        body.addView(primary, Ui.lp(-1, dp(58), dp(10)));

        secondary = Ui.row(this);
        uninstall = Ui.button(this, getString(R.string.uninstall), Ui.RED, Ui.RED_EDGE, 17);
        uninstall.setOnClickListener(v -> confirmUninstall());
        LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(0, dp(56), 1);
        ulp.rightMargin = dp(6);
        secondary.addView(uninstall, ulp);

        open = Ui.button(this, getString(R.string.open), Ui.BLUE, Ui.BLUE_EDGE, 17);
        open.setOnClickListener(v -> openGame());
        LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(0, dp(56), 1);
        olp.leftMargin = dp(6);
        secondary.addView(open, olp);
        body.addView(secondary, Ui.lp(-1, -2, 0));

        // ---- Screenshots
        if (!mod.screenshots.isEmpty()) {
            body.addView(Ui.section(this, getString(R.string.screenshots)));
            HorizontalScrollView shots = new HorizontalScrollView(this);
            shots.setHorizontalScrollBarEnabled(false);
            LinearLayout shotRow = Ui.row(this);
            int shotW = dp(280);
            // Keeps a 2316x1080 aspect with integer division, e.g. 840 px wide gives 840 * 1080 /
            // 2316 = 391 px tall.
            int shotH = shotW * 1080 / 2316;   // 2316x1080 landscape frame
            for (int i = 0; i < mod.screenshots.size(); i++) {
                ImageView s = Ui.image(this, 14);
                ImageLoader.load(s, mgr.url(mod.screenshots.get(i)), shotW);
                // A copy of i for the lambda, which needs an effectively final value.
                final int idx = i;
                s.setOnClickListener(v -> showShot(idx));
                LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(shotW, shotH);
                slp.rightMargin = dp(10);
                shotRow.addView(s, slp);
            }
            shots.addView(shotRow);
            body.addView(shots, Ui.lp(-1, -2, 0));
        }

        // ---- About the mod
        body.addView(Ui.section(this, getString(R.string.about_mod)));
        body.addView(Ui.text(this, mod.description, 15, Ui.TEXT_SOFT, false),
                Ui.lp(-1, -2, 0));

        if (!mod.features.isEmpty()) {
            body.addView(Ui.section(this, getString(R.string.whats_included)));
            LinearLayout feats = Ui.column(this);
            feats.setPadding(dp(16), dp(10), dp(16), dp(10));
            feats.setBackground(Ui.rounded(Ui.SURFACE, dp(18), 0, 0));
            for (String f : mod.features) {
                LinearLayout fr = Ui.row(this);
                fr.setGravity(Gravity.TOP);
                fr.setPadding(0, dp(6), 0, dp(6));
                TextView bullet = Ui.text(this, "★", 16, Ui.GOLD, true);
                fr.addView(bullet, new LinearLayout.LayoutParams(dp(26), -2));
                fr.addView(Ui.text(this, f, 15, Color.WHITE, false),
                        new LinearLayout.LayoutParams(0, -2, 1));
                feats.addView(fr);
            }
            body.addView(feats, Ui.lp(-1, -2, 0));
        }

        // Unlike the other sections, notes may be null and is checked for it.
        if (mod.notes != null && !mod.notes.isEmpty()) {
            body.addView(Ui.section(this, getString(R.string.good_to_know)));
            TextView notes = Ui.text(this, mod.notes, 14, Ui.NOTE, false);
            notes.setPadding(dp(16), dp(14), dp(16), dp(14));
            notes.setBackground(Ui.rounded(Color.argb(60, 255, 196, 0), dp(18), dp(1), Ui.GOLD));
            body.addView(notes, Ui.lp(-1, -2, 0));
        }

        body.addView(Ui.section(this, getString(R.string.community)));
        body.addView(Ui.whatsappCard(this), Ui.lp(-1, -2, dp(12)));

        // Website button
        body.addView(Ui.websiteButton(this), Ui.lp(-1, dp(52), 0));

        // Logo at the bottom of the page
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setAdjustViewBounds(true);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dp(140), -2);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = dp(28);
        body.addView(logo, llp);

        // ---- Floating back button
        TextView back = Ui.text(this, "←", 22, Color.WHITE, true);
        back.setGravity(Gravity.CENTER);
        back.setBackground(Ui.rounded(Color.argb(150, 0, 0, 0), dp(22), 0, 0));
        back.setContentDescription(getString(R.string.back));
        back.setOnClickListener(v -> finish());
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(dp(44), dp(44),
                Gravity.TOP | Gravity.START);
        blp.setMargins(dp(14), dp(14), 0, 0);
        root.addView(back, blp);

        return root;
    }

    private void addChip(LinearLayout row, String text, int border, int textColor) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.rightMargin = dp(8);
        row.addView(Ui.chip(this, text, border, textColor), lp);
    }

    private void addStat(LinearLayout row, String big, String small, boolean divider) {
        if (divider) {
            View v = new View(this);
            v.setBackgroundColor(Color.argb(60, 255, 255, 255));
            row.addView(v, new LinearLayout.LayoutParams(dp(1), dp(36)));
        }
        LinearLayout col = Ui.column(this);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView b = Ui.text(this, big, 17, Color.WHITE, true);
        b.setGravity(Gravity.CENTER);
        col.addView(b);
        TextView s = Ui.text(this, small, 12, Ui.TEXT_DIM, false);
        s.setGravity(Gravity.CENTER);
        col.addView(s);
        row.addView(col, new LinearLayout.LayoutParams(0, -2, 1));
    }

    // ---- State machine ----------------------------------------------------
    private void render() {
        // Guards calls that arrive before build has created the views.
        if (state == null) return;
        Installed inst = mgr.installed(mod);
        boolean haveFile = mgr.downloaded(mod);

        switch (inst) {
            case MOD -> {
                state.setText(R.string.state_installed);
                state.setTextColor(Ui.OK_GREEN);
                // Installed mod: the label depends on whether the file still needs downloading
                // before a reinstall.
                primary.setText(haveFile ? R.string.reinstall : R.string.download_reinstall);
            }
            case OTHER -> {
                state.setText(getString(R.string.state_other, mod.game));
                state.setTextColor(Ui.NOTE);
                // OTHER blocks installing; the primary button then leads to the uninstall dialog
                // via onPrimary.
                primary.setText(R.string.uninstall_original_first);
            }
            default -> {
                state.setText(haveFile ? R.string.state_downloaded : R.string.state_not_installed);
                state.setTextColor(Color.WHITE);
                primary.setText(haveFile ? R.string.install : R.string.download_install);
            }
        }

        // Only an active download turns the primary button into Pause; other busy phases disable
        // it further down.
        boolean downloading = mod.busy && mod.phase == ModManager.PHASE_DOWNLOAD;
        boolean paused = mgr.paused(mod);
        if (downloading) {
            primary.setText(R.string.pause);
            primary.setBackground(Ui.rounded(Ui.BLUE, dp(14), dp(3), Ui.BLUE_EDGE));
        } else {
            // A paused download offers Resume, unless OTHER is blocking and the uninstall label
            // set above must stay.
            if (paused && inst != Installed.OTHER) primary.setText(R.string.resume_download);
            primary.setBackground(Ui.rounded(Ui.GREEN, dp(14), dp(3), Ui.GREEN_EDGE));
        }
        // Paused text replaces the state only when nothing is installed; an installed mod keeps
        // its Installed label while a redownload is paused.
        if (paused && inst == Installed.NONE) {
            state.setText(R.string.state_paused);
            state.setTextColor(Ui.NOTE);
        }

        // Busy with anything but downloading, e.g. installing: the button is disabled and drawn at
        // half opacity.
        boolean busy = mod.busy && !downloading;
        primary.setEnabled(!busy);
        primary.setAlpha(busy ? 0.5f : 1f);

        // Once the mod is installed and idle, the Uninstall/Open row takes
        // over from the primary button.
        primary.setVisibility((inst == Installed.MOD && !mod.busy && !paused)
                ? View.GONE : View.VISIBLE);
        // The uninstall and open row is hidden only when nothing is installed, so it shows for
        // both MOD and OTHER.
        secondary.setVisibility(inst == Installed.NONE ? View.GONE : View.VISIBLE);
        uninstall.setEnabled(!mod.busy);
        open.setVisibility(inst == Installed.NONE ? View.GONE : View.VISIBLE);

        // The progress area shows for running work and for a paused download.
        boolean showProgress = mod.busy || paused;
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        progressText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (mod.busy) {
            progress.setIndeterminate(mod.indeterminate);
            // The bar is set only when a total is known; multiplying as long avoids int overflow,
            // e.g. 250,000,000 of 1,000,000,000 bytes gives 250, a quarter of the bar.
            if (!mod.indeterminate && mod.total > 0)
                progress.setProgress((int) (mod.done * 1000L / mod.total));
            progressText.setText(mod.label);
            // Keep the screen on while work is in progress.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (paused) {
            // Paused progress comes from the partial bytes on disk; the denominator is at least
            // partial so the bar cannot pass full, and max(1, …) avoids dividing by zero when both
            // are 0. E.g. 300 MB of 1200 MB gives 250 on the bar and 25%.
            long partial = mgr.partialBytes(mod);
            long sized = Math.max(mod.size, partial);
            progress.setIndeterminate(false);
            progress.setProgress((int) (partial * 1000L / Math.max(1, sized)));
            progressText.setText(getString(R.string.progress_paused,
                    ModManager.mb(partial), ModManager.mb(sized),
                    (int) (partial * 100L / Math.max(1, sized))));
            // The screen-on flag is cleared whenever no work is running.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void onPrimary() {
        // While downloading, the primary button acts as Pause.
        if (mod.busy && mod.phase == ModManager.PHASE_DOWNLOAD) {
            mgr.pause(mod);
            return;
        }
        // Any other busy phase ignores taps; render also disables the button.
        if (mod.busy) return;
        Installed inst = mgr.installed(mod);
        // OTHER leads to uninstall, a downloaded file goes to install, and otherwise a download is
        // started.
        if (inst == Installed.OTHER) {
            confirmUninstall();
        } else if (mgr.downloaded(mod)) {
            beginInstall(mod);
        } else {
            mgr.download(mod);
        }
    }

    // ---- Install ---------------------------------------------------------
    private boolean canInstall() {
        // Before Android 8.0 there is no per-app grant for installing packages, so only later
        // versions check it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || getPackageManager().canRequestPackageInstalls();
    }

    private void beginInstall(Mod m) {
        // Checked again here because onReadyToInstall and onResume also call in, not just
        // onPrimary.
        if (mgr.installed(m) == Installed.OTHER) {
            render();
            confirmUninstall();
            return;
        }
        if (!canInstall()) {
            // Without this grant the system installer is blocked, so route
            // the user to the setting and remember what they wanted.
            pendingInstall = m;
            // The positive button opens the setting for this package; cancel drops the pending
            // request, and onResume continues it if the grant was given.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.allow_title)
                    .setMessage(R.string.allow_message)
                    .setPositiveButton(R.string.allow_go, (d, x) -> startActivity(new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + getPackageName()))))
                    .setNegativeButton(android.R.string.cancel, (d, x) -> pendingInstall = null)
                    .show();
            return;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The notice is shown on every install until the user ticks its box.
        if (prefs.getBoolean(PREF_SKIP_SCAN_INFO, false)) {
            mgr.startInstall(m);
        } else {
            showBeforeInstall(m, prefs);
        }
    }

    private void showBeforeInstall(Mod m, SharedPreferences prefs) {
        LinearLayout layout = Ui.column(this);
        layout.setPadding(dp(24), dp(8), dp(24), 0);
        TextView message = new TextView(this);
        message.setText(R.string.before_install_message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setLineSpacing(0, 1.15f);
        layout.addView(message, Ui.lp(-1, -2, dp(12)));

        CheckBox dontShow = new CheckBox(this);
        dontShow.setText(R.string.before_install_dont_show);
        layout.addView(dontShow, Ui.lp(-1, -2, 0));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        new AlertDialog.Builder(this)
                .setTitle(R.string.before_install_title)
                .setView(scroll)
                .setPositiveButton(R.string.before_install_continue, (d, x) -> {
                    if (dontShow.isChecked()) {
                        // The preference is written only when Continue is pressed with the box
                        // ticked; Cancel leaves the notice on.
                        prefs.edit().putBoolean(PREF_SKIP_SCAN_INFO, true).apply();
                    }
                    mgr.startInstall(m);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmUninstall() {
        // Only the message depends on OTHER; either way the system delete dialog for mod.pkg is
        // started.
        boolean otherGame = mgr.installed(mod) == Installed.OTHER;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.uninstall_title, mod.game))
                .setMessage(otherGame ? R.string.uninstall_original_message
                                      : R.string.uninstall_message)
                .setPositiveButton(R.string.uninstall, (d, x) -> startActivity(
                        new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + mod.pkg))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openGame() {
        // Null when the package has no launch intent, e.g. it is not installed; a toast is shown
        // instead.
        Intent i = getPackageManager().getLaunchIntentForPackage(mod.pkg);
        if (i != null) startActivity(i);
        else Toast.makeText(this, R.string.cannot_open, Toast.LENGTH_LONG).show();
    }

    /** Shows a screenshot fullscreen, turned sideways; a tap closes it. */
    private void showShot(int index) {
        Dialog d = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // Screen size is read when the dialog opens, so the image fits the orientation at that
        // moment.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Landscape screenshot on a portrait screen: turn it sideways.
        img.setRotation(90f);
        // Loaded at the screen height, since after rotation the image's long side spans the
        // screen's height.
        ImageLoader.load(img, mgr.url(mod.screenshots.get(index)), h);
        // The view rotates about its centre, so give it swapped dimensions
        // and centre it to fill the screen once turned.
        root.addView(img, new FrameLayout.LayoutParams(h, w, Gravity.CENTER));
        root.setOnClickListener(v -> d.dismiss());
        d.setContentView(root);
        d.show();
    }

    /**
     * Shorthand used throughout the layout code.
     */
    private int dp(float v) { return Ui.dp(this, v); }
}
