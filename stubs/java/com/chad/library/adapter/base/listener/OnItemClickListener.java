// Stand-in for BaseRecyclerViewAdapterHelper v2's listener.OnItemClickListener (com.chad.library.adapter.base.listener).
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Added with recyclerView.addOnItemTouchListener: a single tap on a row reports the row, or, when
 * the tap lands on a child registered with BaseViewHolder.addOnClickListener (shown and enabled),
 * that child. The touch is not consumed, so the row's own views still get it.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            // Only single taps are handled; the library's listener also reacts to long presses and
            // sets the row's pressed state, which this stub never does.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent tap) {
                    onTap(rv, tap);
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void onTap(RecyclerView rv, MotionEvent e) {
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return;
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) return;
        BaseQuickAdapter adapter = rv.getAdapter() instanceof BaseQuickAdapter ? (BaseQuickAdapter) rv.getAdapter() : null;
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        if (holder instanceof BaseViewHolder) {
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View child = row.findViewById(id);
                if (child != null && child.isShown() && child.isEnabled() && contains(rv, child, e)) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        onSimpleItemClick(adapter, row, position);
    }

    private static boolean contains(RecyclerView rv, View child, MotionEvent e) {
        Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
        rv.offsetDescendantRectToMyCoords(child, bounds);
        return bounds.contains((int) e.getX(), (int) e.getY());
    }
}
