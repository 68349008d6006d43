/*
 * Turns one JSON country entry into a list row, and at construction derives the one-letter key
 * used to sort and group the list.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * A country of the phone-login list: its dialling code, its name and the letter it is sorted and
 * grouped under ("#" when the name starts with no letter).
 */
public class CountryCodeItem {
    private String code;
    private String countryName;
    private String sortLetters;

    public CountryCodeItem(JSONObject json) {
        code = json.optString("Code");
        countryName = json.optString("Name");
        // Uppercases the first character, so "france" gives "F". An empty name gives an empty
        // letter, which fails the match below and ends as "#".
        String letter = countryName.length() > 0 ? countryName.substring(0, 1).toUpperCase() : "";
        sortLetters = letter.matches("[A-Z]") ? letter : "#";
    }

    public String getCode() {
        return code;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
