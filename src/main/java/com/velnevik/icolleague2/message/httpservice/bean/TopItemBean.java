package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

/**
 * 置顶数据：the decrypted answer of the top-data request, {result, message, dataList[{name, value}]};
 * each value is shown in the chat list's top row whose content names it.
 */
public class TopItemBean {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
