package com.ralrobex.memory.booster.pro.ptoes;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.JunkNode;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.fw.basemodules.utils.CacheScanner;
import com.fw.basemodules.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The junk scanner HorseJC binds to. It finds app caches (PACKAGE), data left by removed apps and
 * the memory of running apps (APK), temporary files (TEMP) and APK files (APK_FILE), reports each
 * item and each finished kind to its ResultListener on the main thread, keeps the tree in junkRoot,
 * and CleanTask deletes (or, for running apps, stops) whatever is left in the tree it is given.
 */
public class AgCS extends Service {

	public enum ScanState { IDLE, SCANNING, SCAN_COMPLETED, CLEANING }

	public interface ResultListener {
		void onCacheProgress(JunkNode node, int percent);
		void onResidualProgress(JunkNode node, int percent);
		void onTempProgress(JunkNode node, int percent);
		void onApkProgress(JunkNode node, int percent);
		void onCacheFinished(JunkNode node);
		void onResidualFinished(JunkNode node);
		void onTempFinished(JunkNode node);
		void onApkFinished(JunkNode node);
		void resetScanState();
		void showScanResults(JunkNode root);
		void onScanAborted(boolean failed);
	}

	interface NodeListener {
		void onNodeFound(JunkNode node, int percent);
	}

	public final class LocalBinder extends Binder {
		public AgCS getService() {
			return AgCS.this;
		}
	}

	/** One scan of the four kinds, in the order of the groups; items reach the tree on the main thread. */
	final class ServiceTask extends AsyncTask<Void, Object, Void> implements NodeListener {
		final AgCS service = AgCS.this;
		/**
		 * Written by stopTasks on the main thread and here on the worker, hence volatile.
		 */
		volatile boolean reportable;

		@Override
		protected Void doInBackground(Void... params) {
			File storage = Environment.getExternalStorageDirectory();
			File data = new File(storage, "Android/data");
			Set<String> installed = PackageUtils.getInstalledPackages(service);
			List<String> packages = new ArrayList<>(installed);
			for (int i = 0; i < packages.size() && !isCancelled(); i++) {
				String pkg = packages.get(i);
				// This app's caches are its internal and external cache folders; any other app's
				// is Android/data/<pkg>/cache.
				File[] dirs = pkg.equals(getPackageName())
						? new File[]{getCacheDir(), getExternalCacheDir()}
						: new File[]{new File(new File(data, pkg), "cache")};
				// Example: item 3 of 40 gives 3 * 100 / 40 = 7 percent, and the last item always
				// gives 100.
				found(JunkNode.NodeType.PACKAGE, pkg, dirs, (i + 1) * 100 / packages.size());
			}
			// An update holding only the type marks that kind as finished.
			publishProgress(JunkNode.NodeType.PACKAGE);

			String[] leftovers = data.list();
			// Folders in Android/data whose package is not installed count as residual data, filed
			// under APK.
			for (int i = 0; leftovers != null && i < leftovers.length && !isCancelled(); i++) {
				if (!installed.contains(leftovers[i])) {
					found(JunkNode.NodeType.APK, leftovers[i], new File[]{new File(data, leftovers[i])},
							(i + 1) * 100 / leftovers.length);
				}
			}
			// Set before the memory scan so running apps reach this task's onNodeFound.
			listener = this;
			reportable = !isCancelled();
			MemoryUtils.getBackgroundAppMemory(service, new ServiceTaskMemoryListener(this));
			publishProgress(JunkNode.NodeType.APK);

			List<File> temps = new ArrayList<>();
			List<File> apks = new ArrayList<>();
			// The storage tree is walked once for both kinds before either one is reported.
			collect(storage, temps, apks);
			for (int i = 0; i < temps.size() && !isCancelled(); i++) {
				found(JunkNode.NodeType.TEMP, temps.get(i).getPath(), new File[]{temps.get(i)}, (i + 1) * 100 / temps.size());
			}
			publishProgress(JunkNode.NodeType.TEMP);
			for (int i = 0; i < apks.size() && !isCancelled(); i++) {
				found(JunkNode.NodeType.APK_FILE, apks.get(i).getPath(), new File[]{apks.get(i)}, (i + 1) * 100 / apks.size());
			}
			publishProgress(JunkNode.NodeType.APK_FILE);
			return null;
		}

