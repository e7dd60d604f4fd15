/*
 * Feeds a ViewPager with camera pages, each showing an image loaded through the shared Universal
 * Image Loader plus the camera name. A setModel overload picks the source: device location, saved
 * location or route. It then takes a CamerasListLoadAttempt from CamerasListCache, from
 * cachedRoutes, or makes a new one, and calls tryReload. setContent takes a camera collection and
 * either replaces the list and rebuilds all pages or, when the ids match, only reloads the images
 * of pages on screen. Finished and failed image loads are forwarded to the view-updated listener.
 */
package com.jalteren.lib.trafficnews.cameras;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.mapitems.cameras.CameraOperationMOSI;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.trafficnews.IOnDataSetChangeErrorListener;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class CamerasAdapter extends PagerAdapter implements IRefreshable,
		ImageLoadingListener {

	/**
	 * Location id that stands for the device location rather than a saved one.
	 */
	private final int CURRENT_LOCATION = 0; 
	
	private ArrayList<CameraObject> cameras = new ArrayList<CameraObject>();

	private Context context;

	/**
	 * Active attempt; each setModel may replace it.
	 */
	public CamerasListLoadAttempt loadAttempt = null;

	private IOnViewUpdatedListener viewUpdatedCallback;

	private IOnDataSetChangeErrorListener dataChangeCallback;

	/**
	 * Last container passed to instantiateItem, used to reach live pages when only their images
	 * need refreshing.
	 */
	private ViewGroup container;
	
	/**
	 * Routes kept by location id; setModel(LocationEntity) prefers a route from here over the
	 * shared cache.
	 */
	private Hashtable<Integer, JalterenRoute> cachedRoutes = new Hashtable<Integer, JalterenRoute>();
	
	private int currentLocationId = 0;

	/**
	 * Three minutes: passed in seconds as the disc cache age, and in milliseconds as both the
	 * connect and read timeout of the downloader.
	 */
	private final int IMAGE_CACHE_LIFETIME_MS = 60 * 3 * 1000;
	private final int REQUEST_IMAGE_WIDTH = 200;
    private final int REQUEST_IMAGE_HEIGHT = 133;

	public interface IOnViewUpdatedListener {
		public void onViewUpdated(View view);
	}

	public void setOnDataSetChangeListener(IOnDataSetChangeErrorListener l) {
		dataChangeCallback = l;
	}

	public CamerasAdapter(Context context) {
		this.context = context;

		initImageLoader();
	}

	private void initImageLoader() {
		// ImageLoader is one instance per process, so only the first adapter configures it and
		// later adapters reuse that setup.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).build();

			File cacheDir = StorageUtils.getCacheDirectory(context);

			// The disc cache holds up to 10 MB or 400 files, saving images of at most 800 by 800
			// pixels as JPEG at quality 75.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.discCacheExtraOptions(800, 800,
							Bitmap.CompressFormat.JPEG, 75, null)
					.discCache(
							new LimitedAgeDiscCache(cacheDir,
									IMAGE_CACHE_LIFETIME_MS / 1000))
					.discCacheSize(10 * 1024 * 1024).discCacheFileCount(400)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(
							new BaseImageDownloader(context,
									IMAGE_CACHE_LIFETIME_MS,
									IMAGE_CACHE_LIFETIME_MS))
					.defaultDisplayImageOptions(options).build();

			ImageLoader.getInstance().init(config);
		}
	}

	public void setContent(Collection<CameraObject> newCameras) {
		// A null collection reports an error and leaves the current list and pages unchanged.
		if (newCameras == null) {
			if (dataChangeCallback != null) {
				dataChangeCallback.onDataError();
			}
		} else if (isCameraListUpdate(newCameras)) {
			// The ids differ, so the list is replaced and notifyDataSetChanged rebuilds every
			// page.
			cameras.clear();
			cameras.addAll(newCameras);
			this.notifyDataSetChanged();
			if (dataChangeCallback != null) {
				dataChangeCallback.onDataSetChanged();
			}

		} else {
			// in case of no list changes
			// need to update only current camera images
			updateCameraImages();
			if (dataChangeCallback != null) {
				dataChangeCallback.onDataSetChanged();
			}
		}
	}

	/*
	 * returns true in case of changes
	 */
	private boolean isCameraListUpdate(Collection<CameraObject> newCamObjects) {
		// Compares ids in order. Example: current ids [5, 7] against new [5, 9] gives true, while
		// against [5, 7] it gives false, so only the images are refreshed. An empty current list
		// always counts as a change.
		boolean result = false;
		if (cameras.isEmpty() || cameras.size() != newCamObjects.size()) {
			// check for emptness also
			result = true;
		} else {
			Iterator<CameraObject> iter = newCamObjects.iterator();
			for (int i = 0; i < cameras.size(); i++) {
				// After the first mismatch the iterator is no longer advanced; equal sizes keep
				// iter.next within bounds.
				if (!result) { 
					long id = cameras.get(i).getId();
					CameraObject obj = iter.next();
					if (id != obj.getId()) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	private void updateItemImage(ImageView imgView, int position) {
		// A null URI leaves the image view as it is.
		Uri url = CameraOperationMOSI.getMosiCameraImageURI(cameras.get(position).getId());
		if (url != null) {
			ImageLoader.getInstance().displayImage(url.toString(), imgView,
					this);
		}
	}

	private void updateCameraImages() {
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				// Tags hold the position set in instantiateItem; views without one are skipped.
				Integer tag = (Integer) view.getTag();
				if (tag != null) {
					int position = tag;
					ImageView imgView = (ImageView) view
							.findViewById(R.id.camera_img);
					updateItemImage(imgView, position);
				}
			}
		}
	}

	public void setOnViewUpdatedListener(IOnViewUpdatedListener listener) {
		viewUpdatedCallback = listener;
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		this.container = container;
		// Inflating with no root ignores the layout's root params, so the container applies its
		// own defaults.
		View view = LayoutInflater.from(context).inflate(
				R.layout.cameras_list_item, null);
		container.addView(view);
		ImageView imgView = (ImageView) view.findViewById(R.id.camera_img);
		TextView descr = (TextView) view.findViewById(R.id.descr);
		if (cameras.get(position) != null) {
			updateItemImage(imgView, position);
			descr.setText(cameras.get(position).getName());
		}
		view.setTag(position);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Uses a hardware layer while the page exists; destroyItem sets it back to none.
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		return view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((View) object).setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object ojb) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// pages match the new list.
		return POSITION_NONE;
	}

	public void refreshContent() {
		// When the device location is shown and a fix exists, a fresh attempt for the current
		// position comes from the cache; that setModel already calls tryReload, and the call below
		// reloads the active attempt again.
		if (currentLocationId == CURRENT_LOCATION && Globals.hasLocation) {
			this.setModel(Globals.getCurrentLocation(), true);
		}
		if (loadAttempt != null) {
			loadAttempt.tryReload(false);
		}
	}
	
	/**
	 * Shorthand that uses the shared cache.
	 */
	public void setModel(Object object) {
		this.setModel(object, true);
	}

	public CameraObject getItem(int pos) {
		CameraObject result = null;
		
		if(pos >= 0 && pos < cameras.size()) {
			result = cameras.get(pos);
		}
		
		return result;
	}
	
	public void setModel(Object object, boolean useCache) {
		// Dispatches on the runtime type; useCache matters only for GeoPoint, and null or any
		// other type shows an empty list.
		if (object instanceof LocationEntity) {
			setModel((LocationEntity) object);

		} else if (object instanceof GeoPoint) {
			setModel((GeoPoint) object, useCache);

		} else if (object instanceof JalterenRoute) {
			setModel((JalterenRoute) object);

		} else {
			showEmptyList();
		}
	}

	public void setModel(LocationEntity location) {
		currentLocationId = location.getLocationId();
		// An attempt already made for this location id is reused; otherwise a route cached for the
		// id wins over the shared saved-location cache.
		if (loadAttempt == null || loadAttempt.locationId != currentLocationId) {
			Integer tmp = currentLocationId;
			if (cachedRoutes.containsKey(tmp)) {
				loadAttempt = new CamerasListLoadAttempt(
						cachedRoutes.get(tmp), this);
			} else {
				loadAttempt = CamerasListCache.getInstance()
						.getSavedLocationCamerasList(location, this);
			}
		}
		loadAttempt.tryReload(false);
	}

	public void setModel(GeoPoint location, boolean useCache) {
		currentLocationId = CURRENT_LOCATION;
		// Without the cache, a new attempt is made for the exact point, bypassing the 1600 m reuse
		// in CamerasListCache.
		if (useCache) {
			loadAttempt = CamerasListCache.getInstance()
					.getCurrentLocationCamerasList(location, this);
		} else {
			loadAttempt = new CamerasListLoadAttempt(location, this);
		}
		loadAttempt.tryReload(false);
	}

	public void setModel(JalterenRoute model) {
		if (model != null) {
			int locationId = model.getRouteEntity().getLocationId();
			// The route is always cached but loaded only when its location is the one shown; the
			// attempt is rebuilt unless it already holds this same route object.
			cachedRoutes.put(locationId, model);
			if (locationId == currentLocationId) {
				if (loadAttempt == null || loadAttempt.route != model) {
					loadAttempt = new CamerasListLoadAttempt(model, this);
				}
				loadAttempt.tryReload(false);
			}
		}
	}

	public void showEmptyList() {
		// Goes through setContent, so the empty list triggers notifyDataSetChanged and the
		// data-set listener.
		ArrayList<CameraObject> empty = new ArrayList<CameraObject>();
		setContent(empty);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// The listener also hears about failures; the image is then replaced by the failed
		// placeholder.
		if (viewUpdatedCallback != null) {
			viewUpdatedCallback.onViewUpdated(view);
		}

		if (view != null) {
			// findViewById also matches the view itself, so this works when the loader passes the
			// camera_img view directly.
			ImageView imgView = (ImageView) view.findViewById(R.id.camera_img);
			if (imgView != null) {
				imgView.setImageResource(R.drawable.camera_item_failed);
			}
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (viewUpdatedCallback != null) {
			viewUpdatedCallback.onViewUpdated(view);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
