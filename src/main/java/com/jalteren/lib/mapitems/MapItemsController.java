package com.jalteren.lib.mapitems;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.GeoRect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Base class used for managing map items' state, content and their events.
 * Instances of this class can be used by itemized overlays and maps extended with light weight api for google maps (GoogleMap)
 */
public abstract class MapItemsController {

	/**
	 * This variable is used for storing all map items used by this class
	 * It's our main content for any map item extension
	 */
	private MapItemCollection<MapItem> mapItems = new MapItemCollection<MapItem>();
	/**
	 * Maps each Google marker back to its item so marker clicks can be resolved. Entries are added
	 * in googleMapAddItem and dropped in updateContent and release.
	 */
	private HashMap<Marker, MapItem> googleItemsMap = new HashMap<Marker, MapItem>();
	/**
	 * This variable is used for storing a reference to all added map items - even if not coalesced
	 */
	private MapItemCollection<MapItem> notCoalescedItems = new MapItemCollection<MapItem>();
	/**
	 * Represents flags used for filtering map items from the map
	 */
	private int mapItemsFilterFlags = 0;
	/**
	 * Flag which represents cameras as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_CAMERA = 0x0001;
	/**
	 * Flag which represents traffic incidents as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_ACCIDENT = 0x0002;
	/**
	 * Flag which represents police as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_POLICE = 0x0004;
	/**
	 * Flag which represents construction flow as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_CONSTRUCTION = 0x0008;
	/**
	 * Flag which represents special events as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_EVENT = 0x0010;
	/**
	 * Flag which represents congestion as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_CONGESTION = 0x0020;
	/**
	 * Flag which represents gas stations as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_GAS_STATION = 0x0040;
	/**
	 * Flag which represents road closures as allowed for items filtering.
	 */
	private final int MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE = 0x0080;
	/**
	 * Flag which represents hazards as allowed for items filtering.
	 */
    private final int MAP_ITEM_FILTER_FLAG_HAZARD = 0x0100;
    /**
	 * Represents last rotate angle - used to apply the same rotate angle for late added items
	 */
	protected float itemsRotateAngle = 0;

	/**
	 * setContent calls this without a null check, so a listener must be set before any content is
	 * applied.
	 */
	protected IMapItemsListener listener;

	/**
	 * Represents pref used for defining if map items should be drawn on requested map or not
	 */
	protected boolean isLayerEnabled = true;
	protected boolean isVisible = true;
	/**
	 * Applied to every item that updateContent adds, and to all current items when changed through
	 * setInitialMapItemState.
	 */
	protected MapItem.MapItemState initialMapItemState = MapItem.MapItemState.IDLE;
	protected GoogleMap googleMap;

	abstract public void requestContent(GeoRect geoRect);

	abstract public MapItemType getMapItemsType();

	public MapItemsController() {
		// Loads the preference flags at construction so isMapItemAllowed has valid flags before
		// the first refreshItemsState.
		updateFilterFlags();
	}

	public void setGoogleMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	public void release() {
		mapItems.clear();
		notCoalescedItems.clear();
		// Passing the map's value view means the clear at the end of googleMapClearCollection also
		// empties googleItemsMap.
		googleMapClearCollection(googleItemsMap.values());
	}

	/**
	 * Removes each item's marker from the map and nulls the reference so googleMapAddItem can add
	 * a fresh one later. The passed collection is emptied afterwards, so callers must not need it
	 * again.
	 */
	private void googleMapClearCollection(Collection<? extends MapItem> collection) {
		for (MapItem item : collection) {
			if (item.googleMarker != null) {
				item.googleMarker.remove();
				item.googleMarker = null;
			}
		}
		collection.clear();
	}

	private void googleMapAddItem(MapItem item) {
		// Nothing is added until a GoogleMap is set, and an item that already has a marker is
		// never added twice.
		if (googleMap != null && item.getGoogleMarker() == null) {
			MarkerOptions markerOptions = new MarkerOptions();
			// Cast before dividing so the fraction survives, e.g. 47606200 / 1E6 = 47.6062
			// degrees.
			markerOptions.position(new LatLng((double)item.getPoint().getLatitudeE6() / 1E6, (double)item.getPoint().getLongitudeE6() / 1E6));
			markerOptions.icon(item.getBitmapDescriptor());
			// Index 0 is the horizontal and index 1 the vertical anchor fraction, as
			// MarkerOptions.anchor(u, v) expects.
			markerOptions.anchor(item.getAnchor()[0], item.getAnchor()[1]);
			Marker marker = googleMap.addMarker(markerOptions);
			item.setGoogleMarker(marker);
			googleItemsMap.put(marker, item);
		}
	}

