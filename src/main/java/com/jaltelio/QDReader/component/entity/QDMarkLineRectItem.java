/*
 * Carries the screen rectangles of one marked text range on a book page (per-line rects, start and
 * end rects, their indicator rects and a note touch rect) along with the page index and the start
 * and end indexes, and makes them Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, because a Parcel is read back by position, not by name.
 */
package com.jaltelio.QDReader.component.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QDMarkLineRectItem implements Parcelable
{
   private int bookPageIndex;
   private int endIndex;
   private Rect markLineEndIndicatorRect;
   private Rect markLineEndRect;
   /**
    * Starts empty, but the Parcel constructor and setMarkLineRectList replace the reference, and
    * the getter hands out the live list.
    */
   private ArrayList<Rect> markLineRectList = new ArrayList();
   private Rect markLineStartIndicatorRect;
   private Rect markLineStartRect;
   private Rect markNoteTouchRect;
   private int startIndex;
   
   /**
    * Android uses CREATOR to rebuild items from a Parcel; newArray only allocates, leaving every
    * slot null.
    */
   public static final Creator<QDMarkLineRectItem> CREATOR = new Creator() {
	public QDMarkLineRectItem createFromParcel(Parcel parcel) {
	 return new QDMarkLineRectItem(parcel);
	}

	public QDMarkLineRectItem[] newArray(int size) {
	 return new QDMarkLineRectItem[size];
	}
  };

   public QDMarkLineRectItem() {
   }

   /**
    * Reads in exactly the order writeToParcel writes: three ints, the typed Rect list, then five
    * Rects. Swapping any two reads would shift every later value.
    */
   protected QDMarkLineRectItem(Parcel parcel) {
    this.bookPageIndex = parcel.readInt();
    this.startIndex = parcel.readInt();
    this.endIndex = parcel.readInt();
    // createTypedArrayList builds a new list with Rect.CREATOR, and gives null if a null list was
    // written.
    this.markLineRectList = parcel.createTypedArrayList(Rect.CREATOR);
    // readParcelable returns null where writeParcelable was given null, so unset rects come back
    // as null.
    this.markLineStartRect = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
    this.markLineEndRect = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
    this.markLineStartIndicatorRect = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
    this.markLineEndIndicatorRect = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
    this.markNoteTouchRect = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
 }

 public int getBookPageIndex() {
    return this.bookPageIndex;
 }

 public void setBookPageIndex(int bookPageIndex) {
    this.bookPageIndex = bookPageIndex;
 }

 public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
 }

 public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
 }

 /**
  * Stores the caller's list itself, so later changes to that list show through here.
  */
 public void setMarkLineRectList(ArrayList<Rect> markLineRectList) {
    this.markLineRectList = markLineRectList;
 }

 public void setMarkLineStartRect(Rect markLineStartRect) {
    this.markLineStartRect = markLineStartRect;
 }

 public void setMarkLineEndRect(Rect markLineEndRect) {
    this.markLineEndRect = markLineEndRect;
 }

 public void setMarkLineStartIndicatorRect(Rect markLineStartIndicatorRect) {
    this.markLineStartIndicatorRect = markLineStartIndicatorRect;
 }

 public void setMarkLineEndIndicatorRect(Rect markLineEndIndicatorRect) {
    this.markLineEndIndicatorRect = markLineEndIndicatorRect;
 }

 public void setMarkNoteTouchRect(Rect markNoteTouchRect) {
    this.markNoteTouchRect = markNoteTouchRect;
 }

 public int getStartIndex() {
    return this.startIndex;
 }

 public int getEndIndex() {
    return this.endIndex;
 }

 public ArrayList<Rect> getMarkLineRectList() {
    return this.markLineRectList;
 }

 public Rect getMarkLineStartRect() {
    return this.markLineStartRect;
 }

 public Rect getMarkLineEndRect() {
    return this.markLineEndRect;
 }

 public Rect getMarkLineStartIndicatorRect() {
    return this.markLineStartIndicatorRect;
 }

 public Rect getMarkLineEndIndicatorRect() {
    return this.markLineEndIndicatorRect;
 }

 public Rect getMarkNoteTouchRect() {
    return this.markNoteTouchRect;
 }

 /**
  * 0 means no file descriptors are among the written values.
  */
 public int describeContents() {
    return 0;
 }

 public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.bookPageIndex);
    parcel.writeInt(this.startIndex);
    parcel.writeInt(this.endIndex);
    // The list goes first among the object values; its position here must match
    // createTypedArrayList in the reading constructor.
    parcel.writeTypedList(this.markLineRectList);
    parcel.writeParcelable(this.markLineStartRect, flags);
    parcel.writeParcelable(this.markLineEndRect, flags);
    parcel.writeParcelable(this.markLineStartIndicatorRect, flags);
    parcel.writeParcelable(this.markLineEndIndicatorRect, flags);
    parcel.writeParcelable(this.markNoteTouchRect, flags);
 }
}
