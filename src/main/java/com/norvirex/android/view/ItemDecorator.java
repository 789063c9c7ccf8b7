package com.norvirex.android.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around every item of a list, in pixels: fixed left, top, right and bottom offsets, plus
 * a spacing between neighbours, split in half on each side so two items end up spacing apart.
 */
public class ItemDecorator extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int spacing;

    public ItemDecorator(int left, int top, int right, int bottom, int spacing) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // An odd spacing goes 1 px more to the right, e.g. 15 gives 7 on the left and 8 on the
        // right. Two neighbours then sit 8 + 7 = 15 apart. Only left and right get spacing.
        int half = spacing / 2;
        outRect.set(left + half, top, right + spacing - half, bottom);
    }
}
