package com.velnevik.icolleague2.util;

import java.io.File;

/**
 * Callbacks for a download: progress counts, the finished file, or a failure.
 */
public interface DonwloadResponseListener {
	void OnSuccess(long total, long next, boolean done);

	void onSuccess(File destFile);

	void onfailure(Exception exception);
}
