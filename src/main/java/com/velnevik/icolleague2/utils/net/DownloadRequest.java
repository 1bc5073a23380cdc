/*
 * Builds an OkHttp GET for a file URL that asks for an uncompressed UTF-8 response, with an
 * optional Range header to resume a partial download.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Request;

/**
 * 文件下载请求类
 */
public class DownloadRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    /**
     * @param url
     * @param completedSize 已下载的文件大小
     */
    public DownloadRequest(String url, long completedSize) {
        rqtBuilder = new Request.Builder()
                .url(url)
                .header("Accept-Encoding","identity")
                .header("Charset","UTF-8")
                .header("Accept-Language", "UTF-8")
                .header("RANGE","bytes=" + completedSize + "-")
                .tag(url);
    }

    /**
     * Same headers without Range, so the transfer starts at byte zero.
     */
    public DownloadRequest(String url) {
        rqtBuilder = new Request.Builder()
                .url(url)
                .header("Accept-Encoding","identity")
                .header("Charset","UTF-8")
                .header("Accept-Language", "UTF-8")
                .tag(url);
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
