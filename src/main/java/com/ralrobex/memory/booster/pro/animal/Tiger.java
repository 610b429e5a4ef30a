/*
 * The screen's state is one list of ItemEntry loaded from NotificationRecords. refresh reloads it
 * and updates the list, the empty view and the clean button together. It runs at creation, after a
 * tap, after clearing and on every NotificationUpdateEvent, so the rows always follow the stored
 * records instead of being edited in place. EntryAdapter reads the entries field directly, so
 * replacing the list and calling notifyDataSetChanged is enough to redraw.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.notify.notification.AggregateNotifier;
import com.ralrobex.memory.booster.pro.notify.notification.ItemEntry;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationRecords;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationUpdateEvent;
import com.ralrobex.memory.booster.pro.ptoes.NotificationCleanService;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Notification cleaner: lists the notifications the cleaning service took away, opens one (its
 * own target, else its app) and clears them all.
 */
public class Tiger extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Replaced by refresh, never edited in place. It starts empty so the adapter can be attached
     * before the first load.
     */
    private List<ItemEntry> entries = new ArrayList<>();
    private BaseAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_cleaner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ht));
        listView = (ListView) findViewById(R.id.notification_list);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.notification_clean).setOnClickListener(this);
        // Registered before the first refresh. Events arrive on the main thread, where refresh may
        // touch views.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(NotificationUpdateEvent event) {
        refresh();
    }

    private void refresh() {
        List<ItemEntry> saved = NotificationRecords.queryNotifications(this);
        // A null result from the records counts as an empty list, so the adapter's size and item
        // calls never see null.
        entries = saved == null ? new ArrayList<ItemEntry>() : saved;
        adapter.notifyDataSetChanged();
        // Exactly one of the list and the empty view is visible, and the clean button is disabled
        // while there is nothing to clear.
        listView.setVisibility(entries.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.notification_empty).setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.notification_clean).setEnabled(!entries.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes entries directly: the list adds no header rows and getItemId is just
        // the position.
        ItemEntry entry = entries.get(position);
        // The cache is keyed by the notification id, which dismissNotification reads from its tag
        // argument.
        NotificationHelper.dismissNotification(this, entry.packageName, entry.id, entry.id, entry.postTime, true);
        // The list is reloaded from the records rather than dropping the row here, so it shows
        // whatever dismissNotification left stored.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Clears the stored records, the service's in-memory cache if it exists, and the aggregate
        // notification, so all three agree before the refresh.
        NotificationRecords.clearNotifications(this);
        if (NotificationCleanService.notificationCache != null) {
            NotificationCleanService.notificationCache.clear();
        }
        AggregateNotifier.cancelAggregate(this);
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private final class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions, so an entry's id shifts when entries before it go away.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. Every field is set below, so nothing from
            // the row's previous entry remains.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.notification_cleaner_item, parent, false);
            ItemEntry entry = entries.get(position);
            PackageManager pm = getPackageManager();
            ImageView icon = (ImageView) view.findViewById(R.id.notification_icon);
            try {
                icon.setImageDrawable(pm.getApplicationIcon(entry.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(pm.getDefaultActivityIcon());
            }
            ((TextView) view.findViewById(R.id.notification_title)).setText(
                    TextUtils.isEmpty(entry.title) ? entry.packageName : entry.title);
            ((TextView) view.findViewById(R.id.notification_content)).setText(entry.content);
            ((TextView) view.findViewById(R.id.notification_time)).setText(
                    DateFormat.format("HH:mm", entry.postTime));
            return view;
        }
    }
}
