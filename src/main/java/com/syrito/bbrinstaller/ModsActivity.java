/*
 * Builds the mod store screen entirely in code and keeps it in step with a shared ModManager.
 * onCreate hands the intent's base value to the manager and builds a fixed header plus an empty
 * content column. onResume registers the activity as a listener and starts a load if needed, and
 * onPause unregisters it. Catalog events rebuild the whole list through render, while per-mod
 * events repaint only that mod's hero pill and poster chip, found through two id-keyed maps that
 * render refills. A refresh tap sets a flag that syncRefresh clears once loading ends, so only
 * user-started loads show a toast.
 */
package com.syrito.bbrinstaller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Store screen: featured mod, the all-games shelf and the community links. */
public class ModsActivity extends BaseActivity implements ModManager.Listener {

    /**
     * Intent extra key whose string is passed to mgr.setBase in onCreate before the screen is
     * built; if the extra is absent, getStringExtra yields null and that null is passed on.
     */
    static final String EXTRA_BASE = "base";

    /**
     * Shared manager from ModManager.get; its mods, loading and error fields drive render and
     * syncRefresh.
     */
    private ModManager mgr;
    /**
     * Assigned in build; syncRefresh checks it for null because it can run before build has made
     * the button.
     */
    private ImageView  refresh;

    /**
     * Holds the featured, shelf and community sections; render empties and refills it on every
     * catalog change.
     */
    private LinearLayout content;
    /**
     * Single centred message shown instead of the list while the catalog is empty.
     */
    private TextView     status;

    /** A tap on the refresh button triggered this load. Toast only after a tap;
     *  the first passive load completing must stay silent. */
    private boolean userRefresh;

