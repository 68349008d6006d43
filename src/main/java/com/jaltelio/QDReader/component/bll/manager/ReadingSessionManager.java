package com.jaltelio.QDReader.component.bll.manager;

/**
 * The reading session settings under the name the reader screen uses; they live in ReadSettings.
 */
public class ReadingSessionManager extends ReadSettings {
}
