/*
 * Maps one character to an index letter: ASCII letters are upper-cased, a few listed characters
 * come from the EXTRA pairs, and others are looked up by their two-byte GB2312 code among the
 * CODES ranges.
 */
package com.bellerel.fastorder.Utils.School;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母。GB2312 一级汉字按拼音排序，按其编码所在区间得出首字母；
 * 另补几个地名常用的二级汉字和多音字（重庆）；英文字母转成大写；其他字符原样返回。
 */
public class IndexLetterUtil {

    private static final IndexLetterUtil instance = new IndexLetterUtil();

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 各字母第一个一级汉字的 GB2312 编码，最后一个是一级汉字的结束 */
    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    /**
     * No I, U or V, so LETTERS has 23 entries against 24 in CODES, letting CODES[i + 1] bound
     * every range.
     */
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /** 补充：字与首字母成对 */
    private static final String EXTRA = "重C濮P亳B衢Q漯L婺W泸L汴B莞G";

    private IndexLetterUtil() {
    }

    public static IndexLetterUtil getInstance() {
        return instance;
    }

    public char Char2Alpha(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return (char) (ch - 'a' + 'A');
        }
        if (ch >= 'A' && ch <= 'Z') {
            return ch;
        }
        int extra = EXTRA.indexOf(ch);
        // Only even positions hold characters; odd positions are their letters.
        if (extra >= 0 && extra % 2 == 0) {
            return EXTRA.charAt(extra + 1);
        }
        byte[] bytes = String.valueOf(ch).getBytes(GB2312);
        // ASCII and characters GB2312 can't map encode to one byte and are returned unchanged.
        if (bytes.length != 2) {
            return ch;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        for (int i = 0; i < LETTERS.length; i++) {
            // E.g. a code of 0xB0C5 lies in [CODES[1], CODES[2]) and yields LETTERS[1], B.
            if (code >= CODES[i] && code < CODES[i + 1]) {
                return LETTERS[i];
            }
        }
        return ch;
    }
}
