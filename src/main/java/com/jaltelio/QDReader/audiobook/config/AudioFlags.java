/*
 * Mutable static flags, shared across the process, for loading, playing, play state and volume
 * fading.
 */
package com.jaltelio.QDReader.audiobook.config;

public class AudioFlags {
    public static boolean isLoading = false;
    public static boolean isPlaying = false;
    public static int playState = 0;
    /**
     * Pause, resume and song changes fade the volume out and in.
     */
    public static boolean enabled = true;
}
