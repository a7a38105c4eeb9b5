/*
 * Launches WinEleven under Robolectric in two ways. A normal start must show the Cocos2dx GL view
 * as the first child of the content view, create the company folder, and leave the activity
 * running. A start carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT must make the activity finish straight
 * away.
 */
package com.telveno.wineleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsEngineViewAndMakesCompanyDir() {
		ActivityController<WinEleven> controller = Robolectric.buildActivity(WinEleven.class).setup();
		WinEleven activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(new File(Util.getCompanyDir()).isDirectory());
		assertEquals(false, activity.isFinishing());
		// Runs the rest of the lifecycle, so pause, stop and destroy must also complete without
		// throwing.
		controller.pause().stop().destroy();
	}

	@Test
	public void broughtToFrontFinishesAtOnce() {
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityController<WinEleven> controller = Robolectric.buildActivity(WinEleven.class, intent).setup();
		assertTrue(controller.get().isFinishing());
		// Only destroy is driven here, because the activity is already finishing.
		controller.destroy();
	}
}
