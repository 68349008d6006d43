/*
 * Shared data for hongbao list rows: an item type code, book id, name, type, author, description,
 * a list position and a last-row flag. Subclasses fill the protected fields from JSON in their
 * constructors. This class only reads them, and substitutes resource strings when the name or
 * author is blank.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

public class HourHongBaoBaseItem {
	/**
	 * Item type codes stored in type. The received item's null-object path uses 999 to mark a
	 * placeholder built without JSON.
	 */
	public static final int TYPE_RECEIVED_HB = 0;
	public static final int TYPE_RECOMMEND_HB = 1;
	public static final int TYPE_NAMING_HB = 2;
	public static final int TYPE_RECEIVED_HB_DEFAULT = 999;

	/**
	 * Values for qdBookType. Subclasses fall back to BOOKTYPE_TEXT when the JSON lacks BookType.
	 */
	public static final int BOOKTYPE_TEXT = 1;
	public static final int BOOKTYPE_COMIC = 2;
	public static final int BOOKTYPE_AUDIO = 3;

	protected int type;  //item类型
	protected long qdBookId; //书籍Id
	protected String qdBookName;  //书籍名
	protected int qdBookType; //书籍类型
	protected String qdBookAuthor; //作者名
	protected int index;
	protected boolean isLastOne;
	protected String qdBookDescription;
	public HourHongBaoBaseItem(){
	}

	public long getBookId(){
		return qdBookId;
	}

	public String getBookName(){
		// A blank name, as judged by FormatUtils.isBlank, yields a localized default string from
		// resources instead, so callers never get an empty name. The author getter below follows
		// the same rule.
		return FormatUtils.isBlank(qdBookName)?AppContext.getInstance().getString(ResourceIds.StringIds.zhengdianhongbao_morenshuming):qdBookName;
	}

	public String getBookAuthor(){
		return FormatUtils.isBlank(qdBookAuthor)?AppContext.getInstance().getString(ResourceIds.StringIds.zhengdianhongbao_morenzuozhe):qdBookAuthor;
	}

	public int getType(){
		return type;
	}

	public int getBookType(){
		return qdBookType;
	}

	public int getIndex(){
		return index;
	}

	public boolean isLastOne() {
		return isLastOne;
	}

	/**
	 * No constructor shown assigns this flag, so it stays false until the list builder sets it.
	 */
	public void setIsLastOne(boolean isLastOne) {
		this.isLastOne = isLastOne;
	}

	public String getQdBookDescription() {
		return qdBookDescription;
	}
}
