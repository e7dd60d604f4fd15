/*
 * Builds map annotation views as an ImageView inside a FrameLayout, and later swaps the image
 * shown by such a view. setDrawable and applyDrawable depend on the layout that
 * createAnnotationView produces, because they read child 0 of the view as the ImageView.
 */
package app.map.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;

public abstract class AnnotationViews {

    public static SKAnnotationView createAnnotationView(Context context, Drawable drawable) {
        final ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        final FrameLayout frame = new FrameLayout(context);
        frame.addView(imageView);
        final SKAnnotationView annotationView = new SKAnnotationView();
        annotationView.setView(frame);
        return annotationView;
    }

    /**
     * Returns the same annotation so calls can be chained. The annotation must already carry a
     * view with the layout createAnnotationView builds.
     */
    public static SKAnnotation applyDrawable(SKAnnotation annotation, Drawable balloonRes) {
        setDrawable(annotation.getAnnotationView(), balloonRes);
        return annotation;
    }

    // the annotation view wraps a single ImageView in a FrameLayout
    public static SKAnnotationView setDrawable(SKAnnotationView annotationView, Drawable drawable) {
        // Child 0 is cast straight to ImageView, so a view with a different first child fails
        // here.
        ImageView imageView = (ImageView) ((ViewGroup) annotationView.getView()).getChildAt(0);
        imageView.setImageDrawable(drawable);
        return annotationView;
    }
}
