/*
 * Tests the update flow end to end against a local HTTP server. It covers the cdnUpdate dialogs,
 * DownloadService's threaded ranged download with progress and failure, applying a binary patch to
 * the installed apk, and handing the result to the package installer through a FileProvider URI.
 * The server holds every request on the release latch, so a test can check state while the
 * download waits, and finish then lets it go on. serve resets static state before each test so
 * every test starts as a new process would.
 */
package com.telveno.wineleven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.telveno.wineleven.download.DownloadService;
import com.telveno.wineleven.update.PatchApkTask;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class UpdateTest extends WinElevenCase {
	private HttpServer server;
	/**
	 * Maps a request path to the body served for it; a path that is not in the map gets 404.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Copy-on-write because server threads add ranges while the test thread reads them.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * Has a count of 1, so one countDown in finish or stopServer releases every held request.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private ServiceController<DownloadService> service;

	@Before
	public void serve() throws Exception {
		// a device's storage stays where it is: keep it at the company folder's parent
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(PatchApkTask.PATH).getParentFile().toPath());
		// FileProvider keeps a static per-authority cache of its path setup; clearing it makes the
		// next use build paths again from the storage directory set just above.
		Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// as in a new process, no progress dialog is left from an earlier activity
		Field dialog = WinEleven.class.getDeclaredField("mpCdnDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		// Port 0 picks any free port, and url reads back the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			try {
				// Every request, HEAD or ranged GET, waits here before any response is sent.
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (body == null) {
				// A length of -1 means no body. A missing file therefore fails the HEAD request,
				// and DownloadService broadcasts a failure.
				exchange.sendResponseHeaders(404, -1);
			} else if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				exchange.sendResponseHeaders(200, -1);
			} else {
				ranges.add(range);
				// Parses "bytes=start-end". For example, bytes=33333-66665 sends 33333 bytes with
				// status 206.
				String[] bounds = range.substring("bytes=".length()).split("-");
				int start = Integer.parseInt(bounds[0]), end = Integer.parseInt(bounds[1]);
				exchange.sendResponseHeaders(206, end - start + 1);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body, start, end - start + 1);
				}
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Releases the latch again in case the test never called finish, so held server threads
		// can answer before the server stops.
		release.countDown();
		if (service != null) {
			service.destroy();
		}
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// cdnUpdate on Wi-Fi up to the started service
	private void update(String delta, String path) throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		call("cdnUpdate", delta, url(path), "新内容", "1M", "3");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Robolectric only records started services, so the test builds the service from the
		// intent the activity started and runs create and startCommand on it itself.
		service = Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
	}

	// lets the download finish and delivers its broadcasts, and those of the patch task
	private void finish() throws Exception {
		release.countDown();
		// Polls up to 500 times at 10 ms each, about 5 s, until the download flag is back to 0 and
		// the activity has started another service. Each pass calls idle so the broadcasts are
		// delivered.
		for (int i = 0; i < 500 && (DownloadService.getInstance().getFlag() != 0 || shadowOf(activity).peekNextStartedService() == null); i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	private void assertInstallerFor(File apk) {
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected URI is the provider authority, then the provider's path name, then the file
		// name.
		assertEquals("content://com.telveno.wineleven.uc.fileProvider/telveno/" + apk.getName(), install.getDataString());
		Intent stop = shadowOf(activity).getNextStartedService();
		assertEquals("stop", stop.getStringExtra("flag"));
		// Delivers the stop intent to the same service, which must then stop itself.
		service.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void downloadWithThreadsThenInstall() throws Exception {
		byte[] apk = new byte[100_000];
		new java.util.Random(1).nextBytes(apk);
		files.put("/game.apk", apk);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// On mobile data, cdnUpdate shows a second confirmation dialog before starting the
		// download.
		call("cdnUpdate", "0", url("/game.apk"), "新内容", "98K", "3");
		assertTrue(message(dialog()).contains("98K") && message(dialog()).contains("新内容"));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(message(dialog()).contains("非WIFI"));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		service = Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog is dismissed, and a pause and resume must show it again.
		progress.dismiss();
		idle();
		controller.pause().resume();
		assertTrue(progress.isShowing());
		// A second update request while the download runs must give a toast, not a new download.
		call("cdnUpdate", "0", url("/game.apk"), "新内容", "98K", "3");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("已经在下载", ShadowToast.getTextOfLatestToast());
		finish();
		// Three threads give three ranged requests.
		assertEquals(3, ranges.size());
		assertEquals(100, progress.getProgress());
		File file = new File(PatchApkTask.PATH, "game.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertInstallerFor(file);
	}

	@Test
	public void failedDownloadShowsItsDialog() throws Exception {
		// This path is not served, so the HEAD request gets 404.
		update("0", "/missing.apk");
		finish();
		assertEquals("下载失败！", message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private void patchUpdate(byte[] oldApk, byte[] patch) throws Exception {
		File installed = new File(activity.getCacheDir(), "base.apk");
		Files.write(installed.toPath(), oldApk);
		// Points the app's source directory at this file, so the patch is applied to these bytes.
		activity.getApplicationInfo().sourceDir = installed.getPath();
		files.put("/update.patch", patch);
		update("1", "/update.patch");
		finish();
	}

	@Test
	public void patchAppliedToInstalledApkThenInstall() throws Exception {
		byte[] oldApk = "old apk: version 1 of the game".getBytes();
		byte[] newApk = "new apk: version 2 of the game, longer".getBytes();
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// jbsdiff builds a real binary diff from the old bytes to the new ones.
		Diff.diff(oldApk, newApk, patch);
		patchUpdate(oldApk, patch.toByteArray());
		assertArrayEquals(newApk, Files.readAllBytes(new File(PatchApkTask.NEW_APK_PATH).toPath()));
		assertInstallerFor(new File(PatchApkTask.NEW_APK_PATH));
	}

	@Test
	public void patchThatDoesNotApplyShowsItsDialog() throws Exception {
		// Bytes that are not a patch must end in the parse error dialog.
		patchUpdate("old".getBytes(), "not a patch".getBytes());
		assertEquals("解析包出错！", message(dialog()));
	}

	@Test
	public void downloaderHandsTheApkToTheSystem() throws Exception {
		DownloadManager dm = activity.getSystemService(DownloadManager.class);
		Downloader downloader = new Downloader();
		downloader.setDownloader(dm);
		downloader.showUpdataDialog(activity, "http://example.test/dl/game-2.apk");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Polls for up to about 5 s, since the request can reach the DownloadManager after the
		// click returns.
		for (int i = 0; i < 500 && shadowOf(dm).getRequestCount() == 0; i++) {
			Thread.sleep(10);
		}
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals("http://example.test/dl/game-2.apk", shadowOf(request).getUri().toString());
		// The destination is the public Downloads folder, with the URL's last path segment as the
		// file name.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game-2.apk").getPath(),
				shadowOf(request).getDestination().getPath());
	}
}
