/*
 * Collects the picked product and the channel's inputs through plain setters before a payment.
 * Every string starts null and nothing is checked, so a reader gets whatever the setters were last
 * given.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * The product that the reader picked on a charge page, with the inputs of the channel (phone
 * number, card number and password, operator). The two operator types stay -1 until set.
 */
public class Products {
    /**
     * The product id is kept as a string; nothing checks it against the server's list.
     */
    private String id;
    /**
     * The price is kept as the string given; no number parsing happens here.
     */
    private String price;
    private String subject;
    private String body;
    /**
     * The phone number, card number and password start null and are only read back; nothing here
     * formats them.
     */
    private String phoneNum;
    private String cardNum;
    private String passWord;
    /**
     * A string type, separate from the two int operator types below; the class does not relate
     * them.
     */
    private String chargeType;
    /**
     * Calling the setter with -1 puts the field back to its unset state.
     */
    private int chinamobile_ChargeType = -1;
    private int mobilemessage_chargeType = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public int getChinamobile_ChargeType() {
        return chinamobile_ChargeType;
    }

    public void setChinamobile_ChargeType(int chinamobile_ChargeType) {
        this.chinamobile_ChargeType = chinamobile_ChargeType;
    }

    public int getMobilemessage_chargeType() {
        return mobilemessage_chargeType;
    }

    public void setMobilemessage_chargeType(int mobilemessage_chargeType) {
        this.mobilemessage_chargeType = mobilemessage_chargeType;
    }
}
