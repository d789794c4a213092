/*
 * An ImageView that, while marked dirty, renders mMainContainer into an offscreen bitmap at its
 * own measured size. It then shows that bitmap through a RoundedCornersDrawable with a 15f radius.
 * When not dirty it draws like a plain ImageView.
 */
package com.solnorio.celestialclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CustomView extends ImageView {

    private FrameLayout mMainContainer;
    private boolean mIsDirty = false;


    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsDirty) {
            // The flag is cleared first because setImageDrawable requests a redraw. The next
            // onDraw then takes the plain branch instead of re-rendering.
            mIsDirty = false;
            drawContent();
        } else {
            super.onDraw(canvas);
        }
    }

    public CustomView(Context context) {
        super(context);
    }



    /**
     * Forces the view to exactly width by height, lays it out at the origin, and copies its
     * drawing cache onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawToBitmap(View viewToDrawFrom, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        viewToDrawFrom.setDrawingCacheEnabled(true);
        viewToDrawFrom.measure(View.MeasureSpec.makeMeasureSpec(c.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(c.getHeight(), View.MeasureSpec.EXACTLY));
        viewToDrawFrom.layout(0, 0,viewToDrawFrom.getMeasuredWidth(),viewToDrawFrom.getMeasuredHeight());
        c.drawBitmap(viewToDrawFrom.getDrawingCache(), 0, 0, new Paint());
        return bmp;
    }


    private void drawContent() {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // Measured sizes are 0 before the first measure pass, and a bitmap cannot be created with
        // zero size.
        if (w > 0 && h > 0) {
            Bitmap imageBitmap = drawToBitmap(mMainContainer, getMeasuredWidth(), getMeasuredHeight());
            RoundedCornersDrawable imageDrawable = new RoundedCornersDrawable(getResources(), imageBitmap, 15f);

            setImageDrawable(imageDrawable);
        }
    }
}
