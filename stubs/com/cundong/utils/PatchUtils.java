// Small working replacement for the com.cundong.utils library (not served by any registry): only what the game calls.
// It applies a BSDIFF40 patch through jbsdiff.
package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class PatchUtils {
	// Writes newApkPath from oldApkPath and the patch: 0 once written, 1 otherwise.
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		File newApk = new File(newApkPath);
		try (OutputStream out = new FileOutputStream(newApk)) {
			Patch.patch(Files.readAllBytes(new File(oldApkPath).toPath()), Files.readAllBytes(new File(patchPath).toPath()), out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			newApk.delete();
			return 1;
		}
	}
}
