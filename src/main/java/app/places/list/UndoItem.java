/*
 * A row of type UNDO that keeps a removed item together with its list position and removed index,
 * so the removal can be offered for undo.
 */
package app.places.list;

public class UndoItem extends PlaceItem {

  public int position;
  public PlaceItem removedItem;
  public int removedIndex;

  public UndoItem(int position, PlaceItem item, int removedIndex) {
    setType(ItemType.UNDO);
    this.position = position;
    this.removedItem = item;
    this.removedIndex = removedIndex;
  }

  public int getPosition() {
    return position;
  }

  public PlaceItem getRemovedItem() {
    return removedItem;
  }

  public int getRemovedIndex() {
    return removedIndex;
  }
}
