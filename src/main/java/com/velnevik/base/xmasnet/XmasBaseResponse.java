/*
 * Adds a public fileid string to the fields inherited from BaseResponse.
 */
package com.velnevik.base.xmasnet;

import com.velnevik.icolleague2.utils.net.BaseResponse;

public class XmasBaseResponse extends BaseResponse {

	public String fileid;

}
