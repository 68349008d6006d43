/*
 * Carries one chapter's data between the player service and other components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. Equality and
 * the hash use only id and bookId, so a copy rebuilt from a parcel still matches its entry in
 * lists such as Playlist.indexOf. The other fields are plain mutable state set through the
 * setters.
 */
package com.jaltelio.QDReader.audiobook;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.entity.AudioBookItem;

/**
 * One chapter of an audio book as the player handles it: where its audio is, which book and
 * chapter it is, and what the listener sees. Passed to and from the player service as a Parcelable.
 */
public class SongInfo implements Parcelable {
    private String filePath;
    private long id;
    private long bookId;
    private String songName;
    private int index;
    private int duration;
    private int isVip;
    /**
     * DirectPlayer reports completion only while this is zero or more.
     */
    private int err;
    private AudioBookItem bookItem;
    /**
     * The cached file is stored encrypted and must be decrypted before it is played.
     */
    public boolean mIsNeedDecrypt;

    /**
     * Only the path and id are set; bookId starts at 0 until setBookId is called, and equality
     * compares it as 0.
     */
    public SongInfo(String filePath, long id) {
        this.filePath = filePath;
        this.id = id;
    }

    /**
     * Reads must follow the write order exactly; a new field has to be added at the same spot in
     * both methods.
     */
    protected SongInfo(Parcel in) {
        filePath = in.readString();
        id = in.readLong();
        bookId = in.readLong();
        songName = in.readString();
        index = in.readInt();
        duration = in.readInt();
        isVip = in.readInt();
        err = in.readInt();
        // AudioBookItem's class loader is passed so the nested Parcelable can be rebuilt.
        bookItem = in.readParcelable(AudioBookItem.class.getClassLoader());
        // The boolean travels as an int: 1 for true, 0 for false.
        mIsNeedDecrypt = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(id);
        dest.writeLong(bookId);
        dest.writeString(songName);
        dest.writeInt(index);
        dest.writeInt(duration);
        dest.writeInt(isVip);
        dest.writeInt(err);
        dest.writeParcelable(bookItem, flags);
        dest.writeInt(mIsNeedDecrypt ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    /**
     * The same chapter of the same book is the same song, also after it has crossed the binder.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SongInfo)) {
            return false;
        }
        SongInfo other = (SongInfo) o;
        // Path, name and the other state are ignored; a song whose path changed from a stream to a
        // cached file still equals its old entry.
        return id == other.id && bookId == other.bookId;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int the way Long.hashCode does, then combined with 31, so
        // equal songs hash equally; id 5 with bookId 7 gives 5 * 31 + 7 = 162.
        return (int) (id ^ (id >>> 32)) * 31 + (int) (bookId ^ (bookId >>> 32));
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public AudioBookItem getBookItem() {
        return bookItem;
    }

    public void setBookItem(AudioBookItem bookItem) {
        this.bookItem = bookItem;
    }
}
