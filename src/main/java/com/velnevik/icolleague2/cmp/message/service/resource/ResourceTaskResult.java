/*
 * Plain mutable holder of one resource task's outcome, filled through its setters and read through
 * isResult and getInfo.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 资源任务结果：success flag, the server's answer text and the failure's exception text.
 */
public class ResourceTaskResult {
    /**
     * False until setResult is called, as for any boolean field.
     */
    private boolean result;
    private String info;
    private String exceptionInfo;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }
}
