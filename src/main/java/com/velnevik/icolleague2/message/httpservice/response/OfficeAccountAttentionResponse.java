/*
 * Extends BaseResponse with one data field that carries a single OfficeAccountChatBean as the
 * payload.
 */
package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.cmp.message.service.bean.OfficeAccountChatBean;
import com.velnevik.icolleague2.utils.net.BaseResponse;

public class OfficeAccountAttentionResponse extends BaseResponse {

    public OfficeAccountChatBean data;

}
