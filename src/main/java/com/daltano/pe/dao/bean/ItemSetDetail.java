/*
 * The full detail of one item, with the sample in subinfo and the illnesses it tests for in
 * illness. It repeats most of ItemSet's descriptive fields but offers getters only, and adds
 * remark, subinfo and illness. It and both nested types are Serializable so the whole tree can go
 * into an Intent or Bundle; a field of a non-serializable type would make writing it fail with
 * NotSerializableException.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An item's detail: its sample (subinfo) and the illnesses it tests for.
 */
public class ItemSetDetail implements Serializable {

    private String name;
    private String code;
    private String picture;
    private String price;
    private String day;
    /**
     * A list of strings that stays null when absent, so callers check before iterating.
     */
    private List<String> adapt;
    private String habit;
    private String purpose;
    private String sub_id;
    private String significance;
    /**
     * remark exists only here, not in ItemSet.
     */
    private String remark;
    /**
     * Null when the data has no sample, so read its fields only after a null check.
     */
    private SubInfo subinfo;
    /**
     * Null, not empty, when the data has no illness list.
     */
    private List<Illness> illness;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPicture() {
        return picture;
    }

    public String getPrice() {
        return price;
    }

    public String getDay() {
        return day;
    }

    public List<String> getAdapt() {
        return adapt;
    }

    public String getHabit() {
        return habit;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getSub_id() {
        return sub_id;
    }

    public String getSignificance() {
        return significance;
    }

    public String getRemark() {
        return remark;
    }

    public SubInfo getSubinfo() {
        return subinfo;
    }

    public List<Illness> getIllness() {
        return illness;
    }

    /**
     * The sample; type "1" is kept at room temperature.
     */
    public static class SubInfo implements Serializable {

        private String name;
        /**
         * count and capacity are text, not numbers, so they are shown or parsed by callers.
         */
        private String count;
        private String type;
        private String capacity;
        private String sampling;
        private String notice;
        private String picture;

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public String getType() {
            return type;
        }

        public String getCapacity() {
            return capacity;
        }

        public String getSampling() {
            return sampling;
        }

        public String getNotice() {
            return notice;
        }

        public String getPicture() {
            return picture;
        }
    }

    /**
     * One illness the item tests for: its name and manifestation text, read-only.
     */
    public static class Illness implements Serializable {

        private String name;
        private String manifestation;

        public String getName() {
            return name;
        }

        public String getManifestation() {
            return manifestation;
        }
    }
}
