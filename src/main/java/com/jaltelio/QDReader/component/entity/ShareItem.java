/*
 * Holds share parameters in public fields that can be serialized together: book and chapter ids,
 * title, description, image and link, share type and target, hashtag, mini-program details and an
 * option string.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

public class ShareItem
  implements Serializable
{
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 124847472827L;
  public long BookId;

  public String Description;
  public String ImageUrl;
  public long ChapterId;
  public String Title;
  public String Url;
  /**
   * Starts true; every other field starts at its type default until something sets it.
   */
  public boolean appHandleResult = true;
  public int ShareType;
  public int ShareTarget;
  public String mHashTag;
  public String wxMiniProgramUserName;
  public String wxMiniProgramPath;
  public String wxMiniProgramImageUrl;
  public String shareOption;
}
