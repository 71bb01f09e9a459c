/*
 * Serializable holder for one bank card: the bank name, the card type (nature) and the card number
 * (bank_code), filled from the bind form and saved locally once the server accepts the binding.
 */
package com.syvorix.teacher.entity;

import java.io.Serializable;

public class BankCardEntity implements Serializable {
    String bank;
    String nature;
    String bank_code;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }
}
