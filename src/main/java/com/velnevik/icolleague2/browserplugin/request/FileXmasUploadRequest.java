/*
 * Builds a gateway upload request whose files go under the key upload-filenames, one File per path
 * in list order. An empty list yields an empty array.
 */
package com.velnevik.icolleague2.browserplugin.request;

import com.velnevik.base.xmasnet.XmasRequest;

import java.io.File;
import java.util.List;

/**
 * 通过xmas网关上传文件，文件以upload-filenames提交，业务参数由setRequestParam给出
 */
public class FileXmasUploadRequest extends XmasRequest {

    public FileXmasUploadRequest(String url, List<String> filePaths) {
        super(url, null);
        File[] files = new File[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++) {
            files[i] = new File(filePaths.get(i));
        }
        addCustomsEntity("upload-filenames", files);
    }

    public void setSession(String session) {
        this.session = session;
    }
}
