/*
 * Holds the wallet summary returned by the server: amounts as strings, whether withdrawal is
 * allowed, whether a card is bound, the teacher id, and the card's bank name, number and type.
 * Gson fills the package-private fields by reflection and matches JSON keys to field names
 * exactly, so renaming a field stops that key from being parsed.
 */
package com.syvorix.teacher.entity;

import java.io.Serializable;

public class MoneyAccount implements Serializable {
    /**
     * Withdrawable amount. The wallet screen parses it with Float.parseFloat, so it must be a
     * numeric string such as "120.50".
     */
    String get_money;
    String bank_code;
    String bank_name;
    String month_money;
    boolean is_get;
    boolean is_bank;
    String total_money;
    String teacher_id;
    String bank_type;

    public String getBank_type() {
        return bank_type;
    }

    public void setBank_type(String bank_type) {
        this.bank_type = bank_type;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getGet_money() {
        return get_money;
    }

    public void setGet_money(String get_money) {
        this.get_money = get_money;
    }

    public boolean is_bank() {
        return is_bank;
    }

    public void setIs_bank(boolean is_bank) {
        this.is_bank = is_bank;
    }

    public boolean is_get() {
        return is_get;
    }

    public void setIs_get(boolean is_get) {
        this.is_get = is_get;
    }

    public String getMonth_money() {
        return month_money;
    }

    public void setMonth_money(String month_money) {
        this.month_money = month_money;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }
}
