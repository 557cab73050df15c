/*
 * Shows featured comics as a vertical list of three category rows (new, top free, top paid), each
 * a clickable header plus up to numberOfCols cover cells, with download progress drawn over the
 * cells. The constructor builds the category map and row order, then subscribes to
 * ComicsLoadingManager; onStart and onStop add and remove that subscription. Progress events are
 * stored per comics id in mLoadingDetails and pushed to the circle view recorded for that id in
 * loadingProgressViews. Binding reads the stored details, so recycled rows show current progress.
 * Taps go to the OnStoreClickListener set through setOnComicsSelectListener.
 */
package com.bellezo.rusumat.android.featured;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.common.GlideApp;
import com.bellezo.rusumat.android.models.ComicsBase;
import com.bellezo.rusumat.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeaturedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Row order: position i shows the category itemsKeys[i]. sortItemsByCategories fills it, so it
   * stays empty only until the constructor has run.
   */
  private String[] itemsKeys = new String[0];
  private Context context;
  private HashMap<String, List<ComicsBase>> items;
  private OnStoreClickListener mOnStoreClickListener;
  private int numberOfCols;
  private LayoutInflater mLayoutInflater;

  /**
   * Latest progress per comics id. An entry exists only between a progress event and the matching
   * error or completion, and its presence is what makes a bound cell show its progress view.
   */
  private Map<Integer, FileLoadingDetails> mLoadingDetails = new ConcurrentHashMap<>();
  /**
   * Maps each comics id to the progress view last bound for it. Weak references let recycled or
   * detached views be collected. Each view's tag records the id it shows now, because a view can
   * be rebound to another id while an older entry still points at it.
   */
  private Map<Integer, WeakReference<CircleProgressView>> loadingProgressViews;

  private static final int COMICS_TYPE = 1;

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView headerTextView;
    LinearLayout header;
    LinearLayout row;
    List<LinearLayout> grids = new ArrayList<>();

    /**
     * Inflates numberOfCols cells into the row with spacing views between them, so a holder is
     * built once and only rebound later. For 3 columns the row holds cell, spacer, cell, spacer,
     * cell.
     */
    ViewHolder(View itemView, int numberOfCols) {
      super(itemView);
      row = itemView.findViewById(R.id.rowItem);
      header = itemView.findViewById(R.id.headerView);
      headerTextView = itemView.findViewById(R.id.headerText);
      for (int i = 0; i < numberOfCols; i++) {
        LinearLayout grid = (LinearLayout) mLayoutInflater.inflate(R.layout.grid_item, row, false);
        grids.add(grid);
        row.addView(grid);
        if (i != FeaturedListAdapter.this.numberOfCols - 1) {
          row.addView(mLayoutInflater.inflate(R.layout.grid_item_spacing, row, false));
        }
      }
    }
  }

  /** Subscribes to file loading progress to display it inside views */
  private ComicsFile.FileLoadingListener subscriber = new ComicsFile.FileLoadingListener() {

    @Override
    public void onLoadingProgress(FileLoadingDetails details) {
      int comicsId = details.getComicsId();
      // The details are stored before the view is touched, so a later bind of this comics picks up
      // the progress even when no live view is tracked.
      mLoadingDetails.put(comicsId, details);
      WeakReference<CircleProgressView> viewReference = loadingProgressViews.get(comicsId);
      if (viewReference != null && viewReference.get() != null) {
        CircleProgressView view = viewReference.get();
        // The tag check covers a weak reference that still points at a view now rebound to a
        // different comics.
        if ((int) view.getTag() == comicsId) {
          view.setVisibility(View.VISIBLE);
          view.setValue((float) mLoadingDetails.get(comicsId).getProgress());
        } else {
          // views are reused while scrolling, so the view may now belong to another comics file
          view.setVisibility(View.GONE);
          view.setValue(0);
        }
      }
    }

    @Override
    public void onError(int comicsId, Throwable throwable) {
      // Error and completion end a load the same way: the details are dropped and the progress is
      // hidden.
      hideProgressView(comicsId);
    }

    @Override
    public void onCompleted(int comicsId) {
      hideProgressView(comicsId);
    }
  };

  public void onStart() {
    ComicsLoadingManager.INSTANCE.addSubscriber(subscriber);
  }

  public void onStop() {
    ComicsLoadingManager.INSTANCE.removeSubscriber(subscriber);
  }

  /**
   * The details are dropped first so that any rebind shows no progress. If the view is gone, the
   * whole row is rebound instead; a view recycled to another comics is left as it is.
   */
  private void hideProgressView(int comicsId) {
    mLoadingDetails.remove(comicsId);
    WeakReference<CircleProgressView> weakRef = loadingProgressViews.get(comicsId);
    if (weakRef == null || weakRef.get() == null) {
      // With no live view, the row holding this comics is rebound, and since its details were just
      // removed, that bind hides the progress. getComicsPosition gives 0 when no category holds
      // the id, so row 0 is rebound in that case.
      notifyItemChanged(getComicsPosition(comicsId));
    } else if ((int) weakRef.get().getTag() == comicsId) {
      CircleProgressView view = weakRef.get();
      view.setVisibility(View.GONE);
      view.setValue(0);
    }
  }

  /**
   * Scans the categories in itemsKeys order and returns the index of the first list containing the
   * id, which is also that row's adapter position. For example, an id found only in the top paid
   * list gives 2.
   */
  private int getComicsPosition(int comicsId) {

    for (int i = 0; i < itemsKeys.length; i++) {
      List<ComicsBase> comicsBaseList = items.get(itemsKeys[i]);
      for (ComicsBase comics : comicsBaseList) {
        if (comics.getId() == comicsId) {
          return i;
        }
      }
    }
    return 0;
  }

  public FeaturedListAdapter(Context context, List<ComicsBase> topFree, List<ComicsBase> topPaid, List<ComicsBase> newComics, int numberOfCols) {
    this.context = context;
    // Also fills itemsKeys as a side effect, so it must run before any bind or position lookup.
    items = sortItemsByCategories(topFree, topPaid, newComics);
    loadingProgressViews = new ConcurrentHashMap<>();
    this.numberOfCols = numberOfCols;

    mLayoutInflater =
        (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Subscribes at construction, so progress is tracked at once; onStop is the matching call that
    // stops the events.
    onStart();
  }

  @Override
  public int getItemViewType(int position) {
    // Every row is a category row, so a single view type is used.
    return COMICS_TYPE;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    RecyclerView.ViewHolder holder = null;
    if (viewType == COMICS_TYPE) {
      View v =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.store_item, parent, false);
      holder = new ViewHolder(v, numberOfCols);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    setupComics((ViewHolder) holder, position);
  }

  private void setupComics(
      ViewHolder holder,
      final int position) {
    // The position indexes itemsKeys while getItemCount uses the map size; both hold the same
    // three categories.
    final String category = itemsKeys[position];
    final List<ComicsBase> comicsLists = items.get(category);

    switch (category) {
      case CATEGORY_KEYS.TOP_PAID:
        holder.headerTextView.setText("Bestsellers");
        break;

      case CATEGORY_KEYS.TOP_FREE:
        holder.headerTextView.setText("All Free");
        break;

      case CATEGORY_KEYS.NEW:
        holder.headerTextView.setText("Latest");
        break;

    }

    // The listener field is read at click time, so a listener set after binding still receives
    // header clicks.
    holder.header.setOnClickListener(v -> {
      OnStoreClickListener listener = mOnStoreClickListener;
      if (listener != null) {
        listener.onCategorySelected(category);
      }
    });

    // Cells past the end of the category's list are made invisible rather than gone, so each keeps
    // its space in the row. With 3 columns and 2 comics, the third cell is hidden and its click
    // handler is cleared.
    for (int i = 0; i < numberOfCols; i++) {
      LinearLayout grid = holder.grids.get(i);
      if (i < comicsLists.size()) {
        ComicsBase comicsModel = comicsLists.get(i);

        if (grid != null) {
          grid.setVisibility(View.VISIBLE);
          ImageView coverImage = grid.findViewById(R.id.image);
          final ImageView newRelease = grid.findViewById(R.id.newReleaseImage);
          final CircleProgressView loadingProgressView = grid.findViewById(R.id.loadingProgress);

          // This is written on every bind, so each id points at its most recent view. The tag set
          // next lets progress callbacks detect that the view has since been rebound to another
          // id.
          loadingProgressViews.put(comicsModel.getId(), new WeakReference<>(loadingProgressView));
          loadingProgressView.setTag(comicsModel.getId());
          // Progress values are drawn on a 0 to 100 scale.
          loadingProgressView.setBlockCount(100);
          loadingProgressView.setMaxValue(100);
          newRelease.setVisibility(View.GONE);
          // The new-release badge is hidden before loading and shown only in onResourceReady, so
          // it appears only after a cover has loaded. Returning false from both callbacks leaves
          // Glide to set the image or the failure itself.
          GlideApp.with(context)
              .load(comicsModel.getCoverimage())
              .placeholder(Utils.getComicsImagePlaceholder())
              .apply(RequestOptions.fitCenterTransform())
              .listener(
                  new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(
                        GlideException e,
                        Object model,
                        Target<Drawable> target,
                        boolean isFirstResource) {
                      return false;
                    }

                    @Override
                    public boolean onResourceReady(
                        Drawable resource,
                        Object model,
                        Target<Drawable> target,
                        DataSource dataSource,
                        boolean isFirstResource) {

                      if (comicsModel.isNewRelease()) {
                        newRelease.setVisibility(View.VISIBLE);
                      }
                      return false;
                    }
                  })
              .into(coverImage);

          TextView title = grid.findViewById(R.id.title);
          title.setText(comicsModel.getTitle());

          TextView authorName = grid.findViewById(R.id.author);
          authorName.setText(comicsModel.getAuthor());
          grid.setOnClickListener(
              view -> {
                OnStoreClickListener listener = mOnStoreClickListener;
                if (listener != null) {
                  listener.onComicsSelected(comicsModel.getId());
                }
              });
          // Restores this comics's progress state, because a recycled cell may still show another
          // comics's progress.
          FileLoadingDetails loadingDetails = mLoadingDetails.get(comicsModel.getId());
          if (loadingDetails != null) {
            loadingProgressView.setVisibility(View.VISIBLE);
            loadingProgressView.setValue((float) loadingDetails.getProgress());
          } else {
            loadingProgressView.setVisibility(View.GONE);
            loadingProgressView.setValue(0);
          }
        }
      } else if (grid != null) {

        grid.setVisibility(View.INVISIBLE);
        grid.setOnClickListener(null);
      }
    }
  }

  @Override
  public int getItemCount() {
    // One row per category in the map.
    return items.size();
  }

  // Specify Category Keys here
  private interface CATEGORY_KEYS {
    String NEW = "new";
    String TOP_FREE = "topfree";
    String TOP_PAID = "toppaid";
  }

  /**
   * HashMap keeps no order, so the row order comes from itemsKeys, which is fixed here as new, top
   * free, top paid.
   */
  private HashMap<String, List<ComicsBase>> sortItemsByCategories(List<ComicsBase> topFree, List<ComicsBase> topPaid, List<ComicsBase> newComics) {
    HashMap<String, List<ComicsBase>> orderedItems = new HashMap<>();
    orderedItems.put(CATEGORY_KEYS.NEW, newComics);
    orderedItems.put(CATEGORY_KEYS.TOP_FREE, topFree);
    orderedItems.put(CATEGORY_KEYS.TOP_PAID, topPaid);
    itemsKeys = new String[orderedItems.size()];
    int i = 0;
    itemsKeys[i] = CATEGORY_KEYS.NEW;
    itemsKeys[++i] = CATEGORY_KEYS.TOP_FREE;
    itemsKeys[++i] = CATEGORY_KEYS.TOP_PAID;
    return orderedItems;
  }

  void setOnComicsSelectListener(OnStoreClickListener onComicsSelectListener) {
    mOnStoreClickListener = onComicsSelectListener;
  }

  /**
   * Receives a comics id when a cell is tapped and a category key when a header is tapped.
   */
  interface OnStoreClickListener {
    void onComicsSelected(Integer comicsId);
    void onCategorySelected(String key);
  }
}
