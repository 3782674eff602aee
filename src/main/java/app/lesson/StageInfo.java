/*
 * Parses a lesson data line into a StageInfo with a lesson id, two label=id pairs and optional
 * extra values. A line has three '#' fields: lesson id, then two '|'-separated pairs, then
 * comma-separated extras. The pair that starts with currentLessonStr becomes stageName/stageId,
 * and the other becomes altName/altId.
 */
package app.lesson;

import java.util.ArrayList;

import app.core.TextUtils2;

public class StageInfo {
    private String lessonId;
    private String stageName;
    private String stageId;
    private String altName;
    private String altId;
    private String sourceLabel;
    private String sentenceTag;
    private String[] extraValues;

    public String getStageName() {
        return stageName;
    }

    public String getStageId() {
        return stageId;
    }

    public String getSourceLabel() {
        return this.sourceLabel;
    }

    public String getAltName() {
        return this.altName;
    }

    public String getAltId() {
        return this.altId;
    }

    public String[] getExtraValues() {
        return this.extraValues;
    }

    public String getSentenceTag() {
        return this.sentenceTag;
    }

    /**
     * Private, so instances come only from StageInfoParser.
     */
    private StageInfo() {

    }

    public static class StageInfoParser {
        public StageInfoParser() {

        }

        public StageInfo parse(String line, String currentLessonStr) {
            String[] firstPart = TextUtils2.splitByChar(line, '#');

            // Lines without exactly three '#' fields give null, and parseAll drops them.
            if(firstPart.length != 3) {
                return null;
            }

            StageInfo stageInfo = new StageInfo();

            stageInfo.lessonId = firstPart[0];

            // An extras field of one character or less leaves extraValues null.
            if(firstPart[2].length() > 1) {
                stageInfo.extraValues = TextUtils2.splitByChar(firstPart[2], ',');
            }

            String[] parts = TextUtils2.splitByChar(firstPart[1], '|');

            String[] info1 = null;
            String[] info2 = null;

            // For "7#en=12|tr=34#a,b", currentLessonStr "en" gives stageName "en", stageId "12",
            // altName "tr" and altId "34"; "tr" swaps the two pairs. In both cases sourceLabel and
            // sentenceTag come from the first pair, here "en" and "12".
            if(parts[0].startsWith(currentLessonStr)) {
                info1 = TextUtils2.splitByChar(parts[0], '=');
                // parts[1] and index 1 of each pair are read without checks, so the line must
                // contain both pairs and each must have an '='.
                info2 = TextUtils2.splitByChar(parts[1], '=');

                stageInfo.sourceLabel = info1[0];

                String sntStr = info1[1];
                stageInfo.sentenceTag = sntStr;
            }
            else {
                info1 = TextUtils2.splitByChar(parts[1], '=');
                info2 = TextUtils2.splitByChar(parts[0], '=');

                stageInfo.sourceLabel = info2[0];

                String sntStr = info2[1];
                stageInfo.sentenceTag = sntStr;
            }

            stageInfo.stageName = info1[0];
            stageInfo.stageId = info1[1];

            stageInfo.altName = info2[0];
            stageInfo.altId = info2[1];

            return stageInfo;
        }

        /**
         * Every element is cast to String, so a non-String element throws ClassCastException.
         * Lines that parse to null are skipped, and the order of the rest is kept.
         */
        public ArrayList<StageInfo> parseAll(ArrayList input, String currentLessonStr) {
            ArrayList<StageInfo> result = new ArrayList<>();

            StageInfo stageInfo = null;

            for(String line : (ArrayList<String>)input) {
                stageInfo = this.parse(line, currentLessonStr);
                if(stageInfo != null) {
                    result.add(stageInfo);
                }
            }

            return result;
        }
    }
}
