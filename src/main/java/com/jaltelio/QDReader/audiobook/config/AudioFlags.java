package com.jaltelio.QDReader.audiobook.config;

public class AudioFlags {
    public static boolean isLoading = false;
    public static boolean isPlaying = false;
    public static int playState = 0;
}
