package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * book shelf item
 */
public class BookShelfItem implements Parcelable {
    /**
     * the default type of book item and category item
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * the type of local file book item
     */
    public static final int TYPE_LOCAL = 1;
    /**
     * the type of category item
     */
    public static final int TYPE_GROUP = 2;
    /**
     * the type of blank item
     */
    public static final int TYPE_BLANK = 3;

    /**
     * Set only by the book constructor or the parcel; when non-null, isSingleBook reports true
     * whatever mType says.
     */
    private BookItem bookItem = null;
    private List<BookItem> mBookItems = null;
    private CategoryItem mCategory;
    private boolean mIsChecked = false;
    private long lastUpdateTime;
    private boolean isPreloadBook = false;
    private boolean isNewDevicePreloadBook = false;
    private boolean isFreeBook = false;
    /**
     * Left at 0 (TYPE_DEFAULT) when a book has a null Type or the category passed in is null.
     */
    private int mType;
    private BookShelfActivityItem activityItem;
    private BookViewType viewType;

    /**
     * create an item of the given type
     *
     * @param type type of the item
     */
    public BookShelfItem(int type) {
        this.mType = type;
    }

    /**
     * create a book item
     *
     * @param bookItem the book item
     */
    public BookShelfItem(BookItem bookItem) {
        // A null Type skips both branches, so the item stays TYPE_DEFAULT by the field's zero
        // value.
        if (bookItem.Type != null) {
            // "qd" must match exactly, while "audio" and "comic" ignore case; any other non-null
            // Type, including an empty string, counts as a local file book.
            if (bookItem.Type.equals("qd")
                    || (bookItem.Type.equalsIgnoreCase("audio"))
                    || (bookItem.Type.equalsIgnoreCase("comic"))) {
                this.mType = TYPE_DEFAULT;
            } else {
                this.mType = TYPE_LOCAL;
            }
        }
        this.bookItem = bookItem;
    }

    /**
     * create a group item
     *
     * @param categoryItem the category item
     * @param bookItems    the books in this category
     */
    public BookShelfItem(CategoryItem categoryItem, List<BookItem> bookItems) {
        // A null category leaves mType at TYPE_DEFAULT but still stores the book list.
        if (categoryItem != null) {
            mType = TYPE_GROUP;
        }
        this.mCategory = categoryItem;
        this.mBookItems = bookItems;
    }

    /**
     * if this item refer the preload book.
     *
     * @return true if this item refer the preload book, false otherwise
     */
    public boolean isPreloadBook() {
        return this.isPreloadBook;
    }

    /**
     * if this item refer the new device preload book.
     *
     * @return true if this item refer the new device preload book, false otherwise
     */
    public boolean isNewDevicePreloadBook() {
        return this.isNewDevicePreloadBook;
    }

    /**
     * set if this item refer the new device preload book.
     *
     * @param isNewDevicePreloadBook true if this item refer the new device preload book, false otherwise
     */
    public void setNewDevicePreloadBook(boolean isNewDevicePreloadBook) {
        this.isNewDevicePreloadBook = isNewDevicePreloadBook;
    }

    /**
     * if this item refer the free book.
     *
     * @return true if this item refer the free book, false otherwise
     */
    public boolean isFreebook() {
        return this.isFreeBook;
    }

    /**
     * set if this item refer the preload book.
     *
     * @param isPreLoadBook true if this item refer the preload book, false otherwise
     */
    public void setIsPreloadBook(boolean isPreLoadBook) {
        this.isPreloadBook = isPreLoadBook;
    }

    /**
     * set if this item refer the free book.
     *
     * @param isFreeBook true if this item refer the free book, false otherwise
     */
    public void setIsFreeBook(boolean isFreeBook) {
        this.isFreeBook = isFreeBook;
    }

    /**
     * get the type of this item.
     *
     * @return the type of this item.
     */
    public int getmType() {
        return mType;
    }

