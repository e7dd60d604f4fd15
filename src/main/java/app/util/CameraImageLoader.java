/*
 * Loads a camera's image into an ImageView through Picasso, using a Target wrapper that draws a
 * tinted placeholder. The placeholder shows while loading, after a failure, or at once when the
 * camera manager returns no URL. The returned target identifies the request, so cancelCameraLoad
 * needs that same object to stop it.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.util.CompatUtils;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jalteren.android.ui.R;

public class CameraImageLoader
{
	public static CameraImageTarget loadCameraImage(final Context context, final CameraManager cameraManager, final Camera camera, final ImageView imageView)
	{
		final CameraManager.CameraImageOptions cameraOptions = new CameraManager.CameraImageOptions(camera);
		String cameraUrl = cameraManager.getCameraUrl(cameraOptions);
		// Picasso keeps only a weak reference to a Target, so callers should hold the returned
		// object for as long as the load matters.
		CameraImageTarget cameraImageTarget = new CameraImageTarget(imageView);
		if (TextUtils.isEmpty(cameraUrl))
		{
			cameraImageTarget.showPlaceholder();
		}
		else
		{
			final RequestCreator request = Picasso.get().load(cameraUrl);
			// RGB_565 stores two bytes per pixel without alpha, half of ARGB_8888.
			request.config(Bitmap.Config.RGB_565);
			request.into(cameraImageTarget);
		}
		// The content description is set whether or not a load starts.
		imageView.setContentDescription(camera.getName());
		return cameraImageTarget;
	}

	public static void cancelCameraLoad(Context context, CameraImageTarget cameraImageTarget)
	{
		Picasso.get().cancelRequest(cameraImageTarget);
	}

	public static class CameraImageTarget implements Target
	{
		public final ImageView imageView;

		public CameraImageTarget(ImageView imageView)
		{
			this.imageView = imageView;
		}

		public void showPlaceholder()
		{
			int bgColor = CompatUtils.getColor(imageView.getContext(), R.color.map_items_details_camera_placeholder_background);
			imageView.setBackgroundColor(bgColor);
			int tintColor = CompatUtils.getColor(imageView.getContext(), R.color.map_items_details_camera_placeholder_icon_tint);
			Drawable placeholder = CompatUtils.getDrawable(imageView.getContext(), R.drawable.ic_jalteren_video);
			// Mutating gives this drawable its own state, so the colour filter does not tint other
			// users of the same resource.
			placeholder = placeholder.mutate();
			placeholder.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
			imageView.setImageDrawable(placeholder);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}

		@Override
		public void onPrepareLoad(final Drawable placeHolderDrawable)
		{
			showPlaceholder();
		}

		@Override
		public void onBitmapFailed(final Exception e, final Drawable errorDrawable)
		{
			showPlaceholder();
		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
		{
			// Clears the placeholder background and switches to FIT_CENTER so the whole image is
			// shown.
			imageView.setBackground(null);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
}
