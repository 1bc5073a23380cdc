/*
 * Pairs the browser's group list with a map from each group's index in that list to its files.
 * Because the map is keyed by position, reordering the groups means rekeying the map.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件浏览数据：the groups and, by group position, the files of each group.
 */
public class FileManagerListVo {
    private ArrayList<FileListGroupUiVo> groupList;
    private HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap;

    /**
     * Keeps both collections as given, without copying, so the caller's later changes show through
     * the getters.
     */
    public FileManagerListVo(ArrayList<FileListGroupUiVo> groupList, HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap) {
        this.groupList = groupList;
        this.listHashMap = listHashMap;
    }

    public ArrayList<FileListGroupUiVo> getGroupList() {
        return groupList;
    }

    public HashMap<Integer, ArrayList<FileListItemUiVo>> getListHashMap() {
        return listHashMap;
    }
}
