/*
 * Shows a list backed by one cursor and keeps it current. refreshList queries the provider sorted
 * by descending _id and swaps the new cursor into the single CursorAdapter. The same call runs
 * once in onCreate and again for each BackupFinishedEvent delivered on the main thread. The
 * activity registers with the default EventBus at the end of onCreate, once the adapter exists,
 * and in onDestroy it unregisters and then drops the cursor.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.ralrobex.memory.booster.pro.model2.BackupFinishedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Backup history: the backed-up APKs that BackupAppsProvider holds, newest first, in the rows of
 * the app manager's list. A finished backup refreshes the list; a tap on a row installs its APK.
 */
public class BearBH extends BaseActivity {
    private CursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bear_bh);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.menu_backup_history));

        ListView listView = (ListView) findViewById(R.id.ng);
        listView.setEmptyView(findViewById(R.id.ni));
        // The adapter starts with no cursor, so the list shows its empty view until refreshList
        // below supplies the first query.
        adapter = new CursorAdapter(this, null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View row = LayoutInflater.from(context).inflate(R.layout.cq, parent, false);
                // Set only when a row is first inflated. Because later binds reuse the row, this
                // hidden state and the fixed icon stay for the row's whole life.
                row.findViewById(R.id.ul).setVisibility(View.GONE);
                ((ImageView) row.findViewById(R.id.lw)).setImageResource(R.drawable.qb);
                return row;
            }

            @Override
            public void bindView(View row, Context context, Cursor cursor) {
                ((TextView) row.findViewById(R.id.uc)).setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME")));
                ((TextView) row.findViewById(R.id.mx)).setText("V" + cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION")));
                ((TextView) row.findViewById(R.id.uj)).setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE"))
                        + "  " + cursor.getString(cursor.getColumnIndexOrThrow("APP_LAST_MODI")));
                // Set both ways on every bind. A recycled row once bound at position 0 can be
                // bound again at, say, position 3, and must then show this view again.
                row.findViewById(R.id.by).setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter moves its cursor to the tapped position, so the column read below
                // belongs to that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                AppHelper.installApk(BearBH.this, new File(cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"))));
            }
        });
        refreshList();
        EventBus.getDefault().register(this);
    }

    private void refreshList() {
        // changeCursor closes the previous cursor, so repeated refreshes don't leave old cursors
        // open. The sort puts the highest _id first.
        adapter.changeCursor(getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, "_id DESC"));
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread for each posted
     * BackupFinishedEvent, so the adapter is only touched on that thread.
     */
    public void onEventMainThread(BackupFinishedEvent event) {
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null closes the last cursor. This happens after unregistering, so no later event
        // can swap in a fresh cursor.
        adapter.changeCursor(null);
    }
}
