/*
 * Binds purchased comics to grid cells: the cover through Glide, the title, the author, a reading
 * bar built from page count and progress, and a circular download indicator. While started, the
 * adapter is subscribed to the shared ComicsLoadingManager. Progress events are stored by comic id
 * in mLoadingDetails and pushed straight into the attached cell whose comicsId matches, found
 * through viewHolderSet. A finished or failed download drops its entry and rebinds that row, and a
 * finish is also passed to the update listener. Clicks on a cell send its comic id to the select
 * listener.
 */
package com.bellezo.rusumat.android.mycomics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.models.ComicsPurchased;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyComicsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MyComicsListAdapter.class.getSimpleName();

    private List<ComicsPurchased> comics;
    private Context context;
    private OnComicsSelectListener onComicsSelectListener;
    private OnComicsUpdateListener onComicsUpdatedListener;
    /**
     * Latest progress per comic id. An entry lives from the first progress event until that
     * download finishes or fails. onBindViewHolder reads it, so recycled cells show the right
     * state.
     */
    private Map<Integer, FileLoadingDetails> mLoadingDetails;
    /**
     * Holders currently attached to the window: added on attach, removed on detach.
     */
    private Set<ViewHolder> viewHolderSet;

    MyComicsListAdapter(Context context) {
        this.comics = new ArrayList<>();
        this.context = context;

        this.mLoadingDetails = new HashMap<>();
        this.viewHolderSet = new HashSet<>();

        // Subscribes immediately, so events arrive from construction on, before the fragment's own
        // onStart.
        onStart();
    }

    /**
     * A single listener instance, so removeSubscriber in onStop is given the same object that
     * onStart added.
     */
    private ComicsFile.FileLoadingListener subscriber = new ComicsFile.FileLoadingListener() {
        @Override
        public void onLoadingProgress(FileLoadingDetails fileLoadingDetails) {
            Log.d(TAG, "onLoadingProgress: ");
            int comicsId = fileLoadingDetails.getComicsId();
            mLoadingDetails.put(comicsId, fileLoadingDetails);
            ViewHolder viewHolder = null;
            // Scans every attached holder, and the last match wins. An event for a comic with no
            // attached cell is only recorded.
            for (ViewHolder holder : viewHolderSet) {
                if (holder.comicsId == fileLoadingDetails.getComicsId()) {
                    viewHolder = holder;
                }
            }

            if (viewHolder == null) return;

            CircleProgressView loadingProgress = viewHolder.loadingProgress;
            // The tag and comicsId are both set in onBindViewHolder, and binding comes before
            // attach, so the unboxed tag is present here. A cell whose tag names another comic has
            // its indicator reset instead.
            if ((Integer) loadingProgress.getTag() == comicsId) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress.setValue((float) mLoadingDetails.get(comicsId).getProgress());
            } else {
                loadingProgress.setVisibility(View.GONE);
                loadingProgress.setValue(0);
            }
        }

        @Override
        public void onError(int comicsId, Throwable e) {
            Log.d(TAG, "onError: ");
            hideProgressView(comicsId);
        }

        @Override
        public void onCompleted(int comicsId) {
            Log.d(TAG, "onCompleted: ");
            hideProgressView(comicsId);
            if (onComicsUpdatedListener != null) {
                onComicsUpdatedListener.onComicsUpdated(comicsId);
            }
        }
    };

    /**
     * The entry is removed before the row is rebound, so onBindViewHolder finds no details and
     * hides the indicator.
     */
    private void hideProgressView(int comicsId) {
        mLoadingDetails.remove(comicsId);
        notifyItemChanged(getComicsPosition(comicsId));
    }

    /**
     * Drops rows the input no longer holds (another language in the filter), then appends comics
     * not already present, judged by equals. Kept rows are not reordered. For example, 5 rows plus
     * an input of those 5 and 2 new ones gives an insert of 2 at index 5.
     */
    public void updateItems(List<ComicsPurchased> comics) {
        // Any removal triggers a full refresh, since the dropped rows may sit anywhere. Both
        // retainAll and contains compare with ComicsPurchased.equals.
        if (this.comics.retainAll(comics)) {
            notifyDataSetChanged();
        }
        List<ComicsPurchased> newComics = new ArrayList<>();
        for (ComicsPurchased comicsPurchased : comics) {
            // Each input item is checked with a linear scan of the current rows.
            if (!this.comics.contains(comicsPurchased)) {
                newComics.add(comicsPurchased);
            }
        }
        if (!newComics.isEmpty()) {
            int startIndex = this.comics.size();
            this.comics.addAll(newComics);
            notifyItemRangeInserted(startIndex, newComics.size());
        }
    }

    public void onStart() {
        ComicsLoadingManager.INSTANCE.addSubscriber(subscriber);
    }

    public void onStop() {
        ComicsLoadingManager.INSTANCE.removeSubscriber(subscriber);
    }

    /**
     * Linear scan by id. It returns 0 when no row has the id, so the first row is rebound then.
     */
    private int getComicsPosition(int comicsId) {
        int id;
        for (int i = 0; i < comics.size(); i++) {
            id = comics.get(i).getId();
            if (comicsId == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_comics_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ComicsPurchased comicsPurchased = comics.get(position);
        final ViewHolder comicsViewHolder = (ViewHolder) holder;
        // The new-release badge starts hidden and is shown only once the cover has loaded. Both
        // listener methods return false, so Glide still handles the result and sets the image.
        comicsViewHolder.newReleaseImageView.setVisibility(View.GONE);
        Glide.with(context).load(comicsPurchased.getCoverimage())
                .apply(RequestOptions.fitCenterTransform())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e, Object
                            model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (comicsPurchased.isNewRelease()) {
                            comicsViewHolder.newReleaseImageView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                })
                .into(comicsViewHolder.coverImageView);
        comicsViewHolder.authorTextView.setText(comicsPurchased.getAuthor());
        comicsViewHolder.titleTextView.setText(comicsPurchased.getTitle());
        comicsViewHolder.itemContainer.setOnClickListener((v) -> {
            if (onComicsSelectListener != null) {
                onComicsSelectListener.onComicsSelected(comicsPurchased.getId());
            }
        });
        // The bar's maximum is the page count, and a null reading progress counts as 0.
        comicsViewHolder.readingProgress.setMax(comicsPurchased.getPages());
        comicsViewHolder.readingProgress.setProgress(comicsPurchased.getProgress() == null ? 0 : comicsPurchased.getProgress());
        // The tag is the comic id that the progress listener checks before updating this
        // indicator.
        comicsViewHolder.loadingProgress.setTag(comicsPurchased.getId());
        // Restores the download state from mLoadingDetails. With no entry, the indicator is hidden
        // and reset to 0.
        if (mLoadingDetails.get(comicsPurchased.getId()) != null) {
            comicsViewHolder.loadingProgress.setVisibility(View.VISIBLE);
            comicsViewHolder.loadingProgress.setValue((float) mLoadingDetails.get(comicsPurchased.getId()).getProgress());
        } else {
            comicsViewHolder.loadingProgress.setVisibility(View.GONE);
            comicsViewHolder.loadingProgress.setValue(0);
        }
        // Lets the progress listener find this cell by comic id.
        comicsViewHolder.comicsId = comicsPurchased.getId();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow: ");
        // onCreateViewHolder only creates this type, so every holder passes the check and is
        // tracked.
        if (holder instanceof ViewHolder) {
            viewHolderSet.add((ViewHolder) holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow: ");
        if (holder instanceof ViewHolder) {
            viewHolderSet.remove(holder);
        }
    }

    @Override
    public int getItemCount() {
        // comics is set in the constructor, so the null branch does not occur with the shown code.
        return comics == null ? 0 : comics.size();
    }

    void setOnComicsSelectListener(OnComicsSelectListener onComicsSelectListener) {
        this.onComicsSelectListener = onComicsSelectListener;
    }

    void setOnComicsUpdatedListener(OnComicsUpdateListener onComicsUpdatedListener) {
        this.onComicsUpdatedListener = onComicsUpdatedListener;
    }

    public interface OnComicsSelectListener {
        void onComicsSelected(Integer comicsId);
    }

    public interface OnComicsUpdateListener {
        void onComicsUpdated(Integer comicsId);
    }

    /**
     * Holds the cell's views, looked up once when the cell is created, and comicsId, the comic
     * last bound, which routes progress events to the cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImageView;
        private TextView titleTextView;
        private TextView authorTextView;
        private LinearLayout itemContainer;
        private ProgressBar readingProgress;
        private CircleProgressView loadingProgress;
        private ImageView newReleaseImageView;
        private int comicsId;

        ViewHolder(View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.image);
            titleTextView = itemView.findViewById(R.id.title);
            authorTextView = itemView.findViewById(R.id.author);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            readingProgress = itemView.findViewById(R.id.readingProgress);
            loadingProgress = itemView.findViewById(R.id.loadingProgress);
            newReleaseImageView = itemView.findViewById(R.id.newReleaseImage);
        }
    }
}
