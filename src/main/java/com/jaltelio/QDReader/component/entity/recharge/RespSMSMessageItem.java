/*
 * Public fields filled by the response parser and read directly; nothing is checked or derived
 * here.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * Answer of an SMS charge order: the message text to send (Content) and the number to send it to
 * (To).
 */
public class RespSMSMessageItem {
    public int Result;
    public String Message;
    public String Content;
    public String To;
    public String Description;
}
