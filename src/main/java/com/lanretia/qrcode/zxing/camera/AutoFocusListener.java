/*
 * Callback told whether a camera autofocus attempt succeeded.
 */
package com.lanretia.qrcode.zxing.camera;

public interface AutoFocusListener {
	/**
	 *　聚焦
	 */
	public void onFocus(boolean success);
}
