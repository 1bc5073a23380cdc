/*
 * Queries Android's MediaStore for files on external storage and sorts the rows into grouped lists
 * for a file picker. A lazily created singleton builds SQL LIKE clauses once in init. Each query
 * method opens a cursor, turns rows into FileListItemUiVo objects (mostly through
 * MediaStoreFactory), tags them with a FileType and buckets them. Documents and other files are
 * bucketed by extension, while video, audio and images are bucketed by parent folder. Every query
 * returns a FileManagerListVo that pairs a group list with a map from group position to its items,
 * and closes its cursor in a finally block. An exception is printed, and the method still returns
 * whatever groups were registered before it.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileType;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Obtained only through getInstance; the private constructor leaves every field unset until init
 * runs.
 */
public class MediaStoreDBUtil {
    private static MediaStoreDBUtil instance;
    /**
     * Keys of the map that getArg returns; they are lookup keys only and never reach SQL.
     */
    private static final String SELECTION = "SELECTION";
    private static final String URI = "URI";
    /**
     * Android context taken once in init and reused by every query to reach its ContentResolver.
     */
    private Context context;

    /**
     * 文件扩展名管理器
     */
    protected MimeTypeMap mimeTypeMap;

    /**
     * Projection shared by the Files, Video and Audio queries. Each row read with it goes to
     * MediaStoreFactory.buildFileListItemUiVo, so changing these columns changes what all of those
     * queries can read. The image query uses its own projection instead.
     */
    String[] columns = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_MODIFIED};
    /**
     * Cached LIKE clauses over the _data path column. init fills all of them except apkSelection,
     * which is built on the first APK lookup through getArg. Each builder rebuilds its field only
     * while the field is empty.
     */
    private String wordSelection;
    private String excelSelection;
    private String pdfSelection;
    private String pptSelection;
    private String apkSelection;
    private String projectSelection;
    private String visioSelection;

    private MediaStoreDBUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create and init only one instance. ICContext
     * must already hold the Android context, because init reads it once and never refreshes it.
     */
    public static synchronized MediaStoreDBUtil getInstance() {
        if (instance == null) {
            instance = new MediaStoreDBUtil();
            instance.init();
        }
        return instance;
    }

    /**
     * Each builder checks its own field first; the fields are still null here, so every clause is
     * built and stored.
     */
    private void init() {
        context = ICContext.getInstance().getAndroidContext();
        mimeTypeMap = MimeTypeMap.getSingleton();
        wordSelection = getWordSelection();
        excelSelection = getExcelSelection();
        pdfSelection = getPdfSelection();
        pptSelection = getPptSelection();
        projectSelection = getProjectSelection();
        visioSelection = getVisioSelection();
    }

    /**
     * Finds office, text and XML documents in the external Files table, newest modification first,
     * and groups them by type. Group order is fixed as Text, Word, Excel, Power Point, PDF, XML,
     * and a type with no files gets no group.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FileManagerListVo queryAllDocFile() {
        ArrayList<FileListGroupUiVo> groupList = new ArrayList<FileListGroupUiVo>();
        ArrayList<FileListItemUiVo> wordList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> excelList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> pptList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> pdfList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> txtList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> xmlList = new ArrayList<FileListItemUiVo>();
        HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = new HashMap<Integer, ArrayList<FileListItemUiVo>>();
        Cursor cursor = null;
        try {
            // The patterns are loose: '%.doc%' also matches .docx and any path with .doc in the
            // middle, such as /a/b.doc.bak. Only the PDF pattern must end the path. The switch
            // below checks the real final extension, so a row like /a/b.doc.bak reaches no case.
            String selection = new StringBuilder().append(
                    MediaStore.Files.FileColumns.DATA + " like '%.xml%'").append(
                    " or " + MediaStore.Files.FileColumns.DATA + " like '%.txt%'")
                    .append(" or " + MediaStore.Files.FileColumns.DATA + " like '%.doc%'")
                    .append(" or  " + MediaStore.Files.FileColumns.DATA + " like '%.xls%'")
                    .append(" or  " + MediaStore.Files.FileColumns.DATA + " like '%.ppt%'")
                    .append("  or  " + MediaStore.Files.FileColumns.DATA + " like '%.pdf'").toString();

            Uri contentUri = MediaStore.Files.getContentUri("external");

            cursor = context.getContentResolver().query(contentUri, columns, selection, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                FileListItemUiVo fileItem;
                String path;
                String extentionName;
                while (cursor.moveToNext()) {
                    fileItem = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
                    path = fileItem.getFilePath();
                    extentionName = FileUtil.getExtentionName(path);

                    // With no default branch, an extension outside these cases puts the item in no
                    // list, and it is left out of the result.
                    switch (extentionName) {
                        case ".doc":
                        case ".docx":
                            fileItem.setFileType(FileType.WORD);
                            wordList.add(fileItem);
                            break;
                        case ".xls":
                        case ".xlsx":
                            excelList.add(fileItem);
                            fileItem.setFileType(FileType.EXCEL);
                            break;
                        case ".ppt":
                        case ".pptx":
                            fileItem.setFileType(FileType.PPT);
                            pptList.add(fileItem);
                            break;
                        case ".txt":
                            fileItem.setFileType(FileType.TEXT);
                            txtList.add(fileItem);
                            break;
                        case ".pdf":
                            fileItem.setFileType(FileType.PDF);
                            pdfList.add(fileItem);
                            break;
                        case ".xml":
                            xmlList.add(fileItem);
                            fileItem.setFileType(FileType.XML);
                            break;
                    }
                }
                // Each key is the map's size at the moment of insertion, so keys run 0, 1, 2 in
                // step with groupList positions. Example: only .txt and .pdf files found gives
                // txtList under key 0 with group Text at index 0, and pdfList under key 1 with
                // group PDF at index 1.
                if (txtList.size() > 0) {
                    listHashMap.put(listHashMap.size(), txtList);
                    groupList.add(new FileListGroupUiVo(FileType.TEXT, "Text"));
                }
                if (wordList.size() > 0) {
                    listHashMap.put(listHashMap.size(), wordList);
                    groupList.add(new FileListGroupUiVo(FileType.WORD, "Word"));
                }
                if (excelList.size() > 0) {
                    listHashMap.put(listHashMap.size(), excelList);
                    groupList.add(new FileListGroupUiVo(FileType.EXCEL, "Excel"));
                }
                if (pptList.size() > 0) {
                    listHashMap.put(listHashMap.size(), pptList);
                    groupList.add(new FileListGroupUiVo(FileType.PPT, "Power Point"));
                }
                if (pdfList.size() > 0) {
                    listHashMap.put(listHashMap.size(), pdfList);
                    groupList.add(new FileListGroupUiVo(FileType.PDF, "PDF"));
                }
                if (xmlList.size() > 0) {
                    listHashMap.put(listHashMap.size(), xmlList);
                    groupList.add(new FileListGroupUiVo(FileType.XML, "XML"));
                }
            }
        } catch (Exception e) {
            // Groups are registered only after the loop, so an exception inside the loop returns
            // an empty result.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        FileManagerListVo fileManagerListVo = new FileManagerListVo(groupList, listHashMap);

        return fileManagerListVo;
    }

    /**
     * Finds archives and a few other file kinds, newest modification first, and splits them into a
     * zip/rar group followed by a catch-all group.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FileManagerListVo queryOtherFile() {
        ArrayList<FileListGroupUiVo> groupList = new ArrayList<FileListGroupUiVo>();
        ArrayList<FileListItemUiVo> zipList = new ArrayList<FileListItemUiVo>();
        ArrayList<FileListItemUiVo> otherList = new ArrayList<FileListItemUiVo>();
        HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = new HashMap<Integer, ArrayList<FileListItemUiVo>>();
        Cursor cursor = null;
        String selection;
        try {
            // '%.htm%' already covers .html, and the overlap does no harm inside an OR. Only
            // '.exe' is anchored to the end of the path.
            selection = MediaStore.Files.FileColumns.DATA + " like '%.zip%' or "
                    + MediaStore.Files.FileColumns.DATA + " like '%.rar%' or "
                    + MediaStore.Files.FileColumns.DATA + " like '%.log%' or "
                    + MediaStore.Files.FileColumns.DATA + " like '%.htm%' or "
                    + MediaStore.Files.FileColumns.DATA + " like '%.html%' or "
                    + MediaStore.Files.FileColumns.DATA + " like '%.exe'";
            Uri contentUri = MediaStore.Files.getContentUri("external");
            cursor = context.getContentResolver().query(contentUri, columns, selection, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");

            if (cursor != null && cursor.getCount() > 0) {
                FileListItemUiVo fileItem;
                String path;
                String extentionName;
                while (cursor.moveToNext()) {
                    fileItem = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
                    path = fileItem.getFilePath();
                    extentionName = FileUtil.getExtentionName(path);

                    switch (extentionName) {
                        case ".zip":
                        case ".rar":
                            fileItem.setFileType(FileType.ZIP);
                            zipList.add(fileItem);
                            break;
                        // Every row that is not .zip or .rar lands here. That includes .log, .htm,
                        // .html and .exe, and also paths such as /x.zip.tmp, whose final extension
                        // differs from the pattern that matched them.
                        default:
                            fileItem.setFileType(FileType.OTHER);
                            otherList.add(fileItem);
                            break;
                    }
                }
                // Same key scheme as queryAllDocFile: archives take key 0 when present, and the
                // catch-all takes the next free key.
                if (zipList.size() > 0) {
                    listHashMap.put(listHashMap.size(), zipList);
                    groupList.add(new FileListGroupUiVo(FileType.ZIP, "压缩文件"));
                }
                if (otherList.size() > 0) {
                    listHashMap.put(listHashMap.size(), otherList);
                    groupList.add(new FileListGroupUiVo(FileType.OTHER, "更多"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileManagerListVo fileManagerListVo = new FileManagerListVo(groupList, listHashMap);
        return fileManagerListVo;
    }

    /**
     * 查询所有apk文件
     */
    public List<String> queryAllApkFile() {
        Cursor cursor = null;
        List<String> apkList = new ArrayList<String>();
        try {
            // Only the URI from getArg is read, which is the external Files table. The query
            // passes no selection, so the cursor spans every file there, and the extension test
            // below does the filtering in Java.
            String uri = getArg(FileType.APK).get(URI);
            cursor = context.getContentResolver().query(Uri.parse(uri), columns, null, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    FileListItemUiVo fileItem = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
                    String extentionName = FileUtil.getExtentionName(fileItem.getFilePath());
                    // The null check covers paths without an extension, and only an exact ".apk"
                    // is kept. The result keeps only each item's path string.
                    if (extentionName != null && extentionName.equals(".apk")) {
                        fileItem.setFileType(FileType.APK);
                        apkList.add(fileItem.getFilePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apkList;
    }

    /**
     * Lists every video in the external Video table, newest modification first, grouped by the
     * folder that holds each file. Groups appear in the order in which their first file is seen.
     */
    public FileManagerListVo queryAllVideoFile() {
        ArrayList<FileListGroupUiVo> groupUiVos = new ArrayList<>();
        HashMap< Integer,ArrayList<FileListItemUiVo>> hashMap = new HashMap<>();
        Cursor cursor = null;
        try {
            // Only the URI from getArg is used and no selection is passed, so every row of the
            // Video table is read.
            String uri = getArg(FileType.VIDEO).get(URI);
            cursor = context.getContentResolver().query(Uri.parse(uri), columns, null, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    FileListItemUiVo fileItem = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);

                    fileItem.setFileType(FileType.VIDEO);
                    File file = new File(fileItem.getFilePath());
                    File parentFile = file.getParentFile();
                    // A new group object is built for each row. Whether two files share a group
                    // depends on how FileListGroupUiVo defines equality, which both contains and
                    // indexOf rely on.
                    FileListGroupUiVo fileListGroupUiVo = new FileListGroupUiVo(FileType.VIDEO, parentFile.getName());
                    fileListGroupUiVo.setGroupPath(parentFile.getPath());
                    if (!groupUiVos.contains(fileListGroupUiVo)) {
                        groupUiVos.add(fileListGroupUiVo);
                    }
                    // The group's list position doubles as its map key. Example, if groups for the
                    // same folder compare equal: files in /sdcard/A, /sdcard/B, /sdcard/A give
                    // group A at 0 and B at 1, and the map {0: two items, 1: one item}.
                    int indexOf = groupUiVos.indexOf(fileListGroupUiVo);
                    if (hashMap.get(indexOf) == null) {
                        ArrayList<FileListItemUiVo> itemUiVos = new ArrayList<>();
                        itemUiVos.add(fileItem);
                        hashMap.put(indexOf, itemUiVos);
                    } else {
                        ArrayList<FileListItemUiVo> fileListItemUiVos = hashMap.get(indexOf);
                        fileListItemUiVos.add(fileItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileManagerListVo fileManagerListVo = new FileManagerListVo(groupUiVos, hashMap);
        return fileManagerListVo;
    }

    /**
     * Same folder grouping and key scheme as queryAllVideoFile, over the external Audio table,
     * with every item tagged MUSIC.
     */
    public FileManagerListVo queryAllMusicFile() {
        ArrayList<FileListGroupUiVo> groupUiVos = new ArrayList<>();
        HashMap< Integer,ArrayList<FileListItemUiVo>> hashMap = new HashMap<>();
        Cursor cursor = null;
        try {
            String uri = getArg(FileType.MUSIC).get(URI);
            cursor = context.getContentResolver().query(Uri.parse(uri), columns, null, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    FileListItemUiVo fileItem = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);

                    fileItem.setFileType(FileType.MUSIC);
                    File file = new File(fileItem.getFilePath());
                    File parentFile = file.getParentFile();
                    FileListGroupUiVo fileListGroupUiVo = new FileListGroupUiVo(FileType.VIDEO, parentFile.getName());
                    fileListGroupUiVo.setGroupPath(parentFile.getPath());
                    if (!groupUiVos.contains(fileListGroupUiVo)) {
                        groupUiVos.add(fileListGroupUiVo);
                    }
                    int indexOf = groupUiVos.indexOf(fileListGroupUiVo);
                    if (hashMap.get(indexOf) == null) {
                        ArrayList<FileListItemUiVo> itemUiVos = new ArrayList<>();
                        itemUiVos.add(fileItem);
                        hashMap.put(indexOf, itemUiVos);
                    } else {
                        ArrayList<FileListItemUiVo> fileListItemUiVos = hashMap.get(indexOf);
                        fileListItemUiVos.add(fileItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileManagerListVo fileManagerListVo = new FileManagerListVo(groupUiVos, hashMap);
        return fileManagerListVo;
    }


    /**
     * Lists images from the external Images table grouped by folder, like the video query. It
     * reads its own projection and builds each item directly rather than through
     * MediaStoreFactory.
     */
    public FileManagerListVo queryAllPicFile() {
        String[] IMAGE_PROJECTION = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID};

        Cursor cursor = null;
        ArrayList<FileListGroupUiVo> groupUiVos = new ArrayList<>();
        HashMap< Integer,ArrayList<FileListItemUiVo>> hashMap = new HashMap<>();

        try {
            // The sort column is DATE_ADDED (IMAGE_PROJECTION[2]), so images are ordered newest
            // added first, not by modification date as in the other queries.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    null,
                    null,
                    IMAGE_PROJECTION[2] + " DESC");// 时间排序
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // Size is read as text, and the added time is passed to the item constructor
                    // as its decimal string.
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));

                    File file = new File(filePath);
                    File parentFile = file.getParentFile();

                    FileListGroupUiVo fileListGroupUiVo = new FileListGroupUiVo(FileType.IMAGE, parentFile.getName());
                    fileListGroupUiVo.setGroupPath(parentFile.getPath());
                    FileListItemUiVo itemUiVo = new FileListItemUiVo(displayName,size,String.valueOf(dateAdded));
                    itemUiVo.setFilePath(filePath);
                    itemUiVo.setFileType(FileType.IMAGE);
                    if (!groupUiVos.contains(fileListGroupUiVo)) {
                        groupUiVos.add(fileListGroupUiVo);
                    }
                    int indexOf = groupUiVos.indexOf(fileListGroupUiVo);
                    if (hashMap.get(indexOf) == null) {
                        ArrayList<FileListItemUiVo> itemUiVos = new ArrayList<>();
                        itemUiVos.add(itemUiVo);
                        hashMap.put(indexOf, itemUiVos);
                    } else {
                        ArrayList<FileListItemUiVo> fileListItemUiVos = hashMap.get(indexOf);
                        fileListItemUiVos.add(itemUiVo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileManagerListVo fileManagerListVo = new FileManagerListVo(groupUiVos, hashMap);
        return fileManagerListVo;
    }

    /**
     * Maps a FileType to a content URI, stored as a string under URI, and an optional clause under
     * SELECTION. The URI defaults to the external Files table. MUSIC and IMAGE switch tables and
     * leave the selection null, as does any type without a case. The callers here read only URI
     * and turn it back into a Uri with Uri.parse.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private HashMap<String, String> getArg(FileType queryFileType) {

        HashMap<String, String> rv = new HashMap<String, String>();
        String selection = null;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        switch (queryFileType) {
            case WORD:
                selection = wordSelection;
                break;
            case EXCEL:
                selection = excelSelection;
                break;
            case PPT:
                selection = pptSelection;
                break;
            case PDF:
                selection = pdfSelection;
                break;
            case VIDEO:
                selection = "(mime_type=='mime_type')";
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case MUSIC:
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case IMAGE:
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case APK:
                // APK has no clause filled by init, so its clause is built here on first use and
                // then cached by getApkSelection.
                selection = getApkSelection();
                break;
            case VISIO:
                selection = visioSelection;
                break;
            case PROJECT:
                selection = projectSelection;
                break;
        }

        rv.put(SELECTION, selection);
        rv.put(URI, String.valueOf(contentUri));
        return rv;
    }


    /**
     * Joins a set of patterns into an OR of LIKE tests on _data. Each pattern becomes "(_data like
     * 'p') OR ", then everything after the last ')' is cut, which drops the trailing OR. Example:
     * {"%.doc%"} gives (_data like '%.doc%'). The result is cached in wordSelection and returned
     * unchanged on later calls.
     */
    private String getWordSelection() {
        if (TextUtils.isEmpty(wordSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.doc%");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                // Empty patterns are skipped here; the other builders skip no patterns.
                if (!TextUtils.isEmpty(aSDocMimeTypesSet)) {
                    String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                    selection.append(s);
                }
            }

            // If every pattern were skipped, lastIndexOf gives -1 and substring(0, 0) gives an
            // empty string. The field would then stay empty, so the next call would rebuild it.
            wordSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return wordSelection;
    }

    /**
     * Same build-and-cache steps as getWordSelection, for the '%.xls%' pattern, which also matches
     * .xlsx.
     */
    private String getExcelSelection() {

        if (TextUtils.isEmpty(excelSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.xls%");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            excelSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return excelSelection;
    }


    /**
     * Same steps for '%.ppt%', which also matches .pptx and any path with .ppt in the middle.
     */
    private String getPptSelection() {
        if (TextUtils.isEmpty(pptSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.ppt%");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            pptSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return pptSelection;
    }

    /**
     * Six end-anchored patterns joined with OR. HashSet order is unspecified, so the order of the
     * terms can vary, and OR gives the same matches in any order. Shape: (_data like '%.vsd') OR
     * (_data like '%.vss') OR … for the rest.
     */
    private String getVisioSelection() {
        if (TextUtils.isEmpty(visioSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.vsd");
            sDocMimeTypesSet.add("%.vss");
            sDocMimeTypesSet.add("%.vst");
            sDocMimeTypesSet.add("%.vsx");
            sDocMimeTypesSet.add("%.vdx");
            sDocMimeTypesSet.add("%.vtx");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            visioSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return visioSelection;
    }


    /**
     * Same build as getVisioSelection over five end-anchored extensions. The cut after the last
     * ')' removes only the final " OR ".
     */
    private String getProjectSelection() {
        if (TextUtils.isEmpty(projectSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.mpp");
            sDocMimeTypesSet.add("%.mpd");
            sDocMimeTypesSet.add("%.mpt");
            sDocMimeTypesSet.add("%.mpw");
            sDocMimeTypesSet.add("%.mpx");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            projectSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return projectSelection;
    }


    /**
     * A single end-anchored pattern, so a path must end in .pdf. Yields (_data like '%.pdf').
     */
    private String getPdfSelection() {

        if (TextUtils.isEmpty(pdfSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.pdf");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            pdfSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return pdfSelection;
    }


    /**
     * Built lazily on the first APK lookup through getArg rather than in init. Yields (_data like
     * '%.apk').
     */
    private String getApkSelection() {
        if (TextUtils.isEmpty(apkSelection)) {
            StringBuilder selection = new StringBuilder();
            HashSet<String> sDocMimeTypesSet = new HashSet<>();
            sDocMimeTypesSet.add("%.apk");
            for (String aSDocMimeTypesSet : sDocMimeTypesSet) {
                String s = "(_data like '" + aSDocMimeTypesSet + "') OR ";
                selection.append(s);
            }
            apkSelection = selection.substring(0, selection.lastIndexOf(")") + 1);
        }
        return apkSelection;

    }

}