	public void refreshItemsState() {
		// Flags are reread from the preferences on every refresh so changed settings take effect.
		updateFilterFlags();

		for (MapItem mi : mapItems) {
			// A coalesced item stays enabled while at least one of its children is allowed.
			if (mi instanceof CoalescedMapItem) {
				mi.setEnabled(isCoalescedMapItemAllowed((CoalescedMapItem) mi) && isVisible());
			} else {
				mi.setEnabled(isMapItemAllowed(mi.getType()) && isVisible());
			}
		}
	}

	public MapItem getMapItem(int index) {
		MapItem item = null;
		// Returns null for an index at or past the end.
		if (index < mapItems.size()) {
			MapItem cr = mapItems.get(index);
			item = cr;
		}

		return item;
	}

	/**
	 * Returns the live collection; changes made by the caller affect this controller.
	 */
	public MapItemCollection<MapItem> getRawItemsCollection() {
		return notCoalescedItems;
	}

	public void setRawItemsCollection(MapItemCollection<? extends MapItem> col) {
		notCoalescedItems.clear();
		notCoalescedItems.addAll(col);
	}

	public final void addExplicitRawItem(MapItem item) {
		notCoalescedItems.add(item);
	}

	public MapItem.MapItemState getInitialMapItemState() {
		return initialMapItemState;
	}

	public void setInitialMapItemState(MapItem.MapItemState state) {
		initialMapItemState = state;
		for (MapItem item : mapItems) {
			item.setState(state);
		}
	}

	public final void addExplicitItem(MapItem item) {
		if (item != null) {
			mapItems.add(item);
			googleMapAddItem(item);
		}
	}

	public void rotateContent(float rotateAngle) {
		// Stored so items added later by updateContent get the same angle.
		itemsRotateAngle = rotateAngle;
		for (MapItem mi : mapItems) {
			mi.setRotateAngle(rotateAngle);
		}
	}

	/**
	 * Removes a raw item by its id: the item gets disabled and dropped from the raw items collection.
	 *
	 * @param id rawItem.getId() of raw item held by removing overlay item
	 */
	public final void removeExplicitRawItem(int id) {
		// Only the raw collection is changed; mapItems and any Google marker are left as they are.
		MapItem item = notCoalescedItems.findById(id);
		if (item != null) {
			item.setEnabled(false);
			notCoalescedItems.remove(item);
		}
	}

	public int getItemsCount() {
		return mapItems.size();
	}

	/**
	 * Updates current map items content with new coalesced items.
	 * <p/>
	 * The logic is next:
	 * <p/>
	 * 1. We need to remove items which weren't returned by coalesce
	 * 2. New items returned by coalesce we need to add
	 * 3. Old items which are contained in filtered can be left on the place
	 *
	 * @param coalesceContent new coalesced content.
	 */
	public synchronized void updateContent(MapItemCollection<? extends MapItem> coalesceContent) {
		JalterenDebug.LogD("Update content. Count: " + coalesceContent.size());

		// Example: mapItems {A, B} and coalesceContent {B, C} give toDelete {A}, mapItems {B},
		// then toAdd {C}. Matching uses MapItem equality.
		ArrayList<MapItem> toDelete = new ArrayList<MapItem>();
		ArrayList<MapItem> toAdd = new ArrayList<MapItem>();
		// get items to delete
		toDelete.addAll(mapItems);
		toDelete.removeAll(coalesceContent);

		// remove elements which should be deleted
		mapItems.removeAll(toDelete);

		// get items to add
		coalesceContent.removeAll(mapItems);
		// coalesceContent now holds only the new items; the caller's collection is modified by
		// this method.
		toAdd.addAll(coalesceContent);

		// Must run before the next line, which empties toDelete.
		googleItemsMap.values().removeAll(toDelete);
		googleMapClearCollection(toDelete);

		// now add items which are new
		for (MapItem item : toAdd) {
			// New items take the current initial state and rotation so they match the items
			// already shown.
			item.setState(getInitialMapItemState());
			item.setRotateAngle(itemsRotateAngle);
			mapItems.add(item);
			googleMapAddItem(item);
		}
	}

	/**
	 * Applies new content: stores it as the raw items collection and notifies the listener.
	 *
	 * @param newContent generic type to use for init.
	 */
	public void setContent(Collection<? extends MapItem> newContent) {
		// Copies the content so the caller's collection is neither kept nor modified.
		MapItemCollection<MapItem> finalContent = new MapItemCollection<MapItem>();

		finalContent.addAll(newContent);

		// apply received results to existing raw content
		setRawItemsCollection(finalContent);
		listener.onDataReceived(getMapItemsType(), finalContent);
	}

