/*
 * Formatting and random helpers for the audio player: random ranges and shuffled index orders,
 * minutes-and-seconds strings, size labels, and equality checks on song arrays. The two random
 * methods share one lazily created Random under the class lock.
 */
package com.jaltelio.QDReader.audiobook.util;

import com.jaltelio.QDReader.audiobook.SongInfo;

import java.util.Random;

public class FileSizeFormatter {
    private static Random random = null;

    /**
     * 生成从minInclude到maxInclude的随机数
     */
    public static synchronized int randomInRange(int minInclude, int maxInclude) {
        if (random == null) {
            random = new Random();
        }
        // The arguments may come in either order: (5, 2) gives min 2 and span 3, so the result is
        // 2 to 5 inclusive.
        int min = Math.min(minInclude, maxInclude);
        int max = Math.abs(maxInclude - minInclude);
        return min + random.nextInt(max + 1);
    }

    /**
     * 快速排序打散
     */
    public static synchronized int[] shuffledIndices(int count) {
        int[] values = new int[count];
        // Fills the array with a random order of 0 to count-1. A count of 0 yields an empty array,
        // and a negative count throws.
        shuffleRange(values, 0, 0, count - 1);
        return values;
    }

    private static void shuffleRange(int[] values, int offsetIndex, int start,
                                     int end) {
        if (end > start) {
            int targetIndex = randomInRange(start, end);
            values[offsetIndex] = targetIndex;
            offsetIndex++;


            int numberToShuffleLocallyFirst = randomInRange(0, 1);
            if (numberToShuffleLocallyFirst == 0) {
                shuffleRange(values, offsetIndex, start, targetIndex - 1);

                // The left part holds targetIndex - start values, so the right part is written
                // just after it. Example for 0 to 2 with pivot 1: values[0]=1, the left part
                // writes 0 at slot 1, and the right part starts at 1+1-0=2 and writes 2, giving
                // [1, 0, 2].
                int nextTargetIndex = offsetIndex + targetIndex - start;

                shuffleRange(values, nextTargetIndex, targetIndex + 1, end);
            } else {
                shuffleRange(values, offsetIndex, targetIndex + 1, end);

                // In this mirror case the right part holds end - targetIndex values, so the left
                // part follows it.
                int nextTargetIndex = offsetIndex + end - targetIndex;
                shuffleRange(values, nextTargetIndex, start, targetIndex - 1);
            }
        } else if (end == start) {
            values[offsetIndex] = start;

        }
    }

    /**
     * 转换时间格式
     */
    public static String formatTime(long sec) {
        long min = sec / 60;
        long second = sec % 60;
        StringBuffer result = new StringBuffer();
        // Minutes are not capped at 60: 3725 seconds gives 62:05, and 125 seconds gives 02:05.
        if (min < 10) {
            result.append("0");
        }
        result.append(min).append(":");
        if (second < 10) {
            result.append("0");
        }
        result.append(second);
        return result.toString();
    }

    /**
     * 判断是否同一本书
     */
    public static boolean isSameBook(SongInfo[] lastSong, SongInfo[] nextSong) {
        // Only the first songs are compared, and an empty array throws.
        return lastSong[0].getBookId() == nextSong[0].getBookId();
    }

    /**
     * 判断两个播放列表是否为相同的章节
     */
    public static boolean isSameSongs(SongInfo[] lastSongs, SongInfo[] nextSongs) {
        return java.util.Arrays.equals(lastSongs, nextSongs);
    }

    public static String formatFileSize(long size) {
        String fileSizeString;
        long BomeryUnit = 1024 * 1024;
        long GbUnit = BomeryUnit * 1024;

        if (size >= GbUnit) {
            fileSizeString = String.format("%.1f GB", (float) size / GbUnit);
        } else if (size >= BomeryUnit) {
            float num = (float) size / BomeryUnit;
            // Above 100 the decimal is dropped, so 150 KB prints as 150 KB and 1536 bytes as 1.5
            // KB. String.format uses the default locale for the decimal mark.
            if (num > 100) {
                fileSizeString = String.format("%.0f MB", num);
            } else {
                fileSizeString = String.format("%.1f MB", num);
            }
        } else if (size >= 1024) {
            float num = (float) size / 1024;
            if (num > 100) {
                fileSizeString = String.format("%.0f KB", num);
            } else {
                fileSizeString = String.format("%.1f KB", num);
            }
        } else {
            fileSizeString = String.format("%d B", size);
        }
        return fileSizeString;
    }

    public static String formatDuration(long duration) {
        String durationString = "";
        // Zero or negative durations give an empty string; 125000 ms becomes minutes 2 and seconds
        // 5, printed as 02:05.
        if (duration > 0) {
            //分钟
            long minute = (duration % (1000L * 60 * 60) / (1000 * 60) + (duration / (1000L * 60 * 60) > 0 ? 1 : 0) * 60);
            //秒
            long second = (duration % (1000L * 60) / 1000);

            long[] arrayParam = new long[]{minute, second};
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < arrayParam.length; i++) {
                if (arrayParam[i] > -1 && arrayParam[i] < 10) {
                    stringBuilder.append("0").append(arrayParam[i]);
                } else {
                    stringBuilder.append(arrayParam[i]);
                }
                if (i != arrayParam.length - 1)
                    stringBuilder.append(":");
            }
            durationString = stringBuilder.toString();
        }
        return durationString;
    }
}
