/*
 * Each of the three download actions goes to one WinEleven callback, carrying the percentage or
 * the saved file's path with it; any other action is ignored.
 */
package com.telveno.wineleven.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telveno.wineleven.WinEleven;

// Hands DownloadService's broadcasts on to the running WinEleven.
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the static reference rather than the receiving context, so the broadcast reaches
		// whatever activity that field holds.
		WinEleven activity = (WinEleven) WinEleven.STATIC_REF;
		switch (intent.getAction()) {
			case DownloadService.ACTION_PROGRESS:
				// If the progress extra is missing, 0 is passed on.
				activity.onProgress(intent.getIntExtra(DownloadService.EXTRA_PROGRESS, 0));
				break;
			case DownloadService.ACTION_SUCCESS:
				activity.onSuccess(intent.getStringExtra(DownloadService.EXTRA_PATH));
				break;
			case DownloadService.ACTION_FAIL:
				activity.onFail();
				break;
		}
	}
}
