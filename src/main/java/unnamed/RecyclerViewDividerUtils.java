/*
 * Attaches a colored divider decoration to a RecyclerView, with sizes given in dp and converted to
 * pixels. The public helpers differ only in orientation constant, size and offsets, and all of
 * them end in addRecyclerViewDivider.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norratra.fire.ui.customized.RecyclerViewDivider;

public class RecyclerViewDividerUtils {

    public static void addDefaultDivider(Context context, RecyclerView recyclerView, int colorRes) {
        // Defaults: 1dp thick, 13dp inset on both sides, and no divider after the last item.
        addDivider(context, recyclerView, 1, colorRes, 13, true);
    }

    public static void addDivider(Context context, RecyclerView recyclerView, float sizeInDp, int colorRes, float offsetInDp, boolean skipLast) {
        // Passes the same offset for left and right, so the inset is symmetric.
        addRecyclerViewDivider(context, recyclerView, LinearLayoutManager.HORIZONTAL, sizeInDp, colorRes, offsetInDp, offsetInDp, skipLast);
    }

    public static void addDividerOfType(Context context, RecyclerView recyclerView, float sizeInDp, int colorRes, float offsetInDp, boolean skipLast) {
        addRecyclerViewDivider(context, recyclerView, LinearLayoutManager.VERTICAL, sizeInDp, colorRes, offsetInDp, offsetInDp, skipLast);
    }

    public static void addRecyclerViewDivider(Context context, RecyclerView recyclerView, int orientation,
                                              float sizeInDp, int colorRes, float leftOffsetInDp, float rightOffsetInDp, boolean skipLast) {
        // A null context returns without adding anything, because it is needed for both the pixel
        // and color lookups.
        if (context == null) { return; }
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(context, orientation,
                DisplayUtil.dpToPx(sizeInDp), ContextCompat.getColor(context, colorRes));

        recyclerViewDivider.setSkipLast(skipLast);
        recyclerViewDivider.setLeftOffset(DisplayUtil.dpToPx(leftOffsetInDp));
        recyclerViewDivider.setRightOffset(DisplayUtil.dpToPx(rightOffsetInDp));
        // Each call adds another decoration, so calling twice on one list draws two dividers.
        recyclerView.addItemDecoration(recyclerViewDivider);
    }
}
