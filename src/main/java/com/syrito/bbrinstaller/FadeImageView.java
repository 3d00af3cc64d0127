/*
 * Draws the image normally, then multiplies its alpha by a vertical gradient, so the picture stays
 * opaque at the top and fades out toward the bottom edge. The gradient is rebuilt in onSizeChanged
 * to match the height, and onDraw works in an offscreen layer so the mask only affects this view's
 * own pixels.
 */
package com.syrito.bbrinstaller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Image view whose lower part fades to transparent, so whatever is behind
 * it shows through instead of a hard edge.
 */
public class FadeImageView extends ImageView {

    private final Paint mask = new Paint();

    public FadeImageView(Context context) {
        super(context);
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha; the mask's colour is
        // ignored.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** Fraction of the height where the fade begins. */
    private static final float FADE_FROM = 0.42f;

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Opaque down to 42% of the height, then 200/255 at 66%, 90/255 at 84% and clear at the
        // bottom; e.g. a 675 px view starts fading at about 283 px.
        mask.setShader(new LinearGradient(0, 0, 0, h,
                new int[] {
                        Color.BLACK, Color.BLACK,
                        Color.argb(200, 0, 0, 0),
                        Color.argb(90, 0, 0, 0),
                        Color.TRANSPARENT
                },
                new float[] { 0f, FADE_FROM, 0.66f, 0.84f, 1f },
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without its own layer, the DST_IN rectangle would also cut into whatever was drawn
        // beneath this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mask);
        canvas.restoreToCount(layer);
    }
}
