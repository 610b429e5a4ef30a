// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served on Maven Central),
// built on the platform ListView: it lays the adapter's items out in a vertical list, has the adapter
// create a ViewHolder for each view type and reuses the holder of a scrolled-out row, rebinding it,
// when its view type matches.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
    }

    /**
     * Only stored: rows are always a vertical list, whatever manager is set, unlike the library.
     */
    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(new Bridge(adapter));
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter bridge;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (bridge != null) {
                bridge.notifyDataSetChanged();
            }
        }
    }

    /** Keeps a row's holder with its view, as the real library does. */
    private static final class LayoutParams extends AbsListView.LayoutParams {
        final ViewHolder holder;

        LayoutParams(ViewHolder holder) {
            super(MATCH_PARENT, WRAP_CONTENT);
            this.holder = holder;
        }
    }

    /** Serves the RecyclerView adapter's rows to the ListView. */
    private static final class Bridge extends BaseAdapter {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        Bridge(Adapter<? extends ViewHolder> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
            adapter.bridge = this;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            if (convertView != null && convertView.getLayoutParams() instanceof LayoutParams) {
                holder = ((LayoutParams) convertView.getLayoutParams()).holder;
            }
            // Unlike the library, which pools holders by view type, a reused row of another type
            // is dropped and a new holder made.
            if (holder == null || holder.itemViewType != type) {
                holder = adapter.onCreateViewHolder(parent, type);
                holder.itemViewType = type;
                holder.itemView.setLayoutParams(new LayoutParams(holder));
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
