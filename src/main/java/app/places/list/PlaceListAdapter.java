/*
 * Shows saved places followed by learned places as one flat RecyclerView list. The list is kept as
 * two sections, saved at index 0 and learned at index 1, and locate turns an adapter position into
 * a section and an index by subtracting section sizes. Locations pass through passesFilter, which
 * checks the MapPreferences toggles and sets match flags as a side effect. Most methods are
 * synchronized on the adapter, so mutation, lookup and binding all share one lock. Route requests
 * belong to the saved items and are cancelled whenever those items are dropped.
 */
package app.places.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalteren.android.app.places.adapter.HeaderPlaceModelViewHolder;
import com.jalteren.android.app.places.adapter.LearnedPlaceModelViewHolder;
import com.jalteren.android.app.places.adapter.RoutablePlaceModelViewHolder;
import com.jalteren.android.app.places.adapter.UndoPlaceModelViewHolder;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;

import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.util.LocationUtils;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceViewHolder> {
  public static final Logger LOG = LoggerFactory.getLogger(PlaceListAdapter.class);

  /**
   * Both lists are created in the constructor and are later only cleared, never removed, so get(0)
   * and get(1) are always valid.
   */
  public final List<List<PlaceItem>> sections = new ArrayList<>();

  public final Listener handler;
  public final MapPreferences visibilityFilter;

  /**
   * Set only as a side effect of passesFilter. geoMatch records that some checked point was over
   * 250 miles away, and setLocations resets it before refiltering.
   */
  public boolean learnedMatch;
  public boolean geoMatch;

  public PlaceListAdapter(Listener handler, MapPreferences visibilityFilter) {
    // Ids come from item hashCode in getItemId. For saved items that is the wrapped location's
    // hash, so swapping in an item for an equal location keeps its id.
    setHasStableIds(true);
    this.handler = handler;
    this.visibilityFilter = visibilityFilter;
    sections.add(0, new ArrayList<PlaceItem>());
    sections.add(1, new ArrayList<PlaceItem>());
  }

  /**
   * Replaces the saved entry with the same location id, or drops it if the new point fails the
   * filter. It returns the old adapter position, or -1 when the item, its location or a match is
   * absent.
   */
  public synchronized int updateSaved(SavedPlaceItem item) {
    if(item == null || item.getSavedLocation() == null) {
      return -1;
    }
    int start = indexOfSaved(item);
    if(start < 0) {
      return -1;
    }
    if(passesFilter(item.getSavedLocation().getGeoPoint(), false, false)) {
      replaceAt(start, item);
    } else {
      removeSaved(item);
    }
    return start;
  }

  /**
   * The saved section comes first, so the index after appending is also the adapter position.
   * Unlike updateSaved, a null saved location is not checked here.
   */
  public synchronized int addSaved(SavedPlaceItem item) {
    if(item == null) {
      return -1;
    }
    boolean has = !sections.isEmpty();
    if(passesFilter(item.getSavedLocation().getGeoPoint(), false, false)) {
      sections.get(0).add(item);
      int position = sections.get(0).size() - 1;
      notifyItemRangeInserted(position, !has ? 2 : 1);
      return position;
    }
    return -1;
  }

  /**
   * Only the saved section is visited; items in the learned section are left untouched.
   */
  public synchronized void cancelAllRequests() {
    for(PlaceItem item : sections.get(0)) {
      if(item instanceof RoutablePlaceItem) {
        ((RoutablePlaceItem) item).cancelRequest();
      }
    }
  }

  /**
   * An empty list still runs the full rebuild, so pending requests are cancelled and both sections
   * end up empty.
   */
  public void clearAll() {
    setLocations(new ArrayList<Location>());
  }

  /**
   * After the removal, if the section holds only a PlaceState marker, that marker is cleared as
   * well and two rows starting at position 0 are reported removed.
   */
  public synchronized void removeAt(int position) {
    final PlaceListAdapter.ItemPosition pos = locate(position);
    if(pos == null) {
      return;
    }
    PlaceListAdapter.ItemPosition.getSection(pos).remove(PlaceListAdapter.ItemPosition.getIndex(pos));
    if(PlaceListAdapter.ItemPosition.getSection(pos).size() == 1 &&
        PlaceListAdapter.ItemPosition.getSection(pos).get(0) instanceof PlaceState) {
      LOG.debug("Header cleared");
      PlaceListAdapter.ItemPosition.getSection(pos).clear();
      notifyItemRangeRemoved(0, 2);
    } else {
      notifyItemRemoved(position);
    }
  }

  /**
   * The flat list length across both sections; for example, 3 saved and 2 learned gives 5.
   */
  @Override
  public synchronized int getItemCount() {
    int count = 0;
    for(List<PlaceItem> list : sections) {
      count += list.size();
    }
    return count;
  }

  @Override
  public synchronized long getItemId(int position) {
    // Positions past the end get id 0.
    final ItemPosition pos = locate(position);
    if(pos == null) {
      return 0;
    }
    return ItemPosition.getSection(pos).get(ItemPosition.getIndex(pos)).hashCode();
  }

  @Override
  public synchronized int getItemViewType(int position) {
    // Unknown positions report 0, which is ROUTABLE's ordinal; onCreateViewHolder turns the number
    // back into a type with parseByIndex.
    final PlaceItem item = itemAt(position);
    if(item == null) {
      return 0;
    }
    return item.getType().ordinal();
  }

  /**
   * Finds the adapter position by learned location id and hands it to removeAt, which does the
   * marker handling and the notifications.
   */
  public synchronized void removeLearned(LearnedPlaceItem item) {
    if(item == null) {
      return;
    }
    final int start = indexOfLearned(item);
    if(start < 0) {
      return;
    }
    removeAt(start);
  }

  public synchronized void removeSaved(SavedPlaceItem item) {
    if(item == null) {
      return;
    }
    // The argument's own request is cancelled before the lookup, so its counter is released even
    // when no matching entry exists.
    item.cancelRequest();
    final int start = indexOfSaved(item);
    if(start < 0) {
      return;
    }
    removeAt(start);
  }

  /**
   * Rebuilds both sections from scratch. Requests of the saved items are cancelled first, because
   * those items are discarded by the clear. A null list leaves both sections empty.
   */
  public synchronized void setLocations(List<Location> locations) {
    cancelAllRequests();
    final List<PlaceItem> learned = sections.get(1);
    final List<PlaceItem> saved = sections.get(0);
    geoMatch = false;

    learned.clear();
    saved.clear();

    if(locations == null) {
      return;
    }

    // Learned locations are checked only against the learned-places toggle, saved ones against the
    // distance rules; any other Location subtype is skipped.
    for(Location item : locations) {
      if(item instanceof LearnedLocation && passesFilter(item.getGeoPoint(), true, false)) {
        learned.add(new LearnedPlaceItem((LearnedLocation) item));
      } else if(item instanceof SavedLocation && passesFilter(item.getGeoPoint(), false, false)) {
        saved.add(new SavedPlaceItem((SavedLocation) item));
      }
    }
  }



  /**
   * Returns an adapter position: the learned index plus the saved count. For example, 3 saved
   * items and a match at learned index 1 gives 4; no match gives -1.
   */
  public final int indexOfLearned(LearnedPlaceItem item) {
    final List<PlaceItem> saved = sections.get(0);
    final List<PlaceItem> learned = sections.get(1);
    for(int position = 0; position <= learned.size() - 1; position++) {
      final PlaceItem candidate = learned.get(position);
      if(candidate instanceof LearnedPlaceItem) {
        LearnedPlaceItem learnedPlaceItem = (LearnedPlaceItem) candidate;
        if(learnedPlaceItem.getLearnedLocation() != null &&
            learnedPlaceItem.getLearnedLocation().getId().equals(item.getLearnedLocation().getId())) {
          return position + (saved != null ? saved.size() : 0);
        }
      }
    }
    return -1;
  }

  /**
   * The saved section starts at position 0, so its list index is already the adapter position.
   */
  public final int indexOfSaved(SavedPlaceItem item) {
    final List<PlaceItem> saved = sections.get(0);
    for(int position = 0; position <= saved.size() - 1; position++) {
      final PlaceItem candidate = saved.get(position);
      if(candidate instanceof SavedPlaceItem) {
        SavedPlaceItem savedPlaceItem = (SavedPlaceItem) candidate;
        if(savedPlaceItem.getSavedLocation() != null &&
           savedPlaceItem.getSavedLocation().getId().equals(item.getSavedLocation().getId())) {
          return position;
        }
      }
    }
    return -1;
  }

  /**
   * Adds the sizes of all sections before the given one; sectionOffset(1) equals the saved count.
   */
  public final int sectionOffset(int section) {
    int offset = 0;
    for(int index = 0; index < section; index++) {
      offset += sections.get(index).size();
    }
    return offset;
  }

  public synchronized PlaceItem itemAt(int position) {
    final PlaceListAdapter.ItemPosition pos = locate(position);
    if(pos == null) {
      return null;
    }
    return (PlaceItem) ItemPosition.getSection(pos).get(ItemPosition.getIndex(pos));
  }

  public synchronized int getLearnedStart() {
    return sectionOffset(1);
  }

  /**
   * With 3 saved and 2 learned, position 4 fails the saved check, drops to 1, and lands at learned
   * index 1. Positions at or past the total count return null.
   */
  public final ItemPosition locate(int position) {
    for(List<PlaceItem> section : sections) {
      if(position <= section.size() - 1) {
        final PlaceListAdapter.ItemPosition itemPosition = new PlaceListAdapter.ItemPosition();
        PlaceListAdapter.ItemPosition.setSection(itemPosition, section);
        PlaceListAdapter.ItemPosition.setIndex(itemPosition, position);
        return itemPosition;
      } else {
        position -= section.size();
      }
    }
    return null;
  }

  public synchronized int getSavedCount() {
    return sections.get(0).size();
  }

  /**
   * Each type gets its own layout. Every holder except the HEADER one also receives the listener.
   */
  public final PlaceViewHolder createHolderFor(ViewGroup parent, PlaceItem.ItemType type) {
    switch(type) {
      case ROUTABLE:
        return new RoutablePlaceModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_card, parent, false), handler);
      case LEARNED:
        return new LearnedPlaceModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_learned_place_card, parent, false), handler);
      case HEADER:
        return new HeaderPlaceModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_card, parent, false));
      case UNDO:
        return new UndoPlaceModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_card_undo, parent, false), handler);
    }
    return null;
  }

  public synchronized boolean isLearnedMatch() {
    return learnedMatch;
  }

  public synchronized boolean isGeoMatch() {
    return geoMatch;
  }

  /**
   * The calendar flag wins over the learned flag, and both skip the distance checks. Points over
   * 250 miles away follow the distant-places toggle and set geoMatch. Points near the last
   * location follow the current-place toggle, and anything else passes.
   */
  public final boolean passesFilter(GeoPoint point, boolean learned, boolean calendar) {
    if(calendar) {
      learnedMatch = true;
      return visibilityFilter.isCalendarPlacesShown();
    } else if(learned) {
      return visibilityFilter.isLearnedPlacesShown();
    }
    if(LocationUtils.isOver250MilesAway(point)) {
      geoMatch = true;
      return visibilityFilter.isDistantPlacesShown();
    } else if(LocationUtils.isNearLastLocation(point)) {
      return visibilityFilter.isCurrentPlaceShown();
    }
    return true;

  }

  /**
   * Positions outside the list are ignored; otherwise the item is replaced in place and the same
   * position is reported changed.
   */
  public synchronized void replaceAt(int start, PlaceItem item) {
    ItemPosition pos = locate(start);
    if(pos == null) {
      return;
    }
    ItemPosition.getSection(pos).set(ItemPosition.getIndex(pos), item);
    notifyItemChanged(start);
  }

  @Override
  public synchronized void onBindViewHolder(PlaceViewHolder holder, int position) {
    holder.bind(itemAt(position));
  }

  @Override
  public synchronized PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolderFor(parent, PlaceItem.ItemType.parseByIndex(viewType));
  }

  @Override
  public void onViewRecycled(PlaceViewHolder holder) {
    holder.onRecycled();
  }

  /**
   * requestRoutes does nothing while a request is pending, so each nearby saved item is cancelled
   * first to force a fresh request.
   */
  public synchronized void refreshStaleRoutes() {
    for(PlaceItem item : sections.get(0)) {
      if(item instanceof RoutablePlaceItem) {
        if(!LocationUtils.isOver250MilesAway((((RoutablePlaceItem) item).getLatLng()))) {
          ((RoutablePlaceItem) item).cancelRequest();
          ((RoutablePlaceItem) item).requestRoutes();
        }
      }
    }
  }

  /**
   * Holds what locate returns: the section list that contains the item and the item's index within
   * that list.
   */
  public static class ItemPosition {
    public List<PlaceItem> section;
    public int index;

    public ItemPosition() {
    }

    public static int getIndex(ItemPosition pos) {
      return pos.index;
    }

    public static int setIndex(ItemPosition pos, int index) {
      pos.index = index;
      return index;
    }

    public static List getSection(ItemPosition pos) {
      return pos.section;
    }

    public static List setSection(ItemPosition pos, List section) {
      pos.section = section;
      return section;
    }

  }
}
