package com.jaltelio.QDReader.util;

import com.jaltelio.QDReader.component.entity.CountryCodeItem;

import java.util.Comparator;

/**
 * Raw Comparator: compare throws ClassCastException if either element is not a CountryCodeItem.
 */
public class CountryCodeComparator implements Comparator {
  @Override
  public int compare(Object lhs, Object rhs) {
    return compareSortLetters((CountryCodeItem) lhs, (CountryCodeItem) rhs);
  }

  /**
   * "☆" sorts first and "#" sorts last; all other letters compare in natural string order. Two
   * items with equal letters return zero.
   */
  public int compareSortLetters(CountryCodeItem o1, CountryCodeItem o2) {
    if (o1.getSortLetters().equals(o2.getSortLetters()))
      return 0;
    else if (o1.getSortLetters().equals("☆") || o2.getSortLetters().equals("#"))
      return -1;
    else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("☆"))
      return 1;
    else {
      return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
  }
}
