package com.velnevik.icolleague2.browser.util;

public interface ICameraCallBack {
    /**
     * 响应给js的回调
     * @param responseString json格式的字符串
     */
    void onCameraCallBack(String responseString);

    /**
     * 响应给js的回调
     * @param filePath 返回文件路径
     */
    void onFileCallBack(String filePath);
}