    /** hero / poster pills + chips keyed by mod id, so progress events repaint only what changed. */
    private final Map<String, TextView> heroPills  = new HashMap<>();
    /**
     * Entries are keyed by m.id, so two mods sharing an id keep only the last view put; both maps
     * are cleared at the start of render so updates never reach views from an earlier build.
     */
    private final Map<String, TextView> posterChips = new HashMap<>();

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Match the screen background so the status bar blends into the header instead of standing out.
        getWindow().setStatusBarColor(Ui.BG_TOP);
        getWindow().setNavigationBarColor(Ui.BG_BOTTOM);
        // The base must be set before any load, and loading itself is deferred to onResume.
        mgr = ModManager.get(this);
        mgr.setBase(getIntent().getStringExtra(EXTRA_BASE));
        setContentView(build());
    }

    @Override protected void onResume() {
        super.onResume();
        // The listener is added before loadIfNeeded so events raised by that load reach this
        // screen.
        mgr.addListener(this);
        mgr.loadIfNeeded();
        // Events fired while paused were not received, so the current state is painted directly on
        // every resume.
        render();
        syncRefresh();
    }
    @Override protected void onPause() {
        super.onPause();
        // Stops callbacks to a paused screen; onResume re-renders to catch up.
        mgr.removeListener(this);
    }

    @Override public void onCatalogChanged() {
        render();
        syncRefresh();
    }

    /** Spin the refresh icon while the store loads; confirm the result only for a user-initiated check. */
    private void syncRefresh() {
        if (refresh == null) return;
        if (mgr.loading) {
            // Starting the animation only when none is attached keeps repeated calls during one
            // load from restarting the spin.
            if (refresh.getAnimation() == null) {
                RotateAnimation spin = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // One full turn every 700 ms at constant speed, pivoting on the icon's centre,
                // until clearAnimation.
                spin.setDuration(700);
                spin.setRepeatCount(Animation.INFINITE);
                spin.setInterpolator(new LinearInterpolator());
                refresh.startAnimation(spin);
            }
        } else {
            refresh.clearAnimation();
            if (userRefresh) {
                // The flag is consumed here so the toast appears once per tap, reporting mgr.error
                // if the load failed.
                userRefresh = false;
                String msg = mgr.error == null ? getString(R.string.store_updated)
                        : getString(R.string.refresh_failed, mgr.error);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Repaints only this mod; if it is not on screen, both map lookups in updateState return null
     * and nothing changes.
     */
    @Override public void onModChanged(ModManager.Mod m) { updateState(m); }

    private View build() {
        FrameLayout root = new FrameLayout(this);
        root.setBackground(Ui.background());

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout col = Ui.column(this);
        col.setPadding(dp(16), dp(18), dp(16), dp(28));
        scroll.addView(col, new FrameLayout.LayoutParams(-1, -2));

        // ── header: logo + brand + refresh ────────────────────────────────────────────
        LinearLayout head = Ui.row(this);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.app_logo);
        head.addView(logo, new LinearLayout.LayoutParams(dp(52), dp(52)));

        LinearLayout titles = Ui.column(this);
        titles.setPadding(dp(12), 0, 0, 0);
        // Title and BETA badge sit on one line.
        LinearLayout titleLine = Ui.row(this);
        TextView brand = Ui.text(this, getString(R.string.store_title), 26, Color.WHITE, true);
        titleLine.addView(brand);
        LinearLayout.LayoutParams betaLp = new LinearLayout.LayoutParams(-2, -2);
        betaLp.leftMargin = dp(8);
        titleLine.addView(Ui.betaChip(this, true), betaLp);
        titles.addView(titleLine);
        titles.addView(Ui.text(this, getString(R.string.store_subtitle), 13, Ui.GOLD, true));
        TextView langPill = Ui.languagePill(this);
        LinearLayout.LayoutParams langLp = new LinearLayout.LayoutParams(-2, -2);
        langLp.topMargin = dp(6);
        titles.addView(langPill, langLp);
        head.addView(titles, new LinearLayout.LayoutParams(0, -2, 1));

        // WhatsApp community button as an icon.
        ImageView wa = new ImageView(this);
        wa.setImageResource(R.drawable.ic_whatsapp);
        wa.setContentDescription(getString(R.string.whatsapp_join));
        wa.setOnClickListener(v -> Ui.openWhatsApp(this));
        LinearLayout.LayoutParams waLp = new LinearLayout.LayoutParams(dp(46), dp(46));
        waLp.rightMargin = dp(8);
        head.addView(wa, waLp);

        // Refresh: arrow button on a blue rounded background.
        refresh = new ImageView(this);
        refresh.setScaleType(ImageView.ScaleType.CENTER);
        refresh.setImageBitmap(Ui.refreshIcon(dp(26), Color.WHITE));
        refresh.setBackground(Ui.rounded(Ui.BLUE, dp(22), dp(2), Ui.BLUE_EDGE));
        refresh.setContentDescription(getString(R.string.refresh));
        refresh.setOnClickListener(v -> {
            // The flag is set before load so the toast fires when this load finishes, and
            // syncRefresh is called directly so the spin starts at once.
            userRefresh = true;
            mgr.load();          // always re-fetch the catalog so the list/versions are fresh
            syncRefresh();
        });
        head.addView(refresh, new LinearLayout.LayoutParams(dp(44), dp(44)));
        col.addView(head, Ui.lp(-1, -2, dp(6)));

        // ── content area: one centered message while loading/empty, else the list ─────
        status = Ui.text(this, "", 15, Ui.TEXT_SOFT, false);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, dp(40), 0, dp(40));
        col.addView(status, Ui.lp(-1, -2, 0));

        content = Ui.column(this);
        col.addView(content, Ui.lp(-1, -2, 0));

        return root;
    }

    /** Rebuild the list from the catalog; runs on every catalog change. */
    private void render() {
        // Guards calls made before build has created the content column.
        if (content == null) return;
        content.removeAllViews();
        heroPills.clear();
        posterChips.clear();

        // With no mods, one message replaces the list: loading takes priority, then the error
        // text, then the no-mods message.
        if (mgr.mods.isEmpty()) {
            status.setVisibility(View.VISIBLE);
            if (mgr.loading) status.setText(R.string.loading);
            else if (mgr.error != null) status.setText(getString(R.string.load_failed, mgr.error));
            else status.setText(R.string.no_mods);
            return;
        }
        status.setVisibility(View.GONE);

        // ── FEATURED: first entry ─────────────────────────────────────────────────────
        content.addView(Ui.section(this, getString(R.string.featured)));
        // The first catalog entry is featured and also appears on the shelf, so it gets both a
        // hero pill and a poster chip.
        content.addView(hero(mgr.mods.get(0)));

        // ── ALL GAMES: horizontal poster scroll ───────────────────────────────────────
        content.addView(Ui.section(this, getString(R.string.all_games)));
        HorizontalScrollView shelf = new HorizontalScrollView(this);
        shelf.setHorizontalScrollBarEnabled(false);
        LinearLayout strip = Ui.row(this);
        strip.setGravity(Gravity.TOP);
        strip.setPadding(0, 0, 0, dp(8));
        for (ModManager.Mod m : mgr.mods) {
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(150), -2);
            plp.rightMargin = dp(14);
            strip.addView(poster(m), plp);
        }
        shelf.addView(strip);
        content.addView(shelf, Ui.lp(-1, -2, 0));

        // ── COMMUNITY + WEBSITE ─────────────────────────────────────────────────────────
        content.addView(Ui.section(this, getString(R.string.community)));
        content.addView(Ui.whatsappCard(this), Ui.lp(-1, -2, dp(12)));
        content.addView(Ui.websiteButton(this), Ui.lp(-1, dp(52), 0));

        // Newly built pills and chips start blank, so every mod's state is applied once after the
        // rebuild.
        for (ModManager.Mod m : mgr.mods) updateState(m);
    }

    /** A gold-ring card that clips its art to the rounded shape.
     *  Returns {ring, inner}; add the art/scrim/labels to {@code inner}. Used by hero and poster. */
    private FrameLayout[] ringCard(float radiusDp, float ringDp) {
        // The outer frame is padded by the ring width over a gold background, so gold shows only
        // as a border; the inner corner radius is reduced by the same width to keep the curves
        // concentric, and clipToOutline crops the art to that rounded shape.
        int ringPx = dp(ringDp);
        FrameLayout ring = new FrameLayout(this);
        ring.setPadding(ringPx, ringPx, ringPx, ringPx);
        ring.setBackground(Ui.rounded(Ui.GOLD, dp(radiusDp), 0, 0));
        ring.setElevation(dp(8));
        FrameLayout inner = new FrameLayout(this);
        inner.setBackground(Ui.rounded(Ui.BG_BOTTOM, dp(radiusDp) - ringPx, 0, 0));
        inner.setClipToOutline(true);
        ring.addView(inner, new FrameLayout.LayoutParams(-1, -1));
        return new FrameLayout[]{ring, inner};
    }

    /** A fresh cropped-art view for a card. */
    private ImageView cropImage() {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    private View hero(ModManager.Mod m) {
        // Width is the screen minus the column's 16dp side paddings; height is 16:9 in integer
        // math, e.g. w = 1000 gives h = 562.
        int w = Ui.screenWidth(this) - dp(32);
        int h = w * 9 / 16;
        int ringPx = dp(3);
        FrameLayout[] ci = ringCard(22, 3);
        FrameLayout card = ci[0], inner = ci[1];
        card.setLayoutParams(new LinearLayout.LayoutParams(-1, h));

        // Art with icon fallback, behind the scrim.
        ImageView art = cropImage();
        // The hero prefers the cover and falls back to the poster; poster does the reverse.
        String url = mgr.url(m.cover != null ? m.cover : m.poster);
        // The art is sized to the inner frame: the card size minus the ring width on each side.
        Ui.art(art, url, mgr.url(m.icon), w - ringPx * 2, h - ringPx * 2,
                0.78f, 0.38f, 0.60f);
        inner.addView(art, new FrameLayout.LayoutParams(-1, -1));

        View scrim = new View(this);                    // dark bottom fade for legible text
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.argb(235, 4, 12, 32), Color.argb(110, 4, 12, 32), Color.TRANSPARENT}));
        inner.addView(scrim, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout text = Ui.column(this);            // FEATURED chip + title + tagline
        text.addView(Ui.chip(this, getString(R.string.chip_featured), Ui.GOLD, Ui.BG_BOTTOM),
                new LinearLayout.LayoutParams(-2, -2));
        TextView name = Ui.lines(this, m.name, 20, Color.WHITE, true, 2);
        name.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);
        name.setPadding(0, dp(6), 0, 0);
        text.addView(name);
        text.addView(Ui.lines(this, m.tagline, 13, Ui.TEXT_SOFT, false, 1));
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.START);
        // The 110dp right margin keeps the title and tagline from running under the CTA pill at
        // the bottom end.
        tlp.setMargins(dp(16), 0, dp(110), dp(14));     // clear the CTA pill
        inner.addView(text, tlp);

        TextView cta = Ui.text(this, "", 15, Ui.BLUE, true);   // label set by updateState
        cta.setGravity(Gravity.CENTER);
        cta.setPadding(dp(18), dp(8), dp(18), dp(8));
        cta.setBackground(Ui.rounded(Color.WHITE, dp(22), 0, 0));
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END);
        clp.setMargins(0, 0, dp(16), dp(18));
        inner.addView(cta, clp);
        // Registered so updateState can relabel this pill in place.
        heroPills.put(m.id, cta);

        card.setOnClickListener(v -> openDetail(m));
        cta.setOnClickListener(v -> openDetail(m));
        return card;
    }

    private View poster(ModManager.Mod m) {
        LinearLayout col = Ui.column(this);

        int ringPx = dp(2.5f);
        FrameLayout[] ci = ringCard(18, 2.5f);
        FrameLayout card = ci[0], inner = ci[1];
        ImageView art = cropImage();
        String url = mgr.url(m.poster != null ? m.poster : m.cover);
        // Poster art is sized for the 150 by 225dp card (2:3) minus the ring on each side.
        Ui.art(art, url, mgr.url(m.icon), dp(150) - ringPx * 2, dp(225) - ringPx * 2,
                0.50f, 0.42f, 0.72f);
        inner.addView(art, new FrameLayout.LayoutParams(-1, -1));

        TextView chip = Ui.chip(this, "", Ui.GREEN, Color.WHITE);   // status badge, hidden until needed
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        clp.setMargins(0, dp(8), dp(8), 0);
        inner.addView(chip, clp);
        posterChips.put(m.id, chip);

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(dp(150), dp(225));
        cardLp.topMargin = dp(4);
        col.addView(card, cardLp);

        TextView name = Ui.lines(this, m.name, 14, Color.WHITE, true, 2);
        name.setPadding(dp(2), dp(8), dp(2), 0);
        col.addView(name);
        // Size line formatted through ModManager.mb.
        col.addView(Ui.lines(this, getString(R.string.poster_meta, ModManager.mb(m.size)),
                12, Ui.TEXT_DIM, false, 1));

        // Only the whole column is clickable; the chip and card have no listeners of their own.
        col.setOnClickListener(v -> openDetail(m));
        return col;
    }

    /** One mod's live status: the CTA + chip change in place so downloads/installs and state
     *  changes are visible from the list, not just the detail page. */
    private void updateState(ModManager.Mod m) {
        ModManager.Installed st = mgr.installed(m);
        // A moving 0–100% while downloading; otherwise the store label.
        String pct = null;
        // A percentage is shown only for a busy, determinate download with a known total, which
        // also avoids dividing by zero; e.g. done = 30, total = 120 gives "25%".
        if (m.busy && !m.indeterminate && m.total > 0) pct = (m.done * 100 / m.total) + "%";

        boolean paused = mgr.paused(m);
        long partial = paused ? mgr.partialBytes(m) : 0;
        // Paused progress as a percentage of the larger of the mod size and the bytes already
        // saved, which caps it at 100, with a floor of 1 against zero; e.g. partial 50 of size 200
        // gives 25, and partial 300 of size 200 gives 100. When not paused it is 0.
        int show = (int) (partial * 100 / Math.max(1, Math.max(m.size, partial)));

        TextView cta = heroPills.get(m.id);
        if (cta != null) {
            // Label priority: busy progress, then resume, then installed or get.
            if (m.busy) cta.setText(pct != null ? pct : getString(R.string.pill_working));
            else if (paused) cta.setText(R.string.pill_resume);
            else cta.setText(st == ModManager.Installed.MOD ? R.string.pill_installed : R.string.pill_get);
            // Green only when the mod is installed and idle; orange whenever it is paused, even
            // while busy; blue otherwise.
            cta.setTextColor(st == ModManager.Installed.MOD && !m.busy && !paused ? Ui.GREEN
                    : paused ? Ui.BETA_ORANGE : Ui.BLUE);
        }
        TextView chip = posterChips.get(m.id);
        if (chip != null) {
            // Chip priority mirrors the pill: busy, paused, installed, else hidden.
            if (m.busy) {
                chip.setText(pct != null ? pct : getString(R.string.chip_working));
                chip.setBackground(Ui.rounded(Ui.BLUE, dp(20), 0, 0));
                chip.setVisibility(View.VISIBLE);
            } else if (paused) {
                chip.setText(getString(R.string.chip_paused, show));
                chip.setBackground(Ui.rounded(Ui.BETA_ORANGE, dp(20), 0, 0));
                chip.setVisibility(View.VISIBLE);
            } else if (st == ModManager.Installed.MOD) {
                chip.setText(R.string.chip_installed);
                chip.setBackground(Ui.rounded(Ui.GREEN, dp(20), 0, 0));
                chip.setVisibility(View.VISIBLE);
            } else chip.setVisibility(View.GONE);   // never pop up a "NOT INSTALLED" badge
        }
    }

    private void openDetail(ModManager.Mod m) {
        // The detail screen receives only the mod id under the "mod_id" extra.
        startActivity(new Intent(this, DetailActivity.class).putExtra("mod_id", m.id));
    }

    /**
     * Converts density-independent pixels to pixels for this context through Ui.dp.
     */
    private int dp(float v) { return Ui.dp(this, v); }
}
