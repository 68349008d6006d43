/*
 * Plain holder for a result, texts, an action URL and a list of question items.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class NewUserQuestionEntry {
    public int Result;
    public String Message;
    public String Title;
    public String Subtitle;
    public String ActionUrl;
    public ArrayList<NewUserQuestionItem> List;
}
