/*
 * Checks DirectPlayer on Robolectric's shadow MediaPlayer. It pins the codes getPlayState reports
 * as the player is paused early, prepared, played, set pending, paused again and released. It also
 * checks that a completion reaches the callback only while the song has no error.
 */
package com.jaltelio.QDReader.audiobook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.audiobook.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DirectPlayerTest {

    private static final String PATH = "/sdcard/audio/1.mp3";

    @Test
    public void stateCodesFollowPlayPauseFadeAndRelease() {
        // The shadow player accepts only a source it has media info for; here the source is 60000
        // ms long with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(60000, 0));
        DirectPlayer player = new DirectPlayer(RuntimeEnvironment.getApplication(), new SongInfo(PATH, 1), PATH, null);
        // Pausing before prepare is allowed and gives a code of its own, 3.
        player.pause();
        assertEquals(3, player.getPlayState());

        assertTrue(player.prepare());
        player.play();
        assertTrue(player.isPlaying());
        // setPendingState and setPlaying change the code directly, without a playback event.
        player.setPendingState();
        assertEquals(6, player.getPlayState());
        player.setPlaying();
        assertEquals(0, player.getPlayState());
        player.pause();
        assertEquals(1, player.getPlayState());
        assertFalse(player.isPlaying());

        player.release();
        assertEquals(2, player.getPlayState());
    }

    @Test
    public void completionIsReportedUnlessTheSongHasAnError() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // An array, so the anonymous callback can change the count.
        final int[] completed = new int[1];
        SongInfo song = new SongInfo(PATH, 1);
        DirectPlayer player = new DirectPlayer(RuntimeEnvironment.getApplication(), song, PATH, new PlayerCallback() {
            @Override
            public void onEvent(int what, int arg, Object obj) {
                if (what == 1) {
                    completed[0]++;
                }
            }
        });
        // The player argument may be null here. This first call is counted; after setErr(-1) the
        // second is not, so the total is 1.
        player.onPlaybackCompleted(null);
        song.setErr(-1);
        player.onPlaybackCompleted(null);
        assertEquals(1, completed[0]);
    }
}
