/*
 * Plain JUnit checks of Playlist's selection rules over three songs with ids 1 to 3. They cover
 * play-once, looping at the end of the list, and keeping the selected song while songs are
 * inserted or removed. The callback counts events with what == 8, which each test expects exactly
 * once when play stops at an end.
 */
package com.jaltelio.QDReader.audiobook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.audiobook.SongInfo;

import org.junit.Before;
import org.junit.Test;

public class PlaylistTest {

    private Playlist playlist;
    private int endEvents;

    @Before
    public void setUp() {
        playlist = new Playlist();
        playlist.setCallback(new PlayerCallback() {
            @Override
            public void onEvent(int what, int arg, Object obj) {
                if (what == 8) {
                    endEvents++;
                }
            }
        });
        // The paths are empty, so the songs here differ only by id.
        playlist.setSongs(new SongInfo[]{new SongInfo("", 1), new SongInfo("", 2), new SongInfo("", 3)});
    }

    @Test
    public void playOnceStopsAfterTheSongButSkipStillMovesOn() {
        playlist.setPlayOnce(true);
        playlist.select(0);
        // A manual next moves on even in play-once mode, from id 1 to 2.
        playlist.next();
        assertEquals(2, playlist.getCurrent().getId());

        // After the song, step(true) stops instead of moving to id 3. It fires the end event once
        // and leaves repeat mode at 0.
        playlist.step(true);
        assertFalse(playlist.hasCurrent());
        assertEquals(1, endEvents);
        assertEquals(0, playlist.getRepeatMode());
    }

    @Test
    public void endOfListWrapsOnlyWhenLooping() {
        playlist.select(2);
        // From the last song, at index 2, there is no next without looping; with looping on,
        // getNext wraps to id 1.
        assertNull(playlist.getNext());
        playlist.setLoop(true);
        assertEquals(1, playlist.getNext().getId());
        playlist.step(true);
        assertEquals(1, playlist.getCurrent().getId());

        playlist.setLoop(false);
        // With looping off again, step(false) at the first song leaves no current song and fires
        // the one end event.
        playlist.step(false);
        assertFalse(playlist.hasCurrent());
        assertEquals(1, endEvents);
    }

    @Test
    public void insertAndRemoveKeepTheSelectedSong() {
        playlist.select(1);
        // Inserting at 0 moves the selected song from position 1 to 2 and keeps id 2 current.
        playlist.add(new SongInfo[]{new SongInfo("", 9)}, 0);
        assertEquals(2, playlist.getSelectedPosition());
        assertEquals(2, playlist.getCurrent().getId());

        // remove returns false here for a song that is not current. For the current one it returns
        // true, and no song is current afterwards.
        assertFalse(playlist.remove(0));
        assertEquals(2, playlist.getCurrent().getId());
        // indexOf finds a newly made SongInfo with the same arguments, so songs are matched by
        // equality, not by reference.
        assertTrue(playlist.remove(playlist.indexOf(new SongInfo("", 2))));
        assertFalse(playlist.hasCurrent());
    }
}