	public void setMapItemsListener(IMapItemsListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the 'general' enabled state of all map items
	 *
	 * @param isEnabled state of map items
	 */
	public void enableItems(boolean isEnabled) {
		// Items are refreshed only when the enabled state actually changes.
		if (isEnabled != this.isLayerEnabled) {
			this.isLayerEnabled = isEnabled;
			this.refreshItemsState();
		}
	}

	public boolean isMapItemsEnabled() {
		return isLayerEnabled;
	}

	public void setVisible(boolean visible) {
		// Ignored while the layer is disabled. Unlike refreshItemsState, this sets every item to
		// the visibility flag without applying the type filters.
		if (isLayerEnabled && this.isVisible != visible) {
			this.isVisible = visible;
			for (MapItem mapItem : mapItems) {
				mapItem.setEnabled(isVisible);
			}
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	protected void updateFilterFlags() {
		// Starts from 0 so a preference switched off clears its bit. Example: accidents and
		// cameras on give 0x0002 | 0x0001 = 0x0003.
		mapItemsFilterFlags = 0;
		if (UserPreferences.getShowAccidentFlag()) {
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_ACCIDENT;
		}

		if (UserPreferences.getShowPoliceFlag()) {
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_POLICE;
		}

		if (UserPreferences.getShowConstructionFlag()) {
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_CONSTRUCTION;
		}

		if (UserPreferences.getShowEventFlag()) {
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_EVENT;
		}

		if (UserPreferences.getShowCamerasFlag()) {
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_CAMERA;
		}

		if (UserPreferences.getShowCongestionFlag()) {
            mapItemsFilterFlags |= MapItemsController.this.MAP_ITEM_FILTER_FLAG_CONGESTION;
        }

		if (UserPreferences.getShowGasStationsFlag()) {
            mapItemsFilterFlags |= MapItemsController.this.MAP_ITEM_FILTER_FLAG_GAS_STATION;
        }

        if (UserPreferences.getShowRoadClosureFlag()){
            mapItemsFilterFlags |= MapItemsController.this.MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE;
        }

        if (UserPreferences.getShowHazardFlag()){
            mapItemsFilterFlags |= MapItemsController.this.MAP_ITEM_FILTER_FLAG_HAZARD;
        }
    }

	protected boolean isMapItemAllowed(MapItemType type) {
		boolean result = false;

		// A disabled layer rejects every type.
		if (!isLayerEnabled) {
			result = false;
		} else {
			// Stays 0 for unknown types, so the mask test below always fails for them.
			int flag = 0;

			switch (type) {
				case Accident: {
					flag = MAP_ITEM_FILTER_FLAG_ACCIDENT;
				}
				break;

				case Construction: {
					flag = MAP_ITEM_FILTER_FLAG_CONSTRUCTION;
				}
				break;

				case Police: {
					flag = MAP_ITEM_FILTER_FLAG_POLICE;
				}
				break;

				case Event: {
					flag = MAP_ITEM_FILTER_FLAG_EVENT;
				}
				break;

				case Congestion: {
                    flag = MapItemsController.this.MAP_ITEM_FILTER_FLAG_CONGESTION;
                }
				break;

				// Coalesced and single cameras share one flag; the same applies to gas stations
				// below.
				case CoalescedCamera:
				case Camera: {
					flag = MAP_ITEM_FILTER_FLAG_CAMERA;
				}
				break;

				case CoalescedGasStation:
				case GasStation: {
                    flag = MapItemsController.this.MAP_ITEM_FILTER_FLAG_GAS_STATION;
                }
				break;

				case CoalescedIncident: {
					// Combined mask 0xBE: a coalesced incident passes if any of these six kinds is
					// shown. Hazard is not among them.
					flag = MAP_ITEM_FILTER_FLAG_ACCIDENT | MAP_ITEM_FILTER_FLAG_CONSTRUCTION | MAP_ITEM_FILTER_FLAG_POLICE | MAP_ITEM_FILTER_FLAG_EVENT | MapItemsController.this.MAP_ITEM_FILTER_FLAG_CONGESTION | MapItemsController.this.MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE;
				}
				break;

				case RoadClosure: {
                    flag = MapItemsController.this.MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE;
                }
				break;

                case Hazard: {
                    flag = MapItemsController.this.MAP_ITEM_FILTER_FLAG_HAZARD;
                }
                break;

				default:
					JalterenDebug.LogW("Unknown type of map item requested: " + type);
					break;
			}

			// One shared bit suffices. Example: flags 0x0002 & mask 0xBE = 0x0002, so the item is
			// allowed.
			if ((mapItemsFilterFlags & flag) != 0) {
				result = true;
			}
		}

		return result;
	}

	protected boolean isCoalescedMapItemAllowed(CoalescedMapItem coalescedItem) {
		// Returns true at the first allowed child; a coalesced item with no children is never
		// allowed.
		for (MapItem img : coalescedItem.getAll()) {
			if (isMapItemAllowed(img.getType())) {
				return true;
			}
		}

		return false;
	}

	public MapItem getMapItemFromGoogleMarker(Marker marker) {
		// Null for markers this controller did not add or has already removed.
		return googleItemsMap.get(marker);
	}
}
