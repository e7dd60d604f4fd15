/*
 * Builds the legend screen in the clean app bar mode, without the burger menu. At creation it also
 * builds a bitmap that tiles a pattern drawable across the road-closure legend view and sets it as
 * that view's background. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.jalteren.lib.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalteren.lib.R;
import com.jalteren.lib.view.AppBar;

public final class LegendsActivity extends AppBarActivity {

    private Bitmap roadClosureIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the appBar field is used only after that
        // call.
        setContentView(R.layout.content_legends_activity);
        super.onCreate(savedInstanceState);

        appBar.setCurrentMode(AppBar.Mode.Clean);
        appBar.setHeaderText(R.string.legend_title);
        appBar.hideBurgerMenu();

        generateIconForRoadClosure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The icon is recycled once and the field is cleared, so a later call does nothing. A null
        // icon, left when generation failed or found no view, is skipped.
        if (roadClosureIcon != null && !roadClosureIcon.isRecycled()) {
            roadClosureIcon.recycle();
            roadClosureIcon = null;
        }
    }

    private final void generateIconForRoadClosure(){
        try {
            // If the legend view is absent from the layout, nothing is built and the icon stays
            // null.
            ImageView closureLegend = (ImageView) findViewById(R.id.legend_traffic_indicator_closed);
            if (closureLegend != null) {
                int width = getResources().getDimensionPixelSize(R.dimen.legend_traffic_indicator_width);
                int height = getResources().getDimensionPixelSize(R.dimen.legend_traffic_indicator_height);
                roadClosureIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.legend_road_closed_pattern);
                // REPEAT in both directions tiles the pattern over the whole rectangle instead of
                // drawing it once in the corner.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint paint = new Paint();
                paint.setShader(shader);
                Canvas canvas = new Canvas(roadClosureIcon);
                canvas.drawRect(0, 0, width, height, paint);
                closureLegend.setBackgroundDrawable(new BitmapDrawable(getResources(), roadClosureIcon));
            }
        }
        catch (Exception doneNothingMuch){
        }
    }
}
