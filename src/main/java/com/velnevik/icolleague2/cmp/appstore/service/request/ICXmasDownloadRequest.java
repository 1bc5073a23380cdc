/*
 * Adds no behaviour; it forwards domain, method and JSON params to ICXmasBaseRequest, giving
 * downloads their own type.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import org.json.JSONObject;

public class ICXmasDownloadRequest extends ICXmasBaseRequest {
    public ICXmasDownloadRequest(String URLDomain, String URLMethod, JSONObject params) {
        super(URLDomain, URLMethod, params);
    }
}
