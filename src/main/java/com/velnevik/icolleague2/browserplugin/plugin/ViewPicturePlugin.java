/*
 * Opens LookPicActivity to view pictures passed from a web page, accepting two API names.
 * "viewPicture" takes a JSON object with a "pictures" array of URL strings and a "position".
 * "jqViewPicture" takes a JSON array whose first element holds "position" and "pictures" given as
 * objects with "url", "thumUrl" and an optional "isNetResource". Both fill a BasePhotoBean list
 * and launch the viewer; a parse error returns false, and an unknown API name returns true without
 * doing anything.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPicturePlugin extends EMMJSPlugin{
    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
       String  param=emmjsMethod.getParam();
        ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
        try{
            switch (emmjsMethod.getApiname()) {
                case "viewPicture": {
                    JSONObject paramJsonObj=new JSONObject(param);
                    JSONArray jsonarray=paramJsonObj.getJSONArray("pictures");
                    int length=jsonarray.length();
                    String[] images = new String[length];
                    for (int i = 0; i < length; i++) {
                        images[i] = jsonarray.getString(i);
                        BasePhotoBean bean = new BasePhotoBean();
                        bean.url = jsonarray.getString(i);
                        // A URL counts as a network resource when it starts with "http", which
                        // also covers "https"; a local path such as "/sdcard/a.jpg" gives false.
                        bean.isNetResource = bean.url.startsWith("http");
                        list.add(bean);
                    }
                    // The position is read after the loop, so a missing "position" throws after
                    // the beans are built and the method returns false without launching.
                    int position = paramJsonObj.getInt("position");
                    LookPicActivity.luanch(mContext, list, position, true);
                break;
                }
                case "jqViewPicture":
                    JSONObject viewPictureJsonObject = (JSONObject) new JSONArray(param).get(0);
                    int position = viewPictureJsonObject.getInt("position");
                    JSONArray viewPictureJsonarray = viewPictureJsonObject
                            .getJSONArray("pictures");
                    for (int i = 0; i < viewPictureJsonarray.length(); i++) {
                        BasePhotoBean bean = new BasePhotoBean();
                        bean.url = ((JSONObject) viewPictureJsonarray.get(i))
                                .getString("url");
                        bean.thumUrl = ((JSONObject) viewPictureJsonarray
                                .get(i)).getString("thumUrl");
                        // An explicit "isNetResource" flag overrides the "http" prefix check; each
                        // picture object must also carry "thumUrl", or getString throws and the
                        // call returns false.
                        if (((JSONObject) viewPictureJsonarray.get(i)).has("isNetResource")) {
                            bean.isNetResource = ((JSONObject) viewPictureJsonarray
                                    .get(i)).getBoolean("isNetResource");
                        } else {
                            bean.isNetResource = bean.url.startsWith("http");
                        }
                        list.add(bean);
                    }
                    LookPicActivity.luanch(mContext, list, position, true);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
