/*
 * Builds a form POST to the Xmas API URL with two fields. apiUri names the target API, and apiPara
 * is a JSON object that maps "xmas-biz-para" to the username. One constructor takes apiUri from
 * the caller, and the other uses topDataUrl from InitConfig. Neither sets a tag or catches
 * exceptions. addHeader and getRequest share rqtBuilder as in the other requests.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class TopListRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public TopListRequest(String username, String apiUri) {
        FormBody.Builder fromBodyBuilder = new FormBody.Builder();
        Gson gson = new Gson();
        // For username "alice", Gson turns this map into the apiPara string
        // {"xmas-biz-para":"alice"}.
        Map<String,String> map = new HashMap<String,String>();
        map.put("xmas-biz-para",username);
        fromBodyBuilder.add("apiUri", apiUri);
        fromBodyBuilder.add("apiPara",gson.toJson(map));

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl())
                .post(fromBodyBuilder.build());
    }

    /**
     * The same as the two-argument constructor, except that apiUri comes from
     * InitConfig.getInstance().topDataUrl, read at construction time.
     */
    public TopListRequest(String username) {
        FormBody.Builder fromBodyBuilder = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String,String> map = new HashMap<String,String>();
        map.put("xmas-biz-para",username);
        fromBodyBuilder.add("apiUri", InitConfig.getInstance().topDataUrl);
        fromBodyBuilder.add("apiPara",gson.toJson(map));

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl())
                .post(fromBodyBuilder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key,value);
    }
}
