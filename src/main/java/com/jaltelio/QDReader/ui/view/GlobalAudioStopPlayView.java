/*
 * Builds a top banner for the book currently playing in the audio service. The constructor
 * inflates the layout and adds it at a fixed height plus the status bar height. It wires the close
 * icon to hide the whole banner. Only when the static service holder is set and reports a current
 * song does it load that book's cover, record a tracking event and make the banner open the player
 * screen. Otherwise the banner still appears, with no cover load and no tap action.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;

public class GlobalAudioStopPlayView extends FrameLayout {

    ImageView closeIcon;
    ImageView bookIcon;
    /**
     * Holds the Activity passed to the constructor; the banner's tap handler uses it to start the
     * player screen.
     */
    Context context;

    public GlobalAudioStopPlayView(Activity context) {
        super(context);
        this.context = context;
        initView();

    }

    private void initView() {
        // Inflated with no parent, so the layout params come from the addView call below rather
        // than from the layout's root.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_global_stop_play, null);
        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only sets this view to GONE; it stays attached, and nothing in this class
                // makes it visible again.
                setVisibility(GONE);
            }
        });
        // Width fills the parent; height is the fixed dimension plus the status bar height, so the
        // banner grows with the status bar.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.length_50) + ScreenUtil.getStatusBarHeight()));
        // The lookup goes through this FrameLayout, so it finds the icon only because the inflated
        // view was added on the line above.
        bookIcon = findViewById(R.id.book_icon);
        if (AudioPlayerHolder.service != null) {

            try {
                // getCurrentSong can throw RemoteException; the catch below then skips the cover,
                // the tracking event and the tap handler together.
                SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                if (songInfo != null) {
                    GlideLoaderUtil.loadWithPlaceholder(bookIcon, Urls.getAudioCoverImageUrl(songInfo.getBookId()), R.drawable.defaultcover, R.drawable.defaultcover);
                    UedasUidLoader.track("qd_Z01", false, new IdNamePair(20161017, String.valueOf(songInfo.getBookId())));

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The song is captured when the banner is built, so a tap opens that
                            // book even if playback has moved on since.
                            AudioPlayActivity.start(context, songInfo.getBookId(), 0L);
                        }
                    });
                }
            } catch (RemoteException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }
}
