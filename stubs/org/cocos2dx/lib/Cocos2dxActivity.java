// Stand-in for the Cocos2d-x engine's activity, not the engine: it only makes the view that
// onCreateView() returns the content view, so that the game's activity can run without the C++ game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
