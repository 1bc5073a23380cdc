/*
 * Converts Chinese text to pinyin one char at a time through pinyin4j. The two public methods each
 * build a fresh output format, lowercase without tones or lowercase with tone marks, and pass it
 * to one shared loop. That loop appends a char's reading when the lookup finds one and the char
 * itself otherwise, so "张A" becomes "zhangA" in the toneless form.
 */
package com.velnevik.icolleague2.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），用作排序和索引字母。非汉字原样保留；多音字取第一个读音。
 */
public class PinyinUtil {

    /** 不带声调的拼音，如 "zhangsan" */
    public static String spellNoneTone(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, e.g. lü becomes lv, which keeps the toneless output in plain ASCII
        // letters for sorting.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return spell(src, format);
    }

    /** 带声调符号的拼音，如 "zhāngsān" */
    public static String spellWithTone(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        // pinyin4j accepts tone marks only together with WITH_U_UNICODE; any other ü style makes
        // the lookup throw, and spell's catch would then keep every char unchanged.
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        return spell(src, format);
    }

    private static String spell(String src, HanyuPinyinOutputFormat format) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Iterates over UTF-16 chars, so a character outside the BMP arrives as two surrogate
        // halves, each looked up on its own.
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A lookup that threw above leaves pinyins null, so it falls back to the original char
            // just as a char with no reading does.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
