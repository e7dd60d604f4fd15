/*
 * Bitmap drawable that can draw its bitmap rotated by an angle around an anchor point. The
 * constructor keeps a mutable ARGB_8888 bitmap, copying it if needed. draw either uses the normal
 * BitmapDrawable drawing or builds a rotation matrix on each call and then resets the bounds to
 * the rotated box.
 */
package com.jalteren.lib.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalteren.lib.util.BitmapUtils;

public class RotateBitmapDrawable extends BitmapDrawable {

    private float angle = 0;
    /**
     * Anchor as fractions of the bitmap's width and height; the default 0.5, 0.5 is the center.
     */
    private float anchorU = .5f, anchorV = .5f;

    private boolean enableManualRotation = false;

    float[] coords = new float[2];
    RectF rect;
    Canvas tempCanvas;
    Bitmap canvasBmp;
    Matrix matrix = new Matrix();

    public RotateBitmapDrawable(Resources res, Bitmap bmp, float angle,
            boolean enableManualRotation)
    {
        super(res, bmp);
        this.enableManualRotation = enableManualRotation;
        this.angle = angle;
        // A Canvas can only be built on a mutable bitmap, so an immutable one is copied first.
        if (!bmp.isMutable())
        {
            canvasBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }
        else
        {
            canvasBmp = bmp;
        }

        tempCanvas = new Canvas(canvasBmp);

        rect = new RectF(0, 0, canvasBmp.getWidth(), canvasBmp.getHeight());
    }

    public RotateBitmapDrawable(Resources res, Drawable drawable, float angle)
    {
        this(res, drawable, angle, true);
    }

    public RotateBitmapDrawable(Resources res, Drawable drawable, float angle,
            boolean enableManualRotation)
    {
        this(res, BitmapUtils.drawableToBitmap(drawable), angle,
                enableManualRotation);
    }

    public void rotateBitmap(float angle)
    {
        // Only stores the angle; the new value shows up at the next draw.
        this.angle = angle;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (!enableManualRotation)
        {
            super.draw(canvas);
        }
        else
        {
            canvas.save();

            matrix.reset();
            rect.left = 0;
            rect.top = 0;
            rect.right = canvasBmp.getWidth();
            rect.bottom = canvasBmp.getHeight();
            // Moves the anchor to the origin before rotating. For a 40x20 bitmap with a centered
            // anchor the shift is (-20, -10). At 90 degrees the mapped rect then spans (-10, -20)
            // to (10, 20), and that becomes the bounds.
            matrix.postTranslate(-(canvasBmp.getWidth() * anchorU),
                    -(canvasBmp.getHeight() * anchorV));
            matrix.postRotate(angle);

            canvas.drawBitmap(canvasBmp, matrix, null);

            matrix.mapRect(rect);
            // The bounds are measured around the anchor at the origin, not from the top-left
            // corner, and they are set after drawing.
            setBounds((int) rect.left, (int) rect.top, (int) rect.right,
                    (int) rect.bottom);

            canvas.restore();
        }
    }

    public RotateBitmapDrawable setAnchor(float u, float v)
    {
        this.anchorU = u;
        this.anchorV = v;
        // Returns this so the call can be chained onto the constructor.
        return this;

    }
}
