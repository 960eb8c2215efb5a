// Stand-in for EasyRecyclerView's SpaceDecoration: blank space between the rows of a vertical list;
// space at the outer edges, before the first row and around the footer only when asked.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    private boolean paddingHeaderFooter = false;

    public SpaceDecoration(int spacePx) {
        this.space = spacePx;
    }

    /** Space also on the outer sides (left and right of a vertical list). */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /** Space also before the first row. */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /** Space also before the footer of a RecyclerArrayAdapter. */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter && position >= ((RecyclerArrayAdapter) adapter).getCount()) {
            // The footer gets space before it only when asked.
            int before = paddingHeaderFooter ? space : 0;
            int side = paddingHeaderFooter && paddingEdgeSide ? space : 0;
            outRect.set(side, before, side, 0);
            return;
        }

        // Layout manager, orientation and span count are never looked at, so every item is spaced
        // as one row of a vertical list, whereas EasyRecyclerView's decoration also spaces grids
        // and horizontal lists.
        int before = position == 0 ? (paddingStart ? space : 0) : space;
        int side = paddingEdgeSide ? space : 0;
        outRect.set(side, before, side, 0);
    }
}
