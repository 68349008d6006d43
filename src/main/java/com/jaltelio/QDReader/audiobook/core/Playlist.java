/*
 * Keeps the song list and a selected index, with -1 meaning none; every insert and removal adjusts
 * the index so it keeps pointing at the same song. step moves the selection according to the mode
 * flags, while getNext and getPrevious only preview a neighbour. A selection that ends at -1 after
 * step is reported to the callback as event 8.
 */
package com.jaltelio.QDReader.audiobook.core;

import com.jaltelio.QDReader.audiobook.SongInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The player service's song list and its selection. The play mode flags decide where stepping
 * goes: play once stops after the current song, loop wraps around the ends, shuffle picks at
 * random. When stepping runs out of songs the callback gets event 8.
 */
public class Playlist {
    private final List<SongInfo> songs = new ArrayList<SongInfo>();
    private final Random random = new Random();
    /**
     * -1 means nothing is selected; hasCurrent also guards against an index past the end of the
     * list.
     */
    private int position = -1;
    private boolean playOnce;
    private boolean shuffle;
    private boolean loop;
    private PlayerCallback callback;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setSongs(SongInfo[] newSongs) {
        songs.clear();
        if (newSongs != null) {
            songs.addAll(Arrays.asList(newSongs));
        }
        // A new list clears the selection, so the caller must select a song before stepping.
        position = -1;
    }

    public SongInfo[] getSongs() {
        return songs.toArray(new SongInfo[songs.size()]);
    }

    public void add(SongInfo[] addSongs, int pos) {
        if (addSongs == null) {
            return;
        }
        // A position outside the list appends the songs at the end.
        if (pos < 0 || pos > songs.size()) {
            pos = songs.size();
        }
        songs.addAll(pos, Arrays.asList(addSongs));
        // For example, with song 3 selected, inserting 2 songs at 1 moves the selection to 5, the
        // same song; an insert exactly at the selected index shifts it too.
        if (position >= pos) {
            position += addSongs.length;
        }
    }

    /**
     * Removes the song at the index; returns true when that was the current song, which leaves
     * nothing selected.
     */
    public boolean remove(int index) {
        if (index < 0 || index >= songs.size()) {
            return false;
        }
        songs.remove(index);
        if (index == position) {
            position = -1;
            return true;
        }
        // Removing an earlier song moves the selection one place back.
        if (index < position) {
            position--;
        }
        return false;
    }

    public int indexOf(SongInfo song) {
        // Matching uses SongInfo.equals, so a song is found by its id and bookId.
        return songs.indexOf(song);
    }

    /**
     * Selects the song at the index; an index out of range selects nothing, except in shuffle
     * mode, where -1 lets the list pick a song itself.
     */
    public void select(int index) {
        if (index == -1 && shuffle && !songs.isEmpty()) {
            // The random pick is drawn from the whole list.
            index = random.nextInt(songs.size());
        }
        // Any other bad index, such as 10 in a list of 3, clears the selection.
        position = index >= 0 && index < songs.size() ? index : -1;
    }

    public int getSelectedPosition() {
        return position;
    }

    public boolean hasCurrent() {
        return position >= 0 && position < songs.size();
    }

    public SongInfo getCurrent() {
        return hasCurrent() ? songs.get(position) : null;
    }

    public SongInfo getNext() {
        // The preview follows loop but not shuffle or play once, and it does not move the
        // selection.
        int index = neighbour(true);
        return index >= 0 ? songs.get(index) : null;
    }

    public SongInfo getPrevious() {
        int index = neighbour(false);
        return index >= 0 ? songs.get(index) : null;
    }

    /**
     * Moves on after a song (forward) or back, following the play mode.
     */
    public void step(boolean forward) {
        // Play once ends the list after any forward step, even in the middle of the list; backward
        // steps ignore it.
        if (forward && playOnce) {
            position = -1;
        } else if (shuffle && songs.size() > 1) {
            int index;
            do {
                // The pick is redrawn until it differs from the current song; with more than one
                // song a different index exists, so the loop ends, and with nothing selected the
                // first pick is accepted.
                index = random.nextInt(songs.size());
            } while (index == position);
            position = index;
        } else {
            // Without loop, stepping past either end gives -1.
            position = neighbour(forward);
        }
        // Event 8 also fires when the list is empty or nothing was selected before the step.
        if (position == -1 && callback != null) {
            callback.onEvent(8, 0, null);
        }
    }

    /**
     * Skips to the following song at the listener's request; play once does not stop it.
     */
    public void next() {
        boolean once = playOnce;
        // Play once is cleared for the step so it moves on, then restored afterwards.
        playOnce = false;
        step(true);
        playOnce = once;
    }

    private int neighbour(boolean forward) {
        if (!hasCurrent()) {
            return -1;
        }
        int index = position + (forward ? 1 : -1);
        if (index < 0 || index >= songs.size()) {
            if (!loop) {
                return -1;
            }
            // Loop wraps around: forward from the last song goes to index 0, and back from index 0
            // goes to the last song.
            index = forward ? 0 : songs.size() - 1;
        }
        return index;
    }

    /**
     * 0 play once, 1 play through the list, 2 loop the list.
     */
    public int getRepeatMode() {
        // Play once takes precedence, so with both play once and loop set the mode reads 0.
        return playOnce ? 0 : loop ? 2 : 1;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        // The flags are independent; in step, shuffle overrides loop, but shuffle with a single
        // song falls through to the neighbour rule.
        this.shuffle = shuffle;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPlayOnce(boolean playOnce) {
        this.playOnce = playOnce;
    }
}
