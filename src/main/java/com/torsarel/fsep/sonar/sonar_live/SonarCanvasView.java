/*
 * Renders a scrolling sonar history onto a transparent SurfaceView drawn above other views.
 * addPing turns each SonarPing into a column of ARGB values stored in pingHist: one per 25 mm,
 * with alpha from bin magnitude and RGB from the bin designation. It also records fish bins in
 * fishHist with their history index. drawSomething runs only after the surface is created and
 * ready completes. It picks the displayed depth from recent pings, expands the history into colour
 * and bottom-overlay bitmaps and stretches them to the view, then layers the optional scale, the
 * current depth text and, if fish are enabled in Settings, fish icons. pingsToDisplay, set from
 * the view width, bounds both the history list and the columns drawn.
 */
package com.torsarel.fsep.sonar.sonar_live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import com.torsarel.fsep.R;
import com.torsarel.fsep.logs.TimingLogger;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.utils.SmoothingUtils;

import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SonarCanvasView extends SurfaceView {
    /**
     * Each stored history cell becomes a RESOLUTION by RESOLUTION block of pixels in the history
     * bitmaps, so 4 gives a 4x4 block per ping per 25 mm of depth.
     */
    private static final int RESOLUTION = 4;

    /**
     * Completed in surfaceCreated and replaced with a fresh, incomplete subject in
     * surfaceDestroyed; drawSomething draws nothing while it is incomplete.
     */
    CompletableSubject ready = CompletableSubject.create();
    /**
     * Added to each cell's alpha byte in prepareHistory, with the result clamped at 255.
     */
    public int sensitivity = 0;
    /**
     * Set by invalidPingReceived and cleared by every addPing; while set, the depth text reads
     * "Invalid Depth".
     */
    private Boolean mInvalidPingReceived = false;

    /**
     * Count of 25 mm rows in the displayed depth, set by getDisplayedDepthInMm; for example 6500
     * mm gives 260 rows.
     */
    private int numVPixelsToShow = 0;
    private int depthToShowInMm = 0;
    public static final int DEFAULT_DISPLAYED_DEPTH_MM = 5000;
    private final static int MIN_DEPTH_TO_SHOW = 5000;
    private final static int MAX_DEPTH_TO_SHOW = 50000;
    private final static int BOTTOM_MARGIN_MM = 2500;  // Displayed depth will show this many extra mm below the deepest seen reading (up to max of 50m)
    /**
     * Sets each ping's colours array to BINS_PER_PING * 10 = 2000 entries, which at 25 mm each
     * covers 50000 mm, the deepest view allowed; also used as the x spacing of fish icons.
     */
    private final static int PIXELS_PER_BIN = 10;
    private final static int HORIZONTAL_PIXELS_PER_PING = 10;
    private final static int BINS_PER_PING = 200; // 5m
    /**
     * Recomputed in surfaceCreated as the measured width divided by 10, so a 1080-pixel view shows
     * 108 ping columns.
     */
    int pingsToDisplay = 200;

    /**
     * Depth in mm of each entry in a ping's colours array; a bin with a scale of s mm is written s
     * / 25 times.
     */
    private final static int MIN_MM_PER_BIN = 25;
    private final static int MAX_MM_PER_BIN = 250;
    private final static int NUM_PINGS_TO_USE_FOR_SCALE = 10;


    private SurfaceHolder surfaceHolder;
    boolean levelForHistory = false;

    /**
     * Holds the oldest ping first and the newest last when pings are appended; addPing trims it to
     * pingsToDisplay before each add.
     */
    List<PingPixelData> pingHist = new ArrayList<>();
    private Drawable fishIcon;
    /**
     * Set by addPing when any bin of the latest ping had a fish designation; read by fishAlarm.
     */
    private boolean lastPingHadFish = false;
    /**
     * Time in ms of the last true result from fishAlarm.
     */
    long lastAlarmTime = 0;

    /**
     * Set from the GPS state of the latest ping in addPing.
     */
    private boolean lastLocValid;
    private boolean lastLocReset;
    private double lastLatitude;
    private double lastLongitude;

    TimingLogger prepHistoryLog = new TimingLogger(7, "Prepare History");
    /**
     * Reused by every prepareHistory call; index 0 holds the colour history and index 1 the bottom
     * overlay.
     */
    Bitmap[] returnBmps = new Bitmap[2];

    private Paint overlayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint overlayScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint locationTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint depthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fishDepthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public SonarCanvasView(Context context) {
        super(context);
        init(context);
    }

    public SonarCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SonarCanvasView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void invalidPingReceived() {
        mInvalidPingReceived = true;
    }

    private void init(Context context) {
        InitialiseGraphics();
        surfaceHolder = getHolder();

        // Putting the surface on top with a transparent format lets views behind it show through
        // pixels that are cleared.
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // One ping column per 10 pixels, taken from the measured width once the surface
                // exists.
                pingsToDisplay = getMeasuredWidth() / HORIZONTAL_PIXELS_PER_PING;
                drawSomething();
                ready.onComplete();
            }

            @Override
            public void surfaceChanged(
                    SurfaceHolder holder, int format, int width, int height
            ) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A new incomplete subject stops drawSomething from locking a canvas until the
                // surface is created again.
                ready = CompletableSubject.create();
            }
        });
    }

    /**
     * Builds two bitmaps RESOLUTION * pingsToDisplay wide and RESOLUTION * numVPixelsToShow tall:
     * the colour history, and an overlay that is opaque black below each ping's bottom. Pixels are
     * written in row-major order by row, sub-row, column and sub-column, so each cell fills four
     * adjacent pixels in each of four rows.
     */
    private Bitmap[] prepareHistory (int canvasWidth, int canvasHeight) {
        prepHistoryLog.StartTiming();
        // Must run first, because it sets numVPixelsToShow and depthToShowInMm, which size the
        // arrays below.
        getDisplayedDepthInMm();
        prepHistoryLog.AddTimePoint(1);  // Calculate depth to display

        int[] pixelColour = new int[pingsToDisplay * RESOLUTION * numVPixelsToShow * RESOLUTION];
        int[] depthOverlay = new int[pingsToDisplay * RESOLUTION * numVPixelsToShow * RESOLUTION];
        // One entry per cell, not expanded, passed to the smoother together with the expanded
        // pixelColour.
        int[] preSmoothColour = new int[pingsToDisplay * numVPixelsToShow];
        prepHistoryLog.AddTimePoint(2);  // Allocate memory

        int pixelCounter = 0;
        for (int row = 0; row < numVPixelsToShow; row++) {
            for (int subRow = 0; subRow < RESOLUTION; subRow++) {
                for (int column = 0; column < pingsToDisplay; column++) {
                    // Column 0 is the oldest shown ping and the last column the newest. With 100
                    // columns and 30 pings, columns 0 to 69 get reversePingsToGoBack above 30 and
                    // stay transparent, while column 99 reads the last ping.
                    int reversePingsToGoBack = pingsToDisplay - column;
                    if (reversePingsToGoBack > pingHist.size()) {
                        preSmoothColour[pingsToDisplay * row + column] = 0x00000000;
                        for (int subColumn = 0; subColumn < RESOLUTION; subColumn++) {
                            pixelColour[pixelCounter] = 0x00000000;
                            pixelCounter++;
                        }
                        continue;
                    }

                    long[] pingPixelData = pingHist.get(pingHist.size() - reversePingsToGoBack).colours;
                    // Row index of this ping's bottom, since depth is in mm and rows are 25 mm;
                    // e.g. 4000 mm gives row 160.
                    int pingIntensityScale = pingHist.get(pingHist.size() - reversePingsToGoBack).depth / MIN_MM_PER_BIN;

                    // The alpha byte holds the intensity; e.g. a stored 0xC8 (200) with
                    // sensitivity 80 gives 280, which is clamped to 255.
                    int currentIntensity = ((int) ((pingPixelData[row] & 0xFF000000)) >>> 24) + sensitivity;
                    if (currentIntensity > 255)
                        currentIntensity = 255;
                    // Puts the adjusted intensity back as alpha over the unchanged RGB.
                    int curBmpVal = (int)((pingPixelData[row] & 0x00FFFFFF) + (currentIntensity << 24));
                    int curDepthVal = 0X00000000;
                    // Rows below the bottom get opaque black in the overlay; a depth under 25 mm
                    // gives a scale of 0, so that ping gets no overlay.
                    if ((row > pingIntensityScale) && (pingIntensityScale > 0))
                        curDepthVal = 0XFF000000;

                    preSmoothColour[pingsToDisplay * row + column] = curBmpVal;

                    for (int subColumn = 0; subColumn < RESOLUTION; subColumn++) {
                        pixelColour[pixelCounter] = curBmpVal;
                        depthOverlay[pixelCounter] = curDepthVal;
                        pixelCounter++;
                    }
                }
            }
        }
        prepHistoryLog.AddTimePoint(3);  // Fill colour data

        // Runs after every cell is filled and before pixelColour is turned into a bitmap, so the
        // bitmap holds the smoothed values.
        SmoothingUtils.INSTANCE.smoothColoursAndIntensities(RESOLUTION, preSmoothColour, pixelColour, pingsToDisplay, numVPixelsToShow, true);
        prepHistoryLog.AddTimePoint(4);  // Smooth colour data

        returnBmps[0] = Bitmap.createBitmap(pixelColour, RESOLUTION * pingsToDisplay, RESOLUTION * numVPixelsToShow, Bitmap.Config.ARGB_8888);
        prepHistoryLog.AddTimePoint(5);  // Create historical data bitmap

        returnBmps[1] = Bitmap.createBitmap(depthOverlay, RESOLUTION * pingsToDisplay, RESOLUTION * numVPixelsToShow, Bitmap.Config.ARGB_8888);
        prepHistoryLog.AddTimePoint(6);  // Create depth overlay bitmap

        prepHistoryLog.OutputLog();

        return returnBmps;
    }

    /**
     * Text sizes are given in density-independent units and multiplied by the display density;
     * e.g. 14 at density 2.0 gives 28 pixels.
     */
    private void InitialiseGraphics (){
        int textSize = 14;
        overlayTextPaint.setColor(Color.WHITE);
        float fontScale = getContext().getResources().getDisplayMetrics().density;
        int scaledTextSize = (int)(textSize * fontScale);
        overlayTextPaint.setTextSize(scaledTextSize);
        overlayTextPaint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        overlayScalePaint.setColor(Color.rgb(200,200,200));
        overlayScalePaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        depthTextPaint.setColor(Color.WHITE);
        depthTextPaint.setTextSize(25 * getResources().getDisplayMetrics().scaledDensity);

        locationTextPaint.setColor(Color.WHITE);
        locationTextPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);

        fishDepthTextPaint.setColor(Color.WHITE);
        fishDepthTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);

        fishIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fish_white, null);
    }

    /**
     * Draws a depth scale on a new bitmap the size of the view. It has five labels, at 0, 1/4,
     * 1/2, 3/4 and all of depthToShowInMm, aligned near the right edge, plus a vertical line and
     * one tick per label. depthToShowInMm must already be set by prepareHistory in the same draw.
     */
    private Bitmap prepareOverlay(
            int width, int height
    ) {
        Bitmap scaleOverlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Overwritten in the first loop with the depth at each quarter of the view.
        final String[] numberStrings = {"0.0", "25.0", "50.0", "75.0", "100.0"};
        Canvas overlayTextCanvas = new Canvas(scaleOverlayBitmap);
        int textHeight = 0;
        int textWidth = 0;
        for (int line = 0; line < numberStrings.length; line++) {
            if (Settings.getInstance().isDepthMetric()) {
                // A depth of 10000 mm gives "0.0", "2.5", "5.0", "7.5" and "10.0"; the feet branch
                // multiplies by Settings.FeetPerMetre before dividing by 4.
                numberStrings[line] = String.format(Locale.ENGLISH, "%.1f", (((double) depthToShowInMm / 1000.0 / 4.0 * (double) line)));
            } else {
                numberStrings[line] = String.format(Locale.ENGLISH, "%.1f", (((double) depthToShowInMm / 1000.0 * Settings.FeetPerMetre / 4.0* (double) line)));
            }

            Rect bounds = new Rect();
            overlayTextPaint.getTextBounds(numberStrings[line], 0, numberStrings[line].length(), bounds);
            // Keeps the largest bounds over all five labels, so the labels share one x position
            // and one spacing.
            if (bounds.height() > textHeight) {
                textHeight = bounds.height();
            }
            if (bounds.width() > textWidth) {
                textWidth = bounds.width();
            }
        }

        for (int line = 0; line < numberStrings.length; line++) {
            // x is the right edge less the widest label less 12 px. y steps by a quarter of the
            // height less half the text height per line, offset by one text height so the first
            // label sits below the top edge.
            overlayTextCanvas.drawText(
                    numberStrings[line],
                    scaleOverlayBitmap.getWidth() - textWidth - 12,                             // x
                    (int) (line * (scaleOverlayBitmap.getHeight() / 4.0 - textHeight / 2.0)
                            + textHeight),          // y
                    overlayTextPaint
            );
        }

        overlayTextCanvas.drawLine(scaleOverlayBitmap.getWidth() - 2, textHeight / 2, scaleOverlayBitmap.getWidth() - 2, (int)(scaleOverlayBitmap.getHeight() - 1.5 * textHeight), overlayScalePaint);

        for (int line = 0; line < numberStrings.length; line++) {
            // Ticks use the same step as the labels in integer arithmetic, offset by half a text
            // height instead of a whole one.
            int yTick = line * (scaleOverlayBitmap.getHeight() / 4 - textHeight/2) + textHeight/2;
            overlayTextCanvas.drawLine(scaleOverlayBitmap.getWidth() - 2, yTick, scaleOverlayBitmap.getWidth() - 10, yTick, overlayScalePaint);

        }

        return scaleOverlayBitmap;
    }


    /**
     * Draws the current depth, in metres or feet, at the bottom right of a new transparent bitmap
     * the size of the view.
     */
    private Bitmap prepareTextOverlay(
            int width, int height,
            boolean locationValid, boolean locationReset,
            Double latitude, Double longitude, int depthInMM
    ) {
        Bitmap textOverlayBitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas overlayTextCanvas = new Canvas(textOverlayBitmap);

        String depthText;

        // A depth of 0 comes from an empty history or a zero depth bin. Otherwise 12345 mm is
        // shown as "12.3m".
        if (depthInMM == 0 || mInvalidPingReceived) {
            depthText = "Invalid Depth";
        } else {
            if (Settings.getInstance().isDepthMetric()) {
                depthText = String.format(Locale.ENGLISH, "%.1fm", (float) depthInMM / 1000.0);
            } else {
                depthText = String.format(Locale.ENGLISH, "%.1fft", (float) depthInMM / 1000.0 * Settings.FeetPerMetre);
            }
        }
        Rect depthBoxSize = new Rect();
        locationTextPaint.getTextBounds(depthText, 0, depthText.length(), depthBoxSize);

        // Keeps the text's right edge 20 px from the view edge, with its baseline one text height
        // above the bottom, lowered by 5 px.
        Point depthPlacementPoint = new Point((width - 20) - depthBoxSize.width(), height - depthBoxSize.height() + 5);

        overlayTextCanvas.drawText(depthText,
                depthPlacementPoint.x,
                depthPlacementPoint.y, locationTextPaint);
        return textOverlayBitmap;
    }


    /**
     * Removes from the end when deleteNew is true and from the front otherwise; asking for more
     * pings than are held removes nothing.
     */
    private void removePings(int numberOfPingsToRemove, Boolean deleteNew) {
        //TODO If this class were to accept setting of full buffers it would be inefficient to remove one by one

        if (pingHist.size() < numberOfPingsToRemove) {
            return;
        }
        for (int pingsRemoved = 0; pingsRemoved < numberOfPingsToRemove; pingsRemoved++) {
            if (deleteNew) {
                pingHist.remove(pingHist.size() - 1);
            } else {
                pingHist.remove(0);
            }
        }
    }

    /**
     * Converts a ping to colour entries and stores it at the front when favourEarly is true, or at
     * the end otherwise. Trimming happens first and takes pings from the other end, so after the
     * add the list holds at most pingsToDisplay + 1 entries.
     */
    public void addPing(SonarPing pingData, Boolean favourEarly) {
        mInvalidPingReceived = false;

        int pingsRemoved = 0;
        // For example, 105 entries with 100 to display removes 5.
        if (pingHist.size() > pingsToDisplay) {
            pingsRemoved = pingHist.size() - pingsToDisplay;
            removePings(pingsRemoved, favourEarly);
        }

        // A GPS state above 0 marks a valid location and one above 1 a reset; during a reset the
        // previous ping's coordinates are kept.
        lastLocValid = (pingData.getGpsState()> 0);
        lastLocReset = (pingData.getGpsState() > 1);
        if (!lastLocReset) {
            lastLatitude = pingData.getLatitude();
            lastLongitude = pingData.getLongitude();
        }

        // 2000 entries of 25 mm each.
        long[] pingColourData = new long[BINS_PER_PING * PIXELS_PER_BIN];
        int pingColourDataCounter = 0;
        int fishThisPing = 0;
        for (int bin = 0; bin < BINS_PER_PING; bin++) {
            int binColourInt = pingData.getDesignationForBin(bin);
            int binIntensity = pingData.getMagnitudeForBin(bin);
            // The index must fit Designator.values(); codes out of range are drawn as RED.
            if ((binColourInt < 0) || binColourInt >= Designator.values().length) {
                binColourInt = Designator.RED.Value();       // Code below assumes above bounds, so ensure no error thrown
            }
            // Indexing values() works because each Value equals its constant's position in
            // declaration order.
            Designator binColour = Designator.values()[binColourInt];
            // The magnitude shifted right by 4 becomes the alpha byte; e.g. 3200 gives 200.
            int binColourData = (binIntensity >>> 4) << 24;


            switch (binColour) {
                case ORANGE:
                case BROWN:
                case GREEN:
                case YELLOW:
                case BLUE:
                case RED:
                    binColourData += binColour.Colour();
                    break;
                case TRANSPARENT:
                    // Replaces the whole value, dropping the intensity so the bin is fully clear.
                    binColourData = Designator.TRANSPARENT.Colour();
                    break;
                case WHITE:
                case WHITE_2:
                case WHITE_3:
                    // Fish designations: colour the bin and record the fish
                    binColourData += binColour.Colour();
                    // Each fish entry holds the history index this ping gets, at the front or the
                    // end, the fish depth in mm (scale times bin) and the designation value.
                    fishHist.add(new int[]{favourEarly ? 0 : pingHist.size(), pingData.getDepthScale() * bin, binColour.Value()});
                    fishThisPing++;
                    break;
                default:
                    break;
            }
            // Repeats each bin scale / 25 times so that each entry covers 25 mm; e.g. a scale of
            // 50 writes each bin twice and 200 bins fill 400 entries. The length check stops once
            // 2000 entries are filled, which a scale of 250 reaches exactly.
            for (int verticalScale = 0; verticalScale < pingData.getDepthScale() / MIN_MM_PER_BIN
                    && pingColourDataCounter < pingColourData.length; verticalScale++) {
                pingColourData[pingColourDataCounter] = binColourData;
                pingColourDataCounter++;
            }
        }
        // Entries below the ping's range are cleared.
        for (; pingColourDataCounter < (BINS_PER_PING * PIXELS_PER_BIN) ; pingColourDataCounter++) {
            pingColourData[pingColourDataCounter] = Designator.TRANSPARENT.Colour();
        }

        lastPingHadFish = fishThisPing > 0;

        PingPixelData pingPixelData = new PingPixelData();
        pingPixelData.colours = pingColourData;
        // Bottom depth in mm is the bin index times mm per bin; e.g. bin 80 at a scale of 50 gives
        // 4000.
        pingPixelData.depth = pingData.getDepthBin() * pingData.getDepthScale();
        pingPixelData.scale = pingData.getDepthScale();
        if (favourEarly) {
            pingHist.add(0, pingPixelData);
        } else {
            pingHist.add(pingPixelData);
        }
        // Each ping removed from the front shifts the earlier fish left by one, and a ping put in
        // front shifts them right by one; this ping's own fish, last in the list, keep theirs. A
        // fish whose ping has gone is removed, and index-- keeps the next entry from being skipped.
        for (int index=0; index < fishHist.size() - fishThisPing; index++) {
            fishHist.get(index)[0] += favourEarly ? 1 : -pingsRemoved;
            if (fishHist.get(index)[0] < 0 || fishHist.get(index)[0] >= pingHist.size()) {
                fishHist.remove(index);
                index--;
            }
        }
    }

    /**
     * Draws one icon per fishHist entry, placing the newest ping one column left of the right
     * edge. An entry whose label area would overlap an icon already drawn this frame is skipped,
     * so earlier entries win.
     */
    private void drawFish (Canvas canvas, int width, int height) {
        // Pixels per mm of displayed depth; e.g. 1000 px over 5000 mm gives 0.2.
        float heightSvDepth = ((float)height / (float)depthToShowInMm);
        int rightPingToPlot = width / HORIZONTAL_PIXELS_PER_PING;
        List<Rect> existingFishRects = new ArrayList<>();
        for (int index=0; index < fishHist.size(); index++) {
            int pingWhereFishLies = fishHist.get(index)[0];
            // The newest ping, at index size - 1, maps to rightPingToPlot - 1, and older ones step
            // left one column each; columns at or below zero are not drawn.
            int pixelAtWhichFishIsToBePlotted = rightPingToPlot - pingHist.size() + pingWhereFishLies;
            if (pixelAtWhichFishIsToBePlotted > 0) {
                int centreXCoordinate = pixelAtWhichFishIsToBePlotted * PIXELS_PER_BIN;
                int centreYCoordinate = (int) ((fishHist.get(index)[1] + 0.5) * heightSvDepth);
                // Radius by designation: WHITE gets 25 px, WHITE_2 15 px and WHITE_3 35 px.
                int fishRadius = 25;
                if (fishHist.get(index)[2] == Designator.WHITE_2.Value()) {
                    fishRadius = 15;
                }
                if (fishHist.get(index)[2] == Designator.WHITE_3.Value()) {
                    fishRadius = 35;
                }
                Rect fishRect = new Rect(centreXCoordinate - fishRadius, centreYCoordinate - fishRadius, centreXCoordinate + fishRadius, centreYCoordinate + fishRadius);
                int labelWidth = 125;
                int labelHeight = 5;
                // The label area extends 125 px left and right and 5 px above and below the icon,
                // and is used only for the overlap test.
                Rect fishDepthStringRect = new Rect(centreXCoordinate - fishRadius - labelWidth, centreYCoordinate - fishRadius - labelHeight, centreXCoordinate + fishRadius + labelWidth, centreYCoordinate + fishRadius + labelHeight);

                boolean rectIntercepts = false;
                for (int rectsToTest = 0; (!rectIntercepts) && (rectsToTest < existingFishRects.size()); rectsToTest++) {
                    if (fishDepthStringRect.intersect(existingFishRects.get(rectsToTest))) {
                        rectIntercepts = true;
                    }
                }
                if (!rectIntercepts) {
                    fishIcon.setBounds(fishRect);
                    fishIcon.draw(canvas);
                    existingFishRects.add(fishRect);

                    String fishDepthString;
                    if (Settings.getInstance().isDepthMetric()) {
                        fishDepthString = String.format(Locale.ENGLISH, "%.1fm", (float) fishHist.get(index)[1] / 1000.0);
                    } else {
                        fishDepthString = String.format(Locale.ENGLISH, "%.1fft", (float) fishHist.get(index)[1] / 1000.0 * Settings.FeetPerMetre);
                    }

                    Rect textPositionRectangle = new Rect();
                    fishDepthTextPaint.getTextBounds(fishDepthString, 0, fishDepthString.length(), textPositionRectangle);

                    // Centres the text horizontally on the icon, with its baseline half a text
                    // height below the icon's top.
                    Point textPositionPoint = new Point(fishRect.centerX() - textPositionRectangle.width()/2, fishRect.top + textPositionRectangle.height() / 2);

                    canvas.drawText(fishDepthString, textPositionPoint.x, textPositionPoint.y, fishDepthTextPaint);
                }
            }
        }
    }

    /**
     * Draws only after ready completes, and skips the frame when lockCanvas returns null. Layers
     * are drawn in order: bottom overlay, colour history, the optional scale, depth text, then
     * fish, so each later layer covers earlier ones.
     */
    protected void drawSomething() {
        if (!ready.hasComplete()) {
            return;
        }
        Canvas targetCanvas = getHolder().lockCanvas();
        if (targetCanvas == null) {
            return;
        }
        drawSomethingLog.StartTiming();
        int width = getWidth();
        int height = getHeight();

        Bitmap [] historicalImgs = prepareHistory(width, height);
        int sourceRight = historicalImgs[0].getWidth() - 1;
        int sourceBottom = historicalImgs[0].getHeight() - 1;
        int intensitySourceRight = historicalImgs[1].getWidth() - 1;
        int intensitySourceBottom = historicalImgs[1].getHeight() - 1;
        drawSomethingLog.AddTimePoint(1);    // Prepare History

        // Clears to fully transparent so nothing from an earlier frame shows through.
        targetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawSomethingLog.AddTimePoint(2);    // Clear Canvas

        int targetRight = width - 1;
        int targetBottom = height - 1;

        // Each source rect covers a whole history bitmap and each target rect the whole view, so
        // the small bitmaps are stretched to fill it.
        Rect graphicsOverlaySourceRect = new Rect(0, 0, intensitySourceRight, intensitySourceBottom);
        Rect graphicsOverlayTargetRect = new Rect(0, 0, width - 1, height - 1);

        targetCanvas.drawBitmap(historicalImgs[1], graphicsOverlaySourceRect, graphicsOverlayTargetRect, null);
        drawSomethingLog.AddTimePoint(3);    // Draw Supporting Graphics

        Rect colourSourceRect = new Rect(0, 0, sourceRight, sourceBottom);
        Rect colourTargetRect = new Rect(0, 0, targetRight, targetBottom);

        targetCanvas.drawBitmap(historicalImgs[0], colourSourceRect, colourTargetRect, null);
        drawSomethingLog.AddTimePoint(4);    // Draw History

        if (levelForHistory) {
            targetCanvas.drawBitmap(prepareOverlay(width, height), 0.0f, 0.0f, null);
        }

        int currentDepth;
        // With no pings the depth is 0, which shows "Invalid Depth".
        if (pingHist.size() == 0) {
            currentDepth = 0;
        } else {
            currentDepth = pingHist.get(pingHist.size()-1).depth;
        }
        drawSomethingLog.AddTimePoint(5);    // Draw Text
        targetCanvas.drawBitmap(
                prepareTextOverlay(
                        width, height,
                        lastLocValid, lastLocReset, lastLatitude,
                        lastLongitude, currentDepth
                ),
                0.0f, 0.0f, null
        );

        drawSomethingLog.AddTimePoint(6);    // Draw Text
        if (Settings.getInstance().isFishOn()) {
            drawFish(targetCanvas, width, height);
        }

        drawSomethingLog.AddTimePoint(7);    // Draw Fish
        // Must follow the successful lockCanvas on this path, or the surface stays locked.
        getHolder().unlockCanvasAndPost(targetCanvas);  // Send to screen
        drawSomethingLog.AddTimePoint(8);    // Release canvas
        drawSomethingLog.OutputLog();
    }

    /**
     * Also sets numVPixelsToShow. Each of up to 10 latest pings offers its depth plus 2500 mm, but
     * no more than its own range of scale * 200. For example, a depth of 4000 at scale 50 offers
     * min(6500, 10000) = 6500, giving 6500 mm and 260 rows. The result is never below 5000 mm.
     */
    public int getDisplayedDepthInMm() {
        // Scale to the deepest of the last few pings, plus a bottom margin, capped at the maximum
        depthToShowInMm = MIN_DEPTH_TO_SHOW;
        if (pingHist.size() > 0) {
            int pingsBackToAnalyse = Math.min(NUM_PINGS_TO_USE_FOR_SCALE, pingHist.size());
            for (int pingsBackIterator = 0; pingsBackIterator < pingsBackToAnalyse; pingsBackIterator++) {
                PingPixelData pingPixels = pingHist.get(pingHist.size()-1 - pingsBackIterator);
                depthToShowInMm = Math.max (
                                        depthToShowInMm,
                                        Math.min(
                                                pingPixels.depth + BOTTOM_MARGIN_MM,
                                                pingPixels.scale * BINS_PER_PING
                                        )
                );
                // Stops scanning once capped, since no ping can raise the value further.
                if (depthToShowInMm > MAX_DEPTH_TO_SHOW) {
                    depthToShowInMm = MAX_DEPTH_TO_SHOW;
                    break;
                }
            }
        }
        numVPixelsToShow = depthToShowInMm / MIN_MM_PER_BIN;
        return depthToShowInMm;
    }

    /**
     * Returns true at most once per 5000 ms while the latest ping had fish; each true result
     * restarts that interval.
     */
    public boolean fishAlarm () {
        if (lastPingHadFish) {
            if (System.currentTimeMillis() > lastAlarmTime + 5000) {
                lastAlarmTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * colours holds 2000 ARGB entries of 25 mm each, depth is the bottom depth in mm and scale is
     * mm per bin.
     */
    class PingPixelData {
        long[] colours;
        int depth;
        int scale;
    }
    TimingLogger drawSomethingLog = new TimingLogger(9, "Draw Something");
    /**
     * Each entry is {pingHist index, fish depth in mm, designation value}; addPing shifts or
     * removes the indices as pings are added and trimmed.
     */
    List< int[] > fishHist = new ArrayList<>();

    /**
     * Maps bin designation codes to 24-bit RGB colours with no alpha; addPing supplies the alpha
     * from the bin magnitude. Codes run from 0 to 9 in declaration order, which addPing relies on
     * when indexing values().
     */
    private enum Designator {
        TRANSPARENT (0x00, 0x000000),
        ORANGE      (0x01, 0xFF7F00),
        BROWN       (0x02, 0x7F4040),
        GREEN       (0x03, 0x00FF00),
        YELLOW      (0x04, 0xFFFF00),
        WHITE       (0x05, 0xFFFFFF),
        BLUE        (0x06, 0x8080FF),
        RED         (0x07, 0xFF0000),
        WHITE_2     (0x08, 0xFFFFFE),
        WHITE_3     (0x09, 0xFFFFFD);

        private int mValue;
        private int mColour;
        Designator(int value, int colour) {
            mValue = value;
            mColour = colour;
        }

        public int Colour () {
            return mColour;
        }

        public int Value () {
            return mValue;
        }
    }

}
