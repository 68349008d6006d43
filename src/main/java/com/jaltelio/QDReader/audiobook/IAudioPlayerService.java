/*
 * Defines a remote control interface of 34 operations for an audio player and carries its calls
 * across Android Binder between processes. Callers get an IAudioPlayerService from
 * Stub.asInterface: the Stub object itself when the binder is a local Stub, otherwise a Proxy that
 * writes the interface token and the arguments into a Parcel, sends a numbered transaction and
 * reads the reply. Stub.onTransact receives that transaction, checks the token, reads the
 * arguments in the same order, calls the method the service implements, and writes an exception
 * header and then any result. Proxy and Stub must agree on the descriptor string, the code of each
 * method, and the order and encoding of every field.
 */
package com.jaltelio.QDReader.audiobook;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because a call through a Proxy crosses a process boundary
 * and can fail in transport. Each method maps to one fixed transaction code that Stub and Proxy
 * both hard-code.
 */
public interface IAudioPlayerService extends IInterface
{
  /**
   * Sent as transaction 30 with no arguments and no result value.
   */
  public abstract void clearPlayList()
    throws RemoteException;

  /**
   * Sent as transaction 13; the reply carries one long after the exception header.
   */
  public abstract long getBufferedBytes()
    throws RemoteException;

  /**
   * Sent as transaction 17; the reply carries an int flag and then a SongInfo only when the flag
   * is nonzero, so null comes back as a flag of 0.
   */
  public abstract SongInfo getCurrentSong()
    throws RemoteException;

  /**
   * Sent as transaction 9; the reply carries one long.
   */
  public abstract long getPosition()
    throws RemoteException;

  /**
   * Sent as transaction 10; the reply carries one long.
   */
  public abstract long getDuration()
    throws RemoteException;

  /**
   * Sent as transaction 18, with the same flag-then-SongInfo reply as getCurrentSong.
   */
  public abstract SongInfo getNextSong()
    throws RemoteException;

  /**
   * Sent as transaction 16; the reply carries one int.
   */
  public abstract int getPlaylistIndex()
    throws RemoteException;

  /**
   * Sent as transaction 22; the reply is a typed SongInfo array rebuilt with SongInfo.CREATOR.
   */
  public abstract SongInfo[] getSongs()
    throws RemoteException;

  /**
   * Sent as transaction 24; the reply carries one int.
   */
  public abstract int getPlayMode()
    throws RemoteException;

  /**
   * Sent as transaction 14; the reply carries one long.
   */
  public abstract long getPlayedTime()
    throws RemoteException;

  /**
   * Sent as transaction 12; the reply carries one int.
   */
  public abstract int getPlayState()
    throws RemoteException;

  /**
   * Sent as transaction 19, with the same flag-then-SongInfo reply as getCurrentSong.
   */
  public abstract SongInfo getPreviousSong()
    throws RemoteException;

  /**
   * Sent as transaction 29; the reply carries one int.
   */
  public abstract int getRepeatMode()
    throws RemoteException;

  /**
   * Sent as transaction 23; the reply carries one int.
   */
  public abstract int getSongCount()
    throws RemoteException;

  /**
   * Sent as transaction 26; the request holds the typed array first and the int index second, and
   * both sides rely on that order.
   */
  public abstract void insertSongs(SongInfo[] songs, int index)
    throws RemoteException;

  /**
   * Sent as transaction 1; the boolean travels as an int, 1 for true and 0 for false.
   */
  public abstract boolean isPlaying()
    throws RemoteException;

  /**
   * Sent as transaction 2 with no arguments.
   */
  public abstract void pause()
    throws RemoteException;

  /**
   * Sent as transaction 5 with no arguments.
   */
  public abstract void next()
    throws RemoteException;

  /**
   * Sent as transaction 6 with no arguments.
   */
  public abstract void previous()
    throws RemoteException;

  /**
   * Sent as transaction 28; the argument is a flag int followed by the SongInfo, so null is
   * allowed and arrives as null.
   */
  public abstract void playSong(SongInfo songInfo)
    throws RemoteException;

  /**
   * Sent as transaction 20; the request holds the typed array, then a flag int and the Bundle only
   * if the flag is nonzero.
   */
  public abstract void setSongs(SongInfo[] songs, Bundle bundle)
    throws RemoteException;

  /**
   * Sent as transaction 21; same layout as the two-argument setSongs, followed by a second flag
   * int and the SongInfo only if that flag is nonzero.
   */
  public abstract void setSongs(SongInfo[] songs, Bundle bundle, SongInfo songInfo)
    throws RemoteException;

