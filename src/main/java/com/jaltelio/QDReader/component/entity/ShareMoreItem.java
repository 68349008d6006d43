/*
 * Describes one entry in a share panel: an icon given either as a drawable resource id or as a
 * remote URL, a title, an optional action URL and a flag stored in disClick.
 */
package com.jaltelio.QDReader.component.entity;

public class ShareMoreItem
{
  public int itemDrawableId;
  public boolean disClick;
  public String title;
  public String actionUrl;
  public String iconUrl;
  
  public ShareMoreItem(int itemDrawableId, String title)
  {
    this.itemDrawableId = itemDrawableId;
    this.title = title;
  }

  public ShareMoreItem(int itemDrawableId, String title, boolean disClick)
  {
    this.itemDrawableId = itemDrawableId;
    this.title = title;
    this.disClick = disClick;
  }

  public ShareMoreItem(int itemDrawableId, String title, String actionUrl)
  {
    this.itemDrawableId = itemDrawableId;
    this.title = title;
    this.actionUrl = actionUrl;
  }

  /**
   * Only this constructor sets iconUrl and it leaves itemDrawableId at 0; the other three leave
   * iconUrl null, and of those only the second sets disClick.
   */
  public ShareMoreItem(String iconUrl, String title, String actionUrl) {
    this.iconUrl = iconUrl;
    this.title = title;
    this.actionUrl = actionUrl;
  }
}
