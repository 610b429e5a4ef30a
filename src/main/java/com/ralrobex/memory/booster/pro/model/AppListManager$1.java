package com.ralrobex.memory.booster.pro.model;

/**
 * Runs a sync that keeps a non-empty cached table.
 */
public final class AppListManager$1 implements Runnable
{
	final AppListManager val$manager;

	public AppListManager$1(AppListManager manager)
	{
		val$manager = manager;
	}

	@Override
	public final void run()
	{
		val$manager.syncApps(false);
	}
}
