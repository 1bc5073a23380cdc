package com.velnevik.icolleague2.utils.core;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskResult;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.Date;

/**
 * One upload or download job of this package's resource client. The message service's
 * ResourceTask has the same members, but its type is the protocol enum; here it is
 * AttachmmentType. The method and result types are the message service's.
 */
public class ResourceTask {

    private String chatId;
    private String attachId;
    private Date added;
    private String url;
    private ResourceTaskMethod method;
    private ResourceTaskResult result = new ResourceTaskResult();
    private int bufferSize;
    private String sourceFilePath;
    private String audioLenght;
    private AttachmmentType mimeType;

    public Date getAdded() {
        return added;
    }

    public String getChatId() {
        return chatId;
    }

    public ResourceTaskMethod getMethod() {
        return method;
    }

    public ResourceTaskResult getResult() {
        return result;
    }

    public void setResult(ResourceTaskResult result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    /** Text after the last '/', null for an empty path. */
    public String getSourceFileName() {
        String s = null;
        if (!TextUtils.isEmpty(sourceFilePath)) {
            s = sourceFilePath.substring(sourceFilePath.lastIndexOf("/") + 1);
        }
        return s;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getMime() {
        return FileUtil.getMIMEType(new File(sourceFilePath));
    }

    public AttachmmentType getMimeType() {
        return mimeType;
    }

    public String getAudioLenght() {
        return audioLenght;
    }
}
