/*
 * Base fragment that builds the grouped file data for file-choice lists. The data lives in two
 * public structures: groups holds the group titles in display order, and childs maps each group's
 * index, as a string, to its files. initAppFileData scans paths under the app's root path.
 * initLocalFileData builds the groups from MediaStoreDBUtil queries, or from the APK list split
 * into installed and not installed. fileType picks the filter. For "image", each group's child
 * list holds a single wrapper FileInfoBean whose childs list carries the images. Exceptions are
 * swallowed, leaving the lists as built up to that point.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MediaStoreDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BaseFileListFragment extends BaseFragment {
    /**
     * Title i here belongs with the entry in childs whose key is String.valueOf(i).
     */
    public ArrayList<String> groups = new ArrayList<>();
    /**
     * Keys are decimal strings of group indexes, such as "0" and "1". For image groups the value
     * is a one-element list holding a wrapper bean.
     */
    public HashMap<String, ArrayList<FileInfoBean>> childs = new HashMap<>();
    public ExpandableListView expandableListView;
    /**
     * Read from the "fileType" argument. If it is null, the switch statements throw
     * NullPointerException, which their catch blocks swallow.
     */
    public String fileType;
    public String fromType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileType = getArguments().getString("fileType");
            fromType = getArguments().getString("fromType");
        }

    }

    /**
     * 初始化AppFile数据
     */
    public void initAppFileData() {
        try {
            List<String> stringList = new ArrayList<>();
            // Collects the file paths found under FilePathUtil's root path and uses the returned
            // list.
            stringList = FileUtil.getFilesPaths(stringList, FilePathUtil.getInstance().getRootPath());
            List<FileInfoBean> appFileListBeens = new ArrayList<>();
            if (stringList != null && stringList.size() > 0) {
                for (String path : stringList) {
                    File mFile = new File(path);
                    FileInfoBean mAppFileListBeen = new FileInfoBean();
                    mAppFileListBeen.fileName = mFile.getName();
                    mAppFileListBeen.filePath = mFile.getPath();
                    mAppFileListBeen.fileSize = mFile.length();
                    mAppFileListBeen.fileFormatSize = FileUtil.getFolderSize(mFile.length());
                    mAppFileListBeen.fileLastEditTime = mFile.lastModified();
                    mAppFileListBeen.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(mFile.lastModified());
                    // This date-based title is the group key for every type except "file", which
                    // replaces it with a document-kind name.
                    mAppFileListBeen.groupTitle = DateUtil.getRecentFormatTime(mFile.lastModified());
                    mAppFileListBeen.fileExt = FileUtil.getExtentionName(path);
                    switch (fileType) {
                        case "all":
                            // "all" keeps any file with a non-empty extension except the four
                            // image extensions. TextUtils.equals is case-sensitive, so a ".PNG"
                            // file lands in "all" and not in "image".
                            if (!TextUtils.isEmpty(mAppFileListBeen.fileExt)&&!(TextUtils.equals(mAppFileListBeen.fileExt, ".png") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".jpg") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".jpeg") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".bmp")
                            )) {
                                appFileListBeens.add(mAppFileListBeen);
                            }
                            break;
                        case "image":
                            if (TextUtils.equals(mAppFileListBeen.fileExt, ".png") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".jpg") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".jpeg") ||
                                TextUtils.equals(mAppFileListBeen.fileExt, ".bmp")
                            ) {
                                appFileListBeens.add(mAppFileListBeen);
                            }
                            break;
                        case "video":
                            // This check uses equalsIgnoreCase and includes audio extensions. If
                            // getExtentionName returns null, this throws, and the outer catch ends
                            // the scan before groups and childs are rebuilt.
                            if (mAppFileListBeen.fileExt.equalsIgnoreCase(".mp3") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".wav") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".3gp") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".avi") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".mp4") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".flv") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".mrvb")
                            ) {
                                appFileListBeens.add(mAppFileListBeen);
                            }
                            break;
                        case "file":
                            if (mAppFileListBeen.fileExt.equalsIgnoreCase(".doc") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".docx") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".txt") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".pdf") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".ppt") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".pptx") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".xls") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".xlsx"))
                            {
                                // This inner switch is case-sensitive while the filter above is
                                // not. A ".DOC" file therefore passes the filter but keeps its
                                // date-based groupTitle.
                                switch (mAppFileListBeen.fileExt) {
                                    case ".doc":
                                    case ".docx":
                                        mAppFileListBeen.groupTitle = "Word";
                                        break;
                                    case ".txt":
                                        mAppFileListBeen.groupTitle = "Text";
                                        break;
                                    case ".pdf":
                                        mAppFileListBeen.groupTitle = "PDF";
                                        break;
                                    case ".ppt":
                                    case ".pptx":
                                        mAppFileListBeen.groupTitle = "PPT";
                                        break;
                                    case ".xls":
                                    case ".xlsx":
                                        mAppFileListBeen.groupTitle = "Excel";
                                        break;
                                }
                                appFileListBeens.add(mAppFileListBeen);
                            }
                            break;
                        case "other":
                            if (mAppFileListBeen.fileExt.equalsIgnoreCase(".zip") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".rar") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".log") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".htm") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".html") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".exe") ||
                                mAppFileListBeen.fileExt.equalsIgnoreCase(".apk")) {
                                appFileListBeens.add(mAppFileListBeen);
                            }
                            break;
                    }
                }
                // The lists are cleared only after filtering, so an exception during filtering
                // leaves the previous groups in place.
                groups.clear();
                childs.clear();
                if (appFileListBeens.size() > 0) {
                    // Sorting puts the newest first. The grouping loops below merge only
                    // consecutive files with the same groupTitle, so a title that reappears after
                    // a different one starts a new group.
                    Collections.sort(appFileListBeens, new SortByTime());
                    //先判断图片切换成图片的分组才能继续
                    if (TextUtils.equals(fileType, "image")) {
                        groups.add(appFileListBeens.get(0).groupTitle);
                        ArrayList<FileInfoBean> mFileInfoBean1s = new ArrayList<>();
                        FileInfoBean mFileInfoBean1 = new FileInfoBean();
                        ArrayList<FileInfoBean> fileList = new ArrayList<>();
                        fileList.add(appFileListBeens.get(0));
                        mFileInfoBean1.childs = fileList;
                        mFileInfoBean1s.add(mFileInfoBean1);
                        childs.put(0 + "", mFileInfoBean1s);
                        String tempTitle = groups.get(0);
                        for (int i = 1; i < appFileListBeens.size(); i++) {
                            if (TextUtils.equals(appFileListBeens.get(i).groupTitle, tempTitle)) {
                                // Equal titles go into the wrapper of the most recently added
                                // group, whose key is groups.size() - 1.
                                childs.
                                    get((groups.size() - 1) + "").
                                    get(0).childs.add(appFileListBeens.get(i));
                            } else {
                                FileInfoBean mFileInfoBean = new FileInfoBean();
                                ArrayList<FileInfoBean> fileList1 = new ArrayList<>();
                                fileList1.add(appFileListBeens.get(i));
                                mFileInfoBean.childs = fileList1;
                                ArrayList<FileInfoBean> mFileInfoBeens = new ArrayList<>();
                                mFileInfoBeens.add(mFileInfoBean);
                                // The key is taken before the title is added, so it equals the new
                                // group's index. For example, with 2 groups the new key is "2" and
                                // the title lands at index 2.
                                childs.put(groups.size() + "", mFileInfoBeens);
                                groups.add(appFileListBeens.get(i).groupTitle);
                                tempTitle = appFileListBeens.get(i).groupTitle;
                            }
                        }
                    } else {
                        // Groups for other types list their files directly, one child per file.
                        groups.add(appFileListBeens.get(0).groupTitle);
                        ArrayList<FileInfoBean> mFileInfoBeens = new ArrayList<>();
                        mFileInfoBeens.add(appFileListBeens.get(0));
                        childs.put(0 + "", mFileInfoBeens);
                        String tempTitle = groups.get(0);
                        for (int i = 1; i < appFileListBeens.size(); i++) {
                            if (TextUtils.equals(appFileListBeens.get(i).groupTitle, tempTitle)) {
                                childs.get((groups.size() - 1) + "").add(appFileListBeens.get(i));
                            } else {
                                ArrayList<FileInfoBean> pathArrays = new ArrayList<>();
                                pathArrays.add(appFileListBeens.get(i));
                                childs.put(groups.size() + "", pathArrays);
                                groups.add(appFileListBeens.get(i).groupTitle);
                                tempTitle = appFileListBeens.get(i).groupTitle;
                            }
                        }
                    }
                }
            } else {
                // No paths found gives empty groups and childs.
                groups.clear();
                childs.clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 初始化本地文件数据
     */
    public void initLocalFileData() {
        try {
            // Clearing up front means a fileType that matches no case leaves both lists empty.
            groups.clear();
            childs.clear();
            switch (fileType) {
                case "other":
                    initLocalFile(MediaStoreDBUtil.getInstance().queryOtherFile(), fileType);
                    break;
                case "apk":
                    initLocatAllApk();
                    break;
                case "image":
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllPicFile(), fileType);
                    break;
                case "video":
                    // Video and music results are merged. initLocalFile joins groups that share a
                    // name across the two calls.
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllVideoFile(), fileType);
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllMusicFile(), fileType);
                    break;
                case "file":
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllDocFile(), fileType);
                    break;
            }
        } catch (Exception e) {

        }

    }

    /**
     * 获取所有apk
     */
    private void initLocatAllApk() {
        try {
            List<String> apkPath = MediaStoreDBUtil.getInstance().queryAllApkFile();
            if (apkPath != null) {
                ArrayList<FileInfoBean> installedPath = new ArrayList<>();
                ArrayList<FileInfoBean> unInstalledPath = new ArrayList<>();
                for (int i = 0; i < apkPath.size(); i++) {
                    String path = apkPath.get(i);
                    File mFile = new File(path);
                    // Paths that are not regular files are skipped.
                    if (mFile.isFile()) {
                        FileInfoBean mAppFileListBeen = new FileInfoBean();
                        mAppFileListBeen.fileName = mFile.getName();
                        mAppFileListBeen.filePath = mFile.getPath();
                        mAppFileListBeen.fileSize = mFile.length();
                        mAppFileListBeen.fileFormatSize = FileUtil.getFolderSize(mFile.length());
                        mAppFileListBeen.fileLastEditTime = mFile.lastModified();
                        mAppFileListBeen.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(mFile.lastModified());
                        mAppFileListBeen.groupTitle = DateUtil.getRecentFormatTime(mFile.lastModified());
                        mAppFileListBeen.fileExt = FileUtil.getExtentionName(path);
                        // Each APK goes into the installed or not-installed list, depending on
                        // PackageUtils' check of the file path.
                        if (PackageUtils.isInstalledByApkFilePath(getContext(), path)) {
                            installedPath.add(mAppFileListBeen);
                        } else {
                            unInstalledPath.add(mAppFileListBeen);
                        }
                    }
                }
                // The installed group takes key "0" when it has files.
                if (installedPath.size() > 0) {
                    groups.add(getString(R.string.base_label_has_install));
                    childs.put(0 + "", installedPath);
                }
                if (unInstalledPath.size() > 0) {
                    groups.add(getString(R.string.base_label_has_unstall));
                    // The key is "0" when there is no installed group and "1" otherwise.
                    childs.put((groups.size() - 1) + "", unInstalledPath);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 查询所有非Apk文件
     */
    private void initLocalFile(FileManagerListVo fileManagerListVo, String type) {
        // The entries of group i are looked up in the map under Integer key i, alongside the group
        // title list. A null vo or title list adds nothing.
        try {
            if (fileManagerListVo != null) {
                ArrayList<FileListGroupUiVo> localFileGroupTitles = fileManagerListVo.getGroupList();
                HashMap<Integer, ArrayList<FileListItemUiVo>> localFileItems = fileManagerListVo.getListHashMap();
                if (localFileGroupTitles != null) {
                    for (int i = 0; i < localFileGroupTitles.size(); i++) {
                        ArrayList<FileListItemUiVo> mChildItemUiVos = localFileItems.get(i);
                        ArrayList<FileInfoBean> mAppFileListBeens = new ArrayList<>();
                        if (mChildItemUiVos != null) {
                            for (int j = 0; j < mChildItemUiVos.size(); j++) {
                                FileInfoBean mAppFileListBeen = new FileInfoBean();
                                // The edit time from the query is overwritten by the file's
                                // lastModified. Paths that are no longer files are dropped, though
                                // their group is still added.
                                mAppFileListBeen.fileLastEditTime = mChildItemUiVos.get(j).getEditTime();
                                mAppFileListBeen.filePath = mChildItemUiVos.get(j).getFilePath();
                                File mFile = new File(mAppFileListBeen.filePath);
                                if (mFile.isFile()) {
                                    mAppFileListBeen.fileName = mFile.getName();
                                    mAppFileListBeen.fileSize = mFile.length();
                                    mAppFileListBeen.fileFormatSize = FileUtil.getFolderSize(mFile.length());
                                    mAppFileListBeen.fileLastEditTime = mFile.lastModified();
                                    mAppFileListBeen.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(mFile.lastModified());
                                    mAppFileListBeen.groupTitle = DateUtil.getRecentFormatTime(mFile.lastModified());
                                    mAppFileListBeen.fileExt = FileUtil.getExtentionName(mAppFileListBeen.filePath);
                                    mAppFileListBeens.add(mAppFileListBeen);
                                }
                            }
                        }
                        String groupName = localFileGroupTitles.get(i).getGroupName();
                        if (TextUtils.equals(type, "image")) {
                            // The group path gets a trailing "/" before it is compared with the
                            // camera and image paths. A match renames the group to the camera or
                            // downloaded label.
                            if (TextUtils.equals(localFileGroupTitles.get(i).getGroupPath() + "/", FilePathUtil.getInstance().getCameraPath())) {
                                groupName = getString(R.string.base_label_camera_image);
                            } else if (TextUtils.equals(localFileGroupTitles.get(i).getGroupPath() + "/", FilePathUtil.getInstance().getImagePath())) {
                                groupName = getString(R.string.base_label_has_download_file);
                            }
                        }
                        // This tests the fileType field, not the type parameter; initLocalFileData
                        // passes the field, so both are the same.
                        if (TextUtils.equals(fileType, "image")) {
                            if (groups.contains(groupName)) {
                                // Images from a second folder with the same group name are
                                // appended to the existing group's wrapper list.
                                childs.get(groups.indexOf(groupName) + "").get(0).childs.addAll(mAppFileListBeens);
                            } else {
                                ArrayList<FileInfoBean> mFileInfoBean1s = new ArrayList<>();
                                FileInfoBean mFileInfoBean1 = new FileInfoBean();
                                mFileInfoBean1.childs = mAppFileListBeens;
                                mFileInfoBean1s.add(mFileInfoBean1);
                                // The key is groups.size() before the add, so it matches the new
                                // title's index.
                                childs.put(groups.size() + "", mFileInfoBean1s);
                                groups.add(groupName);
                            }
                        } else {
                            if (groups.contains(groupName)) {
                                // Same-named groups are merged by appending to the list found at
                                // that name's index.
                                childs.get(groups.indexOf(groupName) + "").addAll(mAppFileListBeens);
                            } else {
                                childs.put(groups.size() + "", mAppFileListBeens);
                                groups.add(groupName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    public static class SortByTime implements Comparator<FileInfoBean> {
        @Override
        public int compare(FileInfoBean mFileInfoBean1, FileInfoBean mFileInfoBean2) {
            // The comparator sorts in descending order of fileLastEditTime: times 200 and 100
            // order as 200 first. Long.compare avoids the overflow that subtracting the two times
            // could cause.
            return Long.compare(mFileInfoBean2.fileLastEditTime, mFileInfoBean1.fileLastEditTime);
        }
    }

}
