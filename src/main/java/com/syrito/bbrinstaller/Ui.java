package com.syrito.bbrinstaller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shared visual building blocks used across the app's screens.
 */
final class Ui {

    // Navy page gradient.
    static final int BG_TOP = 0xFF104896;
    static final int BG_BOTTOM = 0xFF061634;
    static final int SURFACE = 0xAA082250;     // translucent rounded panels over the gradient
    static final int GOLD = 0xFFFFC400;
    static final int TEXT_SOFT = 0xFFD6E8FF;
    static final int TEXT_DIM = 0xAAD6E8FF;
    static final int NOTE = 0xFFFFD678;

    static final int GREEN = 0xFF20B040;
    static final int GREEN_EDGE = 0xFF126E26;
    static final int RED = 0xFFD63434;
    static final int RED_EDGE = 0xFF821818;
    static final int BLUE = 0xFF1E78E6;
    static final int BLUE_EDGE = 0xFF0E4696;
    static final int OK_GREEN = 0xFF78E678;

    // WhatsApp brand tones.
    static final int WA_GREEN = 0xFF25D366;
    static final int WA_EDGE = 0xFF128C7E;

    static final int BETA_ORANGE = 0xFFFF7A1A;

    /** WhatsApp community invite link. */
    static final String WHATSAPP_URL = "https://chat.whatsapp.com/YOUR_INVITE_CODE";

    /** Website opened by the website button. */
    static final String WEBSITE_URL = "https://installer-home.example";

    private Ui() {
    }

