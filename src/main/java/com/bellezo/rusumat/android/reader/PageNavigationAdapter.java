/*
 * Binds a list of page image URLs to grid cells, showing the real image only for pages the shared
 * ComicsLoadingManager reports as loaded, and a placeholder image with a loading label for the
 * rest. The constructor seeds the loaded count from the manager and subscribes a listener whose
 * progress callbacks update that count and redraw the cells. onDetachedFromRecyclerView removes
 * that same listener. Taps on a cell go to the OnPageSelectedListener as a 1-based page number.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<String> pagesList = new ArrayList<>();
    private String placeholderUrl;
    private OnPageSelectedListener mOnPageSelectedListener = null;
    /**
     * Number of leading pages that are loaded; every position below it shows its real image.
     */
    private int mLoadedSize;
    private ComicsFile.FileLoadingListener loadingListener;

    public PageNavigationAdapter(@NonNull Context context, List<String> pagesList, String placeholderUrl, int comicsId) {
        this.context = context;
        if (pagesList != null) {
            this.pagesList = pagesList;
        }
        this.placeholderUrl = placeholderUrl;
        // The comic id is used only here, to seed the count before any progress event arrives.
        mLoadedSize = ComicsLoadingManager.INSTANCE.getLoadedPagesCount(comicsId);
        // The listener is kept in a field so the identical instance can later be passed to
        // removeSubscriber.
        ComicsLoadingManager.INSTANCE.addSubscriber(loadingListener = new ComicsFile.FileLoadingListener() {
            @Override
            public void onLoadingProgress(FileLoadingDetails details) {
                // Narrowed to int because it is compared with cell positions in onBindViewHolder.
                mLoadedSize = (int) details.getLoadedSize();
                // Rebinding every cell lets each one re-check its position against the new count.
                notifyDataSetChanged();
                notifyItemChanged(mLoadedSize);
            }

            @Override
            public void onCompleted(int comicsId) {
                // do nothing
            }

            @Override
            public void onError(int comicsId, Throwable exception) {
                // do nothing
            }
        });
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int pageNumber);
    }

    /**
     * Null is allowed; taps are then ignored by the check in the click handler.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_list_item, parent, false);
        return new PageNavigationAdapter.PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates PageViewHolder, so the
        // cast holds.
        PageNavigationAdapter.PageViewHolder pageViewHolder = (PageNavigationAdapter.PageViewHolder) holder;
        String pageUrl = pagesList.get(position);
        // With mLoadedSize 3, positions 0 to 2, three cells, get real images.
        if (position < mLoadedSize) {
            Glide.with(context)
                    .load(pageUrl)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(pageViewHolder.pageImageView);
            pageViewHolder.loadingTextView.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                    .load(placeholderUrl)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(pageViewHolder.pageImageView);
            pageViewHolder.loadingTextView.setVisibility(View.VISIBLE);
        }

        // Shown 1-based, so position 0 reads "1".
        pageViewHolder.pageNumberTextView.setText(String.valueOf(position + 1));
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        pageViewHolder.itemView.setOnClickListener(view -> {
            if (mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(position + 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the URL list, not the loaded count; unloaded pages still get placeholder cells.
        return pagesList.size();
    }

    /**
     * The list drops this adapter (a new one on rotation, none when the screen ends): it stops
     * listening to the loading manager, which would keep it and its screen.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ComicsLoadingManager.INSTANCE.removeSubscriber(loadingListener);
    }

    /**
     * Caches the three child views once per inflated cell so binding does not search the view tree
     * again.
     */
    private class PageViewHolder extends RecyclerView.ViewHolder {
        private ImageView pageImageView;
        private TextView pageNumberTextView;
        private TextView loadingTextView;

        PageViewHolder(View itemView) {
            super(itemView);
            pageImageView = itemView.findViewById(R.id.image);
            pageNumberTextView = itemView.findViewById(R.id.pageNumberTextView);
            loadingTextView = itemView.findViewById(R.id.loadingTextView);
        }
    }
}
