/*
 * Lays out the store as a RecyclerView whose row 0 is a banner slider and whose later rows each
 * hold one category of comics. The constructor groups the comics by category, orders the
 * categories by how many comics they have, and keeps that order in itemsKeys, so row n shows
 * itemsKeys[n - 1]. Loading progress arrives through a listener registered with
 * ComicsLoadingManager between onStart and onStop; it is cached by comics id and drawn into
 * progress views reached through weak references, whose tags tell whether a view still shows that
 * comics.
 */
package com.bellezo.rusumat.android.store;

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
import com.bellezo.rusumat.android.models.BannerImage;
import com.bellezo.rusumat.android.models.ComicsBase;
import com.bellezo.rusumat.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.views.BannerSlider;

public class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Row type for position 0, the banner slider; every other position uses COMICS_TYPE.
   */
  private static final int COVER_FLOW_TYPE = 0;
  private static final int COMICS_TYPE = 1;
  /**
   * Category name to its comics in list order; built once in the constructor.
   */
  private HashMap<String, List<ComicsBase>> items;
  private int numberOfCols;
  private OnStoreClickListener mOnStoreClickListener;
  private LayoutInflater mLayoutInflater;
  /**
   * Category names in display order; index i is drawn at adapter position i + 1.
   */
  private String[] itemsKeys = new String[0];
  private List<Banner> bannersList = new ArrayList<>();
  private List<BannerImage> banners;
  private Context context;
  /**
   * Latest progress per comics id, kept while a load runs so a row bound later can draw it;
   * entries are removed on completion or error.
   */
  private Map<Integer, FileLoadingDetails> mLoadingDetails = new ConcurrentHashMap<>();
  /**
   * Last progress view bound for each comics id; weak so a discarded view is not held, and checked
   * against its tag because the view may since show another comics.
   */
  private Map<Integer, WeakReference<CircleProgressView>> loadingProgressViews = new ConcurrentHashMap<>();
  private ComicsFile.FileLoadingListener subscriber = new ComicsFile.FileLoadingListener() {
    @Override
    public void onLoadingProgress(FileLoadingDetails fileLoadingDetails) {
      // Cached before any view lookup so a row bound later still shows this progress.
      int comicsId = fileLoadingDetails.getComicsId();
      mLoadingDetails.put(comicsId, fileLoadingDetails);
      WeakReference<CircleProgressView> progressViewRef = loadingProgressViews.get(comicsId);
      if (progressViewRef != null && progressViewRef.get() != null) {
        CircleProgressView progressView = progressViewRef.get();
        // The tag holds the id the view was last bound to; if it differs, the view was reused and
        // this update is not drawn in it.
        if (((Integer)progressView.getTag()) == comicsId) {
          progressView.setVisibility(View.VISIBLE);
          progressView.setValue((float) mLoadingDetails.get(comicsId).getProgress());
        } else {
          progressView.setVisibility(View.GONE);
          progressView.setValue(0f);
        }
      }
    }

    @Override
    public void onError(int comicsId, Throwable error) {
      hideProgressView(comicsId);
    }

    @Override
    public void onCompleted(int comicsId) {
      hideProgressView(comicsId);
    }
  };

  StoreListAdapter(Context context, List<ComicsBase> items, int numberOfCols) {
    this.context = context;
    this.items = sortItemsByCategories(items);
    this.numberOfCols = numberOfCols;
    this.mLayoutInflater =
        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Subscribes at once, so an adapter built after onStart still gets progress without waiting
    // for the next onStart.
    onStart();
  }

  public void onStart() {
    ComicsLoadingManager.INSTANCE.addSubscriber(subscriber);
  }

  public void onStop() {
    ComicsLoadingManager.INSTANCE.removeSubscriber(subscriber);
  }

  private void hideProgressView(int comicsId) {
    mLoadingDetails.remove(comicsId);
    WeakReference<CircleProgressView> progressViewRef = loadingProgressViews.get(comicsId);
    if (progressViewRef != null && progressViewRef.get() != null ) {
      CircleProgressView progressView = progressViewRef.get();
      // A view recycled to another comics keeps that comics' progress.
      if (((Integer)progressView.getTag()) == comicsId) {
        progressView.setVisibility(View.GONE);
        progressView.setValue(0f);
      }
    } else {
      // With no live view the row is rebound, and since the details were just removed it draws no
      // progress; an unknown id gives position 0 and rebinds the banner row instead.
      notifyItemChanged(getComicsPosition(comicsId));
    }
  }

  // adapter position of the category row holding the comics (row 0 is the cover flow)
  private int getComicsPosition(int comicsId) {
    for (int i = 0; i < itemsKeys.length; i++) {
      for (ComicsBase comicsBase : items.get(itemsKeys[i])) {
        if (comicsBase.getId() == comicsId) {
          // Plus one skips the banner row; with keys ["Drama", "Action"] a comics in Action gives
          // position 2.
          return i + 1;
        }
      }
    }
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case COVER_FLOW_TYPE:
        View coverflowView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.banner_item, parent, false);
        return new CoverFlowViewHolder(coverflowView);
      case COMICS_TYPE:
        View gridView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.store_item, parent, false);
        return new ViewHolder(gridView, this.numberOfCols);
    }

    // Not reached, since getItemViewType only returns the two handled types.
    return null;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? COVER_FLOW_TYPE : COMICS_TYPE;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case COVER_FLOW_TYPE:
        setupCoverFlow((CoverFlowViewHolder)holder);
        break;
      case COMICS_TYPE:
        setupComics((ViewHolder)holder, position);
        break;
    }
  }

  private void setupComics(ViewHolder holder, int position) {
    // Minus one because position 0 is the banner row.
    final String category = itemsKeys[position - 1];
    final List<ComicsBase> model = items.get(category);
    holder.headerTextView.setText(category);
    holder.header.setOnClickListener(v -> {
      if (mOnStoreClickListener != null) {
        mOnStoreClickListener.onCategorySelected(category);
      }
    });
    // Only the first numberOfCols comics of a category appear here; the rest are reached by
    // tapping the header.
    for (int i = 0; i < numberOfCols; i++) {
      LinearLayout grid = holder.grids.get(i);
      if (i < model.size()) {
        final ComicsBase comicsModel = model.get(i);
        if (grid != null) {
          grid.setVisibility(View.VISIBLE);
          ImageView coverImage = grid.findViewById(R.id.image);
          final ImageView newReleaseImageView = grid.findViewById(R.id.newReleaseImage);
          CircleProgressView loadingProgressView = grid.findViewById(R.id.loadingProgress);
          // Overwrites any earlier view for this id and tags the view, so progress callbacks find
          // it and can tell when it is rebound to another comics.
          loadingProgressViews.put(
              comicsModel.getId(),
              new WeakReference<>(loadingProgressView));
          loadingProgressView.setTag(comicsModel.getId());
          // With a maximum of 100, progress values are drawn on a 0 to 100 scale.
          loadingProgressView.setBlockCount(100);
          loadingProgressView.setMaxValue(100f);

          // Reset because the cell may be reused from a new release; it is shown again only once
          // this cover has loaded.
          newReleaseImageView.setVisibility(View.GONE);

          GlideApp.with(context)
              .load(comicsModel.getCoverimage())
              .placeholder(Utils.getComicsImagePlaceholder())
              .apply(RequestOptions.fitCenterTransform())
              .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(
                    GlideException e,
                    Object model,
                    Target<Drawable> target,
                    boolean isFirstResource
                ) {
                  // Returning false in both callbacks lets Glide go on with its normal handling of
                  // the target.
                  return false;
                }

                @Override
                public boolean onResourceReady(
                    Drawable resource,
                    Object model,
                    Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource
                ) {
                  if (comicsModel.isNewRelease()) {
                    newReleaseImageView.setVisibility(View.VISIBLE);
                  }
                  return false;
                }
              })
              .into(coverImage);

          TextView titleView = grid.findViewById(R.id.title);
          titleView.setText(comicsModel.getTitle());

          TextView authorView = grid.findViewById(R.id.author);
          authorView.setText(comicsModel.getAuthor());

          grid.setOnClickListener(v -> {
            if (mOnStoreClickListener != null) {
              mOnStoreClickListener.onComicsSelected(comicsModel.getId());
            }
          });

          // Restores progress for a load already running, or clears any left from the comics the
          // view showed before.
          if (mLoadingDetails.get(comicsModel.getId()) != null) {
            loadingProgressView.setVisibility(View.VISIBLE);
            loadingProgressView.setValue((float) mLoadingDetails.get(comicsModel.getId()).getProgress());
          } else {
            loadingProgressView.setVisibility(View.GONE);
            loadingProgressView.setValue(0f);
          }
        }
      } else {
        if (grid != null) {
          // INVISIBLE keeps the empty cell's space so the remaining cells stay in their columns,
          // and the old click is removed.
          grid.setVisibility(View.INVISIBLE);
          grid.setOnClickListener(null);
        }
      }
    }
  }

  private void setupCoverFlow(CoverFlowViewHolder holder) {
    // Rebuilt from banners on every bind, so a later setBanners shows on the next rebind; the
    // click handler indexes banners by slider position.
    bannersList = new ArrayList<>();
    for (BannerImage bannerImage : banners) {
      RemoteBanner banner = new RemoteBanner(bannerImage.getImage());
      banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
      bannersList.add(banner);
    }
    try {
      // A NullPointerException from clearing the slider is ignored so the new banners are still
      // set.
      holder.coverFlow.removeAllBanners();
    } catch (NullPointerException ignored) {}
    holder.coverFlow.setBanners(bannersList);

    holder.coverFlow.setOnBannerClickListener(position -> {
      if (mOnStoreClickListener != null) {
        mOnStoreClickListener.onComicsSelected(banners.get(position).getId());
      }
    });
  }

  @Override
  public int getItemCount() {
    // One row per category plus the banner row; 3 categories give 4 rows.
    return items.size() + 1;
  }

  /**
   * Besides returning the grouped map, this fills the itemsKeys field, which every row lookup
   * depends on.
   */
  private HashMap<String, List<ComicsBase>> sortItemsByCategories(List<ComicsBase> comicsItems) {

    HashMap<String, List<ComicsBase>> items = new HashMap<>();
    for (ComicsBase comics : comicsItems) {
      //init list to add in to items hashMap
      if (items.get(comics.getCategory()) == null) {
        items.put(comics.getCategory(), new ArrayList<>());
      }
      List<ComicsBase> categoryList = items.get(comics.getCategory());
      categoryList.add(comics);
      items.put(comics.getCategory(), categoryList);
    }
    // Starts in HashMap order, so categories of equal size keep no set order relative to each
    // other.
    itemsKeys = items.keySet().toArray(new String[items.size()]);

    //sorting items by size
    for (int i = 0; i < itemsKeys.length; i++) {
      for (int j = i + 1; j < itemsKeys.length; j++) {
        // Each pass leaves the largest of the remaining categories at index i.
        if (i != j && (items.get(itemsKeys[i]).size() < items.get(itemsKeys[j]).size())) {
          // Swaps so the larger list comes first: sizes A=2, B=5, C=3 give [B, A, C] after i = 0
          // and [B, C, A] after i = 1.
          String temp = itemsKeys[i];
          itemsKeys[i] = itemsKeys[j];
          itemsKeys[j] = temp;
        }
      }
    }
    return items;
  }

  /**
   * A null list is ignored; notifyDataSetChanged rebinds the slider row, which rebuilds its
   * banners from this list.
   */
  void setBanners(List<BannerImage> banners) {
    if (banners != null) {
      this.banners = banners;
      this.bannersList = new ArrayList<>();
      for (int i = 0; i < banners.size(); i++) {
        this.bannersList.add(new RemoteBanner(banners.get(i).getImage()));
      }
      notifyDataSetChanged();
    }
  }

  void setOnComicsSelectListener(OnStoreClickListener clickListener) {
    mOnStoreClickListener = clickListener;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    LinearLayout row;
    List<LinearLayout> grids = new ArrayList<>();
    LinearLayout header;
    TextView headerTextView;

    /**
     * Builds numberOfCols cells with a spacer between neighbours and none after the last; with 3
     * columns the row holds cell, spacer, cell, spacer, cell.
     */
    ViewHolder(View itemView, int numberOfCols) {
      super(itemView);
      row = itemView.findViewById(R.id.rowItem);
      header = itemView.findViewById(R.id.headerView);
      headerTextView = itemView.findViewById(R.id.headerText);
      //init grid of comics
      for (int i = 0; i < numberOfCols; i++) {
        LinearLayout gridItem = (LinearLayout) mLayoutInflater.inflate(R.layout.grid_item, row, false);
        grids.add(gridItem);

        row.addView(gridItem);
        if (i != StoreListAdapter.this.numberOfCols - 1) {
          row.addView(mLayoutInflater.inflate(R.layout.grid_item_spacing, row, false));
        }
      }
    }
  }

  public class CoverFlowViewHolder extends RecyclerView.ViewHolder {

    BannerSlider coverFlow;

    CoverFlowViewHolder(View itemView) {
      super(itemView);
      coverFlow = itemView.findViewById(R.id.coverflow);
    }
  }

  /**
   * Implemented by StoreFragment, which opens a details or category list screen for each callback.
   */
  interface OnStoreClickListener {

    void onComicsSelected(Integer id);

    void onCategorySelected(String category);
  }
}
