/*
 * Builds the welcome screen entirely in code, with no layout XML: a top-to-bottom blue gradient
 * behind a scrolling, centred column. The column holds, in order, the language pill, logo, title,
 * beta chip and note, a translucent message card, and a green button that opens ModsActivity.
 * Below those come community and website links, a small logo and a version footer. The helpers
 * text, wrap, full and dp supply styled text views, margin-only layout params and density-scaled
 * sizes to every step of buildWelcome.
 */
package com.syrito.bbrinstaller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** First screen: welcome + an entry to the mods screen. */
public class MainActivity extends BaseActivity {

    // Welcome screen: a blue gradient.
    private static final int BG_TOP    = Color.rgb(16, 72, 150);
    private static final int BG_BOTTOM = Color.rgb(6, 22, 52);
    /**
     * Alpha 150 of 255 makes the card about 59% opaque, so the gradient still shows through it.
     */
    private static final int CARD      = Color.argb(150, 8, 34, 80);
    private static final int CARD_EDGE = Color.rgb(255, 196, 0);
    private static final int TEXT_SOFT = Color.rgb(214, 232, 255);
    private static final int GO_GREEN  = Color.rgb(32, 176, 64);
    private static final int GO_GREEN_EDGE = Color.rgb(18, 110, 38);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // The two bars take the gradient's end colours, so the top and bottom edges blend into the
        // backdrop.
        w.setStatusBarColor(BG_TOP);
        w.setNavigationBarColor(BG_BOTTOM);
        setContentView(buildWelcome());
    }

    private View buildWelcome() {
        // Gradient backdrop (no image asset needed).
        FrameLayout root = new FrameLayout(this);
        root.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {BG_TOP, BG_BOTTOM}));

        // A ScrollView keeps the welcome screen usable on short
        // screens and with large phone text-scaling.
        ScrollView scroller = new ScrollView(this);
        // Fill-viewport stretches the column to at least the screen height, so its Gravity.CENTER
        // centres the content vertically on tall screens instead of leaving it at the top.
        scroller.setFillViewport(true);
        root.addView(scroller, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER);
        col.setPadding(dp(24), dp(32), dp(24), dp(24));
        // The column uses FrameLayout params because ScrollView is a FrameLayout; here -1 means
        // MATCH_PARENT.
        scroller.addView(col, new FrameLayout.LayoutParams(-1, -1));

        // The language picker lives at the top so the user can switch
        // before reading anything else.
        LinearLayout langRow = new LinearLayout(this);
        // Gravity.END pushes the pill to the right edge of a full-width row.
        langRow.setGravity(Gravity.END);
        langRow.addView(Ui.languagePill(this));
        col.addView(langRow, full(dp(8)));

        // The app logo.
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.app_logo);
        logo.setAdjustViewBounds(true);
        logo.setContentDescription(getString(R.string.app_name));
        logo.setElevation(dp(8));
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(dp(200), dp(200));
        logoLp.bottomMargin = dp(20);
        col.addView(logo, logoLp);

        // Bold text uses Fonts.title, which for any language other than en, es or id returns the
        // bold Inter face instead of the title face.
        TextView title = text(getString(R.string.welcome_title), 34, Color.WHITE, true);
        title.setShadowLayer(dp(3), 0, dp(2), Color.argb(160, 0, 0, 0));
        col.addView(title, wrap(dp(8)));

        // A prominent BETA chip above the beta notice.
        col.addView(Ui.betaChip(this, false), wrap(dp(8)));
        col.addView(text(getString(R.string.beta_note), 13, Color.rgb(255, 214, 120), false),
                full(dp(16)));

        // Welcome message in a soft-glass card so it reads against the gradient.
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(20), dp(20), dp(20), dp(20));
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(CARD);
        cardBg.setCornerRadius(dp(18));
        cardBg.setStroke(dp(2), CARD_EDGE);
        card.setBackground(cardBg);
        card.addView(text(getString(R.string.welcome_message), 17, TEXT_SOFT, false), wrap(0));
        col.addView(card, full(dp(28)));

        Button proceed = new Button(this);
        proceed.setText(getString(R.string.welcome_button));
        proceed.setAllCaps(false);
        proceed.setTextColor(Color.WHITE);
        proceed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        proceed.setTypeface(Fonts.title(this));
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(GO_GREEN);
        btnBg.setCornerRadius(dp(16));
        btnBg.setStroke(dp(3), GO_GREEN_EDGE);
        proceed.setBackground(btnBg);
        proceed.setPadding(dp(24), dp(14), dp(24), dp(14));
        // The EXTRA_BASE value that launched this screen is passed on unchanged to ModsActivity;
        // if the launch carried none, the extra is put as null.
        proceed.setOnClickListener(v -> startActivity(
                new Intent(this, ModsActivity.class)
                        .putExtra(ModsActivity.EXTRA_BASE,
                                getIntent().getStringExtra(ModsActivity.EXTRA_BASE))));
        col.addView(proceed, full(dp(14)));

        // Community + site links below the CTA, smaller.
        col.addView(Ui.whatsappButton(this, getString(R.string.whatsapp_join_community), 18f),
                full(dp(12)));
        col.addView(Ui.websiteButton(this), full(dp(24)));

        // Compact brand sign-off at the very bottom: the logo and the version footer.
        ImageView logoCorner = new ImageView(this);
        logoCorner.setImageResource(R.drawable.logo);
        logoCorner.setAdjustViewBounds(true);
        logoCorner.setContentDescription("Example Studio");
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dp(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.bottomMargin = dp(6);
        col.addView(logoCorner, llp);

        // The R.string.footer format string gets the installed version name, or "1.0" when the
        // lookup throws.
        col.addView(text(getString(R.string.footer, versionName()), 13, Color.argb(170, 214, 232, 255), false),
                wrap(0));
        return root;
    }

    private TextView text(String s, int sp, int color, boolean bold) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        t.setLineSpacing(0, 1.15f);
        // The bold flag picks the language-dependent title face; plain text always gets the
        // regular Inter face, or its system fallback.
        t.setTypeface(bold ? Fonts.title(this) : Fonts.body(this));
        return t;
    }

    private LinearLayout.LayoutParams wrap(int bottom) {
        // Here -2 is WRAP_CONTENT for both width and height; only the bottom margin varies between
        // callers.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.bottomMargin = bottom;
        return lp;
    }

    private LinearLayout.LayoutParams full(int bottom) {
        // Width -1 (MATCH_PARENT) lets centred text and buttons span the padded column, while
        // height still wraps.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = bottom;
        return lp;
    }

    private String versionName() {
        try {
            // Any failure of the package lookup, not only a missing package, falls through to the
            // catch.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    private int dp(int v) {
        // The value is scaled by screen density and rounded to whole pixels, for example dp(24) at
        // density 2.75 gives 66.0, so 66 px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