		private void found(JunkNode.NodeType type, String name, File[] files, int percent) {
			long size = 0;
			for (File file : files) {
				size += CacheScanner.sizeOf(file);
			}
			// Empty or unreadable items, with a size of 0, are never added.
			if (size > 0) {
				JunkNode node = new JunkNode(service, name, type, size, JunkNode.SelectState.SELECTED, false);
				if (type == JunkNode.NodeType.TEMP || type == JunkNode.NodeType.APK_FILE) {
					// Temp and APK files show just the file name; originalPath keeps the full
					// path.
					node.path = files[0].getName();
				}
				// The node is built here but reaches the tree only on the main thread, in
				// onProgressUpdate.
				publishProgress(type, node, percent, files);
			}
		}

		/** A running app's memory; it has no files, so cleaning stops the app instead. */
		@Override
		public void onNodeFound(JunkNode node, int percent) {
			publishProgress(JunkNode.NodeType.APK, node, percent, null);
		}

		/** (type) ends a kind; (type, node, percent, files) adds an item. */
		@Override
		protected void onProgressUpdate(Object... values) {
			// Results still queued when the scan is cancelled are dropped.
			if (isCancelled()) {
				return;
			}
			JunkNode.NodeType type = (JunkNode.NodeType) values[0];
			if (values.length == 1) {
				reportFinished(type);
				return;
			}
			JunkNode node = (JunkNode) values[1];
			// Running apps carry no files; CleanTask tells them apart by their missing entry.
			if (values[3] != null) {
				files.put(node, (File[]) values[3]);
			}
			// Grows both the group and the root.
			junkRoot.addChildToType(type, node);
			reportProgress(type, node, (Integer) values[2]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls this only when the task was not cancelled.
			scanState = ScanState.SCAN_COMPLETED;
			CleanUtils.saveLastScanTime(service, System.currentTimeMillis());
			// The APK figure holds both residual data and the memory of running apps.
			CleanUtils.saveScanResults(service, junkRoot.size, sizeOf(JunkNode.NodeType.PACKAGE),
					sizeOf(JunkNode.NodeType.APK), sizeOf(JunkNode.NodeType.TEMP));
			if (resultListener != null) {
				resultListener.showScanResults(junkRoot);
			}
		}

		@Override
		protected void onCancelled() {
			if (resultListener != null) {
				// false: the scan was stopped, not failed.
				resultListener.onScanAborted(false);
			}
		}
	}

	/** Deletes the files of every item left in the tree and stops the running apps in it. */
	public final class CleanTask extends AsyncTask<Void, Void, Void> {
		final JunkNode root;

		public CleanTask(JunkNode root) {
			this.root = root;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Set<String> apps = new HashSet<>();
			for (JunkNode group : root.children) {
				for (int i = 0; group != null && i < group.childCount(); i++) {
					JunkNode item = group.getChild(i);
					// Looked up by node identity, since JunkNode keeps Object's equals and
					// hashCode; only nodes found by this scan match.
					File[] found = files.get(item);
					if (found != null) {
						for (File file : found) {
							delete(file);
						}
					} else if (item.type == JunkNode.NodeType.APK) {
						// Only the part before the first ':' is kept, so a name like "pkg:remote"
						// stops the package pkg.
						apps.add(item.originalPath.split(":")[0]);
					}
				}
			}
			// Called even when the set is empty.
			MemoryUtils.killProcesses(AgCS.this, apps);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With the state IDLE and no tree, the next notifyListener starts a fresh scan.
			scanState = ScanState.IDLE;
			junkRoot = null;
			cleanTask = null;
			files.clear();
		}
	}

	private final IBinder binder = new LocalBinder();
	/**
	 * volatile so a read from any thread sees the latest state.
	 */
	public volatile ScanState scanState = ScanState.IDLE;
	public ResultListener resultListener;
	NodeListener listener;
	public JunkNode junkRoot;
	public CleanTask cleanTask;
	private ServiceTask scanTask;
	/** The files each found item stands for. */
	private final Map<JunkNode, File[]> files = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		resultListener = null;
		// The listener is cleared first, so the cancelled scan's onCancelled reports to nobody.
		stopTasks();
		super.onDestroy();
	}

	public boolean isScanning() {
		return scanState == ScanState.SCANNING;
	}

	public boolean isCleaning() {
		return scanState == ScanState.CLEANING;
	}

