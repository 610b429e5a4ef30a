package com.ralrobex.memory.booster.pro.model;

/**
 * Runs a sync that forces a rebuild and keeps the cached flags.
 */
public final class AppListManager$2 implements Runnable
{
	final AppListManager val$manager;

	public AppListManager$2(AppListManager manager)
	{
		val$manager = manager;
	}

	@Override
	public final void run()
	{
		val$manager.syncApps(true);
	}
}