    /**
     * The result is rounded, not truncated. At density 2.625, 10 dp becomes 26.25 and then 26 px.
     */
    static int dp(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The shared page backdrop: a navy top-to-bottom gradient. */
    static GradientDrawable background() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{BG_TOP, BG_BOTTOM});
    }

    static GradientDrawable rounded(int fill, float radiusPx, int strokePx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radiusPx);
        // A stroke width of 0 or less means no border, so callers pass 0, 0 for a plain fill.
        if (strokePx > 0) {
            drawable.setStroke(strokePx, strokeColor);
        }
        return drawable;
    }

    static TextView text(Context context, CharSequence value, float sp, int color, boolean display) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // A 1.1 multiplier with no extra spacing opens the lines slightly at every text size.
        view.setLineSpacing(0, 1.1f);
        view.setTypeface(display ? Fonts.title(context) : Fonts.body(context));
        return view;
    }

    /** Label limited to {@code maxLines}, ellipsized at the end. */
    static TextView lines(Context context, CharSequence value, float sp, int color, boolean display, int maxLines) {
        TextView view = text(context, value, sp, color, display);
        // Ellipsizing at the end only takes effect because maxLines bounds the height.
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /** Section header chrome: large bold label with consistent spacing. */
    static TextView section(Context context, String label) {
        TextView view = text(context, label, 20, Color.WHITE, true);
        view.setPadding(0, dp(context, 22), 0, dp(context, 10));
        return view;
    }

    /**
     * A compact status chip.
     */
    static TextView chip(Context context, String value, int fill, int color) {
        TextView view = text(context, value, 11, color, true);
        view.setLetterSpacing(0.06f);
        int horizontal = dp(context, 10);
        view.setPadding(horizontal, dp(context, 4), horizontal, dp(context, 4));
        view.setBackground(rounded(fill, dp(context, 20), 0, 0));
        return view;
    }

    /**
     * The language selector: a pill showing the current language with a disclosure
     * arrow, opening {@link Lang#showPicker}.
     */
    static TextView languagePill(Activity activity) {
        TextView view = text(activity, Lang.buttonLabel(activity) + "  ▾", 13, Color.WHITE, true);
        int horizontal = dp(activity, 12);
        view.setPadding(horizontal, dp(activity, 5), horizontal, dp(activity, 5));
        view.setBackground(rounded(0x6E000000, dp(activity, 20), dp(activity, 1), GOLD));
        // The content description gives screen readers the word for the control instead of the
        // label text with its arrow glyph.
        view.setContentDescription(activity.getString(R.string.language));
        view.setOnClickListener(v -> Lang.showPicker(activity));
        return view;
    }

    /**
     * A "refresh" circular arrow (one stroked arc with an arrowhead), drawn by hand.
     */
    static Bitmap refreshIcon(int sizePx, int color) {
        // sizePx must be positive; createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float stroke = sizePx * 0.12f;
        float headLength = sizePx * 0.16f;
        float center = sizePx / 2f;
        // Inset the radius so the arc plus its arrowhead never touch the bitmap edge.
        float radius = center - (stroke / 2f + headLength);
        Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        arc.setColor(color);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        RectF bounds = new RectF(center - radius, center - radius,
                center + radius, center + radius);
        // Canvas angles run clockwise from 3 o'clock with y pointing down. The arc covers -45
        // through 245 degrees, leaving a 70 degree gap centred on 270, the top.
        float start = -45f;
        float sweep = 290f; // leave a gap at the top for the arrowhead
        canvas.drawArc(bounds, start, sweep, false, arc);
        // Arrowhead: a triangle pointing along the tangent at the arc's leading end,
        // so the direction of rotation is unmistakable.
        double theta = Math.toRadians(start + sweep);
        float tipX = center + (float) (radius * Math.cos(theta));
        float tipY = center + (float) (radius * Math.sin(theta));
        // (-sin, cos) is the tangent in the direction of increasing angle, so the head points
        // clockwise, the same way the arc was swept.
        float forwardX = (float) -Math.sin(theta);
        float forwardY = (float) Math.cos(theta);
        float normalX = (float) Math.cos(theta);
        float normalY = (float) Math.sin(theta);
        float head = sizePx * 0.2f;
        Path path = new Path();
        // The tip sits 0.85 * head ahead of the arc end and the base 0.25 * head behind it, with
        // half-width headLength on each side. For sizePx 100 that is 17 px ahead, 5 px behind and
        // 16 px either side.
        path.moveTo(tipX + forwardX * head * 0.85f, tipY + forwardY * head * 0.85f);
        path.lineTo(tipX + normalX * headLength - forwardX * head * 0.25f,
                tipY + normalY * headLength - forwardY * head * 0.25f);
        path.lineTo(tipX - normalX * headLength - forwardX * head * 0.25f,
                tipY - normalY * headLength - forwardY * head * 0.25f);
        path.close();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(color);
        canvas.drawPath(path, fill);
        return bitmap;
    }

    /**
     * The beta chip, white on orange. {@code shortened} selects the short label.
     */
    static TextView betaChip(Context context, boolean shortened) {
        return chip(context, context.getString(
                        shortened ? R.string.beta_chip_short : R.string.beta_chip), BETA_ORANGE, Color.WHITE);
    }

    /**
     * Card art for one component. {@code width}/{@code height} are the view's pixel
     * dimensions; the tuning parameters control where the highlight glow sits and how
     * large it is.
     * <ul>
     *   <li>non-null {@code preview} - loaded directly through {@link ImageLoader}.</li>
     *   <li>{@code null iconUrl} - the bundled app icon, as a backdrop.</li>
     *   <li>anything else - an icon fetched off-thread and composed into a backdrop.</li>
     * </ul>
     */
    static void art(ImageView view, String preview, String iconUrl,
                    int width, int height, float focusX, float focusY, float glowScale) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A preview goes through ImageLoader.load, which sets the tag to the preview's URL first,
        // so an icon fetch still pending for this view no longer matches and never binds.
        if (preview != null) {
            ImageLoader.load(view, preview, width);
            return;
        }
        // The icon URL is set as the tag before the async fetch so the callback can tell whether
        // this view still shows the same component. A null URL clears any earlier tag, so pending
        // callbacks for other URLs never match.
        view.setTag(iconUrl);
        Context context = view.getContext();
        if (iconUrl == null) {
            view.setImageBitmap(iconBackdrop(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_logo), width, height, focusX, focusY, glowScale));
            return;
        }
        // Fetch the icon and compose the backdrop; fall back to the app logo.
        ImageLoader.fetch(context, iconUrl, 512, icon -> {
            if (!iconUrl.equals(view.getTag())) {
                return; // recycled for another component
            }
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
            }
            view.setImageBitmap(
                    iconBackdrop(icon, width, height, focusX, focusY, glowScale));
        });
    }

    /**
     * Composes the card backdrop: a 6x6-downsampled, bilinear-upscaled rendition of
     * the icon as a blur, under a dark gradient scrim, with a soft radial highlight
     * and the icon itself framed as a gold-ringed rounded square.
     */
    static Bitmap iconBackdrop(Bitmap icon, int width, int height,
                               float focusX, float focusY, float glowScale) {
        // createBitmap rejects a zero or negative size, so each side is clamped to at least 1
        // pixel and an unmeasured view still gets a bitmap.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Stretch the downsampled icon over the whole bitmap as a blurred wash.
        Bitmap blur = Bitmap.createScaledBitmap(icon, 6, 6, true);
        canvas.drawBitmap(blur, null, new Rect(0, 0, w, h), paint);
        Paint scrim = new Paint();
        scrim.setShader(new LinearGradient(0, 0, 0, h,
                0x1E000000, 0xAA040C20, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, scrim);
        // Worked example: a 300x200 card with glowScale 0.6 and focus 0.5/0.5 gives radius 120
        // centred at (150, 100). The medallion is then 120 px square with 24 px corners and a ring
        // of max(3, 4.2) = 4.2 px.
        float radius = Math.min(w, h) * glowScale;
        float cx = w * focusX;
        float cy = h * focusY;
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setShader(new RadialGradient(cx, cy, radius,
                0x82FFFFFF, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, glow);

        // Medallion: the icon itself, rounded-square and gold-ringed, sized off the
        // glow radius.
        float side = radius;
        RectF frame = new RectF(
                cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
        float corner = side * 0.2f;
        Path clip = new Path();
        clip.addRoundRect(frame, corner, corner, Path.Direction.CW);
        // The clip is saved and restored around the icon alone, so the gold ring drawn afterwards
        // is not clipped and its stroke straddles the frame edge in full.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(icon, null, frame, paint);
        canvas.restore();
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(Math.max(3f, side * 0.035f));
        ring.setColor(GOLD);
        canvas.drawRoundRect(frame, corner, corner, ring);
        return result;
    }

    static Button button(Context context, String label, int fill, int edge, float sp) {
        Button button = new Button(context);
        button.setText(label);
        // Labels keep their own casing instead of the button default of all caps.
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        button.setTypeface(Fonts.title(context));
        button.setBackground(rounded(fill, dp(context, 14), dp(context, 3), edge));
        button.setPadding(dp(context, 16), dp(context, 10), dp(context, 16), dp(context, 10));
        // Removing the state list animator drops the platform's elevation and press-shadow
        // animation, so the flat rounded background is all that shows.
        button.setStateListAnimator(null);
        return button;
    }

    static ImageView image(Context context, float radiusDp) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackground(rounded(0xFF0C285A, dp(context, radiusDp), 0, 0));
        // Without outline clipping, the CENTER_CROP image would draw square corners over the
        // rounded background.
        view.setClipToOutline(true);
        return view;
    }

    private static void open(Context context, String url, int missingMessage) {
        // With no app able to handle the VIEW intent, startActivity throws. A toast with the given
        // message is shown instead of crashing.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(context, missingMessage, Toast.LENGTH_LONG).show();
        }
    }

    static void openWhatsApp(Context context) {
        open(context, WHATSAPP_URL, R.string.whatsapp_missing);
    }

    static void openWebsite(Context context) {
        open(context, WEBSITE_URL, R.string.website_missing);
    }

    /**
     * The WhatsApp-branded button (green fill, WhatsApp glyph) that opens
     * {@link #WHATSAPP_URL}.
     */
    static Button whatsappButton(Context context, String label, float sp) {
        Button button = button(context, label, WA_GREEN, WA_EDGE, sp);
        // getDrawable may return null, in which case the button is left without a glyph.
        Drawable glyph = context.getDrawable(R.drawable.ic_whatsapp);
        if (glyph != null) {
            int size = dp(context, 30);
            // Compound drawables are drawn at their own bounds, so bounds must be set before
            // attaching. The relative variant places the glyph on the start side, which flips in
            // right-to-left layouts.
            glyph.setBounds(0, 0, size, size);
            button.setCompoundDrawablesRelative(glyph, null, null, null);
            button.setCompoundDrawablePadding(dp(context, 10));
        }
        button.setOnClickListener(v -> openWhatsApp(context));
        return button;
    }

    /**
     * The website button: a globe emoji, blue fill, and a tap handler that opens
     * {@link #WEBSITE_URL}.
     */
    static Button websiteButton(Context context) {
        // The two escapes are one surrogate pair forming a single emoji and must stay together.
        String label = "\uD83C\uDF10" + "  " + context.getString(R.string.website_visit);
        Button button = button(context, label, BLUE, BLUE_EDGE, 17);
        button.setOnClickListener(v -> openWebsite(context));
        return button;
    }

    /**
     * WhatsApp community promo card: icon + copy + a full-width join button.
     */
    static LinearLayout whatsappCard(Context context) {
        LinearLayout card = column(context);
        card.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        card.setBackground(rounded(0x4625D366, dp(context, 18), dp(context, 2), WA_GREEN));

        LinearLayout head = row(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_whatsapp);
        head.addView(icon, new LinearLayout.LayoutParams(dp(context, 52), dp(context, 52)));

        LinearLayout copy = column(context);
        copy.setPadding(dp(context, 12), 0, 0, 0);
        copy.addView(text(context, context.getString(R.string.whatsapp_title), 17, Color.WHITE, true));
        copy.addView(text(context, context.getString(R.string.whatsapp_body), 13, TEXT_SOFT, false));
        // Zero width with weight 1 makes the copy column take all the width left beside the 52 dp
        // icon.
        head.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(head, lp(-1, -2, dp(context, 12)));

        card.addView(whatsappButton(context, context.getString(R.string.whatsapp_join), 17),
                lp(-1, dp(context, 52), 0));
        return card;
    }

    /**
     * Width and height accept the LayoutParams constants, so -1 means MATCH_PARENT and -2 means
     * WRAP_CONTENT.
     */
    static LinearLayout.LayoutParams lp(int width, int height, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.bottomMargin = bottom;
        return params;
    }

    static LinearLayout row(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
}
