/*
 * Extends the support-library FileProvider with no added behaviour.
 */
package com.telveno.wineleven.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
