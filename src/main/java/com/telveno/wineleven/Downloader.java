/*
 * Shows an upgrade prompt that the user cannot dismiss and, on confirm, queues the APK at the
 * given URL with the system DownloadManager from a background thread. setDownloader must supply
 * the manager before the confirm button is pressed, because downloadApk calls enqueue on it
 * directly. Both buttons end by calling Util.quitGame, so the game exits whether or not the user
 * chooses to download.
 */
package com.telveno.wineleven;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Downloader {
	/**
	 * The log tag is the engine activity's simple class name, so these lines share that tag in the
	 * log.
	 */
	private static final String TAG = Cocos2dxActivity.class.getSimpleName();
	private DownloadManager downloadManager = null;

	public Downloader() {
	}

	public void setDownloader(DownloadManager d) {
		downloadManager = d;
	}

	public void showUpdataDialog(Context context,final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本升级");
		builder.setMessage("检测到新版本，是否下载?");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downloadApk(url);
				Util.quitGame();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.quitGame();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void downloadApk(final String url) {
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "download url=" + url);
				// Begin to download a apk
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
																			  uri);
				// Only Wi-Fi is allowed, so on mobile data the request waits in DownloadManager
				// until Wi-Fi is available.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				request.setVisibleInDownloadsUi(true);
				request.setMimeType("application/vnd.android.package-archive");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setTitle("传奇11人");
				request.setDescription("正在下载...");
				// The SD card check only chooses which line is logged; the download is queued
				// either way.
				boolean flag = Util.hasSDCard();
				if (flag) {
					Log.d(TAG, "yes, u have");
				} else {
					Log.d(TAG, "no,u have no");
				}
				// The file name is the text after the last slash, e.g. ".../a/game.apk" gives
				// "game.apk"; a query string stays in the name.
				String name = url.substring(url.lastIndexOf("/") + 1);
				android.os.Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						.mkdir();
				request.setDestinationInExternalPublicDir(
														  android.os.Environment.DIRECTORY_DOWNLOADS, name);
				Log.d(TAG,
					  "to dir:"
					  + android.os.Environment
					  .getExternalStoragePublicDirectory(
														 android.os.Environment.DIRECTORY_DOWNLOADS)
					  .toString());
				downloadManager.enqueue(request);
			}
		}.start();
	}

}
