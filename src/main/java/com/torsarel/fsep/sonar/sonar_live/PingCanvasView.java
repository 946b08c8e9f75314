/*
 * Renders one sonar ping as a column of green lines whose width grows with echo magnitude,
 * stretched over the view, with a transparent depth scale drawn over its left edge. drawSomething
 * is the single entry point: it records the ping and depth, then, once the surface exists,
 * rebuilds both bitmaps and copies them onto a cleared surface. The surface callback replays the
 * recorded ping, or an all-zero one, when the surface is created, so calls made earlier are not
 * lost. preparePingBmp turns bins into pixel rows and uses lineWidthForBin for half widths, while
 * prepareOverlay and prepareScaleBar draw labels and bar.
 */
package com.torsarel.fsep.sonar.sonar_live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torsarel.fsep.logs.TimingLogger;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.settings.Settings;
import com.mapbox.mapboxsdk.log.Logger;

import java.util.Arrays;

public class PingCanvasView extends SurfaceView {
    private Bitmap bmPing = null;
    private Bitmap bmOverlay = null;
    private SurfaceHolder surfaceHolder;

    private boolean isReady = false;

    /**
     * Last ping and displayed depth in millimetres given to drawSomething, replayed by
     * surfaceCreated.
     */
    private Pair<SonarPing, Integer> latestData;

    TimingLogger prepPingLog = new TimingLogger(4, "Prepare Ping");

    // Constants
    private static final int BINS_PER_PING = 200;
    private static final int RESOLUTION = 4; // Number of pixels per 'bin'
    /**
     * Zero has zero alpha, so undrawn pixels are transparent rather than opaque black.
     */
    private static final int BLACK = 0;
    private static final int GREEN = 0xFF00FF00;
    private static final int CENTER_BAR_WIDTH = 1;
    private static final int MAX_BIN_VALUE = 4096; // 12-bit maximum magnitude
    private static final int MAG_POWER_FACTOR = 6; // bits dropped from the magnitude when drawing
    /**
     * Rows are centred at column 64, so a half width of up to 64 fits a row exactly.
     */
    private static final int PING_BMP_WIDTH = 128; // width in pixels of the ping bitmap

    public PingCanvasView(Context context) {
        super(context);
        init(context);
    }

    public PingCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PingCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        surfaceHolder = this.getHolder();
        this.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Draw the latest ping, or an empty one, as soon as the surface exists
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isReady = true;

