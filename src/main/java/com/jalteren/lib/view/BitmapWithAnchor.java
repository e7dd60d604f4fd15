/*
 * Draws a bitmap so that its anchor point lands on a given canvas position, optionally rotated
 * about that anchor. The anchor is given as fractions of the bitmap's width and height. The angle
 * set by SetAngle and the reused Matrix are per-instance state shared by every draw call.
 */
package com.jalteren.lib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapWithAnchor {
    public Bitmap bitmap;
    /**
     * The centre is the default, but the only constructor always replaces it.
     */
    public float[] anchor = new float[] { 0.5f, 0.5f };

    public BitmapWithAnchor(Bitmap bitmap, float ax, float ay) {
        this.bitmap = bitmap;
        this.anchor = new float[] { ax, ay };
    }

    //region ROTATION
    private float angle = 0;
    Matrix matrix = new Matrix();
    public BitmapWithAnchor SetAngle(float angle){
        this.angle =  angle;
        return this;
    }
    //endregion ROTATION

    public void DrawOnCavas(Canvas canvas, float x, float y) {
        canvas.save();

        matrix.reset();
        //{x- anchor_w, y- anchor_h} -> {0, 0}
        matrix.postTranslate(-bitmap.getWidth() * anchor[0], -bitmap.getHeight() * anchor[1]);
        // {0, 0} -> rotate
        matrix.postRotate(angle);
        // {0, 0} + {x, y}
        matrix.postTranslate(x, y);

        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }
}
