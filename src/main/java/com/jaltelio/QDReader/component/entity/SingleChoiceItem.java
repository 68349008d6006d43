/*
 * Pairs a display title with the value it stands for in a single-choice list.
 */
package com.jaltelio.QDReader.component.entity;

public class SingleChoiceItem
{
  public String title;
  public String value;

  public SingleChoiceItem(String title, String value)
  {
    this.title = title;
    this.value = value;
  }
}
