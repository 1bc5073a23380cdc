/*
 * Extends XmasRequest so that requests from all three constructors carry the cached session as an
 * "xmas-session" header when one exists. The method-only constructor uses the configured Xmas
 * domain. The params constructor first runs the session step, then copies each JSON entry in as a
 * business parameter.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ICXmasBaseRequest extends XmasRequest {
    public ICXmasBaseRequest(String URLMethod) {
        this(ConfigUtil.getInst().getXmasDomain(), URLMethod);
    }

    public ICXmasBaseRequest(String URLDomain, String URLMethod) {
        super(URLDomain, URLMethod);
        String session = CacheUtil.getInstance().getSession();
        if(!TextUtils.isEmpty(session)) {
            addCustomsHeader("xmas-session", session);
        }
    }

    public ICXmasBaseRequest(String URLDomain, String URLMethod, JSONObject params) {
        this(URLDomain, URLMethod);
        if (params != null) {
            Iterator<String> iterator = params.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();

                try {
                    // getString turns numbers and booleans into strings. A key that fails is
                    // logged and skipped while the remaining keys are still added.
                    String value = params.getString(key);
                    addBizParam(key, value);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
