package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.ArrayList;

/**
 * 文件信息：one local file (or a group of files under groupTitle) offered for sending.
 */
public class FileInfoBean {

    public String fileName;
    public String filePath;
    public String fileExt;
    public long fileSize;
    public String fileFormatSize;
    public long fileLastEditTime;
    public String fileLastFormatEditTime;
    public String groupTitle;
    public ArrayList<FileInfoBean> childs;
    /**
     * Chosen for sending in the file browser.
     */
    public boolean selected;

}
