/*
 * Binds bookmark rows to a RecyclerView, with each row swipeable to reveal a delete button, and
 * forwards taps, long presses and deletes to one OnItemInteractListener. currentOpenedPosition
 * tracks the one swiped-open row. Opening a row stores its position and rebinds the row that was
 * open before. Binding closes every row except the tracked one. setBookmarks swaps in a new list
 * and rebinds everything.
 */
package com.bellezo.rusumat.android.reader.bookmark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before the first list arrives.
     */
    private List<Bookmark> mBookmarks = new ArrayList<>();

    private OnItemInteractListener mOnItemInteractListener;

    /**
     * Position of the row currently swiped open, or NO_POSITION when no row is open.
     */
    private int currentOpenedPosition = RecyclerView.NO_POSITION;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.bookmarks_list_item, parent, false);

        return new BookmarkViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
        final Bookmark bookmark = mBookmarks.get(position);

        // Example: row 2 is open and row 5 is swiped open; onOpen sets the tracked position to 5
        // and rebinds row 2, which reaches this check with 2 != 5 and closes. While any row is
        // open, a recycled holder bound to another position closes here as well.
        if (position != currentOpenedPosition && currentOpenedPosition != RecyclerView.NO_POSITION)
            bookmarkViewHolder.swipeableContainer.close();
        bookmarkViewHolder.nameTextView.setText(bookmark.getText());
        bookmarkViewHolder.pageTextView.setText(String.valueOf(bookmark.getPage()));
        bookmarkViewHolder.dateTextView.setText(DateTimeUtils.getLocalFormattedDate(bookmark.getDateTime()));
        // Each listener captures this row's bookmark and does nothing until a listener has been
        // set.
        bookmarkViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemInteractListener != null) mOnItemInteractListener.onItemClick(bookmark);
            }
        });
        bookmarkViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemInteractListener != null)
                    mOnItemInteractListener.onLongItemClick(bookmark);
                return false;
            }
        });

        bookmarkViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemInteractListener != null)
                    mOnItemInteractListener.onLongItemClick(bookmark);
                return false;
            }
        });
        // The adapter only reports the tap and leaves removal to the listener, whose presenter
        // later pushes a new list.
        bookmarkViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemInteractListener != null)
                    mOnItemInteractListener.onDeleteClicked(bookmark);
            }
        });
        // A recycled holder drops the listener of its former row, whose position is stale.
        bookmarkViewHolder.swipeableContainer.removeAllSwipeListener();
        bookmarkViewHolder.swipeableContainer.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Only one row stays swiped open: rebind the previously opened one so it closes
                if (position != currentOpenedPosition && currentOpenedPosition != RecyclerView.NO_POSITION)
                    notifyItemChanged(currentOpenedPosition);
                currentOpenedPosition = position;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Closing some other row leaves the tracked position alone, so only the open row's
                // own close clears it.
                if (currentOpenedPosition == position)
                    currentOpenedPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mBookmarks.size();
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the given list is used as it is and
     * every row is rebound, which closes all rows except the tracked one.
     */
    public void setBookmarks(List<Bookmark> mBookmarks) {
        if (mBookmarks != null) {
            this.mBookmarks = mBookmarks;
            notifyDataSetChanged();
        }
    }

    public void setOnItemInteractListener(OnItemInteractListener mOnItemInteractListener) {
        this.mOnItemInteractListener = mOnItemInteractListener;
    }

    /**
     * Holds the row's views, looked up once per inflated item layout.
     */
    private class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView dateTextView;
        TextView pageTextView;
        LinearLayout container;
        SwipeLayout swipeableContainer;
        Button deleteButton;

        public BookmarkViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);
            dateTextView = v.findViewById(R.id.dateTextView);
            pageTextView = v.findViewById(R.id.pageNumberTextView);
            container = v.findViewById(R.id.container);
            swipeableContainer = v.findViewById(R.id.swipeableContainer);
            deleteButton = v.findViewById(R.id.deleteButton);
        }
    }

    /**
     * Implemented by the hosting screen, which turns these calls into a result, an edit dialog or
     * a delete.
     */
    public interface OnItemInteractListener {
        void onItemClick(Bookmark bookmark);
        void onLongItemClick(Bookmark bookmark);
        void onDeleteClicked(Bookmark bookmark);
    }
}
