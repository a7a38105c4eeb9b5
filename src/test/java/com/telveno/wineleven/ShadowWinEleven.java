/*
 * Each @Implementation static method replaces WinEleven's native callback of the same name and
 * appends one entry to the shared calls list. Tests then compare the list's toString, such as
 * "[onLoginAfterInit, onLoginAfterInit]". The list is static and shared by every test that uses
 * this shadow.
 */
package com.telveno.wineleven;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

// Records what reaches the game's native methods, as "name:args".
@Implements(WinEleven.class)
public class ShadowWinEleven extends ShadowActivity {
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void onLoginAfterInit() {
		calls.add("onLoginAfterInit");
	}

	@Implementation
	protected static void onUcPayResult(int result) {
		// The result is recorded as a decimal number after the colon.
		calls.add("onUcPayResult:" + result);
	}

	@Implementation
	protected static void getAppInfoResp(int chn, String version, String md5) {
		// The arguments are joined with commas after the colon, as in getAppInfoResp:1,1.0
		// followed by the md5.
		calls.add("getAppInfoResp:" + chn + "," + version + "," + md5);
	}

	@Implementation
	protected static void onSendUcSidToServer(String sid) {
		calls.add("onSendUcSidToServer:" + sid);
	}

	@Implementation
	protected static void getDeviceIdResp(String deviceId) {
		calls.add("getDeviceIdResp:" + deviceId);
	}

	@Implementation
	protected static void onAccountSwitch(String uid) {
		calls.add("onAccountSwitch:" + uid);
	}

	@Implementation
	protected static void onShowLoginBt() {
		calls.add("onShowLoginBt");
	}

	@Implementation
	protected static void uploadDeviceIdResp(String deviceInfo) {
		calls.add("uploadDeviceIdResp:" + deviceInfo);
	}
}
