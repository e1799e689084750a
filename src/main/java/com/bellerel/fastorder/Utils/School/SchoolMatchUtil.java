/*
 * Filters dictionary entries by prefix, keeping input order. The match is an exact, case-sensitive
 * startsWith check on each value, and a fresh list is returned even when nothing matches.
 */
package com.bellerel.fastorder.Utils.School;

import com.bellerel.fastorder.Entity.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class SchoolMatchUtil {
    public static List<Dictionary> matchSchool(String strKeyword, List<Dictionary> dictionaryList) {
        List<Dictionary> schoolResult = new ArrayList<>();
        for (Dictionary dicInfo : dictionaryList) {
            if (dicInfo.getDicValue().startsWith(strKeyword)) {
                schoolResult.add(dicInfo);
            }
        }
        return schoolResult;
    }
}
