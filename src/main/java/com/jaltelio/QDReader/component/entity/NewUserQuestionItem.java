/*
 * Plain field holder for one question: ids, day, text, two options, the correct and user answers,
 * lottery rewards, and recommended book lists kept as raw JSON arrays.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONArray;

public class NewUserQuestionItem {
    public int Type;
    public long Id;
    public int Day;
    public String Question;
    public String OptionA;
    public String OptionB;
    public int Correct;
    public String Explain;
    public int HasLottery;
    public int UserAnswer;
    public String LotteryExp;
    public String LotteryQDCoin;
    public int Count;
    public int Answer;
    public JSONArray RecBookListA;
    public JSONArray RecBookListB;
    public JSONArray RecBookList;
    public String RecTitle;
    public int Channel;
    public String Position;
}
