/*
 * Extends BaseResponse with a data field that carries a list of PublicAccountBean entries as its
 * payload.
 */
package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.utils.net.BaseResponse;

import java.util.List;

public class BusinessNoResponse extends BaseResponse {
    public List<PublicAccountBean> data;
}
