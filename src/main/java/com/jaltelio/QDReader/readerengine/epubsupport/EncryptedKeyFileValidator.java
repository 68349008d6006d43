/*
 * Checks whether the current user and device may open an encrypted book by reading the ".ks" key
 * file stored beside it. validate derives the key file path with toKsPath, reads the whole file,
 * and hands the bytes to verifyContent. verifyContent decrypts them with a TEA key built from the
 * logged-in user id and parses the JSON. When this device's UUID is listed under "readid", it
 * stores the "pwd" value in EpubPasswordHolder. Every outcome, including failures, is reported as
 * an int status code rather than an exception.
 */
package com.jaltelio.QDReader.readerengine.epubsupport;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.epubengine.setting.EpubPasswordHolder;
import com.qq.reader.common.drm.teb.TeaTool;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedKeyFileValidator
{
  private Context context;
  private String filePath;

  public EncryptedKeyFileValidator(Context context, String filePath)
  {
    this.context = context;
    this.filePath = filePath;
  }

  // Decrypts the data in blocks of 8 bytes with the given TEA key
  private byte[] decryptTea(byte[] data, int[] key)
  {
    // The copy is grown by data.length % 8 bytes and decrypted in place, one 8-byte block at a
    // time; a 16-byte input gains no bytes and is decrypted as two blocks.
    int j = data.length % 8;
    byte[] padded = new byte[j + data.length];
    System.arraycopy(data, 0, padded, 0, data.length);
    byte[] block = new byte[8];
    j = padded.length / 8;
    int i = 0;
    while (i < j)
    {
      System.arraycopy(padded, i * 8, block, 0, block.length);
      System.arraycopy(TeaTool.decrypt(block, key), 0, padded, i * 8, block.length);
      i += 1;
    }
    return padded;
  }

  /**
   * Returns null when no context is given; the id itself comes from the user manager, not from the
   * context.
   */
  private String getKeyUserId(Context context)
  {
    if (context == null)
      return null;
    return String.valueOf(QDUserManager.getInstance().getUserId());
  }

  // Path of the ".ks" key file that belongs to the given book file
  public static String toKsPath(String path)
  {
    String ksPath;
    if ((path != null) && (path.trim().length() != 0))
    {
      // Without a '/', ".ks" is appended to the whole path, extension included, so "book.epub"
      // becomes "book.epub.ks"; with one, the text from the last '.' on is dropped before ".ks" is
      // added.
      int i = path.lastIndexOf('/');
      if (i != -1)
      {
        String str = path.substring(i, path.lastIndexOf("."));
        ksPath = path.substring(0, i) + "/" + str + ".ks";
      }
      else
        ksPath = path + ".ks";
    }
    else
      ksPath = null;
    return ksPath;
  }

  // 2: not logged in, 0: this device is listed (its password gets registered),
  // otherwise 1 or -3 depending on the "max" value
  private int verifyContent(byte[] data)
    throws JSONException, UnsupportedEncodingException
  {
    int i = 0;
    if (!QDUserManager.getInstance().isLogin())
    {
      i = 2;
    }
    else
    {
      byte[] decrypted = decryptTea(data, TeaTool.initIdentifyFileKey(getKeyUserId(this.context)));
      // Only the first data.length bytes of the decrypted copy are decoded, and trim strips
      // surrounding whitespace before JSON parsing.
      String content = new String(decrypted, 0, data.length, "utf-8").trim();
      JSONObject json = new JSONObject(content);
      JSONArray readIds = json.getJSONArray("readid");
      List<String> ids = new ArrayList<String>();
      int k = readIds.length();
      for (int n = 0; n < k; n++)
      {
        ids.add(readIds.getString(n));
      }
      // On a match the result stays 0; a missing "readid", "pwd" or "max" key throws
      // JSONException, which validate turns into -2 for a logged-in user.
      if (ids.contains(AppConfig.getDeviceUuid()))
      {
        EpubPasswordHolder.setPassword(json.getString("pwd"));
      }
      else
      {
        i = json.getInt("max") <= 0 ? -3 : 1;
      }
    }
    return i;
  }

  public int validate()
  {
    // -1 is kept for a null path and for read or other non-JSON failures.
    int i = -1;
    String ksPath = toKsPath(this.filePath);
    if (ksPath != null)
    {
      File keyFile = new File(ksPath);
      if (keyFile != null && keyFile.exists())
      {
        // The whole file is read in one go into a buffer sized from the file length.
        byte[] content = new byte[(int)keyFile.length()];
        DataInputStream stream = null;
        try
        {
          stream = new DataInputStream(new FileInputStream(keyFile));
          stream.readFully(content);
          i = verifyContent(content);
        }
        catch (JSONException jsonException)
        {
          // A JSON failure reports 2 if the user is not logged in, otherwise -2.
          i = !QDUserManager.getInstance().isLogin() ? 2 : -2;
          ThrowableExtension.printStackTrace(jsonException);
        }
        catch (Exception exception)
        {
          ThrowableExtension.printStackTrace(exception);
        }
        finally
        {
          if (stream != null)
          {
            try
            {
              stream.close();
            }
            catch (Exception closeException)
            {
              ThrowableExtension.printStackTrace(closeException);
            }
          }
        }
      }
      else
      {
        // No key file beside the book yields 1.
        i = 1;
      }
    }
    return i;
  }
}
