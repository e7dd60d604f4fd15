/*
 * Crops a bitmap to a circle centred on its shorter side and returns a larger square bitmap with
 * room for an optional inner ring and an optional outer ring. As a Picasso transformation,
 * transform draws the cropped image through a shader, then strokes the inner ring and then the
 * outer ring over its edge. key lets Picasso cache a result for each set of border settings.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleBorderTransform implements Transformation {
    public final int innerBorderWidth;
    public final int innerBorderColor;
    public final int outerBorderWidth;
    public final int outerBorderColor;

    public CircleBorderTransform(int innerBorderWidth, int innerBorderColor, int outerBorderWidth, int outerBorderColor) {
        this.innerBorderWidth = innerBorderWidth;
        this.innerBorderColor = innerBorderColor;
        this.outerBorderWidth = outerBorderWidth;
        this.outerBorderColor = outerBorderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        final int allBorderWidth = innerBorderWidth + outerBorderWidth;

        final int paddings = (allBorderWidth * 2);
        int extendedWidthHeight = size + paddings;
        // The integer division happens before the float conversion, so odd remainders are dropped.
        // For a 100x60 source with borders 4 and 2, size is 60, paddings is 12 and the output is a
        // 72 square. left is (60-100+12)/2 = -14 and top is 6, which centres the image.
        float left = (size - source.getWidth() + paddings) / 2;
        float top = (size - source.getHeight() + paddings) / 2;

        // In the same example this is 30 + 6 - 0.5 = 35.5, the ring centre used below.
        float dstBitmapCenter = (size / 2.0f) + allBorderWidth - 0.5f;

        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(left, top);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(extendedWidthHeight, extendedWidthHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float r = output.getWidth() / 2;
        canvas.drawCircle(r, r, r, paint);

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);

        if (innerBorderWidth > 0) {
            paint.setColor(innerBorderColor);
            paint.setStrokeWidth(innerBorderWidth + 0.5f);
            canvas.drawCircle(dstBitmapCenter, dstBitmapCenter, dstBitmapCenter - innerBorderWidth - outerBorderWidth, paint);
        }

        if (outerBorderWidth > 0) {
            paint.setColor(outerBorderColor);
            paint.setStrokeWidth(outerBorderWidth + 0.5f);
            canvas.drawCircle(dstBitmapCenter, dstBitmapCenter, dstBitmapCenter - outerBorderWidth, paint);
        }
        // Picasso expects the source to be recycled when a new bitmap is returned, so the source
        // must not be used after this.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return toString();
    }


    @Override
    public String toString() {
        return CircleBorderTransform.class.getSimpleName() + " = {innerBorderWidth=" + innerBorderWidth + ", " +
                "innerBorderColor=" + innerBorderColor + ", outerBorderWidth=" + outerBorderWidth + ", outerBorderColor=" + outerBorderColor + "}";
    }
}
