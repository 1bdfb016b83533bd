/*
 * Stand-in for the QuickAction popup library, which no package registry serves: a popup window
 * anchored at a view, inflated from the given root layout, with one row (icon and title) per
 * action item in the order they were added. Tapping a row closes the popup and reports the row's
 * position to the listener.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(int pos);
    }

    private final Context mContext;
    private final List<ActionItem> mItems = new ArrayList<ActionItem>();
    private int mRootViewId;
    private OnActionItemClickListener mListener;
    private PopupWindow mWindow;

    public QuickAction(Context context) {
        mContext = context;
    }

    public void setRootViewId(int id) {
        mRootViewId = id;
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).inflate(mRootViewId, null);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            final int pos = i;
            ActionItem item = mItems.get(i);
            TextView row = new TextView(mContext);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    mListener.onItemClick(pos);
                }
            });
            root.addView(row);
        }
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
        mWindow.showAsDropDown(anchor);
    }
}
