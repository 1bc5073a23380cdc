package com.velnevik.icolleague2.utils.net;

import java.util.Map;

/**
 * 上传头像: the multipart upload of UploadFileProgressRequest with the fields "id" and "req".
 */
public class UpdateImage extends UploadFileProgressRequest {

    /** The head-picture owner type ("req" field), the same values as UploadHeadImg.ReqType. */
    public static enum ReqType {
        USER("usr"), CHAT("cht");
        private String value;

        private ReqType(String value) {
            this.value = value;
        }

        public String getVlaue() {
            return value;
        }
    }

    public UpdateImage(Map<String, Object> map, String url) {
        super(map, url);
    }
}
