/*
 * A test order as one reply: userInfo with the patient, order with amounts and payment state,
 * project with single items, combo with sets and their items, and subData with the samples. Every
 * nested class has getters only; Combo.Info extends Project, so an item inside a set has the same
 * shape as a single item.
 */
package com.daltano.pe.dao.bean;

import java.util.List;

/**
 * A test order: the patient, the order, its items, its sets and its samples.
 */
public class OrderDetail {

    private UserInfo userInfo;
    /**
     * Inside OrderDetail, Order means the nested class below, which shadows the package's
     * top-level Order.
     */
    private Order order;
    /**
     * Null, not empty, when the data carries no items; the same holds for combo and subData.
     */
    private List<Project> project;
    private List<Combo> combo;
    /**
     * Holds SampleAndConsume entries as sent, with no checks here.
     */
    private List<SampleAndConsume> subData;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Order getOrder() {
        return order;
    }

    public List<Project> getProject() {
        return project;
    }

    public List<Combo> getCombo() {
        return combo;
    }

    public List<SampleAndConsume> getSubData() {
        return subData;
    }

    /**
     * sex "0" is male.
     */
    public static class UserInfo {

        private String name;
        /**
         * Kept as text, so any age shown is worked out by callers.
         */
        private String birth;
        private String sex;
        private String phone;

        public String getName() {
            return name;
        }

        public String getBirth() {
            return birth;
        }

        public String getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * pay_status 0-4 (none, WeChat, Alipay, UnionPay, balance); samp_time is "yyyy-MM-dd HH:mm:ss".
     */
    public static class Order {

        private String order_num;
        private String time;
        /**
         * An int, so a missing value reads as 0, the same as no payment.
         */
        private int pay_status;
        /**
         * money, discount, freight, ticket and price are separate text amounts; this class derives
         * none from the others.
         */
        private String money;
        private String discount;
        private String freight;
        private String ticket;
        private String price;
        /**
         * For example, "2024-01-05 09:30:00" is a sampling time of 09:30 on that day.
         */
        private String samp_time;
        private String diagnose;
        private String remark;
        private String union_number;

        public String getOrder_num() {
            return order_num;
        }

        public String getTime() {
            return time;
        }

        public int getPay_status() {
            return pay_status;
        }

        public String getMoney() {
            return money;
        }

        public String getDiscount() {
            return discount;
        }

        public String getFreight() {
            return freight;
        }

        public String getTicket() {
            return ticket;
        }

        public String getPrice() {
            return price;
        }

        public String getSamp_time() {
            return samp_time;
        }

        public String getDiagnose() {
            return diagnose;
        }

        public String getRemark() {
            return remark;
        }

        public String getUnion_number() {
            return union_number;
        }
    }

    /**
     * status 1 is refunding, 2 refunded.
     */
    public static class Project {

        private String id;
        private String name;
        private String day;
        private String price;
        /**
         * An int that reads 0 when absent; only 1 and 2 carry a stated meaning.
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDay() {
            return day;
        }

        public String getPrice() {
            return price;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * One set and its items; info holds each item as Info, which has every Project field.
     */
    public static class Combo {

        private String name;
        /**
         * Null when the set has no item list, so check before iterating.
         */
        private List<Info> info;

        public String getName() {
            return name;
        }

        public List<Info> getInfo() {
            return info;
        }

        /** An item of the set, as a Project. */
        public static class Info extends Project {
        }
    }
}
