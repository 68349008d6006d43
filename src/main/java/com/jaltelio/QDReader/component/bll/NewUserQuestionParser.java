/*
 * Parses a new-user question reply into a NewUserQuestionEntry whose list holds one
 * NewUserQuestionItem, and reports the outcome through a ResultCallback. Both methods run the same
 * steps: read the response as JSON, take the outer Data object, check the Result inside it, copy
 * the optional header strings, then copy the inner Data object into the item. Failures go to
 * onError with -3 for unreadable JSON or any exception, with the inner Result and Message when
 * Result is nonzero, or with the HTTP code and message when Data is missing.
 */
package com.jaltelio.QDReader.component.bll;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.bll.callback.ResultCallback;
import com.jaltelio.QDReader.component.entity.NewUserQuestionEntry;
import com.jaltelio.QDReader.component.entity.NewUserQuestionItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewUserQuestionParser {
	
	/**
	 * Result and Message are read from the outer Data object, not from the top level of the reply;
	 * a Data without Result reads as 0 and so counts as success.
	 */
	public static void parseNewUserQuestion (ResultCallback callback, QDHttpResp resp) {
		try {
			JSONObject json = resp.toJson();
			// A null JSON means the body could not be parsed; it gets the same -3 code as the
			// catch block, and the return stops the rest from running.
			if(json == null) {
				callback.onError(-3, "JSON Error");
				return;
			}
			
			JSONObject dataJson = json.optJSONObject("Data");
			if (dataJson != null) {
				
				NewUserQuestionEntry entry = new NewUserQuestionEntry();
				entry.Result = dataJson.optInt("Result");
                entry.Message = dataJson.optString("Message");
                
				if (entry.Result == 0) {
					ArrayList<NewUserQuestionItem> items = new  ArrayList<NewUserQuestionItem>();
					// The has checks leave absent header fields as the entry holds them, instead
					// of overwriting them with the empty string optString would give.
					if(dataJson.has("ActionUrl")) {
						entry.ActionUrl = dataJson.optString("ActionUrl");
					}
					
					if(dataJson.has("Title")) {
						entry.Title = dataJson.optString("Title");
					}
					
					if (dataJson.has("Subtitle")) {
						entry.Subtitle = dataJson.optString("Subtitle");
					}

					// When the inner Data is absent, obj is null, the reads below throw a
					// NullPointerException, and the catch turns it into onError(-3).
					JSONObject obj = dataJson.optJSONObject("Data");
					
					NewUserQuestionItem item = new NewUserQuestionItem();
					// Absent numeric keys read as 0 and absent string keys as the empty string.
					item.Id = obj.optLong("ID");
					item.Day = obj.optInt("Day");
					item.Channel = obj.optInt("Channel");
					item.Question = obj.optString("Question");
					item.OptionA = obj.optString("OptionA");
					item.OptionB = obj.optString("OptionB");
					item.Answer = obj.optInt("Answer");
					item.UserAnswer = obj.optInt("UserAnswer");
					item.Explain = obj.optString("Explain");
					item.Correct = obj.optInt("Correct");
					item.HasLottery = obj.optInt("HasLottery");
					item.LotteryQDCoin = obj.optString("LotteryQDCoin");
					item.LotteryExp = obj.optString("LotteryExp");
					// The recommendation fields are set only when present; the book lists stay raw
					// JSONArray values.
					if (obj.has("RecTitle")) {
						item.RecTitle = obj.optString("RecTitle");
					}
					if (obj.has("BookListA")) {
						item.RecBookListA = obj.optJSONArray("BookListA");
					}
					if (obj.has("BookListB")) {
						item.RecBookListB = obj.optJSONArray("BookListB");
					}
					
					items.add(item);
					
					entry.List = items;

					callback.onSuccess(entry);
				} else {
					callback.onError(entry.Result, entry.Message);
				}
			} else {
    			// Without an outer Data object the error comes from the HTTP response itself.
    			callback.onError(resp.getCode(), resp.getErrorMessage());
    		}
		} catch (Exception e) {
		    // Any exception, including one thrown from inside onSuccess, is reported as -3 and its
		    // stack trace printed.
		    callback.onError(-3, "JSON Error");
			ThrowableExtension.printStackTrace(e);
		}
		
	}
	
	
	/**
	 * Repeats parseNewUserQuestion step for step, with the same keys, defaults and error codes, so
	 * a change to one parsing must be copied to the other to keep them alike.
	 */
	public static void parseNewUserQuestionResponse (ResultCallback callback, QDHttpResp resp) {
		try {
			JSONObject json = resp.toJson();
			if(json == null) {
				callback.onError(-3, "JSON Error");
				return;
			}
			
			JSONObject dataJson = json.optJSONObject("Data");
			if (dataJson != null) {
				
				NewUserQuestionEntry entry = new NewUserQuestionEntry();
				entry.Result = dataJson.optInt("Result");
                entry.Message = dataJson.optString("Message");
                
				if (entry.Result == 0) {
					ArrayList<NewUserQuestionItem> items = new  ArrayList<NewUserQuestionItem>();
					if(dataJson.has("ActionUrl")) {
						entry.ActionUrl = dataJson.optString("ActionUrl");
					}
					
					if(dataJson.has("Title")) {
						entry.Title = dataJson.optString("Title");
					}
					
					if (dataJson.has("Subtitle")) {
						entry.Subtitle = dataJson.optString("Subtitle");
					}

					JSONObject obj = dataJson.optJSONObject("Data");
					
					NewUserQuestionItem item = new NewUserQuestionItem();
					item.Id = obj.optLong("ID");
					item.Day = obj.optInt("Day");
					item.Channel = obj.optInt("Channel");
					item.Question = obj.optString("Question");
					item.OptionA = obj.optString("OptionA");
					item.OptionB = obj.optString("OptionB");
					item.Answer = obj.optInt("Answer");
					item.UserAnswer = obj.optInt("UserAnswer");
					item.Explain = obj.optString("Explain");
					item.Correct = obj.optInt("Correct");
					item.HasLottery = obj.optInt("HasLottery");
					item.LotteryQDCoin = obj.optString("LotteryQDCoin");
					item.LotteryExp = obj.optString("LotteryExp");
					if (obj.has("RecTitle")) {
						item.RecTitle = obj.optString("RecTitle");
					}
					if (obj.has("BookListA")) {
						item.RecBookListA = obj.optJSONArray("BookListA");
					}
					if (obj.has("BookListB")) {
						item.RecBookListB = obj.optJSONArray("BookListB");
					}
					
					items.add(item);
					
					entry.List = items;

					callback.onSuccess(entry);
				} else {
					callback.onError(entry.Result, entry.Message);
				}
			} else {
    			callback.onError(resp.getCode(), resp.getErrorMessage());
    		}
		} catch (Exception e) {
		    callback.onError(-3, "JSON Error");
			ThrowableExtension.printStackTrace(e);
		}
		
	}
}
