/*
 * Host contract for ZBar decoding: besides receiving the decoded text, an implementer exposes its
 * viewfinder view and its Handler, and it can redraw the viewfinder on request.
 */
package com.lanretia.qrcode.zbar.decode;

import android.os.Handler;

import com.lanretia.qrcode.zbar.view.ViewfinderView;

/**
 * 用于ZBar解码结果处理
 */
public interface IDecodeCallback {
	/**
	 * 处理解析成功的结果
	 *
	 * @param reString 识别出的二维码内容
	 */
	public void handleDecode(String reString);

	public ViewfinderView getViewfinderView();

	public Handler getHandler();

	public void drawViewfinder();
}
