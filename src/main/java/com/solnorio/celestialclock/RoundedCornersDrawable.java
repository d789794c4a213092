/*
 * Draws a bitmap with rounded corners by filling a bitmap-sized rounded rectangle with a paint
 * whose shader is that same bitmap.
 */
package com.solnorio.celestialclock;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class RoundedCornersDrawable extends BitmapDrawable {
    private final BitmapShader bitmapShader;
    private final float borderRadius;
    private final Paint p;
    private final RectF rect;

    public RoundedCornersDrawable(Resources r, Bitmap b, float borderRadius) {
        super(r, b);
        this.bitmapShader = new BitmapShader(getBitmap(),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        b = getBitmap();
        p = getPaint();
        p.setAntiAlias(true);
        p.setShader(bitmapShader);

        // The rectangle is the bitmap's own size. A negative radius picks 15% of the shorter side,
        // so 700 by 700 gives 105.
        int w = b.getWidth(), h = b.getHeight();
        rect = new RectF(0, 0, w, h);

        // This optimization is done to not calc the min side on every draw call.
        this.borderRadius = (borderRadius < 0) ? (0.15f * Math.min(w, h)) : borderRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn at the origin in the bitmap's size, regardless of the drawable's bounds.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, p);
    }
}
