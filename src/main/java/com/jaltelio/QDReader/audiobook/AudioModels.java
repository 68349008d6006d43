/*
 * Groups small holder types under one event subclass: a time span, a chapter selection with a song
 * ID and position, and several types with no fields.
 */
package com.jaltelio.QDReader.audiobook;

import com.jaltelio.QDReader.component.event.BaseEvent;

public class AudioModels extends BaseEvent {

    public static class TimeRange {
        public long start;
        public long end;
    }

    public static class Marker {


    }

    public static class AudioTimerEvent {

    }

    public static class ChapterSelectEvent {
        public long songId;
        public long position;
    }

    public static class DownloadFinishedEvent {

    }

}
