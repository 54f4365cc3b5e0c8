/*
 * Loads, on a background thread, the network stats summary for every UID that matches one template
 * over a start-to-end window, reading those three values from a Bundle built by buildArgs. When
 * started, the loader always forces a fresh load, and it cancels any running load when stopped or
 * reset. A null result means there was no session, no template, or a failed query.
 */
package com.vivo.datausage;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Bundle;
import android.util.Log;

/**
 * Loads the network stats summary for all UIDs for the given template and time range.
 */

public class NetworkSummaryLoader extends AsyncTaskLoader {
	private final INetworkStatsSession statsSession;
	private final Bundle args;
	private String tag = "SummaryForAllUidLoader";

	public NetworkSummaryLoader(Context context,
			INetworkStatsSession statsSession, Bundle args) {
		super(context);
		this.statsSession = statsSession;
		this.args = args;
	}

	/**
	 * Keys written here must match the ones loadSummary reads back; a renamed key would leave the
	 * template null and make the load return null.
	 */
	public static Bundle buildArgs(final NetworkTemplate template,
			final long start, final long end) {
		final Bundle args = new Bundle();
		args.putParcelable("template", template);
		args.putLong("start", start);
		args.putLong("end", end);
		return args;
	}

	private void logDebug(String msg) {
		Log.d(tag, msg);
	}

	public NetworkStats loadSummary() {
		final NetworkTemplate template = args.getParcelable("template");
		long start = args.getLong("start");
		long end = args.getLong("end");

		logDebug("loadInBackground start:" + start + " end:" + end);
		NetworkStats networkStats = null;
		try {
			// An exception from the query leaves networkStats null, so callers get null with
			// nothing logged.
			networkStats = (statsSession == null || template == null) ? null
					: statsSession.getSummaryForAllUid(template, start, end,
							false);

		} catch (Exception e) {
		}
		return networkStats;
	}

	@Override
	public Object loadInBackground() {
		return loadSummary();
	}

	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();
		logDebug("onReset ");
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
		logDebug("onStartLoading");
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
		logDebug("onStopLoading ");
	}
}