  /**
   * Sent as transaction 8 with no arguments.
   */
  public abstract void release()
    throws RemoteException;

  /**
   * Sent as transaction 7 with no arguments.
   */
  public abstract void resume()
    throws RemoteException;

  /**
   * Sent as transaction 11; one long goes out and one long comes back, so a call with 5000 writes
   * 5000 and returns whatever long the service replies.
   */
  public abstract long seekTo(long position)
    throws RemoteException;

  /**
   * Sent as transaction 3; the boolean is written as 1 or 0 and the Stub turns any nonzero int
   * back into true.
   */
  public abstract void setPlaying(boolean autoPlay)
    throws RemoteException;

  /**
   * Sent as transaction 15 with one int argument.
   */
  public abstract void setPlayMode(int mode)
    throws RemoteException;

  /**
   * Sent as transaction 25 with one int argument.
   */
  public abstract void setRepeatMode(int mode)
    throws RemoteException;

  /**
   * Sent as transaction 27 with one int argument.
   */
  public abstract void setSpeed(int speed)
    throws RemoteException;

  /**
   * Sent as transaction 4 with no arguments.
   */
  public abstract void stop()
    throws RemoteException;

  /**
   * Sent as transaction 31; the reply carries one long.
   */
  public abstract long getTotalBytes()
    throws RemoteException;

  /**
   * Sent as transaction 32 with no arguments.
   */
  public abstract void play()
    throws RemoteException;

  /**
   * Sent as transaction 33 with one int argument.
   */
  public abstract void playIndex(int index)
    throws RemoteException;

  /**
   * Sent as transaction 34 with no arguments.
   */
  public abstract void restart()
    throws RemoteException;

  /**
   * Server-side base class: the service subclasses it and implements the abstract methods, and
   * Binder delivers incoming transactions to onTransact, which unpacks them and calls those
   * methods.
   */
  public static abstract class Stub extends Binder
    implements IAudioPlayerService
  {
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface on the same binder
      // returns it, which lets asInterface skip marshalling for in-process callers.
      attachInterface(this, "com.jaltelio.QDReader.audiobook.IAudioPlayerService");
    }