    /**
     * set the type of this item.
     *
     * @param mType the type of this item.
     */
    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * get the last update time of this book.
     *
     * @return the last update time of this book
     */
    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * set the last update time of this book.
     *
     * @param lastUpdateTime the last update time of this book
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * if this item is checked.
     *
     * @return true if this item is checked, or false otherwise
     */
    public boolean isChecked() {
        return this.mIsChecked;
    }

    /**
     * set the checked state of this item.
     *
     * @param isChecked the checked state of this item
     */
    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    /**
     * if a book item refer single book.
     *
     * @return true if this item holds a single book, false otherwise
     */
    public boolean isSingleBook() {
        // True for any item built from a book, even one later retyped with setmType.
        return bookItem != null;
    }

    /**
     * get the book item
     *
     * @return the book item, if this item refer a category, return null
     */
    public BookItem getBookItem() {
        return this.bookItem;
    }

    /**
     * get the category item
     *
     * @return the category item if this item refers a category, or null if it refers a book.
     */
    public CategoryItem getCategoryItem() {
        return this.mCategory;
    }

    /**
     * get the book list in this category
     *
     * @return the book list in this category
     */
    public List<BookItem> getBookItems() {
        return mBookItems;
    }

    /**
     * get the activity item
     *
     * @return the activity item
     */
    public BookShelfActivityItem getActivityItem() {
        return activityItem;
    }

    /**
     * set the activity item
     *
     * @param activity the activity item
     */
    public void setActivityItem(BookShelfActivityItem activity) {
        this.activityItem = activity;
    }

    /**
     * get view type of this item
     *
     * @return the view type of this item
     */
    public BookViewType getViewType() {
        return viewType;
    }

    /**
     * set the view type
     *
     * @param viewType the view type
     */
    public void setViewType(BookViewType viewType) {
        this.viewType = viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format and must match the Parcel constructor exactly;
        // adding, removing or reordering a field in one place without the other shifts every later
        // read.
        dest.writeParcelable(this.bookItem, flags);
        // A null list is written as a null marker and comes back as null from
        // createTypedArrayList.
        dest.writeTypedList(this.mBookItems);
        dest.writeParcelable(this.mCategory, flags);
        dest.writeByte(this.mIsChecked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.mType);
        dest.writeByte(this.isPreloadBook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNewDevicePreloadBook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFreeBook ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.activityItem, flags);
        // -1 stands for a null view type; otherwise the ordinal is written, so reordering or
        // inserting BookViewType constants changes what existing parcels decode to.
        dest.writeInt(this.viewType == null ? -1 : this.viewType.ordinal());
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected BookShelfItem(Parcel in) {
        this.bookItem = in.readParcelable(BookItem.class.getClassLoader());
        this.mBookItems = in.createTypedArrayList(BookItem.CREATOR);
        this.mCategory = in.readParcelable(CategoryItem.class.getClassLoader());
        this.mIsChecked = in.readByte() != 0;
        this.lastUpdateTime = in.readLong();
        this.mType = in.readInt();
        this.isPreloadBook = in.readByte() != 0;
        this.isNewDevicePreloadBook = in.readByte() != 0;
        this.isFreeBook = in.readByte() != 0;
        this.activityItem = in.readParcelable(BookShelfActivityItem.class.getClassLoader());
        int tmpViewType = in.readInt();
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException, so parcels must
        // come from the same enum definition.
        this.viewType = tmpViewType == -1 ? null : BookViewType.values()[tmpViewType];
    }

    public static final Creator<BookShelfItem> CREATOR = new Creator<BookShelfItem>() {
        @Override
        public BookShelfItem createFromParcel(Parcel source) {
            return new BookShelfItem(source);
        }

        @Override
        public BookShelfItem[] newArray(int size) {
            return new BookShelfItem[size];
        }
    };

    /**
     * the book view type
     */
    public enum BookViewType {
        EMPTY, ITEM
    }
}
