/*
 * Holds one comic's detail data as Gson parses it from JSON, and carries it between Android
 * components as a Parcelable. Gson fills most fields through their @SerializedName keys, and
 * callers use the setters to attach reviews, peripherals, recommendations and ad links.
 * writeToParcel and the protected Parcel constructor must handle the same fields in the same
 * order, and CREATOR reaches that constructor. Only 24 values cross a Parcel; price, the two ad
 * URLs, the forum count and the three extra lists come back as 0 or null in the copy.
 */
package com.jaltelio.QDReader.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.entity.BookPeripheralItem;
import com.jaltelio.QDReader.component.entity.ComicRecommend;
import com.jaltelio.QDReader.component.entity.CommentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Every getter and setter is a bare field access with no checks, so null strings, null lists and
 * zero ints are stored and returned as given.
 */
public class ComicBase implements Parcelable {
    @SerializedName(value = "CmId")
    private String CmId;
    @SerializedName(value = "ComicName")
    private String ComicName;
    @SerializedName(value = "CoverUrl")
    private String CoverUrl;
    @SerializedName(value = "Intro")
    private String Intro;
    /**
     * The JSON key "Price" fills the lowercase field price; writeToParcel does not write it, so an
     * instance rebuilt from a Parcel reports 0.
     */
    @SerializedName(value = "Price")
    private int price;
    @SerializedName(value = "SectionCount")
    private int SectionCount;
    @SerializedName(value = "TagName")
    private String TagName;
    @SerializedName(value = "Author")
    private String Author;
    @SerializedName(value = "BuyType")
    private int BuyType;
    @SerializedName(value = "CategoryName")
    private String CategoryName;
    @SerializedName(value = "CheckLevel")
    private String CheckLevel;
    @SerializedName(value = "HeadImage")
    private String HeadImage;
    /**
     * Sent as a typed list of ImageGalleryItem and rebuilt with ImageGalleryItem.CREATOR, so that
     * class must stay Parcelable for this list to survive parceling.
     */
    @SerializedName(value = "IntroImages")
    private ArrayList<ImageGalleryItem> IntroImages;
    @SerializedName(value = "IsVip")
    private int IsVip;
    @SerializedName(value = "LastUpdateSectionId")
    private long LastUpdateSectionId;
    @SerializedName(value = "LastUpdateSectionName")
    private String LastUpdateSectionName;
    @SerializedName(value = "LastUpdateSectionUpdateTime")
    private long LastUpdateSectionUpdateTime;
    @SerializedName(value = "SubCategory")
    private String SubCategory;
    /**
     * The limit-free JSON keys land in differently named fields: LimitFreeEnd in discountend,
     * LimitFreeStart in discountstart and HasLimitFree in Discount, which are the fields the
     * discount getters and setters use.
     */
    @SerializedName(value = "LimitFreeEnd")
    private long discountend;
    @SerializedName(value = "LimitFreeStart")
    private long discountstart;
    @SerializedName(value = "HasLimitFree")
    private int Discount;
    @SerializedName(value = "ReadAll")
    private int ReadAll;
    private String AdImageUrl;
    private String ADActionUrl;
    @SerializedName(value = "CopyRight")
    private String CopyRight;
    private int BookForumCount; //论坛-总数
    /**
     * Also unannotated and not parceled, so a copy made through CREATOR has a null review list
     * even when the original had one.
     */
    private ArrayList<CommentItem> BookReviewList;

    @SerializedName(value = "SubCategoryName")
    private String SubCategoryName;
    @SerializedName(value = "ActionStatus")
    private int ActionStatus;

    /**
     * Neither list is written to the Parcel; a parceled copy holds null for both and needs the
     * setters to fill them again.
     */
    private List<BookPeripheralItem> BookPeripheralItems;
    private List<ComicRecommend> ComicRecommends;

