/*
 * Shows comics as grid cells with a cover, title, author, new-release badge and circular download
 * progress view, and reports taps to a listener by comics id. It subscribes to
 * ComicsLoadingManager.INSTANCE when constructed and in onStart, and unsubscribes in onStop. The
 * latest FileLoadingDetails for each comics id is kept in mLoadingDetails. Bound progress views
 * are remembered weakly per id, so a progress event can update a visible cell directly, while
 * binding reads mLoadingDetails to restore progress when a cell is rebound. On completion or error
 * the id's details are dropped and its progress view is hidden, or the row is rebound when no live
 * view is held.
 */
package com.bellezo.rusumat.android.comicslist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComicsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnComicsSelectListener mOnComicsSelectListener;
    /**
     * An entry exists only between a progress event and the error or completion for that id, so
     * its presence means a download is under way. The concurrent map allows the subscriber and
     * binding code to read and write it without external locking.
     */
    private Map<Integer, FileLoadingDetails> mLoadingDetails = new ConcurrentHashMap<>();

    /**
     * The empty default keeps the list usable when a null list is passed; otherwise the caller's
     * list is used directly, not copied.
     */
    private List<ComicsBase> comicsList = new ArrayList<>();

    /**
     * Weak references let views dropped by the RecyclerView be collected. A recycled view can stay
     * registered under an older id, which is why each view's tag is checked against the id.
     */
    private Map<Integer, WeakReference<CircleProgressView>> loadingProgressViews = new ConcurrentHashMap<>();

    public ComicsListAdapter(Context context, List<ComicsBase> comicsList) {
        this.context = context;
        if (comicsList!=null) {
            this.comicsList = comicsList;
        }
        // Subscribes straight away, so an adapter created while its host is already started still
        // receives progress.
        onStart();
    }

    public void onStart() {
        ComicsLoadingManager.INSTANCE.addSubscriber(subscriber);
    }

    public void onStop() {
        ComicsLoadingManager.INSTANCE.removeSubscriber(subscriber);
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor calls onStart.
     */
    private ComicsFile.FileLoadingListener subscriber = new ComicsFile.FileLoadingListener() {
        @Override
        public void onLoadingProgress(FileLoadingDetails details) {
            int comicsId = details.getComicsId();
            mLoadingDetails.put(comicsId, details);

            WeakReference<CircleProgressView> progressWeakReference = loadingProgressViews.get(comicsId);
            if (progressWeakReference!=null&&progressWeakReference.get()!=null) {
                CircleProgressView progress = progressWeakReference.get();
                // The tag holds the id the view is bound to now. For example, a view bound to id 5
                // and then rebound to id 9 is mapped under both ids, but only events for 9 update
                // its value.
                if ((Integer) progress.getTag() == comicsId) {
                    progress.setVisibility(View.VISIBLE);

                    // Reads back the details stored just above; the progress value is converted to
                    // a float for the view.
                    progress.setValue((float) mLoadingDetails.get(comicsId).getProgress());
                } else {
                    progress.setVisibility(View.GONE);
                    progress.setValue(0f);
                }
            }
        }

        @Override
        public void onError(int comicsId, Throwable error) {

            // Dropping the entry means any later rebind of this row hides its progress.
            mLoadingDetails.remove(comicsId);
            WeakReference<CircleProgressView> progressWeakReference = loadingProgressViews.get(comicsId);
            if (progressWeakReference!=null&&progressWeakReference.get()!=null) {
                CircleProgressView progress = progressWeakReference.get();
                progress.setVisibility(View.GONE);
                progress.setValue(0f);
            } else {
                // With no live view for the id, the row is rebound so onBindViewHolder sees the
                // cleared details.
                notifyItemChanged(getComicsPosition(comicsId));
            }
        }

        @Override
        public void onCompleted(int comicsId) {
            mLoadingDetails.remove(comicsId);
            WeakReference<CircleProgressView> progressWeakReference = loadingProgressViews.get(comicsId);
            if (progressWeakReference!=null&&progressWeakReference.get()!=null) {
                CircleProgressView progress = progressWeakReference.get();
                progress.setVisibility(View.GONE);
                progress.setValue(0f);
            } else {
                notifyItemChanged(getComicsPosition(comicsId));
            }
        }
    };

    /**
     * A linear search by id; an id that is not in the list yields 0, so the first row is refreshed
     * instead.
     */
    private int getComicsPosition(int comicsId) {
        for (int i = 0; i < comicsList.size(); i++) {
            if (comicsId == comicsList.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }



    void setOnComicsSelectListener(OnComicsSelectListener listener) {
        this.mOnComicsSelectListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comics_list_item, parent, false);
        return new ComicsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ComicsViewHolder comicsViewHolder = (ComicsViewHolder) holder;

        ComicsBase comics = comicsList.get(position);

        // Registers this cell's progress view under the bound id for the subscriber. Older entries
        // pointing at the same recycled view are left in place.
        loadingProgressViews.put(comics.getId(), new WeakReference<>(comicsViewHolder.loadingProgress));

        // Hidden before the cover loads, so a recycled cell does not keep the previous comic's
        // badge.
        comicsViewHolder.newReleaseImageView.setVisibility(View.GONE);

        GlideApp.with(context).load(comics.getCoverimage())
                .placeholder(Utils.getComicsImagePlaceholder())
                .apply(RequestOptions.fitCenterTransform())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The badge appears only for new releases, and only once the cover is
                        // ready.
                        if (comics.isNewRelease()) {
                            comicsViewHolder.newReleaseImageView.setVisibility(comics.isNewRelease() ? View.VISIBLE : View.GONE);
                        }
                        // Returning false lets Glide still place the loaded image into the target.
                        return false;
                    }
                })
                .into(comicsViewHolder.coverImageView);

        comicsViewHolder.authorTextView.setText(comics.getAuthor());
        comicsViewHolder.titleTextView.setText(comics.getTitle());

        // The lambda captures this binding's comic, so a tap reports the id of the item currently
        // shown in the cell.
        comicsViewHolder.itemContainer.setOnClickListener(view -> {
            if (mOnComicsSelectListener != null) {
                mOnComicsSelectListener.onComicsSelected(comics.getId());
            }
        });

        // The tag must match the bound id for the subscriber's check above.
        comicsViewHolder.loadingProgress.setTag(comics.getId());
        // Restores an in-progress download after rebinding; otherwise the view is hidden and reset
        // to zero.
        if (mLoadingDetails.get(comics.getId())!=null) {
            comicsViewHolder.loadingProgress.setVisibility(View.VISIBLE);

            comicsViewHolder.loadingProgress.setValue((float) mLoadingDetails.get(comics.getId()).getProgress());
        } else {
            comicsViewHolder.loadingProgress.setVisibility(View.GONE);
            comicsViewHolder.loadingProgress.setValue(0f);
        }
    }

    @Override
    public int getItemCount() {
        return comicsList == null ? 0 : comicsList.size();
    }

    public interface OnComicsSelectListener {
        void onComicsSelected(Integer id);
    }


    public class ComicsViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImageView;
        private TextView titleTextView;
        private TextView authorTextView;
        private ImageView newReleaseImageView;

        private LinearLayout itemContainer;
        private CircleProgressView loadingProgress;
        private ProgressBar mProgressBar;

        /**
         * Looks the views up once per holder, so binding does not search the layout each time.
         */
        ComicsViewHolder(View itemView) {
            super(itemView);

            coverImageView = itemView.findViewById(R.id.image);
            titleTextView = itemView.findViewById(R.id.title);
            authorTextView = itemView.findViewById(R.id.author);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            loadingProgress = itemView.findViewById(R.id.loadingProgress);
            newReleaseImageView = itemView.findViewById(R.id.newReleaseImage);
            mProgressBar = itemView.findViewById(R.id.progress_bar);

        }
    }
}
