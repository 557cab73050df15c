/*
 * Shows a list of filter names in a dropdown PopupWindow sized to its widest entry and reports the
 * name the user picks. The constructor inflates the layout, measures every adapter row to set the
 * list width, and routes FilterAdapter selections to onItemSelected. onItemSelected forwards the
 * name to the OnMenuItemSelectedListener and dismisses the popup. Tapping the surrounding
 * container also dismisses it, with no selection.
 */
package com.bellezo.rusumat.android.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellezo.rusumat.android.R;

import java.util.List;

public final class FilterPopupWindow implements
        FilterAdapter.OnItemSelectedListener {

    private final Context context;
    private ListView listView;
    private final PopupWindow mPopupWindow;

    private OnMenuItemSelectedListener mOnMenuItemSelectedListener;


    public FilterPopupWindow(Context context, List<String> menuItems) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.filter_popup_layout, null);

        listView = contentView.findViewById(R.id.criteriaListView);
        FilterAdapter adapter = new FilterAdapter(context, menuItems);
        adapter.setOnItemSelectedListener(this);
        ViewGroup.LayoutParams params = listView.getLayoutParams();


        // The list width is the widest row plus the item margin on both sides. For example, a 180
        // px widest row with a 16 px margin gives 212 px.
        params.width = getWidestView(context, adapter) +
                context.getResources().getDimensionPixelSize(R.dimen.filter_menu_item_margin) * 2;
        listView.setAdapter(adapter);


        mPopupWindow = new PopupWindow(contentView);
        // Wrap-content window sizing lets the popup take the list width computed above.
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches enabled, so a touch outside the popup closes it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        FrameLayout popupContainer = contentView.findViewById(R.id.popupContainer);
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

    }

    /**
     * Measures each row with unspecified specs, so rows report their natural width, and returns
     * the largest width, or 0 for an empty adapter. Each measured view is passed back as the
     * convert view to the next getView so the adapter can reuse it. measureParent gives getView a
     * parent for layout params.
     */
    private int getWidestView(Context context, Adapter adapter) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        FrameLayout measureParent = new FrameLayout(context);
        int maxWidth = 0;
        View itemView = null;

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthSpec, heightSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }

        }

        return maxWidth;

    }


    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
        mOnMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onItemSelected(String itemName) {
        // The listener is called before the dismiss, and the popup closes even when no listener is
        // set.
        if (mOnMenuItemSelectedListener != null) {
            mOnMenuItemSelectedListener.onMenuItemSelected(itemName);
        }
        mPopupWindow.dismiss();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(String itemName);
    }
}