                if (null != latestData) {
                    drawSomething(latestData.first, latestData.second);
                } else {
                    // With no ping recorded yet, an all-zero ping at 5000 mm is drawn; every
                    // designation is zero, so every bin gets the minimum half width and a thin
                    // centre line shows.
                    SonarPing ping = new SonarPing(-1);
                    byte[] junkData = new byte[800];
                    Arrays.fill(junkData, (byte) 0);
                    ping.setMagnitudes(junkData);
                    ping.setDesignations(Arrays.copyOfRange(junkData, 0, 400));
                    drawSomething(ping, 5000);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    // Prepare 'scan' line (lines of green.)
    private Bitmap preparePingBmp(int width, int height, SonarPing sonarPing, int displayedDepth) {
        int u;
        int bin;
        int currentValue = 0;
        int nextValue = -1;
        int previousValue = -1;
        Bitmap bitmap;
        int offset = 0;
        int lineOffset;
        int middlePixelOffset;

        prepPingLog.StartTiming();

        // Bins drawn equal displayed depth over the ping's depth scale, so 5000 / 25 gives 200
        // bins and 800 rows at RESOLUTION 4; a scale of zero or less falls back to 200, avoiding
        // division by zero.
        int binCount = BINS_PER_PING;
        if (sonarPing.getDepthScale() > 0)
            binCount = displayedDepth / sonarPing.getDepthScale();
        int binsPerPing = binCount * RESOLUTION; // Number of pixel rows in the bitmap
        int[] bitmapSourceData = new int[PING_BMP_WIDTH * binsPerPing];

        prepPingLog.AddTimePoint(1);
        Arrays.fill(bitmapSourceData, BLACK);

        // A bin whose designation is not positive gets half width 1, a two-pixel line, whatever
        // its magnitude.
        int valueIntensity;
        int singleBitmapLineWidth;

        // Line width of the first bin
        if (0 < sonarPing.getDesignationForBin(0))
            currentValue = lineWidthForBin(sonarPing, 0);
        else
            currentValue = 1;

        // For each depth bin
        for (bin = 0; bin < binCount; bin++) {
            // currentValue always comes from the previous iteration's lookahead, so each bin's
            // width is looked up once.
            if (bin > 0)
                currentValue = nextValue;

            // Get the value for the next sample
            if (bin < binCount - 1) {
                // Bins at or past BINS_PER_PING draw at minimum width, which matters when the
                // depth ratio gives more than 200 bins. On the last bin nextValue is not refreshed
                // and still equals currentValue, so smoothing there changes nothing.
                if (((bin + 1 < BINS_PER_PING) && (0 < sonarPing.getDesignationForBin(bin + 1))))
                    nextValue = lineWidthForBin(sonarPing, bin + 1);
                else
                    nextValue = 1; // if off scale, use the minimum line width
            }

            lineOffset = offset;

            // For each pixel of bin resolution
            for (int i = 0; i < RESOLUTION; i++) {
                // Smoothing applies only to rows wider than the minimum and only toward a
                // neighbour that is also wider, so minimum-width bins never blend.
                if (currentValue > 1) {
                    // If there is a previous value to smooth with
                    if ((0 == i) && (previousValue > 1)) {
                        // Smooth this value
                        valueIntensity = currentValue - previousValue;
                        // The first row moves a quarter of the way toward the previous bin,
                        // because the shift by RESOLUTION - 2 divides by 4 rounding down; current
                        // 40 after 20 gives 40 - 5 = 35.
                        singleBitmapLineWidth = currentValue - (valueIntensity >> (RESOLUTION - 2));
                    }
                    // If there is a next value to smooth with
                    else if ((RESOLUTION - 1 == i) && (nextValue > 1)) {
                        // Smooth this value
                        valueIntensity = currentValue - nextValue;
                        // The last row moves a quarter of the way toward the next bin; current 40
                        // before 60 gives 40 - (-20 >> 2) = 45.
                        singleBitmapLineWidth = currentValue - (valueIntensity >> (RESOLUTION - 2));
                    } else
                        singleBitmapLineWidth = currentValue;
                } else
                    singleBitmapLineWidth = currentValue;

                // The green line is centred in the row
                middlePixelOffset = PING_BMP_WIDTH / 2 - singleBitmapLineWidth;

                // The run starts at row start plus 64 minus the half width and covers twice the
                // half width, so half width 15 paints columns 49 to 78.
                u = lineOffset + middlePixelOffset;

                // For the number of pixels in this bin
                int paintTo = u + 2 * singleBitmapLineWidth;
                if (paintTo > bitmapSourceData.length - 1)
                    Logger.e("TAG", "Error!!!");

                while (u < paintTo) {
                    bitmapSourceData[u++] = GREEN;
                }

                // Next row of the same bin; offset below jumps a whole bin, 4 rows or 512 pixels.
                lineOffset += PING_BMP_WIDTH;
            }

            offset += PING_BMP_WIDTH * (RESOLUTION); // Jump to top of next 'bin' line to be drawn
            previousValue = currentValue;
        }

        prepPingLog.AddTimePoint(2);

        // Create bitmap using the source data array.
        bitmap = Bitmap.createBitmap(bitmapSourceData, PING_BMP_WIDTH, binsPerPing, Bitmap.Config.ARGB_8888);

        prepPingLog.AddTimePoint(3);

        prepPingLog.OutputLog();

        return bitmap;
    }

    // Half line width for a bin, with the magnitude held to its 12-bit range
    private int lineWidthForBin(SonarPing sonarPing, int bin) {
        // Clamping to 0..4096 and then shifting right by 6 divides by 64, so half widths run from
        // 0 to 64 and a run never leaves its row; a magnitude of 1000 gives 15.
        int magnitude = Math.max(0, Math.min(sonarPing.getMagnitudeForBin(bin), MAX_BIN_VALUE));
        return magnitude >>> MAG_POWER_FACTOR;
    }

    protected void drawSomething(SonarPing sonarPing, int displayedDepth) {
        // Recorded before the ready check, so a ping that arrives before the surface exists is
        // drawn by surfaceCreated.
        latestData = new Pair<SonarPing, Integer>(sonarPing, displayedDepth);

        if (!isReady) return;

        if (this.getHolder().getSurface().isValid()) {
            Canvas canvas = null;
            try {
                canvas = getHolder().lockCanvas();

                if (canvas != null) {
                    // Rebuild the ping bmp and scale bar overlay, then set them to the images displayed in this view.
                    bmPing = preparePingBmp(getWidth(), getHeight(), sonarPing, displayedDepth);
                    bmOverlay = prepareOverlay(getWidth(), getHeight(), displayedDepth);

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // Send the prepared bitmap to be drawn.
                    Rect src = new Rect(0, 0, bmPing.getWidth() - 1, bmPing.getHeight() - 1);
                    // The ping is stretched over the whole view except a 5-pixel strip on the
                    // left, where the scale bar lies.
                    Rect dest = new Rect(0 + 5 * CENTER_BAR_WIDTH, 0, getWidth() - 1, getHeight() - 1);

                    canvas.drawBitmap(bmPing, src, dest, null);
                    canvas.drawBitmap(bmOverlay, new Rect(0, 0, bmOverlay.getWidth() - 1, bmOverlay.getHeight() - 1), new Rect(0, 0, getWidth() - 1, getHeight() - 1), null);

                    getHolder().unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                // Posting the canvas before rethrowing keeps the surface from staying locked.
                getHolder().unlockCanvasAndPost(canvas);
                throw e;
            }
        }
    }

    private Bitmap prepareOverlay(int width, int height, int displayedDepth) {
        Bitmap bitmap;
        int txtWidest = 0;
        int txtTallest = 0;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Placeholders: the loop replaces each with i quarters of the displayed depth in metres or
        // feet, so 20000 mm in metric gives 0.0, 5.0, 10.0, 15.0 and 20.0.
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
            if (bounds.height() > txtTallest)
                txtTallest = bounds.height();

            if (bounds.width() > txtWidest)
                txtWidest = bounds.width();
        }

        // Print all range text
        for (int i = 0; i < 5; i++) {
            // Labels start 10 pixels from the left, just past the 8-pixel ticks.
            int x = 10; // Figure out left edge of text (i.e. left aligned)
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
     * The bar is centred on x = 0, so only about half its 7-pixel stroke lies inside the bitmap.
     * The shared paint then narrows to 4 pixels for ticks 8 pixels long, each half a text height
     * above its label's baseline.
     */
    private void prepareScaleBar(int width, int height, Canvas canvas, int txtTallest, Paint paint, boolean showTicks) {
        // Draw primary depth scale bar
        canvas.drawLine(0 + 0 * CENTER_BAR_WIDTH, txtTallest / 2, 0 + 0 * CENTER_BAR_WIDTH, (int) ((double) (height) - (double) txtTallest * 1.5), paint);

        // Ticks are drawn thinner than the bar
        paint.setStrokeWidth(4);
        for (int i = 0; i < 5; i++) {
            float y = ((height / 4) - txtTallest / 2) * i + txtTallest / 2;

            if (showTicks)
                canvas.drawLine(0 + 0 * CENTER_BAR_WIDTH, y, 0 + 8 * CENTER_BAR_WIDTH, y, paint);
        }

    }
}
