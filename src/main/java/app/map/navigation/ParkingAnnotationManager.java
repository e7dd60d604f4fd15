/*
 * Draws parking lots and blocks as map annotations and tracks which one is selected.
 * showParkingInfo rebuilds the set: it clears the old annotations, wraps each mappable lot and
 * block in a view model stored by id, adds an icon annotation for it, and finally sorts the model
 * list by distance from the search center. Selection swaps icons: the selected annotation shows
 * the model's badge drawable, and the one selected before gets its plain icon back. Annotation
 * adds and icon changes are posted to the map view, so the id-keyed maps are updated before the
 * map itself.
 */
package app.map.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps one annotation and one view model per parking id, and a list of the models sorted by
 * distance. The map view is held weakly, so every method that needs it does nothing once the view
 * is gone.
 */
public class ParkingAnnotationManager
{
	public final WeakReference<SKMapSurfaceView> mapViewRef;
	public final SparseArray<SKAnnotation> annotations = new SparseArray<>();
	public final SparseArray<ParkingInfoViewModel> parkingModels = new SparseArray<>();
	public final ArrayList<ParkingInfoViewModel> modelList = new ArrayList<>();

	/**
	 * Unique id of the annotation now showing the badge, with 0 meaning none. clearAnnotations
	 * does not reset it.
	 */
	public int selectedId;
	/**
	 * Set by showParkingInfo before sorting, and read by the comparator on every comparison.
	 */
	public GeoPoint searchCenter;

	public ParkingAnnotationManager(SKMapSurfaceView mapView)
	{
		mapViewRef = new WeakReference<>(mapView);
	}

	public final void addParkingAnnotation(ParkingInfoViewModel model, boolean isSelected)
	{
		SKMapSurfaceView mapView = mapViewRef.get();

		if (mapView == null)
		{
			return;
		}

		Context context = mapView.getContext();
		// Selected entries get the badge drawable and the others get the plain icon, the same pair
		// selectAnnotation swaps between.
		Drawable icon = CompatUtils.getDrawable(context, isSelected ? model.getBadgeResId() : model.getIconResId());
		SKAnnotationView annotationView = AnnotationViews.createAnnotationView(context, icon);
		// The offset is half the icon's intrinsic size; for example, a 48×64 drawable gives (24,
		// 32).
		SKScreenPoint iconCenter = new SKScreenPoint(icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2);

		final SKAnnotation annotation = new SKAnnotation(model.getId());
		annotation.setAnnotationView(annotationView);
		annotation.setOffset(iconCenter);
		annotation.setUniqueID(model.getId());

		LatLng position = model.getPosition();

		annotation.setLocation(new SKCoordinate(position.latitude, position.longitude));

		// Stored at once under the model id, replacing any earlier entry with that id. The map add
		// itself is posted and happens later.
		annotations.put(model.getId(), annotation);
		mapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			}
		});
	}

	public final void clearAnnotations()
	{
		SKMapSurfaceView mapView = mapViewRef.get();

		if (mapView == null)
		{
			return;
		}

		for (int i = 0; i < annotations.size(); i++)
		{
			// Deletion goes by unique id, which addParkingAnnotation set to the model id.
			mapView.deleteAnnotation(annotations.valueAt(i).getUniqueID());
		}

		// parkingModels is not cleared here. Entries survive between searches and are replaced
		// only when the same id comes back.
		annotations.clear();
	}

	// sorts by distance from the search center
	public Comparator<ParkingInfoViewModel> distanceComparator = new Comparator<ParkingInfoViewModel>()
	{
		@Override
		public int compare(ParkingInfoViewModel first, ParkingInfoViewModel second)
		{
			// Distances are recomputed in metres on every call. For example, 300 m against 120 m
			// returns a positive value, so the second model sorts first.
			LatLng latLng = GeoUtils.geoPointToLatLng(searchCenter);
			double dist0 = com.google.maps.android.SphericalUtil.computeDistanceBetween(latLng, first.getPosition());
			double dist1 = com.google.maps.android.SphericalUtil.computeDistanceBetween(latLng, second.getPosition());
			return Double.compare(dist0, dist1);
		}
	};

	public ArrayList<ParkingInfoViewModel> getParkingModels()
	{
		return modelList;
	}

	public void reset()
	{
		clearAnnotations();
	}

	public void showParkingInfo(ParkingInfo parkingInfo, GeoPoint center, ParkingInfoViewModel selectedModel)
	{
		SKMapSurfaceView mapView = mapViewRef.get();

		if (mapView == null)
		{
			return;
		}

		searchCenter = center;

		clearAnnotations();
		modelList.clear();

		// 0 stands for no selection, the same convention selectedId uses.
		int id = 0;

		if (selectedModel != null)
		{
			id = selectedModel.getId();
		}

		for (ParkingLot lot : parkingInfo.getParkingLots())
		{
			ParkingInfoViewModel model = new ParkingInfoViewModel(lot, mapView.getContext());

			if (!model.isMappable())
			{
				continue;
			}

			boolean isSelected = id == model.getId();

			model.setSelected(isSelected);
			parkingModels.put(model.getId(), model);
			modelList.add(model);
			addParkingAnnotation(model, isSelected);
		}

		for (ParkingBlock block : parkingInfo.getParkingBlocks())
		{
			ParkingInfoViewModel model = new ParkingInfoViewModel(block, mapView.getContext());

			if (!model.isMappable())
			{
				continue;
			}

			boolean isSelected = id == model.getId();

			model.setSelected(isSelected);
			modelList.add(model);
			parkingModels.put(model.getId(), model);

			addParkingAnnotation(model, isSelected);
		}

		// Sorting happens after every annotation has been added, so only modelList is put in
		// distance order.
		Collections.sort(modelList, distanceComparator);
	}

	public ParkingInfoViewModel getParkingModel(int id)
	{
		// Returns null for an id with no current annotation. Otherwise it also selects that
		// annotation and updates both icons.
		SKAnnotation annotation = annotations.get(id);

		if (annotation == null)
		{
			return null;
		}

		return selectAnnotation(annotation);
	}

	public ParkingInfoViewModel selectAnnotation(SKAnnotation annotation)
	{
		// restore the icon of the previously selected annotation
		if (selectedId != 0 && selectedId != annotation.getUniqueID())
		{
			SKAnnotation prevSelected = annotations.get(selectedId);

			// the previous annotation may have been removed by clearAnnotations()
			if (prevSelected != null)
			{
				ParkingInfoViewModel selectedModel = parkingModels.get(prevSelected.getUniqueID());

				if (prevSelected.getUniqueID() == annotation.getUniqueID())
				{
					return selectedModel;
				}

				updateAnnotationIcon(prevSelected, selectedModel.getIconResId());
			}
		}

		ParkingInfoViewModel model = parkingModels.get(annotation.getUniqueID());

		// The annotation's id must have a model in parkingModels; showParkingInfo stores one for
		// each annotation it adds.
		updateAnnotationIcon(annotation, model.getBadgeResId());
		selectedId = annotation.getUniqueID();

		return model;
	}

	public final void updateAnnotationIcon(final SKAnnotation annotation, int id)
	{
		final SKMapSurfaceView mapView = mapViewRef.get();

		if (mapView == null)
		{
			return;
		}

		// The drawable is resolved on the caller's thread, while applying it and refreshing the
		// annotation are posted to the map view.
		final Drawable drawable = CompatUtils.getDrawable(mapView.getContext(), id);

		mapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				AnnotationViews.applyDrawable(annotation, drawable);
				mapView.updateAnnotation(annotation);
			}
		});
	}
}
