/*
 * Runnable that calls syncApps(true), which rebuilds the app table from the installed packages
 * while keeping each app's stored flags.
 */
package com.ralrobex.memory.booster.pro.model;

public final class AppListScanTask implements Runnable
{
	final AppListManager val$manager;

	public AppListScanTask(AppListManager manager)
	{
		val$manager = manager;
	}

	@Override
	public final void run()
	{
		val$manager.syncApps(true);
	}
}
