/*
 * Builds and inspects the drawables used for map markers and view backgrounds, all through
 * stateless static methods. Stream decoding wraps a bitmap in a BitmapDrawable, and drawableValid
 * can then check that the bitmap was produced. Each coalesced marker starts from a mutable copy of
 * a circle resource. A count text or an icon is painted onto it, and the result is wrapped in a
 * RotateBitmapDrawable with the given angle. The text variant delegates to generateCoalescedBitmap
 * with a fixed vertical ratio of -0.2. The remaining helpers set tile modes on a view's background
 * and render any drawable into a new bitmap.
 */
package com.jalteren.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.view.RotateBitmapDrawable;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BitmapUtils
{
    /**
     * Returns true only when the drawable is non-null and holds a non-null bitmap. The argument
     * must be null or a BitmapDrawable, because the cast throws ClassCastException for any other
     * type.
     */
    public static final boolean drawableValid(Drawable downloadedDrawable)
    {
        boolean bValid = false;
        if (downloadedDrawable != null)
        {
            BitmapDrawable bmpDrawable = (BitmapDrawable) downloadedDrawable;
            if (bmpDrawable != null && bmpDrawable.getBitmap() != null)
            {
                bValid = true;
            }
        }
        return bValid;
    }
    
    /**
     * When bReadImageAsIs is false, the default decode options apply. The stream is wrapped in a
     * buffer and decoded to ARGB_8888.
     */
    public static final Drawable getDrawableFromStream(InputStream resourceStream, boolean bReadImageAsIs)
    {
        BufferedInputStream bufferStream = new BufferedInputStream(resourceStream);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        // Decode at 160dpi without scaling so the image is displayed as is
        if (bReadImageAsIs)
        {
            options.inDensity = 160;
            options.inScreenDensity = 160;
            options.inTargetDensity = 160;
            options.inSampleSize = 1;
            options.inScaled = false;
        }
        
        // decodeStream returns null when the data cannot be decoded, so the drawable built below
        // can hold a null bitmap; drawableValid reports that case as false.
        Bitmap bitmap = BitmapFactory.decodeStream(bufferStream, null, options);
        
        Drawable drawable = new BitmapDrawable(bitmap);
        
        return drawable;
    }
    
    public static final Drawable generateCoalescedDrawable(Context context, int resBroadCircle, String strCount, float angleDeg, boolean rotateForCameraRotation)
    {
        return generateCoalescedDrawable(context, resBroadCircle, strCount, angleDeg, null, rotateForCameraRotation);
    }
    
    /**
     * When anchors is non-null it needs at least two elements, because only indices 0 and 1 are
     * read.
     */
    public static final Drawable generateCoalescedDrawable(Context context, int resBroadCircle, String strCount, float angleDeg, float[] anchors, boolean rotateForCameraRotation)
    {
        // The ratio -0.2 is subtracted times the height, so it moves the text baseline down by 20%
        // of the circle height.
        Bitmap bitmap = BitmapUtils.generateCoalescedBitmap(context, resBroadCircle, strCount, -0.2F);
        
        RotateBitmapDrawable drawable = new RotateBitmapDrawable(context.getResources(), bitmap, angleDeg, rotateForCameraRotation);
        if (anchors != null)
        {
            drawable.setAnchor(anchors[0], anchors[1]);
        }
        
        return drawable;
    }
    
    /**
     * Does nothing for a null view or for a background that is neither a BitmapDrawable nor a
     * StateListDrawable.
     */
    public static void fixBackgroundTileMode(View view, Shader.TileMode tileModeX, Shader.TileMode tileModeY)
    {
        if (view != null)
        {
            Drawable background = view.getBackground();
            if (background instanceof BitmapDrawable)
            {
                BitmapDrawable bmp = (BitmapDrawable) background;
                // mutate gives this drawable its own state, so the tile mode does not spread to
                // other drawables loaded from the same resource.
                bmp.mutate();
                bmp.setTileModeXY(tileModeX, tileModeY);
            }
            else if (background instanceof StateListDrawable)
            {
                // fix background tile mode
                StateListDrawable stateDrwbl = (StateListDrawable) background;
                // Mutating first means the children reached through the constant state belong to
                // this background alone.
                stateDrwbl.mutate();
                Drawable.ConstantState constantState = stateDrwbl.getConstantState();
                if (constantState instanceof DrawableContainer.DrawableContainerState)
                {
                    DrawableContainer.DrawableContainerState drwblContainerState = (DrawableContainer.DrawableContainerState) constantState;
                    Drawable[] drwblChildren = drwblContainerState.getChildren();
                    // The instanceof test also skips any null slots in the children array.
                    for (Drawable drwbl : drwblChildren)
                    {
                        if (drwbl instanceof BitmapDrawable)
                        {
                            ((BitmapDrawable) drwbl).setTileModeXY(tileModeX, tileModeY);
                        }
                    }
                }
            }
        }
    }
    
    public static final Bitmap generateCoalescedBitmap(Context context, int resBroadCircle, String strCount, float fTextAdjustRatioV)
    {
        // create mutable
        Bitmap darkBlueCircleBitmap = BitmapFactory.decodeResource(context.getResources(), resBroadCircle).copy(Bitmap.Config.ARGB_8888, true);
        // Canvas can draw only into a mutable bitmap, which is why the decoded resource is copied
        // above.
        Canvas canvas = new Canvas(darkBlueCircleBitmap);
        
        if (!TextUtils.isEmpty(strCount))
        {
            // draw count text on bitmap
            float freeSansSize = context.getResources().getDimension(R.dimen.map_coalesced_item_text_size);
            
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(freeSansSize);
            
            // Computes the baseline as h/2 + size/3 - h*ratio, with h/2 using integer division.
            // For example, h=100, text size 30 and ratio -0.2 give 50 + 10 + 20 = 80.
            float base = (float) (canvas.getHeight() / 2 + freeSansSize / 2f / 1.5 - (canvas.getHeight() * fTextAdjustRatioV));
            // With Align.CENTER, x is the horizontal centre of the text, at half the bitmap width
            // rounded down.
            canvas.drawText(strCount, canvas.getWidth() / 2, base, mPaint);
        }
        // Sets the density of the canvas and its backing bitmap to 0, whether or not text was
        // drawn.
        canvas.setDensity(0);
        
        return darkBlueCircleBitmap;
    }
    
    /**
     * Draws the icon centred on the circle, raised by nBottomMargin scaled units and inset by the
     * padding on every side.
     */
    public static final Drawable generateCoalescedDrawable(Context context, int resBroadCircle, int resMapCarIcon, int nBottomMargin, float angleDeg, boolean rotateForCameraRotation)
    {
        // create mutable
        Bitmap darkBlueCircleBitmap = BitmapFactory.decodeResource(context.getResources(), resBroadCircle).copy(Bitmap.Config.ARGB_8888, true);
        
        Bitmap carIcon = BitmapFactory.decodeResource(context.getResources(), resMapCarIcon);
        DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics(context);
        
        int bottomMarginPx = (int) (nBottomMargin * displayMetrics.scaledDensity);
        
        // create canvas and draw icons on bitmap
        Canvas canvas = new Canvas(darkBlueCircleBitmap);
        Rect rSrc = new Rect(0, 0, carIcon.getWidth(), carIcon.getHeight());
        
        int padding = (int) (5 * displayMetrics.scaledDensity);
        
        // Example: a 100x100 circle, a 40x40 icon, scaledDensity 2 and nBottomMargin 3 give
        // padding 10 and a margin of 6. The destination is then left 40, top 34, right 60 and
        // bottom 54, so the icon is drawn at 20x20.
        int left = darkBlueCircleBitmap.getWidth() / 2 - carIcon.getWidth() / 2 + padding;
        int top = darkBlueCircleBitmap.getHeight() / 2 - carIcon.getHeight() / 2 - bottomMarginPx + padding;
        int right = left + carIcon.getWidth() - (padding * 2);
        int bottom = top + carIcon.getHeight() - (padding * 2);
        
        Rect rDst = new Rect(left, top, right, bottom);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(carIcon, rSrc, rDst, paint);
        
        Drawable drawable = new RotateBitmapDrawable(context.getResources(), darkBlueCircleBitmap, angleDeg, rotateForCameraRotation);
        
        return drawable;
    }
    
    public static Bitmap drawableToBitmap(Drawable d)
    {
        // The drawable needs a positive intrinsic width and height, because createBitmap throws
        // IllegalArgumentException otherwise.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since a drawable paints only inside its bounds.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return bitmap;
    }
}
