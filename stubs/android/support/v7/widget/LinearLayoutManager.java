// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served on Maven
// Central): the vertical linear layout, which the stand-in RecyclerView does on its own.
package android.support.v7.widget;

import android.content.Context;

/**
 * Lays out nothing, unlike the library class.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
