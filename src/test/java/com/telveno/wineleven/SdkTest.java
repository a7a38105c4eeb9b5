/*
 * Tests the SDK side of WinEleven: init after the user agrees, with and without a network, login,
 * SDK events, payment, role data and the back key. Tests that need an initialized SDK call initSdk
 * first. Results are read from toasts, dialogs, started activities, ShadowWinEleven.calls, and the
 * SDK's log lines under the UCGameSdk tag.
 */
package com.telveno.wineleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SdkTest extends WinElevenCase {
	private void initSdk() throws Exception {
		call("initOtherSdkAfterAgree");
	}

	private void back() {
		// Sends a down event and then an up event as a real key press does, then calls idle so
		// posted work such as a dialog or an exit runs before the asserts.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static String sdkLog() {
		StringBuilder sb = new StringBuilder();
		// Puts one message per line so the tests can search the whole log for key=value text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void initWithNetworkMarksReadyAndLoginAfterInitReachesGame() throws Exception {
		initSdk();
		assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
		// initUcSdk and ucReLogin, each called after init, must each send one onLoginAfterInit.
		call("initUcSdk");
		call("ucReLogin");
		assertEquals("[onLoginAfterInit, onLoginAfterInit]", ShadowWinEleven.calls.toString());
	}

	@Test
	public void noNetworkOffersSettingsAndChecksAgainOnReturn() throws Exception {
		setNetwork(null);
		initSdk();
		assertEquals("网络未连接,请设置网络", message(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The settings screen is started for a result; returning from it with Wi-Fi on must retry
		// init and show the same toast as a successful first init.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		idle();
		assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsTheSdkSessionIdToTheGame() throws Exception {
		initSdk();
		call("ucLogin");
		assertEquals(1, ShadowWinEleven.calls.size());
		// 36 characters of hex digits and dashes fit a session id in UUID form.
		assertTrue(ShadowWinEleven.calls.get(0).matches("onSendUcSidToServer:[0-9a-f-]{36}"));
	}

	@Test
	public void loginFailureLogoutAndAccountSwitch() throws Exception {
		initSdk();
		// Reads the private receiver by reflection, then invokes its handlers by name, passing
		// "uid-7" to any handler that takes an argument.
		Field field = WinEleven.class.getDeclaredField("ucSdkEventReceiver");
		field.setAccessible(true);
		Object receiver = field.get(activity);
		for (String name : new String[] {"onLoginFailed", "onLogoutSucc", "onAccountSwitchRequest"}) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					method.setAccessible(true);
					if (method.getParameterCount() == 0) {
						method.invoke(receiver);
					} else {
						method.invoke(receiver, "uid-7");
					}
				}
			}
		}
		idle();
		// The three events must produce exactly these three game calls, in this order.
		assertTrue(ShadowWinEleven.calls.toString(), ShadowWinEleven.calls.toString()
				.matches("\\[onShowLoginBt, onAccountSwitch:uid-7, onSendUcSidToServer:[0-9a-f-]{36}]"));
	}

	@Test
	public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() throws Exception {
		initSdk();
		// No server id is passed in, yet the log must show serverId=0.
		call("ucPay", "cb", "role1", "Hero", "6.00", "http://notify", "order-9", "acc-3");
		String log = sdkLog();
		for (String param : new String[] {"callbackInfo=cb", "serverId=0", "roleId=role1", "roleName=Hero",
				"amount=6.00", "notifyUrl=http://notify", "cpOrderId=order-9", "accountId=acc-3"}) {
			assertTrue(param, log.contains(param));
		}
		// No pay result reaches the game in this case.
		assertTrue(ShadowWinEleven.calls.isEmpty());
	}

	@Test
	public void roleDataReachesTheSdkWithNumbers() throws Exception {
		initSdk();
		call("ucSdkSubmitExtendData", "role1", "Hero", "12", "1700000000", "z1", "Zone 1");
		String log = sdkLog();
		assertTrue(log, log.contains("提交游戏扩展数据功能调用成功"));
		// Level and creation time go in as text and must reach the SDK as the same numbers.
		assertTrue(log.contains("roleLevel=12") && log.contains("roleCTime=1700000000"));
	}

	@Test
	public void backKeyOnceReadyExitsThroughTheSdk() throws Exception {
		initSdk();
		// Once init has run, back exits through the SDK, which both finishes the activity and
		// kills the process.
		back();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyBeforeInitAsksFirst() {
		back();
		assertEquals("确定要退出游戏吗?", message(dialog()));
		// The negative button keeps the game running; the positive button, on the next back press,
		// finishes the activity and kills the process.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		back();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
