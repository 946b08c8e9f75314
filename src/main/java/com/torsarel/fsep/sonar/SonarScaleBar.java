/*
 * Draws a transparent depth scale that sits above other views. It shows five labels at zero, a
 * quarter, a half, three quarters and all of the displayed depth, right aligned beside a vertical
 * bar with a tick at each label. Nothing is drawn until the surface callback reports the surface
 * created. After that, every SetDisplayDepth call rebuilds the whole overlay bitmap at the view's
 * size and copies it onto the surface.
 */
package com.torsarel.fsep.sonar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torsarel.fsep.settings.Settings;

public class SonarScaleBar extends SurfaceView {
    SurfaceHolder mSurfaceHolder;
    /**
     * Depth in millimetres for the bottom label; it is stored even before the surface exists, so
     * the first draw uses the latest value.
     */
    Integer mDisplayDepthMm = 50000;
    /**
     * Set only by surfaceCreated; until then drawScale returns at once, so an early
     * SetDisplayDepth merely stores the depth.
     */
    Boolean mReady = false;

    public SonarScaleBar(Context context) {
        super(context);
        init(context);
    }

    public SonarScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SonarScaleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mSurfaceHolder = this.getHolder();
        this.setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Draw the scale as soon as the surface exists
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mReady = true;
                drawScale();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    private void drawScale() {
        if (!mReady) return;

        Canvas canvas = null;
        try {
            if (getHolder().getSurface().isValid()) {
                canvas = getHolder().lockCanvas();

                if (canvas != null) {
                    Bitmap bmOverlay = prepareOverlay(getWidth(), getHeight(), mDisplayDepthMm);
                    // CLEAR mode wipes the previous scale to full transparency, so old labels do
                    // not show through the new overlay.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Send the prepared bitmap to be drawn.
                    canvas.drawBitmap(bmOverlay, new Rect(0, 0, bmOverlay.getWidth() - 1, bmOverlay.getHeight() - 1), new Rect(0, 0, getWidth() - 1, getHeight() - 1), null);

                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        } catch (IllegalArgumentException e) {
            // The canvas locked above, if any, is released.
            if (canvas != null) getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private Bitmap prepareOverlay(int width, int height, int displayedDepth) {
        Bitmap bitmap;
        int txtWidest = 0;
        int txtTallest = 0;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Placeholders only: the loop replaces each with i quarters of the depth in metres, or in
        // feet via Settings.FeetPerMetre, so 50000 mm in metric gives 0.0, 12.5, 25.0, 37.5 and
        // 50.0.
        String[] scaleText = {"0.0", "25.0", "50.0", "75.0", "100.0"};

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize((int) (14 * this.getContext().getResources().getDisplayMetrics().density));
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        // For all sections of scale bar
        // Calculate range values
        // i equals the grid line number
        for (int i = 0; i < 5; i++) {
            // DEPTH
            if (Settings.getInstance().isDepthMetric())
                scaleText[i] = String.format("%.1f", (((double) displayedDepth / 1000)) / (double) 4 * i);
            else
                scaleText[i] = String.format("%.1f", ((((double) displayedDepth / 1000) * Settings.FeetPerMetre) / (double) 4 * (double) i));

            // Get bounding box of text to put on bitmap
            Rect bounds = new Rect();
            paint.getTextBounds(scaleText[i], 0, scaleText[i].length(), bounds);
            // The tallest and widest of the five labels set the shared spacing and alignment, so
            // every label lines up with the widest one.
            if (bounds.height() > txtTallest)
                txtTallest = bounds.height();

            if (bounds.width() > txtWidest)
                txtWidest = bounds.width();
        }

        // Print all range text
        for (int i = 0; i < 5; i++) {
            // The widest label ends 12 pixels in from the right edge, clear of the ticks, which
            // reach 10 pixels in.
            int x = bitmap.getWidth() - txtWidest - 12; // Figure out left edge of text (i.e. right aligned)
            // Rows step by a quarter of the height less half a text height; with height 400 and
            // text 20 high, the baselines fall at 20, 110, 200, 290 and 380, so the last label
            // stays inside the bitmap.
            int y = ((bitmap.getHeight() / 4) - txtTallest / 2) * i + txtTallest; // Figure out bottom edge of text
            canvas.drawText(scaleText[i], x, y, paint);
        }

        paint.setColor(Color.rgb(200, 200, 200));
        paint.setShadowLayer(0f, 0f, 0f, Color.WHITE);
        paint.setStrokeWidth(7);
        prepareScaleBar(width, height, canvas, txtTallest, paint, true);

        return bitmap;
    }

    /**
     * The bar runs 2 pixels in from the right edge, from half a text height down to 1.5 text
     * heights above the bottom. Each tick sits half a text height above its label's baseline, so
     * with height 400 and text 20 the ticks fall at 10, 100, 190, 280 and 370, and the last one
     * meets the bar's end.
     */
    private void prepareScaleBar(int width, int height, Canvas canvas, int txtTallest, Paint paint, boolean showTicks) {
        // Draw primary depth scale bar
        canvas.drawLine(width - 2, txtTallest / 2, width - 2, (int) ((double) (height) - (double) txtTallest * 1.5), paint);
        for (int i = 0; i < 5; i++) {
            int y = ((height / 4) - txtTallest / 2) * i + txtTallest / 2;

            if (showTicks)
                canvas.drawLine(width - 2, y, width - 10, y, paint);
        }
    }

    public void SetDisplayDepth(int Depth_mm) {
        mDisplayDepthMm = Depth_mm;
        drawScale();
    }
}
