/*
 * Pair of ints read through getFirst and getSecond; the constructor always overwrites the -1
 * initial value of first.
 */
package com.jaltelio.QDReader.event;

public class IntPair {
    private int first = -1;
    private int second;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public IntPair(int f, int s) {
        first = f;
        second = s;
    }
}
