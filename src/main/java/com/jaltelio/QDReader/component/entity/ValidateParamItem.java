/*
 * Holds a country code and mobile number pair.
 */
package com.jaltelio.QDReader.component.entity;

public class ValidateParamItem {

    public String counrtyCode;
    public String mobileCode;

}
