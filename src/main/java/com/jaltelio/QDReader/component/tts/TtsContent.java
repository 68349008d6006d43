/*
 * Three public, mutable fields with no behaviour; each starts as null until a caller sets it.
 */
package com.jaltelio.QDReader.component.tts;

/**
 * What is being read aloud: the book and chapter titles shown in the notification and the text.
 */
public class TtsContent {
    public String bookName;
    public String chapterName;
    public String content;
}
