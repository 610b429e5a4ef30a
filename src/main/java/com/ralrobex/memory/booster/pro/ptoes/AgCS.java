package com.ralrobex.memory.booster.pro.ptoes;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.ralrobex.memory.booster.pro.bean.JunkNode;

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
		void onNodeFound(JunkNode node, int pid);
	}

	public final class LocalBinder extends Binder {
		public AgCS getService() {
			return AgCS.this;
		}
	}

	final class ServiceTask {
		final AgCS service = AgCS.this;
		boolean reportable;
	}

	public final class CleanTask extends AsyncTask<Void, Void, Void> {
		final JunkNode root;

		public CleanTask(JunkNode root) {
			this.root = root;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	private final IBinder binder = new LocalBinder();
	public ScanState scanState = ScanState.IDLE;
	public ResultListener resultListener;
	NodeListener listener;
	public JunkNode junkRoot;
	public CleanTask cleanTask;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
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

	public void notifyListener() {
	}

	public void stopTasks() {
	}
}
