/*
 * Extends BaseResponse with a data field that holds one PublicAccountBean rather than a list.
 */
package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.utils.net.BaseResponse;

public class PublicAccountDetailResponse extends BaseResponse {
    public PublicAccountBean data;
}
