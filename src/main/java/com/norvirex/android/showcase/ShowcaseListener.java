package com.norvirex.android.showcase;

import android.view.View;

/** Told which view of a showcase was tapped: the target, a view of the guide, the overlay or skip. */
public interface ShowcaseListener {
    /**
     * viewId is the id given with the listener, or the id of the tapped guide view.
     */
    void onViewClick(int viewId, View view);
}
