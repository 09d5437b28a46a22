/*
 * Subclass of the support FileProvider that adds nothing of its own.
 */
package com.mivorio.dev230101.app307810;

import android.support.v4.content.FileProvider;

@SuppressWarnings("WeakerAccess")
public class FileProviderWrapper extends FileProvider{
}
