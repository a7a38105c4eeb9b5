// Small working replacement for the com.cundong.utils library (not served by any registry): only what the game calls.
package com.cundong.utils;

public interface AsyncTaskListener {
	void onStart();

	void onSuccess(String filepath);

	void onFailed();
}
