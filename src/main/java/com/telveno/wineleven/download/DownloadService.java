/*
 * onStartCommand starts a download on a worker thread for a "start" request, and only while flag
 * is 0; a "stop" request stops the service. download gets the length with a HEAD request, sizes
 * the file, then runs Part threads whose byte counts pass through the synchronized add, which
 * turns the total into a percentage. flag goes back to 0 after both success and failure, so the
 * next start request is accepted.
 */
package com.telveno.wineleven.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telveno.wineleven.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads one file into the company folder with several threads, each fetching its own byte
// range, and broadcasts the progress, the success and the failure.
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	public static final String ACTION_PROGRESS = "com_telveno_wineleven_uc_action_download_progress";
	public static final String ACTION_SUCCESS = "com_telveno_wineleven_uc_download_success";
	public static final String ACTION_FAIL = "com_telveno_wineleven_uc_download_fail";
	public static final String EXTRA_PROGRESS = "progress";
	public static final String EXTRA_PATH = "path";

	/**
	 * Set in onCreate, and cleared in onDestroy only if it still points to this service, so
	 * getInstance returns the live service or null.
	 */
	private static DownloadService instance = null;
	/**
	 * Is 1 while a download runs and 0 otherwise; it is volatile because the worker thread resets
	 * it while other threads read it through getFlag.
	 */
	private volatile int flag = 0;
	private volatile int progress = 0;
	/**
	 * length and done are written by download before any part starts, and after that only inside
	 * the synchronized add.
	 */
	private long length;
	private long done;

	public static DownloadService getInstance() {
		return instance;
	}

	public int getFlag() {
		return flag;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A stop request is checked first, so it stops the service even while a download is
		// running.
		if (intent != null && "stop".equals(intent.getStringExtra("flag"))) {
			stopSelf();
		} else if (intent != null && "start".equals(intent.getStringExtra("flag")) && flag == 0) {
			final String url = intent.getStringExtra("url");
			// The thread count is at least 1, so a num of 0 or less still downloads in one part
			// and avoids dividing by zero when the blocks are sized.
			final int num = Math.max(1, intent.getIntExtra("num", 1));
			// flag is set on the calling thread before the worker starts, so a second start
			// request that arrives in the meantime sees 1 and is dropped.
			flag = 1;
			progress = 0;
			new Thread() {
				@Override
				public void run() {
					download(url, num);
				}
			}.start();
		}
		// The system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void download(String url, int num) {
		File file = new File(Util.getCompanyDir(), url.substring(url.lastIndexOf("/") + 1));
		try {
			HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
			head.setRequestMethod("HEAD");
			if (head.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + head.getResponseCode());
			}
			length = head.getContentLengthLong();
			head.disconnect();
			done = 0;
			file.getParentFile().mkdirs();
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				// Sizing the file first lets each part seek to its own offset and write there
				// without growing the file.
				raf.setLength(length);
			}
			Part[] parts = new Part[num];
			long block = length / num;
			for (int i = 0; i < num; i++) {
				// The last part also takes the remainder. For example, 100000 bytes over 3 parts
				// gives a block of 33333 and the ranges 0-33332, 33333-66665 and 66666-99999.
				long end = i == num - 1 ? length - 1 : (i + 1) * block - 1;
				parts[i] = new Part(url, file, i * block, end);
				parts[i].start();
			}
			// Parts are awaited in order, and the first stored error found becomes the failure of
			// the whole download.
			for (Part part : parts) {
				part.join();
				if (part.error != null) {
					throw part.error;
				}
			}
			flag = 0;
			sendBroadcast(new Intent(ACTION_SUCCESS).setPackage(getPackageName()).putExtra(EXTRA_PATH, file.getPath()));
		} catch (IOException | InterruptedException e) {
			Log.e(TAG, "download failed: " + url, e);
			flag = 0;
			sendBroadcast(new Intent(ACTION_FAIL).setPackage(getPackageName()));
		}
	}

	/**
	 * Synchronized because every part calls it at the same time. A broadcast goes out only when
	 * the whole percentage changes: with a length of 100000, done reaching 50000 sends 50, and the
	 * bytes up to 50999 send nothing more.
	 */
	private synchronized void add(int count) {
		done += count;
		// A zero length counts as complete. The product uses long arithmetic, so done * 100 does
		// not overflow for large files.
		int percent = length == 0 ? 100 : (int) (done * 100 / length);
		if (percent != progress) {
			progress = percent;
			sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(getPackageName()).putExtra(EXTRA_PROGRESS, percent));
		}
	}

	// one thread's byte range, from start to end inclusive
	private class Part extends Thread {
		private final String url;
		private final File file;
		private final long start, end;
		/**
		 * Written by this thread and read by download only after join, which makes the write
		 * visible to it.
		 */
		IOException error;

		Part(String url, File file, long start, long end) {
			this.url = url;
			this.file = file;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			// When the file has fewer bytes than there are parts, block is 0 and the earlier parts
			// get an empty range. For example, a length of 2 with 3 parts gives 0..-1, 0..-1 and
			// 0..1, and the empty ones return without making a request.
			if (end < start) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Only 206 is accepted, so a server that ignores Range and replies 200 with the
				// whole body fails this part.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for range " + start + "-" + end);
				}
				// Each part opens its own RandomAccessFile, so the seek positions of different
				// threads never share a file pointer.
				try (InputStream in = conn.getInputStream(); RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
					raf.seek(start);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						raf.write(buffer, 0, len);
						add(len);
					}
				}
				conn.disconnect();
			} catch (IOException e) {
				error = e;
			}
		}
	}
}
