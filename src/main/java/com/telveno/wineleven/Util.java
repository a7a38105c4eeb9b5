/*
 * Static helpers for ending the process, checking and creating storage folders, showing toasts,
 * reading device and network details, and opening the app's settings page. getCompanyDir returns
 * PatchApkTask.PATH, so createCompanyDir and the update code use the same folder. getDeviceInfo2
 * combines getDeviceInfo, getPhoneModel and the SDK level into one JSON text.
 */
package com.telveno.wineleven;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.telveno.wineleven.update.PatchApkTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	public static void quitGame() {
		// Ends the app by killing its own process, not by finishing its activities.
		Process.killProcess(Process.myPid());
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createCompanyDir() {
		// mkdirs also creates any missing parent folders; its false result, such as when the
		// folder already exists, is ignored.
		new File(getCompanyDir()).mkdirs();
	}

	public static String getCompanyDir() {
		return PatchApkTask.PATH;
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// md5 of the installed apk, in lower-case hex; "" if it can't be read
	public static String getFileMd5(Context context) {
		// Reads the installed package file itself, and try-with-resources closes the stream on
		// both success and failure.
		try (InputStream in = new FileInputStream(context.getPackageResourcePath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps leading zeros, so each byte gives exactly two digits and a successful
				// result is 32 characters long; a byte of 0x0a becomes "0a", not "a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceInfo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceInfo2(Context context) {
		// Produces text like {"device_id":"dev-42","model":...,"sdk":...}; if a put throws, the
		// keys added before it are still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", getDeviceInfo(context));
			json.put("model", getPhoneModel());
			json.put("sdk", Build.VERSION.SDK_INT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service gives null info, so it counts as offline instead of
		// throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void jumpToPemissionPage(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
