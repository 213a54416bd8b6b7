package gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only the views at adapter positions 0 and 1, the first row of the two-column grid, get a
        // top gap. Between other views the gap is one bottom spacing, not two.
        outRect.top = parent.getChildAdapterPosition(view) < 2 ? spacing : 0;
    }
}
