/*
 * Groups dictionary entries into alphabetical sections for an index-style listing.
 * getSchoolSection builds one SchoolSection per letter from A to Z. It takes the first character
 * of each entry's value, maps it to an index letter through IndexLetterUtil, and appends the entry
 * to that letter's section. Only sections that received at least one entry are returned, in A to Z
 * order, and each keeps its entries in input order.
 */
package com.bellerel.fastorder.Utils.School;

import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.SchoolSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, and each call builds its own fresh sections and lists.
 */
public class SchoolUtil {
    /**
     * For example, entries whose values map to T, B and T give two sections: B with one entry,
     * then T with two. A null list fails at size(), and an entry with an empty value fails at
     * charAt(0).
     */
    public static List<SchoolSection> getSchoolSection(List<Dictionary> dictionaryList){
        //构造SchoolSection对象来作为TagInfo的集合
        List<SchoolSection> mSchoolSectionList = new ArrayList<>();
        // Filled only at the end by copying references from mSchoolSectionList and skipping empty
        // sections. An empty input therefore yields an empty list, not null.
        List<SchoolSection> nonEmptySectionList = new ArrayList<>();

        // Each letter section gets its own variable so the switch below can reach it directly. It
        // is also added to mSchoolSectionList so the final loop can walk all sections by index.
        SchoolSection mSchoolSectionA = new SchoolSection("A");

        SchoolSection mSchoolSectionB = new SchoolSection("B");
        SchoolSection mSchoolSectionC = new SchoolSection("C");
        SchoolSection mSchoolSectionD = new SchoolSection("D");
        SchoolSection mSchoolSectionE = new SchoolSection("E");

        SchoolSection mSchoolSectionF = new SchoolSection("F");
        SchoolSection mSchoolSectionG = new SchoolSection("G");
        SchoolSection mSchoolSectionH = new SchoolSection("H");
        SchoolSection mSchoolSectionI = new SchoolSection("I");
        SchoolSection mSchoolSectionJ = new SchoolSection("J");
        SchoolSection mSchoolSectionK = new SchoolSection("K");
        SchoolSection mSchoolSectionL = new SchoolSection("L");

        SchoolSection mSchoolSectionM = new SchoolSection("M");
        SchoolSection mSchoolSectionN = new SchoolSection("N");
        SchoolSection mSchoolSectionO = new SchoolSection("O");
        SchoolSection mSchoolSectionP = new SchoolSection("P");
        SchoolSection mSchoolSectionQ = new SchoolSection("Q");
        SchoolSection mSchoolSectionR = new SchoolSection("R");
        SchoolSection mSchoolSectionS = new SchoolSection("S");

        SchoolSection mSchoolSectionT = new SchoolSection("T");
        SchoolSection mSchoolSectionU = new SchoolSection("U");
        SchoolSection mSchoolSectionV = new SchoolSection("V");
        SchoolSection mSchoolSectionW = new SchoolSection("W");
        SchoolSection mSchoolSectionX = new SchoolSection("X");
        SchoolSection mSchoolSectionY = new SchoolSection("Y");
        SchoolSection mSchoolSectionZ = new SchoolSection("Z");

        //把SchoolSection对象添加到集合中去

        mSchoolSectionList.add(mSchoolSectionA);

        mSchoolSectionList.add(mSchoolSectionB);
        mSchoolSectionList.add(mSchoolSectionC);
        mSchoolSectionList.add(mSchoolSectionD);
        mSchoolSectionList.add(mSchoolSectionE);

        mSchoolSectionList.add(mSchoolSectionF);
        mSchoolSectionList.add(mSchoolSectionG);
        mSchoolSectionList.add(mSchoolSectionH);
        mSchoolSectionList.add(mSchoolSectionI);
        mSchoolSectionList.add(mSchoolSectionJ);
        mSchoolSectionList.add(mSchoolSectionK);
        mSchoolSectionList.add(mSchoolSectionL);

        mSchoolSectionList.add(mSchoolSectionM);
        mSchoolSectionList.add(mSchoolSectionN);
        mSchoolSectionList.add(mSchoolSectionO);
        mSchoolSectionList.add(mSchoolSectionP);
        mSchoolSectionList.add(mSchoolSectionQ);
        mSchoolSectionList.add(mSchoolSectionR);
        mSchoolSectionList.add(mSchoolSectionS);

        mSchoolSectionList.add(mSchoolSectionT);
        mSchoolSectionList.add(mSchoolSectionU);
        mSchoolSectionList.add(mSchoolSectionV);
        mSchoolSectionList.add(mSchoolSectionW);
        mSchoolSectionList.add(mSchoolSectionX);
        mSchoolSectionList.add(mSchoolSectionY);
        // Exactly 26 sections are added, in alphabetical order. The filtering loop below
        // hard-codes 26, so adding or removing a section here means changing that bound too.
        mSchoolSectionList.add(mSchoolSectionZ);

        // The size is read once, which is valid because the loop only reads dictionaryList and
        // never changes it.
        int len = dictionaryList.size();
        for (int i = 0; i < len; i++) {
            // Only the first character decides the section, and the rest of the value is ignored.
            char c = dictionaryList.get(i).getDicValue().charAt(0);
            char n = IndexLetterUtil.getInstance().Char2Alpha(c);  //n为首字母A-Z

            // Any returned char other than uppercase A to Z matches no case. That entry is then
            // left out of every section and so out of the result, with no error.
            switch (n) {
                case 'A':
                    // Entries go onto the list returned by getTagInfoList in the order met.
                    // Nothing is sorted here, so within a section they keep the order of
                    // dictionaryList.
                    mSchoolSectionA.getTagInfoList().add(dictionaryList.get(i));
                    break;

                case 'B':
                    mSchoolSectionB.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'C':
                    mSchoolSectionC.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'D':
                    mSchoolSectionD.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'E':
                    mSchoolSectionE.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'F':
                    mSchoolSectionF.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'G':
                    mSchoolSectionG.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'H':
                    mSchoolSectionH.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'I':
                    mSchoolSectionI.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'J':
                    mSchoolSectionJ.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'K':
                    mSchoolSectionK.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'L':
                    mSchoolSectionL.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'M':
                    mSchoolSectionM.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'N':
                    mSchoolSectionN.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'O':
                    mSchoolSectionO.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'P':
                    mSchoolSectionP.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'Q':
                    mSchoolSectionQ.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'R':
                    mSchoolSectionR.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'S':
                    mSchoolSectionS.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'T':
                    mSchoolSectionT.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'U':
                    mSchoolSectionU.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'V':
                    mSchoolSectionV.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'W':
                    mSchoolSectionW.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'X':
                    mSchoolSectionX.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'Y':
                    mSchoolSectionY.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;

                case 'Z':
                    mSchoolSectionZ.getTagInfoList().add(dictionaryList.get(i));  //加到相应的对象中去
                    break;
            }
        }

        //判断每个SchoolSection对象中的TagInfo集合是否为空，不为空的话就加入最终的集合中
        int i = 0;
        // Indexes 0 to 25 line up with the sections A to Z as added above, which keeps the
        // returned sections alphabetical.
        for (; i < 26; i++) {
            // A letter that received no entries is skipped, so the caller gets no heading without
            // items. For example, an input where every value maps to C returns a single section.
            if (mSchoolSectionList.get(i).getTagInfoList().isEmpty()) {
                continue;
            }

            // The same SchoolSection objects filled above are returned, not new ones, so their
            // entry lists are what the caller reads.
            nonEmptySectionList.add(mSchoolSectionList.get(i));
        }
        return nonEmptySectionList;
    }

}
