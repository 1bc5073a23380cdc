/*
 * Reads and rewrites chat mention markup with one regular expression, and picks file icons by
 * extension. getFormatUserToName turns each mention into display text. getFormatContentToUserMap
 * collects the mentioned users as ContactVo keyed by id, in order of first appearance, and
 * getFormatContentToUserList copies that map's values. getFileImageRes and isImage take the
 * extension through FileUtil.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat helpers: @-mention markup and file-type icons.
 * A mention travels as "@{userId=ID,userName=NAME}" (see ChatActivity.getChatAtText) and is
 * shown as "@NAME".
 */
public class BaseUtil {

    /**
     * Group 1 is the id up to the first comma or brace and group 2 is the name up to the closing
     * brace, so a name may hold commas but no "}". For example, "@{userId=7,userName=Li, Wei}"
     * gives "7" and "Li, Wei".
     */
    private static final Pattern AT_PATTERN = Pattern.compile("@\\{userId=([^,}]*),userName=([^}]*)\\}");

    /** 把 @ 标记换成 "@名字" */
    public static String getFormatUserToName(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        Matcher m = AT_PATTERN.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops a "$" or "\" in a name from being read as a group reference.
            // For example, "hi @{userId=7,userName=Ann}!" becomes "hi @Ann!".
            m.appendReplacement(sb, Matcher.quoteReplacement("@" + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 内容里被 @ 的人（按出现顺序） */
    public static List<ContactVo> getFormatContentToUserList(String content) {
        // Returns a new list built from the map, so changing it has no effect on any map.
        return new ArrayList<ContactVo>(getFormatContentToUserMap(content).values());
    }

    /** 内容里被 @ 的人，按 userId */
    public static Map<String, ContactVo> getFormatContentToUserMap(String content) {
        Map<String, ContactVo> map = new LinkedHashMap<String, ContactVo>();
        if (TextUtils.isEmpty(content)) {
            return map;
        }
        Matcher m = AT_PATTERN.matcher(content);
        while (m.find()) {
            ContactVo vo = new ContactVo();
            vo.setContactId(m.group(1));
            vo.setContactName(m.group(2));
            // A repeated id replaces the stored ContactVo with the later name but keeps its first
            // position in the LinkedHashMap, so each person appears once.
            map.put(m.group(1), vo);
        }
        return map;
    }

    /** 按扩展名选文件图标 */
    public static int getFileImageRes(String path) {
        // The cases compare the whole extension string exactly, including the leading dot and
        // letter case.
        String ext = FileUtil.getExtentionName(path);
        switch (ext) {
            case ".doc":
            case ".docx":
                return R.drawable.qfav_list_thumb_word;
            case ".xls":
            case ".xlsx":
                return R.drawable.qfav_list_thumb_excel;
            case ".ppt":
            case ".pptx":
                return R.drawable.qfav_list_thumb_ppt;
            case ".pdf":
                return R.drawable.qfav_list_thumb_pdf;
            case ".txt":
                return R.drawable.qfav_list_thumb_txt;
            case ".zip":
            case ".rar":
            case ".7z":
                return R.drawable.qfav_list_thumb_zip;
            case ".apk":
                return R.drawable.qfav_list_thumb_apk;
            case ".mp3":
            case ".amr":
            case ".wav":
            case ".spx":
                return R.drawable.qfav_list_thumb_audio;
            case ".mp4":
            case ".3gp":
            case ".avi":
            case ".mov":
                return R.drawable.qfav_list_thumb_video;
            default:
                // Image extensions have no case of their own; they fall through to here and are
                // checked by isImage.
                if (isImage(path)) {
                    return R.drawable.qfav_list_thumb_image;
                }
                return R.drawable.qfav_list_thumb_unknown;
        }
    }

    /** 是否图片文件（按扩展名） */
    public static boolean isImage(String path) {
        // The URL or path is first reduced to a file name, so a query or path part does not decide
        // the extension.
        String ext = FileUtil.getExtentionName(FileUtil.getFileNameByUrl(path));
        return ".png".equals(ext) || ".jpg".equals(ext) || ".jpeg".equals(ext)
                || ".gif".equals(ext) || ".bmp".equals(ext) || ".webp".equals(ext);
    }
}