    /**
     * Returns null for a null binder, the local object when the binder belongs to a Stub with this
     * descriptor, and a new Proxy wrapping the binder in every other case.
     */
    public static IAudioPlayerService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // Matching on the descriptor string means a binder registered under another descriptor
      // yields null here and falls through to the Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
      if ((localInterface != null) && ((localInterface instanceof IAudioPlayerService)))
        return (IAudioPlayerService)localInterface;
      // A new Proxy is created on each call; Proxies hold no state beyond the binder, so separate
      // ones for the same binder behave alike.
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is its own binder, whereas Proxy.asBinder returns the remote binder it wraps.
      return this;
    }

    /**
     * Decodes one incoming call by its code and returns true once the call is handled; the order
     * of reads from data must mirror exactly the order of writes in the matching Proxy method, or
     * fields would be read as the wrong type.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Each case first checks the token, then reads arguments, calls the implementation, writes
      // the exception header, and finally writes any result.
      switch (code)
      {
      case 1:
      {
        // The Proxy writes the interface token first, so it is also the first thing read;
        // enforceInterface throws a SecurityException when the token names another interface.
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        boolean playing = isPlaying();
        // The Proxy calls readException before reading any value, so this header must come ahead
        // of the result in the reply.
        reply.writeNoException();
        // Encodes the boolean as 1 or 0; the Proxy treats any nonzero int as true.
        int result = 0;
        if (playing)
          result = 1;
        reply.writeInt(result);
        return true;
      }
      case 2:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        pause();
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        // The Proxy writes 1 for true and 0 for false; any nonzero value becomes true here.
        setPlaying(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        stop();
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        next();
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        previous();
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        resume();
        reply.writeNoException();
        return true;
      case 8:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        release();
        reply.writeNoException();
        return true;
      case 9:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        long position = getPosition();
        reply.writeNoException();
        reply.writeLong(position);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        long duration = getDuration();
        reply.writeNoException();
        reply.writeLong(duration);
        return true;
      }
      case 11:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        // The requested position is read from the request and the long the implementation returns
        // is sent back, so the caller gets the service's answer rather than its own input.
        long position = seekTo(data.readLong());
        reply.writeNoException();
        reply.writeLong(position);
        return true;
      }
      case 12:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        int playState = getPlayState();
        reply.writeNoException();
        reply.writeInt(playState);
        return true;
      }
      case 13:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        long cacheProgress = getBufferedBytes();
        reply.writeNoException();
        reply.writeLong(cacheProgress);
        return true;
      }
      case 14:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        long playedTime = getPlayedTime();
        reply.writeNoException();
        reply.writeLong(playedTime);
        return true;
      }
      case 15:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        setPlayMode(data.readInt());
        reply.writeNoException();
        return true;
      case 16:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        int playIndex = getPlaylistIndex();
        reply.writeNoException();
        reply.writeInt(playIndex);
        return true;
      }
      case 17:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo currentSong = getCurrentSong();
        reply.writeNoException();
        // a leading 1 marks a present value, 0 a null one
        if (currentSong != null)
        {
          reply.writeInt(1);
          // The write flag 1 here differs from the 0 the Proxy uses for its arguments; this side
          // marks the parcel as a return value.
          currentSong.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 18:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo nextSong = getNextSong();
        reply.writeNoException();
        if (nextSong != null)
        {
          reply.writeInt(1);
          // Same flag-then-object layout as the current-song reply; Proxy.getNextSong reads the
          // flag before creating the SongInfo.
          nextSong.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 19:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo prevSong = getPreviousSong();
        reply.writeNoException();
        if (prevSong != null)
        {
          reply.writeInt(1);
          // Same flag-then-object layout, read by Proxy.getPreviousSong.
          prevSong.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 20:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        // Rebuilds the SongInfo array from the typed-array layout the Proxy wrote with
        // writeTypedArray.
        SongInfo[] songs = data.createTypedArray(SongInfo.CREATOR);
        Bundle bundle;
        // The flag int tells whether a Bundle follows; with a flag of 0 nothing more is read and
        // the implementation gets null.
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        else
          bundle = null;
        setSongs(songs, bundle);
        reply.writeNoException();
        return true;
      }
      case 21:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo[] songs = data.createTypedArray(SongInfo.CREATOR);
        Bundle bundle;
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        else
          bundle = null;
        SongInfo songInfo;
        // This second flag is read only after the Bundle, matching the Proxy, which writes the
        // Bundle block before the SongInfo block.
        if (data.readInt() != 0)
          songInfo = SongInfo.CREATOR.createFromParcel(data);
        else
          songInfo = null;
        setSongs(songs, bundle, songInfo);
        reply.writeNoException();
        return true;
      }
      case 22:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo[] playList = getSongs();
        reply.writeNoException();
        // Written with the return-value flag; Proxy.getSongs reads it back with createTypedArray.
        reply.writeTypedArray(playList, 1);
        return true;
      }
      case 23:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        int songCount = getSongCount();
        reply.writeNoException();
        reply.writeInt(songCount);
        return true;
      }
      case 24:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        int playMode = getPlayMode();
        reply.writeNoException();
        reply.writeInt(playMode);
        return true;
      }
      case 25:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        setRepeatMode(data.readInt());
        reply.writeNoException();
        return true;
      case 26:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        // Java evaluates arguments left to right, so the array is read before the index, matching
        // the Proxy's write order.
        insertSongs(data.createTypedArray(SongInfo.CREATOR), data.readInt());
        reply.writeNoException();
        return true;
      case 27:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        setSpeed(data.readInt());
        reply.writeNoException();
        return true;
      case 28:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        SongInfo songInfo;
        // A flag of 0 passes null to playSong, since the Proxy accepts a null SongInfo.
        if (data.readInt() != 0)
          songInfo = SongInfo.CREATOR.createFromParcel(data);
        else
          songInfo = null;
        playSong(songInfo);
        reply.writeNoException();
        return true;
      }
      case 29:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        int repeatMode = getRepeatMode();
        reply.writeNoException();
        reply.writeInt(repeatMode);
        return true;
      }
      case 30:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        clearPlayList();
        reply.writeNoException();
        return true;
      case 31:
      {
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        long totalBytes = getTotalBytes();
        reply.writeNoException();
        reply.writeLong(totalBytes);
        return true;
      }
      case 32:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        play();
        reply.writeNoException();
        return true;
      case 33:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        playIndex(data.readInt());
        reply.writeNoException();
        return true;
      case 34:
        data.enforceInterface("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        restart();
        reply.writeNoException();
        return true;
      case 1598968902:
        // interface descriptor query
        reply.writeString("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
        return true;
      default:
        // Codes not listed above go to Binder's own handling, which decides the return value for
        // them.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IAudioPlayerService
    {
      /**
       * The only state, set once in the constructor; every call goes through this binder.
       */
      private IBinder remote;

      Proxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public void clearPlayList()
        throws RemoteException
      {
        // Both parcels come from the platform pool and are returned in the finally block, whether
        // transact succeeds or throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be written before any argument, since the Stub checks it before reading
          // anything else.
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // A flags value of 0 makes the call synchronous: transact returns only after the Stub
          // has filled the reply.
          this.remote.transact(30, data, reply, 0);
          // Rethrows in this process an exception the service reported in the reply header;
          // otherwise it moves past the header to the result.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling runs after the return value has been read out, so nothing returned refers to
          // these parcels.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getBufferedBytes()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public SongInfo getCurrentSong()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(17, data, reply, 0);
          reply.readException();
          // A flag of 0 means the service returned null, and no SongInfo is read.
          if (reply.readInt() != 0)
          {
            SongInfo songInfo = SongInfo.CREATOR.createFromParcel(reply);
            return songInfo;
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getPosition()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getDuration()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public SongInfo getNextSong()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0)
          {
            SongInfo songInfo = SongInfo.CREATOR.createFromParcel(reply);
            return songInfo;
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPlaylistIndex()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(16, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public SongInfo[] getSongs()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          // Reads the array the Stub wrote with writeTypedArray for code 22.
          SongInfo[] songs = reply.createTypedArray(SongInfo.CREATOR);
          return songs;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPlayMode()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(24, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getPlayedTime()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPlayState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public SongInfo getPreviousSong()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0)
          {
            SongInfo songInfo = SongInfo.CREATOR.createFromParcel(reply);
            return songInfo;
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getRepeatMode()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getSongCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(23, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void insertSongs(SongInfo[] songs, int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The array goes before the index, the order the Stub reads them in for code 26.
          data.writeTypedArray(songs, 0);
          data.writeInt(index);
          this.remote.transact(26, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isPlaying()
        throws RemoteException
      {
        // The local starts true and is cleared only when the reply int is 0, so any nonzero reply
        // reads as playing.
        boolean playing = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          if (result == 0)
            playing = false;
          return playing;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void pause()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void next()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void previous()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void playSong(SongInfo songInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // A flag int precedes the SongInfo so that a null argument can be sent; the Stub reads
          // the flag before deciding whether to build a SongInfo.
          if (songInfo != null)
          {
            data.writeInt(1);
            songInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(28, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setSongs(SongInfo[] songs, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The Bundle block follows the array and is guarded by its own flag, matching the reads
          // for code 20.
          data.writeTypedArray(songs, 0);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(20, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setSongs(SongInfo[] songs, Bundle bundle, SongInfo songInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          data.writeTypedArray(songs, 0);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The SongInfo block comes after the Bundle block, in the same order the Stub reads them
          // for code 21.
          if (songInfo != null)
          {
            data.writeInt(1);
            songInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void release()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void resume()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long seekTo(long position)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The position is the only argument; the reply long is the service's return value, not
          // an echo of this one.
          data.writeLong(position);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPlaying(boolean autoPlay)
        throws RemoteException
      {
        // The boolean is turned into 1 or 0 because it is sent as an int; the Stub reads it back
        // with a nonzero test.
        int autoPlayFlag = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          if (autoPlay)
            autoPlayFlag = 1;
          data.writeInt(autoPlayFlag);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPlayMode(int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The mode int is passed through unchanged; nothing here checks its range.
          data.writeInt(mode);
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setRepeatMode(int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // Passed through unchanged under code 25, the code the Stub maps to setRepeatMode.
          data.writeInt(mode);
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setSpeed(int speed)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The speed int is sent unchanged under code 27; any scaling or range check is left to
          // the service.
          data.writeInt(speed);
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void stop()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getTotalBytes()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // Code 31 maps to getTotalBytes on the Stub side; the reply is one long.
          this.remote.transact(31, data, reply, 0);
          reply.readException();
          long result = reply.readLong();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void play()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // Code 32, distinct from resume (7) and restart (34), which also take no arguments.
          this.remote.transact(32, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void playIndex(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // The index is sent unchanged; nothing here checks it against the song count.
          data.writeInt(index);
          this.remote.transact(33, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void restart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jaltelio.QDReader.audiobook.IAudioPlayerService");
          // Code 34 is the highest code the Stub handles; any new method needs a new code on both
          // sides.
          this.remote.transact(34, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
