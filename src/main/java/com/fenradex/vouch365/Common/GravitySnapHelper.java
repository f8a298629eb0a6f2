/*
 * Customises LinearSnapHelper for start-aligned horizontal lists. After a fling, RecyclerView asks
 * findSnapView which item to settle on, then calculateDistanceToFinalSnap how far to scroll to it.
 * Both methods fall back to the superclass's centre snapping for other gravities or vertical
 * managers. findSnapView also falls back for managers that are not a LinearLayoutManager.
 */
package com.fenradex.vouch365.Common;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list's items to its start for Gravity.START; any other gravity snaps to the
 * centre. Unless enableSnapLastItem is set, nothing snaps once the last item is fully shown, so
 * the list can reach its end.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    public interface SnapListener {
        void onSnap(int position);
    }

    private final int gravity;
    private final boolean enableSnapLastItem;

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem, SnapListener listener) {
        this.gravity = gravity;
        this.enableSnapLastItem = enableSnapLastItem;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // The scroll distance is the gap between the item's decorated start and the padded start.
        // For example, an item at x=40 with 16 px padding scrolls 24 px; a negative value scrolls
        // back.
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (gravity != Gravity.START || !(layoutManager instanceof LinearLayoutManager)
                || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        boolean lastItemShown = manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1;
        // Returning null means no snap, so the list stays where it stopped.
        if (first == RecyclerView.NO_POSITION || (lastItemShown && !enableSnapLastItem)) {
            return null;
        }
        View child = manager.findViewByPosition(first);
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // Keeps the first visible item while its decorated end lies at or beyond half its own
        // width, so about half of it is still showing. For example, with width 200, an end at 120
        // snaps to it and an end at 80 snaps to the next item.
        if (child != null && helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        // If the next item is not laid out this is null, which again means no snap.
        return manager.findViewByPosition(first + 1);
    }
}
