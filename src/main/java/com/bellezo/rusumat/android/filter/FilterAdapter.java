/*
 * Binds each string of the given list to a TextView row, reusing recycled rows, and reports a tap
 * as that row's string. The list is the caller's own and is read on every call, not copied.
 */
package com.bellezo.rusumat.android.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellezo.rusumat.android.R;

import java.util.List;

/**
 * Rows of the filter popup, one per entry. A tap on a row hands its entry to the listener.
 */
public class FilterAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> menuItems;
    private OnItemSelectedListener mOnItemSelectedListener;

    public FilterAdapter(Context context, List<String> menuItems) {
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public String getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast assumes the root of filter_item is a
        // TextView.
        TextView itemView = convertView != null
                ? (TextView) convertView
                : (TextView) inflater.inflate(R.layout.filter_item, parent, false);
        final String itemName = getItem(position);
        itemView.setText(itemName);
        // The click handler is set again on every bind, so a recycled row reports its current
        // entry. The listener is read at tap time, so one set after the rows are drawn still gets
        // taps; with none set, taps do nothing.
        itemView.setOnClickListener(v -> {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(itemName);
            }
        });
        return itemView;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String itemName);
    }
}
