/*
 * Runs each test against a WinEleven activity that Robolectric builds before the test and destroys
 * after it, with ShadowWinEleven installed as its shadow. Tests reach the activity's private
 * static methods through call(), which also drains the main looper, so work those methods post to
 * the main thread has run before the test checks results. setNetwork fakes the connection state,
 * and the dialog helpers read and press the newest alert dialog.
 */
package com.telveno.wineleven;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

// Launches WinEleven and calls its JNI entry points as the game does.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWinEleven.class)
public abstract class WinElevenCase {
	protected ActivityController<WinEleven> controller;
	protected WinEleven activity;

	@Before
	public void launch() {
		// calls is static, so it outlives each test; clearing it first keeps earlier tests'
		// entries out.
		ShadowWinEleven.calls.clear();
		// setup() takes the activity through create, start and resume, so it is visible before the
		// test body runs.
		controller = Robolectric.buildActivity(WinEleven.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	// calls WinEleven's private static method as the game does, then lets the main thread run
	protected static Object call(String name, Object... args) throws Exception {
		for (Method method : WinEleven.class.getDeclaredMethods()) {
			// The first method whose name and argument count match wins, so overloads with the
			// same count can't be told apart.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				// Passing null as the receiver works only for static methods; a throw inside the
				// method arrives wrapped in InvocationTargetException.
				Object result = method.invoke(null, args);
				idle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// null for no network, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE
	protected void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected static AlertDialog dialog() {
		// The cast fails if the newest dialog is not an AlertDialog, and the result is null when
		// none was shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void click(AlertDialog dialog, int which) {
		// which is a DialogInterface.BUTTON_* value; a button the dialog never set gives null and
		// a NullPointerException here.
		dialog.getButton(which).performClick();
		idle();
	}
}
