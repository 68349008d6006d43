/*
 * Holds one category of selectable labels parsed from JSON, along with the position of at most one
 * checked label. The JSON constructor reads the category id and title and appends each entry of
 * the labels array that has a non-blank name, stamping it with the category id. A checked position
 * of -1 means nothing is checked. The index-based accessors check the index against the list and
 * return -1, null or an empty string instead of throwing.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class RecomBookListFilterItem
{
  public static final int ID_CATEGORY = 2;
  public static final int ID_FACTION = 3;
  public static final int ID_HONOR = 1;
  public int categoryId;
  public String categoryTitle;
  public List<RecomBookListLabelItem> labelList;
  public int lastCheckedPosition;
  
  public List<RecomBookListLabelItem> getLabelList()
  {
    return this.labelList;
  }
  
  /**
   * Leaves labelList null and lastCheckedPosition at 0; getLength then reports 0 and
   * getCheckedPosition reports -1.
   */
  public RecomBookListFilterItem() {}
  
  /**
   * A null object gets an empty list from setDefaultFields, while an object whose labels array is
   * absent or adds nothing leaves labelList null.
   */
  public RecomBookListFilterItem(JSONObject object)
  {
    if (object == null)
    {
      setDefaultFields();
      return;
    }
    this.categoryId = object.optInt("categoryId", -1);
    this.categoryTitle = object.optString("categoryName", "");
    this.lastCheckedPosition = -1;
    JSONArray array = object.optJSONArray("labels");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        appendLabelList(array.optJSONObject(i));
      }
    }
  }
  
  /**
   * Skips null entries and labels whose name is blank; the category id is stamped before the blank
   * check.
   */
  private void appendLabelList(JSONObject object)
  {
    if (object == null) {
      return;
    }
    checkLabelList();
    RecomBookListLabelItem item = new RecomBookListLabelItem(object);
    item.setCategoryId(this.categoryId);
    if (!FormatUtils.isBlank(item.getLabelName())) {
      this.labelList.add(item);
    }
  }
  
  private void checkLabelList()
  {
    if (this.labelList == null) {
      this.labelList = new ArrayList();
    }
  }
  
  /**
   * Valid indexes run from 0 to size minus 1, and no index is valid while labelList is null.
   */
  private boolean isIndexAvailable(int index)
  {
    return (this.labelList != null) && (index > -1) && (index < this.labelList.size());
  }
  
  private RecomBookListLabelItem getLabelAt(int index)
  {
    RecomBookListLabelItem item = null;
    if (isIndexAvailable(index)) {
      item = this.labelList.get(index);
    }
    return item;
  }
  
  /**
   * Takes the group id from the first label, or -1 when there are no labels.
   */
  public int getGroupId()
  {
    return getLength() > 0 ? this.labelList.get(0).getGroupId() : -1;
  }
  
  public int getLength()
  {
    return this.labelList == null ? 0 : this.labelList.size();
  }
  
  public String getLabelNameAt(int index)
  {
    RecomBookListLabelItem item = getLabelAt(index);
    return item == null ? "" : item.getLabelName();
  }
  
  /**
   * An out-of-range index clears the selection instead of throwing.
   */
  public void setCheckedAt(int index)
  {
    this.lastCheckedPosition = isIndexAvailable(index) ? index : -1;
  }
  
  public int getCheckedPosition()
  {
    return isIndexAvailable(this.lastCheckedPosition) ? this.lastCheckedPosition : -1;
  }
  
  public void clearChecked()
  {
    this.lastCheckedPosition = -1;
  }
  
  /**
   * Compares the raw field with no range check, so isCheckedAt(-1) is true whenever nothing is
   * checked.
   */
  public boolean isCheckedAt(int index)
  {
    return this.lastCheckedPosition == index;
  }
  
  /**
   * Checks the first label whose id equals labelId; with no match, or no list, the selection is
   * cleared to -1.
   */
  public void initCheckedPositionId(long labelId)
  {
    if (this.labelList != null)
    {
      for (int i = 0; i < this.labelList.size(); i++)
      {
        if (this.labelList.get(i).getLabelId() == labelId)
        {
          this.lastCheckedPosition = i;
          return;
        }
      }
    }
    this.lastCheckedPosition = -1;
  }
  
  public RecomBookListLabelItem getCheckedItem()
  {
    return getLabelAt(this.lastCheckedPosition);
  }
  
  public int getCategoryId()
  {
    return this.categoryId;
  }
  
  public String getTitle()
  {
    return this.categoryTitle;
  }
  
  private void setDefaultFields()
  {
    this.categoryId = -1;
    this.categoryTitle = "";
    this.labelList = new ArrayList();
    this.lastCheckedPosition = -1;
  }
}
