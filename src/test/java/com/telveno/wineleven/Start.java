/*
 * Sends Robolectric's log output to standard out, builds WinEleven and runs it through setup, then
 * prints its lifecycle stage and the first child of its content view. The test asserts nothing.
 */
package com.telveno.wineleven;

import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the program: Robolectric plays Android and launches WinEleven. mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Set before the activity is built, so log lines written during onCreate are printed too.
		ShadowLog.stream = System.out;
		WinEleven activity = Robolectric.buildActivity(WinEleven.class).setup().get();
		System.out.println("WinEleven: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
				+ ", content view: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}
