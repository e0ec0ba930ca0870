/*
 * Slides a window the length of each target word across the text and swaps in the target wherever
 * every character is identical to, or shares a pinyin reading with, the word's character. Readings
 * come from pinyin4j without tones and with ü written as v. In fuzzy mode each reading is first
 * reduced by sound, so initials and finals that are often mixed up compare equal.
 */
package com.aliyun.iot.ilop.demo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Puts the words of the voice commands (VoiceControllerManager) in place of words the recognizer
 * wrote with other characters of the same sound, tones ignored: "小田关闭线路二" becomes
 * "小天关闭线路二". With fuzzy, sounds that are often mixed up count as the same too: zh/z, ch/c,
 * sh/s, n/l and final ng/n ("只检" becomes "自检").
 */
public class PinyinSimilarity {
    /**
     * Words are tried in this order, each over the text already changed by the words before it.
     */
    private static final String[] OUR_WORDS = {"小天", "打开", "关闭", "空开", "线路", "漏保", "自检"};
    private final boolean fuzzy;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinSimilarity(boolean fuzzy) {
        this.fuzzy = fuzzy;
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String changeOurWordsWithPinyin(String text) {
        StringBuilder result = new StringBuilder(text);
        for (String word : OUR_WORDS) {
            for (int i = 0; i + word.length() <= result.length(); i++) {
                if (sameSound(result.substring(i, i + word.length()), word)) {
                    // The replacement has the same length as the window, so later indices and the
                    // loop bound stay valid.
                    result.replace(i, i + word.length(), word);
                }
            }
        }
        return result.toString();
    }

    private boolean sameSound(String heard, String word) {
        for (int i = 0; i < word.length(); i++) {
            // Identical characters match without a pinyin lookup, so characters such as digits
            // match themselves.
            if (heard.charAt(i) != word.charAt(i) && !sameSound(heard.charAt(i), word.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whether any reading of the heard character sounds like a reading of the word's character. */
    private boolean sameSound(char heard, char word) {
        String[] heardReadings = readings(heard);
        String[] wordReadings = readings(word);
        // A character with several readings matches if any pair of readings matches; a null array
        // counts as no readings, so that pair fails.
        for (int i = 0; heardReadings != null && i < heardReadings.length; i++) {
            for (int j = 0; wordReadings != null && j < wordReadings.length; j++) {
                if (sound(heardReadings[i]).equals(sound(wordReadings[j]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String[] readings(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private String sound(String pinyin) {
        if (!fuzzy) {
            return pinyin;
        }
        // Traced: zhi becomes zi, nong becomes long and then lon, and ning becomes lin, so 只 and 自
        // both compare as zi.
        return pinyin.replaceFirst("^([zcs])h", "$1").replaceFirst("^n", "l").replaceFirst("ng$", "n");
    }
}
