/*
 * Gson fills the fields by name; callers read data, and from it the hidden flag and the festival
 * image address.
 */
package com.velnevik.icolleague2.icinit.bean;

/**
 * 节日闪屏图片接口(GetFestivalRequest)的返回，由Gson解析：{"code":..,"message":..,"data":{"hidden":..,"festivalUrl":..}}
 */
public class PictrueBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** true 时不显示节日图片 */
        private boolean hidden;
        /** 节日图片地址 */
        private String festivalUrl;

        public boolean isHidden() {
            return hidden;
        }

        public String getFestivalUrl() {
            return festivalUrl;
        }
    }
}
