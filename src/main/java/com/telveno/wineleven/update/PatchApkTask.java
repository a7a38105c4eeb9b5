/*
 * Merges the APK at the given path with a patch file into a fixed output APK under external
 * storage, on a background thread. It reports start, then success with the output path or failure,
 * through the supplied listener. Those callbacks run on the background thread.
 */
package com.telveno.wineleven.update;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.cundong.utils.AsyncTaskListener;
import com.cundong.utils.PatchUtils;

import java.io.File;

public class PatchApkTask extends AsyncTask<String, Void, Integer> {
	public static final String PATH = Environment.getExternalStorageDirectory() + "/telveno/" + File.separator;
	public static final String NEW_APK_PATH = PATH + "new.apk";
	private String m_apkPath = "";
	private String m_patchPath = "";
	private AsyncTaskListener m_listener = null;

	public PatchApkTask(String apkpath, String patchpath, AsyncTaskListener listener) {
		m_apkPath = apkpath;
		m_patchPath = patchpath;
		m_listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		System.out.println("apk path:" + m_apkPath);
		System.out.println("patch path:" + m_patchPath);
		System.out.println("new path:" + NEW_APK_PATH);
		// An empty APK path skips patching and fires no listener callback; the task returns 0
		// either way.
		if (!TextUtils.isEmpty(m_apkPath)) {
			m_listener.onStart();
			int result = PatchUtils.patch(m_apkPath, NEW_APK_PATH, m_patchPath);

			System.out.println("result:" + result);
			// Only a zero return from the patch call counts as success; any other value reports
			// failure without a path.
			if (result == 0) {
				m_listener.onSuccess(NEW_APK_PATH);
			} else {
				m_listener.onFailed();
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
	}
}
