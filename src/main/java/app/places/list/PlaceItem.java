/*
 * Base for every list row, holding the mutable ItemType whose ordinal the adapter uses as the
 * RecyclerView view type.
 */
package app.places.list;

public abstract class PlaceItem {

  public ItemType type;

  public ItemType getType() {
    return type;
  }

  public void setType(ItemType undo) {
    this.type = undo;
  }

  public static enum ItemType {
    ROUTABLE,
    LEARNED,
    HEADER,
    UNDO;

    /**
     * Turns a view type back into an ItemType; out-of-range input such as -1 or 7 falls back to
     * ROUTABLE.
     */
    public static ItemType parseByIndex(int index) {
      ItemType[] values = ItemType.values();
      return index < 0 || index >= values.length ? ROUTABLE : values[index];
    }
  }

}
