/*
 * Robolectric tests that drive WinEleven's game-facing methods through the call helper inherited
 * from WinElevenCase. Each test checks one visible outcome: the native callbacks recorded by
 * ShadowWinEleven, a toast, the clipboard, a dialog and what its buttons do, a started intent, a
 * popup, or a killed process. Network state is set with setNetwork, and dialogs are found and
 * clicked with the base case's dialog, message and click helpers.
 */
package com.telveno.wineleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.telveno.wineleven.uc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public class GameCallsTest extends WinElevenCase {
	@Test
	public void appInfoGivesVersionChannelAndApkMd5() throws Exception {
		call("getAppInfo");
		byte[] apk = Files.readAllBytes(new File(activity.getPackageResourcePath()).toPath());
		// Builds the expected md5 separately, with BigInteger and %032x padding the leading zeros,
		// so it must equal Util.getFileMd5's two-digits-per-byte form.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		// Recorded as name:chn,version,md5, here with channel 1 and version 1.0.
		assertEquals("[getAppInfoResp:1,1.0," + md5 + "]", ShadowWinEleven.calls.toString());
	}

	@Test
	public void deviceAndStatus() throws Exception {
		// Sets a known ANDROID_ID so every device-id call has a predictable value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
		call("getDeviceId_2");
		call("uploadDeviceID");
		assertEquals("[getDeviceIdResp:dev-42, uploadDeviceIdResp:dev-42]", ShadowWinEleven.calls.toString());
		assertEquals("dev-42", call("getDeviceIdStr"));
		assertEquals(android.os.Build.MODEL, call("getPhoneModel"));
		assertEquals(Util.getCompanyDir(), call("getCompanyDir"));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi maps to 2, mobile to 1, and no active network to 0.
		assertEquals(2, call("getNetWorkStatus"));
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, call("getNetWorkStatus"));
		setNetwork(null);
		assertEquals(0, call("getNetWorkStatus"));
	}

	@Test
	public void toastAndClipboard() throws Exception {
		// Non-ASCII text checks that the toast shows the string unchanged.
		call("toast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		call("copyStrToClipBoard", "code-123");
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", cmb.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void messageDialogsEndTheGame() throws Exception {
		for (String name : new String[] {"javaQuitGame", "serverDown", "sdkAppUpdate"}) {
			// Cleared on each pass so a kill from the previous method name does not count for this
			// one.
			ShadowProcess.clearKilledProcesses();
			call(name, name + " text");
			assertEquals(name + " text", message(dialog()));
			// Showing the dialog alone must not kill the process; only its negative button does.
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
			click(dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertTrue(name, ShadowProcess.wasKilled(Process.myPid()));
		}
	}

	@Test
	public void newVersionOpensTheUrlOrQuits() throws Exception {
		// Run twice: the negative button must finish the activity without starting anything, and
		// the positive one must open the URL with ACTION_VIEW.
		call("onNewVersion", "http://example.test/full.apk");
		assertEquals("版本升级", shadowOf(dialog()).getTitle().toString());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		call("onNewVersion", "http://example.test/full.apk");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.test/full.apk", view.getDataString());
	}

	@Test
	public void webViewPopupWithBackAndExit() throws Exception {
		call("showWebView", "http://example.test/notice");
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, pop.getWidth());
		WebView web = pop.getContentView().findViewById(R.id.web1_webview);
		assertEquals("http://example.test/notice", shadowOf(web).getLastLoadedUrl());
		// With two history entries, the first back press calls goBack and keeps the popup open;
		// the second press, with nothing left to go back to, closes it.
		shadowOf(web).pushEntryToHistory("http://example.test/notice");
		shadowOf(web).pushEntryToHistory("http://example.test/notice/2");
		pop.getContentView().findViewById(R.id.web1_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.web1_back).performClick();
		assertFalse(pop.isShowing());
		call("showWebView", "http://example.test/notice");
		pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// The exit button closes the popup at once, whatever the history holds.
		pop.getContentView().findViewById(R.id.web1_exit).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void webViewWithBrowserOpensTheUrl() throws Exception {
		call("showWebViewWithBrowser", "http://example.test/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.test/page", view.getDataString());
	}

	@Test
	public void notchFullScreenUsesShortEdges() {
		// The notch helper must let the window extend into the display cutout on its short edges.
		new NotchUtils(activity).openFullScreenModel2(activity);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
	}
}
