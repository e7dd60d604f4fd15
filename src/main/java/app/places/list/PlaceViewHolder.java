/*
 * Base holder for list rows; ButterKnife binds the subclass's annotated views on construction,
 * bind receives the adapter's item, and onRecycled is an empty hook.
 */
package app.places.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class PlaceViewHolder<Model extends PlaceItem> extends RecyclerView.ViewHolder {

  public PlaceViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  public abstract void bind(Model model);

  public void onRecycled() {
  }

}
