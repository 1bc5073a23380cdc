/*
 * Extends BaseResponse with a data field that groups MessageStatusBean entries into read and
 * unread lists, each entry holding a user id, name and receiveTime.
 */
package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;

import java.util.List;

public class MessageStatusDetailResponse extends BaseResponse {
    public MessageStatusDetailBean data;

    /**
     * Both inner classes are non-static, so each instance needs an enclosing
     * MessageStatusDetailResponse.
     */
    public class MessageStatusDetailBean {
        public List<MessageStatusBean> read;
        public List<MessageStatusBean> unread;
    }

    public class MessageStatusBean {
        public String userId;
        public String userName;
        public long receiveTime;
    }
}
