package com.velnevik.base.xmasnet;

import java.io.File;

/**
 * Told when a gateway download has been written to its file.
 */
public interface JqXmasDownloadCallback {
	void onDownloadCompleted(File file);
}
