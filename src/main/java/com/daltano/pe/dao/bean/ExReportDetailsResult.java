/*
 * The answer to an expert-explanation query, in three parts: user_info with the patient's details
 * and measurements, report_info with the expert's report text and images, and target_list with one
 * TargetItem per indicator, plus a separate username string. Every class here has getters only, so
 * the objects are read, never changed, by the shown code.
 */
package com.daltano.pe.dao.bean;

import java.util.List;

/**
 * An expert's explanation of a report: the patient, the expert's report and the indicators.
 */
public class ExReportDetailsResult {

    private UserInfo user_info;
    private String username;
    private ReportInfo report_info;
    /**
     * Null, not empty, when the data has no list, so check before iterating.
     */
    private List<TargetItem> target_list;

    public UserInfo getUser_info() {
        return user_info;
    }

    public String getUsername() {
        return username;
    }

    public ReportInfo getReport_info() {
        return report_info;
    }

    public List<TargetItem> getTarget_list() {
        return target_list;
    }

    /**
     * birth is "yyyy-MM…"; sex "0" is male; blood is "systolic-diastolic".
     */
    public static class UserInfo {

        private String name;
        /**
         * Kept as raw text; any age or date arithmetic happens in callers.
         */
        private String birth;
        private String sex;
        private String picture;
        private String height;
        private String heart;
        /**
         * For example, "120-80" is systolic 120 over diastolic 80.
         */
        private String blood;
        /**
         * height, heart, weight and temperature are all Strings, so a caller that compares or
         * charts them must parse them first, and an absent value reads as null.
         */
        private String weight;
        private String temperature;
        /**
         * family, drug, treatment and allergy are free text with getters only.
         */
        private String family;
        private String drug;
        private String treatment;
        private String allergy;

        public String getName() {
            return name;
        }

        public String getBirth() {
            return birth;
        }

        public String getSex() {
            return sex;
        }

        public String getPicture() {
            return picture;
        }

        public String getHeight() {
            return height;
        }

        public String getHeart() {
            return heart;
        }

        public String getBlood() {
            return blood;
        }

        public String getWeight() {
            return weight;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getFamily() {
            return family;
        }

        public String getDrug() {
            return drug;
        }

        public String getTreatment() {
            return treatment;
        }

        public String getAllergy() {
            return allergy;
        }
    }

    /**
     * The expert's report: name, content and text are three separate strings, and image is a list
     * of strings.
     */
    public static class ReportInfo {

        private String name;
        private String content;
        private String text;
        /**
         * Stays null unless the data carries images, so callers check before looping.
         */
        private List<String> image;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getText() {
            return text;
        }

        public List<String> getImage() {
            return image;
        }
    }

    /**
     * One indicator row of the report.
     */
    public static class TargetItem {

        /**
         * The item's name and code are used as they arrive; no lookup happens here.
         */
        private String hosprptitemname;
        private String hosprptitemcode;
        /**
         * result_str and result_ref are both text, so a result need not be numeric and no
         * comparison against result_ref is done in this class.
         */
        private String result_str;
        private String result_ref;

        public String getHosprptitemname() {
            return hosprptitemname;
        }

        public String getHosprptitemcode() {
            return hosprptitemcode;
        }

        public String getResult_str() {
            return result_str;
        }

        public String getResult_ref() {
            return result_ref;
        }
    }
}
