package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 文件分组类型 of the local file browser.
 */
public enum FileType {
    WORD, EXCEL, PPT, PDF, TEXT, XML, ZIP, OTHER, APK, VIDEO, MUSIC, IMAGE, VISIO, PROJECT
}