    public ArrayList<CommentItem> getBookReviewList() {
        return BookReviewList;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBookReviewList(ArrayList<CommentItem> bookReviewList) {
        BookReviewList = bookReviewList;
    }

    public int getBookForumCount() {
        return BookForumCount;
    }

    public void setBookForumCount(int bookForumCount) {
        BookForumCount = bookForumCount;
    }

    public String getAdImageUrl() {
        return AdImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        AdImageUrl = adImageUrl;
    }

    public String getADActionUrl() {
        return ADActionUrl;
    }

    public void setADActionUrl(String ADActionUrl) {
        this.ADActionUrl = ADActionUrl;
    }

    public List<BookPeripheralItem> getBookPeripheralItems() {
        return BookPeripheralItems;
    }

    public void setBookPeripheralItems(List<BookPeripheralItem> bookPeripheralItems) {
        BookPeripheralItems = bookPeripheralItems;
    }

    public List<ComicRecommend> getComicRecommends() {
        return ComicRecommends;
    }

    public void setComicRecommends(List<ComicRecommend> comicRecommends) {
        ComicRecommends = comicRecommends;
    }

    public int getActionStatus() {
        return ActionStatus;
    }

    public void setActionStatus(int actionStatus) {
        ActionStatus = actionStatus;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public int getDiscount() {
        return Discount;
    }
public int getReadAll() {
        return ReadAll;
    }
    public void setReadAll(int readall) {
        this.ReadAll = readall;
    }
    public void setDiscount(int discount) {
        Discount = discount;
    }

    public long getDiscountstart() {
        return discountstart;
    }

    public void setDiscountstart(long discountstart) {
        this.discountstart = discountstart;
    }

    public long getDiscountend() {
        return discountend;
    }

    public void setDiscountend(long discountend) {
        this.discountend = discountend;
    }

    /**
     * Returns the same static CREATOR instance that Android finds by reflection, so both routes
     * build objects through the Parcel constructor.
     */
    public static Creator<ComicBase> getCREATOR() {
        return CREATOR;
    }

    public String getCopyRight() {
        return CopyRight;
    }

    public void setCopyRight(String copyRight) {
        CopyRight = copyRight;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public int getBuyType() {
        return BuyType;
    }

    public void setBuyType(int buyType) {
        BuyType = buyType;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCheckLevel() {
        return CheckLevel;
    }

    public void setCheckLevel(String checkLevel) {
        CheckLevel = checkLevel;
    }

    public String getCmId() {
        return CmId;
    }

    public void setCmId(String cmId) {
        CmId = cmId;
    }

    public String getComicName() {
        return ComicName;
    }

    public void setComicName(String comicName) {
        ComicName = comicName;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public void setHeadImage(String headImage) {
        HeadImage = headImage;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public int getIsVip() {
        return IsVip;
    }

    public void setIsVip(int isVip) {
        IsVip = isVip;
    }

    public ArrayList<ImageGalleryItem> getIntroImages() {
        return IntroImages;
    }

    public void setIntroImages(ArrayList<ImageGalleryItem> introImages) {
        IntroImages = introImages;
    }

    public long getLastUpdateSectionId() {
        return LastUpdateSectionId;
    }

    public void setLastUpdateSectionId(long lastUpdateSectionId) {
        LastUpdateSectionId = lastUpdateSectionId;
    }

    public String getLastUpdateSectionName() {
        return LastUpdateSectionName;
    }

    public void setLastUpdateSectionName(String lastUpdateSectionName) {
        LastUpdateSectionName = lastUpdateSectionName;
    }

    public long getLastUpdateSectionUpdateTime() {
        return LastUpdateSectionUpdateTime;
    }

    public void setLastUpdateSectionUpdateTime(long lastUpdateSectionUpdateTime) {
        LastUpdateSectionUpdateTime = lastUpdateSectionUpdateTime;
    }

    public int getSectionCount() {
        return SectionCount;
    }

    public void setSectionCount(int sectionCount) {
        SectionCount = sectionCount;
    }

    public String getSubCategory() {
        return SubCategory;
    }

    public void setSubCategory(String subCategory) {
        SubCategory = subCategory;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    /**
     * Gson uses a no-arg constructor when one exists, so fields whose keys are missing from the
     * JSON stay at 0, 0L or null.
     */
    public ComicBase() {
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are flagged among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written by position with no keys, in an order that differs from the field
        // declarations; the Parcel constructor must read exactly this sequence.
        dest.writeString(this.Author);
        dest.writeInt(this.IsVip);
        dest.writeInt(this.BuyType);
        dest.writeString(this.CategoryName);
        dest.writeString(this.CheckLevel);
        dest.writeString(this.CmId);
        dest.writeString(this.ComicName);
        dest.writeString(this.CoverUrl);
        dest.writeString(this.HeadImage);
        dest.writeString(this.Intro);
        // writeTypedList writes a -1 length marker for a null list, so a null IntroImages is
        // written and read back as null without failing.
        dest.writeTypedList(this.IntroImages);
        dest.writeLong(this.LastUpdateSectionId);
        dest.writeString(this.LastUpdateSectionName);
        dest.writeLong(this.LastUpdateSectionUpdateTime);
        dest.writeInt(this.SectionCount);
        dest.writeString(this.SubCategory);
        dest.writeString(this.TagName);
        dest.writeString(this.CopyRight);
        dest.writeInt(this.Discount);
        // The discount window is written as two longs, start before end; the constructor reads
        // them back in that same order.
        dest.writeLong(this.discountstart);
        dest.writeLong(this.discountend);
        dest.writeInt(this.ReadAll);
        dest.writeString(this.SubCategoryName);
        // ActionStatus is the last value; a new field added here must be read at the same position
        // in the Parcel constructor.
        dest.writeInt(this.ActionStatus);
    }

    /**
     * Reads mirror writeToParcel one for one: reading readInt where a long was written, or
     * skipping a value, shifts every later read, so for example CheckLevel would receive
     * CategoryName's bytes and all fields after it would be misaligned.
     */
    protected ComicBase(Parcel in) {
        this.Author = in.readString();
        this.IsVip = in.readInt();
        this.BuyType = in.readInt();
        this.CategoryName = in.readString();
        this.CheckLevel = in.readString();
        this.CmId = in.readString();
        this.ComicName = in.readString();
        this.CoverUrl = in.readString();
        this.HeadImage = in.readString();
        this.Intro = in.readString();
        // createTypedArrayList returns null when it meets the -1 marker written for a null list,
        // and otherwise builds each element with ImageGalleryItem.CREATOR.
        this.IntroImages = in.createTypedArrayList(ImageGalleryItem.CREATOR);
        this.LastUpdateSectionId = in.readLong();
        this.LastUpdateSectionName = in.readString();
        this.LastUpdateSectionUpdateTime = in.readLong();
        this.SectionCount = in.readInt();
        this.SubCategory = in.readString();
        this.TagName = in.readString();
        this.CopyRight = in.readString();
        // Discount is read before the two longs because writeToParcel writes the int first;
        // swapping these would mix four bytes of the int with the first long.
        this.Discount = in.readInt();
        this.discountstart = in.readLong();
        this.discountend = in.readLong();
        this.ReadAll = in.readInt();
        this.SubCategoryName = in.readString();
        this.ActionStatus = in.readInt();
    }

    /**
     * Android requires this public static CREATOR field on a Parcelable; createFromParcel hands
     * the Parcel straight to the protected constructor.
     */
    public static final Creator<ComicBase> CREATOR = new Creator<ComicBase>() {
        @Override
        public ComicBase createFromParcel(Parcel source) {
            return new ComicBase(source);
        }

        @Override
        public ComicBase[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; Android fills them
            // when it unparcels a ComicBase array.
            return new ComicBase[size];
        }
    };
}
