/*
 * Shows device information as a list of cards (basic, storage, CPU, GPU, battery) that appear one
 * by one. A background task builds each category in a fixed order and publishes it as soon as it
 * is ready; the UI thread appends it to infoList and refreshes the adapter. A GLSurfaceView is
 * added only so the renderer callback can read the GL vendor and renderer strings. Both that
 * callback and the task's completion call fillGpuInfo, which writes the strings into the GPU card.
 * The adapter and its holders take each card's row count from infoList, so a category must keep
 * its item count from holder creation through binding.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.AppCategory;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.DeviceInfo;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SheepDI extends BaseActivity implements GLSurfaceView.Renderer {

	private InfoAdapter adapter;
	private Toolbar toolbar;
	private String glVendor;
	private String glRenderer;
	private RecyclerView recyclerView;
	/**
	 * Backing list for the adapter. onProgressUpdate fills it one category at a time, then
	 * onPostExecute replaces it with the returned list, which holds the same categories in the
	 * same order.
	 */
	private List<AppCategory> infoList = new ArrayList<AppCategory>();
	private InfoLoadTask loadTask;
	/**
	 * Card icons keyed by a category's packageName; onBindViewHolder looks up every bound category
	 * here.
	 */
	private HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ai);
		recyclerView = (RecyclerView) findViewById(R.id.om);
		// Stays hidden until the first category is published, so an empty list is never shown.
		recyclerView.setVisibility(View.GONE);
		iconMap.put("BASIC", R.drawable.j1);
		iconMap.put("STORAGE", R.drawable.j5);
		iconMap.put("CPU", R.drawable.j3);
		iconMap.put("GPU", R.drawable.j4);
		iconMap.put("BATTERY", R.drawable.j2);
		toolbar = (Toolbar) findViewById(R.id.mu);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.i3);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				finish();
			}
		});
		setTitle(getString(R.string.fy));
		// The renderer does its only work in onSurfaceCreated, where the GL strings are read;
		// onDrawFrame and onSurfaceChanged do nothing.
		GLSurfaceView surfaceView = new GLSurfaceView(this);
		surfaceView.setRenderer(this);
		((ViewGroup) findViewById(R.id.ol)).addView(surfaceView);
		adapter = new InfoAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// Started only after the adapter is attached, because onProgressUpdate calls
		// adapter.notifyDataSetChanged.
		loadTask = new InfoLoadTask();
		loadTask.execute();
		Analytics.logEvent(this, "deviceinfo", "null");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {}

	@Override
	public void onDrawFrame(GL10 gl) {}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// These strings can only be queried on the GL thread once a context exists, so the GPU
		// card is built with "??" placeholders and filled in on the UI thread, which owns the list.
		glVendor = gl.glGetString(GL10.GL_VENDOR);
		glRenderer = gl.glGetString(GL10.GL_RENDERER);
		runOnUiThread(new Runnable() {
			public final void run() {
				fillGpuInfo();
			}
		});
	}

	/**
	 * Runs once the GL context exists and again from onPostExecute, so the GPU card gets filled
	 * whichever of the two finishes last. It assumes the GPU category has at least two items, with
	 * vendor first and renderer second.
	 */
	private void fillGpuInfo() {
		// Before any category is published there is nothing to fill. The GL strings stay in their
		// fields, and the later call from onPostExecute writes them.
		if (infoList == null || infoList.isEmpty()) {
			return;
		}
		// Matches the packageName "GPU" set in doInBackground, and the loop stops at the first
		// match. If the GPU card is not published yet, nothing changes here.
		for (AppCategory category : infoList) {
			if (category.packageName.equals("GPU")) {
				AppCategory.AppItem item = category.items.get(0);
				item.label = glVendor;
				item = category.items.get(1);
				item.label = glRenderer;
				if (adapter != null) {
					// Refresh the list after a short delay.
					recyclerView.postDelayed(new Runnable() {
						public final void run() {
							adapter.notifyDataSetChanged();
						}
					}, 1000);
				}
				return;
			}
		}
	}

	private final class InfoAdapter extends RecyclerView.Adapter {
		/**
		 * Each position is its own view type, so onCreateViewHolder gets the position as viewType
		 * and sizes the holder's rows from that category. Cards of different lengths therefore
		 * never share a holder.
		 */
		public final int getItemViewType(int position) {
			return position;
		}

		@Override
		public final int getItemCount() {
			return infoList.size();
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			AppCategory category = infoList.get(position);
			viewHolder.titleText.setText(category.name);
			int iconId = iconMap.get(category.packageName);
			if (iconId > 0) {
				viewHolder.iconImage.setImageResource(iconId);
			}
			// Loops over the holder's rows rather than the items. The holder was built for this
			// same position, so both counts match; for example, the basic card has five rows for
			// its five items.
			for (int i = 0; i < viewHolder.subRows.size(); i++) {
				View subRow = viewHolder.subRows.get(i);
				AppCategory.AppItem item = category.items.get(i);
				TextView subItemLabel = (TextView) subRow.findViewById(R.id.uc);
				TextView subItemValue = (TextView) subRow.findViewById(R.id.x_);
				subItemLabel.setText(item.packageName);
				subItemValue.setText(item.label);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View card = getLayoutInflater().inflate(R.layout.dp, null);
			// viewType equals the position (see getItemViewType), so this reads the item count of
			// the category whose card is being created.
			int itemCount = infoList.get(viewType).items.size();
			return new ItemViewHolder(card, itemCount);
		}
	}

	/**
	 * Card holder that inflates one sub-row per item, each with a label and a value text, and adds
	 * them to the card's container in order.
	 */
	private final class ItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout container;
		ImageView iconImage;
		TextView titleText;
		List<RelativeLayout> subRows = new ArrayList<RelativeLayout>();

		public ItemViewHolder(View view, int itemCount) {
			super(view);
			container = (LinearLayout) view.findViewById(R.id.x9);
			titleText = (TextView) container.findViewById(R.id.he);
			iconImage = (ImageView) container.findViewById(R.id.lw);
			for (int i = 0; i < itemCount; i++) {
				RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(R.layout.dq, null);
				View divider = item.findViewById(R.id.by);
				// The divider is hidden only under the last row, so a three-item card shows two
				// dividers.
				if (i == itemCount - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				subRows.add(item);
				container.addView(item);
			}
		}
	}

	/**
	 * Builds the categories on a background thread in the order basic, storage, CPU, GPU, battery.
	 * It publishes each one when it is finished and returns the full list.
	 */
	private final class InfoLoadTask extends OmAsyncTask<Void, AppCategory, List<AppCategory>> {

		@Override
		protected final List<AppCategory> doInBackground(Void... args) {
			List<AppCategory> categoryList = new ArrayList<AppCategory>();
			Context context = SheepDI.this;
			Resources resources = context.getResources();
			AppCategory element = null;
			// Basic.
			element = new AppCategory();
			element.packageName = "BASIC";
			element.name = resources.getString(R.string.d7);
			AppCategory.AppItem item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.e6);
			item.label = Build.BRAND;
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.hk);
			item.label = Build.MODEL;
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.cc);
			item.label = Build.VERSION.RELEASE;
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.j_);
			item.label = DeviceInfo.getScreenResolution(context);
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.e8);
			int[] cameraMPs = DeviceInfo.getCameraMegapixels();
			// Reads indexes 0 and 1 of the returned array directly; for example, {13, 5} gives "13
			// Mega Pixels/5 Mega Pixels".
			item.label = cameraMPs[0] + " Mega Pixels/" + cameraMPs[1] + " Mega Pixels";
			element.items.add(item);
			categoryList.add(element);
			publishProgress(element);
			// Storage.
			element = DeviceInfo.getStorageInfo(SheepDI.this);
			categoryList.add(element);
			publishProgress(element);
			// CPU
			element = null;
			Map<String, String> cpuInfo = DeviceInfo.getCpuInfo(context);
			if (cpuInfo != null && !cpuInfo.isEmpty()) {
				Resources res = context.getResources();
				element = new AppCategory();
				element.packageName = "CPU";
				element.name = "CPU";
				item = new AppCategory.AppItem();
				item.packageName = "CPU " + res.getString(R.string.hk);
				item.label = cpuInfo.get("Hardware");
				element.items.add(item);
				item = new AppCategory.AppItem();
				item.packageName = res.getString(R.string.fe);
				// The "processor" entry is treated as the highest zero-based core index, so "7"
				// becomes 8.
				int processorCount = Integer.valueOf(cpuInfo.get("processor")) + 1;
				item.label = String.valueOf(processorCount);
				element.items.add(item);
				item = new AppCategory.AppItem();
				item.packageName = res.getString(R.string.f9);
				item.label = cpuInfo.get("min_freq") + " - " + cpuInfo.get("max_freq");
				element.items.add(item);
			}
			if (element != null) {
				categoryList.add(element);
				publishProgress(element);
			}
			// GPU
			resources = getResources();
			// The vendor and renderer rows start as "??" and must stay first and second, because
			// fillGpuInfo overwrites items 0 and 1.
			element = new AppCategory();
			element.packageName = "GPU";
			element.name = "GPU";
			item = new AppCategory.AppItem();
			item.packageName = "OEM";
			item.label = "??";
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.kh);
			item.label = "??";
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.f_);
			String gpuClock = DeviceInfo.readFileContent("/sys/class/kgsl/kgsl-3d0/gpuclk");
			// An empty or missing reading shows "N/A MHZ". Otherwise the value is divided by
			// 1,000,000, so "450000000" gives "450MHZ".
			if (TextUtils.isEmpty(gpuClock)) {
				gpuClock = "N/A MHZ";
			} else {
				gpuClock = Long.valueOf(gpuClock) / 1000000 + "MHZ";
			}
			item.label = gpuClock;
			element.items.add(item);
			categoryList.add(element);
			publishProgress(element);
			// Battery.
			context = SheepDI.this;
			resources = context.getResources();
			element = new AppCategory();
			element.packageName = "BATTERY";
			element.name = resources.getString(R.string.d8);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.d9);
			StringBuilder levelText = new StringBuilder();
			float batteryPct = 0;
			// Registering a null receiver for the sticky battery broadcast returns the last
			// battery intent without subscribing to updates.
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// If level or scale is missing, the card shows 50%. Otherwise level 37 of scale 100
			// gives 37.0, which is truncated to "37%".
			if (level == -1 || scale == -1) {
				batteryPct = 50.0f;
			} else {
				batteryPct = ((float)level / (float)scale) * 100.0f;
			}
			levelText.append(Float.valueOf(batteryPct).intValue()).append("%");
			item.label = levelText.toString();
			element.items.add(item);
			item = new AppCategory.AppItem();
			item.packageName = resources.getString(R.string.jy);
			batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// The extra is in tenths of a degree Celsius. 315 gives 31.5, shown as "31°C", and
			// 31.5 × 1.8 + 32 = 88.7 is shown as "88°F"; both values are truncated, not rounded. A
			// missing extra reads as 0 and gives "0°C / 32°F".
			float temp = temperature / 10.0f;
			StringBuilder temperatureText = new StringBuilder();
			temperatureText.append(Float.valueOf(temp).intValue()).append("\u00B0C");
			temperatureText.append(" / ");
			temperatureText.append(Float.valueOf(temp * 1.8f + 32).intValue()).append("\u00B0F");
			item.label = temperatureText.toString();
			element.items.add(item);
			categoryList.add(element);
			publishProgress(element);
			return categoryList;
		}

		/**
		 * Runs on the UI thread for each published category. It appends the category so the
		 * adapter count grows by one and the card appears at once; the first call also shows the
		 * list.
		 */
		protected final void onProgressUpdate(AppCategory... element) {
			if (element != null && element.length > 0) {
				infoList.add(element[0]);
				if (recyclerView.getVisibility() != View.VISIBLE) {
					recyclerView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}

		protected final void onPostExecute(List<AppCategory> result) {
			if (result != null && result.size() > 0) {
				// Swaps in the returned list, which holds the categories already appended, then
				// tries the GPU fill again in case the GL strings arrived before the GPU card was
				// published.
				infoList = result;
				fillGpuInfo();
			}
		}
	}
}
