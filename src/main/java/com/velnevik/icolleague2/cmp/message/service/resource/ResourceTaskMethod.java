package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 资源任务方向 with the HTTP method of its connection.
 */
public enum ResourceTaskMethod {
    UPLOAD("POST"), DOWNLOAD("GET");

    private String attr;

    ResourceTaskMethod(String attr) {
        this.attr = attr;
    }

    public String getAttr() {
        return attr;
    }
}
