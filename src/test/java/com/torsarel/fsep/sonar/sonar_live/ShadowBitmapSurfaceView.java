/*
 * A Robolectric shadow for SurfaceView whose holder draws into a bitmap, so tests can read back
 * what a view drew. The bitmap is made at the first lockCanvas, at the view's size at that moment.
 * Tests in this package reach it through Shadow.extract and the package-private bitmap field.
 */
package com.torsarel.fsep.sonar.sonar_live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface is a bitmap of the view's size, as the system backs it with a
 * buffer, so that what the view draws can be read back (Robolectric's own surface gives no canvas).
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    /**
     * Stays null until the view first locks its canvas, and holds everything drawn since then.
     */
    Bitmap bitmap;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            // The bitmap is made only once, so a later change in the view's size is not followed.
            // The view must already have a width and height above zero, because
            // Bitmap.createBitmap rejects a zero size.
            if (bitmap == null) bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Each lock hands out a new Canvas over the same bitmap, so drawing adds up across
            // frames instead of starting blank.
            return new Canvas(bitmap);
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