	boolean shouldReport() {
		return isScanning();
	}

	/**
	 * Brings a newly attached listener up to date: a finished scan is handed over kind by kind
	 * and then as a whole; an idle service starts a scan; a running one reports as it goes.
	 */
	public void notifyListener() {
		if (scanState == ScanState.SCAN_COMPLETED) {
			// Groups are reported in tree order: PACKAGE, TEMP, APK, APK_FILE.
			for (JunkNode group : junkRoot.children) {
				reportFinished(group.type);
			}
			if (resultListener != null) {
				resultListener.showScanResults(junkRoot);
			}
		} else if (scanState == ScanState.IDLE) {
			// The state is set before the task starts, so a second call does not start another
			// scan.
			scanState = ScanState.SCANNING;
			files.clear();
			// All four groups exist from here on, each starting at size 0 and in state NONE, so
			// findChildByType finds them for this tree.
			junkRoot = new JunkNode(this, "root", JunkNode.NodeType.ROOT, 0, JunkNode.SelectState.NONE, true);
			junkRoot.addChild(new JunkNode(this, getString(R.string.e7), JunkNode.NodeType.PACKAGE, 0, JunkNode.SelectState.NONE, true));
			junkRoot.addChild(new JunkNode(this, getString(R.string.go), JunkNode.NodeType.TEMP, 0, JunkNode.SelectState.NONE, true));
			junkRoot.addChild(new JunkNode(this, getString(R.string.hj), JunkNode.NodeType.APK, 0, JunkNode.SelectState.NONE, true));
			junkRoot.addChild(new JunkNode(this, getString(R.string.i5), JunkNode.NodeType.APK_FILE, 0, JunkNode.SelectState.NONE, true));
			if (resultListener != null) {
				resultListener.resetScanState();
			}
			scanTask = new ServiceTask();
			scanTask.execute();
		}
	}

	/** Stops a running scan; its partial tree is dropped, so the next listener starts afresh. */
	public void stopTasks() {
		if (scanTask != null) {
			// Cleared before cancel(false), which does not interrupt doInBackground; the worker
			// runs on until it next checks isCancelled.
			scanTask.reportable = false;
			scanTask.cancel(false);
			scanTask = null;
		}
		// A completed or cleaning state is kept.
		if (isScanning()) {
			scanState = ScanState.IDLE;
		}
	}

	private long sizeOf(JunkNode.NodeType type) {
		// Relies on the four groups notifyListener built; a tree without them would throw here.
		return junkRoot.findChildByType(type).size;
	}

	private void reportProgress(JunkNode.NodeType type, JunkNode node, int percent) {
		if (resultListener == null) {
			return;
		}
		switch (type) {
			case PACKAGE:
				resultListener.onCacheProgress(node, percent);
				break;
			case APK:
				resultListener.onResidualProgress(node, percent);
				break;
			case TEMP:
				resultListener.onTempProgress(node, percent);
				break;
			// APK_FILE, and any other type, goes to onApkProgress.
			default:
				resultListener.onApkProgress(node, percent);
		}
	}

	private void reportFinished(JunkNode.NodeType type) {
		if (resultListener == null) {
			return;
		}
		JunkNode group = junkRoot.findChildByType(type);
		switch (type) {
			case PACKAGE:
				resultListener.onCacheFinished(group);
				break;
			case APK:
				resultListener.onResidualFinished(group);
				break;
			case TEMP:
				resultListener.onTempFinished(group);
				break;
			default:
				resultListener.onApkFinished(group);
		}
	}

	/** Temp files (*.tmp, *.log, anything in a .thumbnails folder) and *.apk files, outside Android/. */
	private static void collect(File dir, List<File> temps, List<File> apks) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			File file = children[i];
			// Lower-cased once, so every check matches in any case.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				// A .thumbnails folder is taken whole and not entered; folders named android are
				// skipped at any depth.
				if (name.equals(".thumbnails")) {
					temps.add(file);
				} else if (!name.equals("android")) {
					collect(file, temps, apks);
				}
			} else if (name.endsWith(".apk")) {
				apks.add(file);
			} else if (name.endsWith(".tmp") || name.endsWith(".log")) {
				temps.add(file);
			}
		}
	}

	private static void delete(File file) {
		if (file == null) {
			return;
		}
		// Children go first because a folder must be empty before it can be deleted; failed
		// deletions are ignored.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
