/*
 * Adapts a book info item for a microblog feed. After the parent constructor it reads book id,
 * name, author, status, category, word count and intro from JSON. The dataType given by the caller
 * picks the display. A value of 1 hides the author name and shows only the category as the tag
 * line; any other value builds a full info line.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.component.entity.BookInfoItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class MicroBlogFeedBookItem extends BookInfoItem {

	protected String bookIntro;
	private int dataType; //区分作者推荐和书籍推荐

	public MicroBlogFeedBookItem(JSONObject object,int dataType) {
		super(object);
		this.dataType = dataType;
		if(object != null){
			// These run after super(object), so these keys and fallbacks win over any values the
			// parent constructor set for the same fields.
			bookId = object.optLong("BookId", 0);
			bookName = object.optString("BookName", "");
			authorName = object.optString("AuthorName", "");
			bookStatus = object.optString("BookStatus", "");
			categoryName = object.optString("CategoryName", "");
			wordsCount = object.optInt("WordsCount", 0);
			bookIntro = object.optString("Description", "");
		}
	}

	public String getBookIntro(){
		return FormatUtils.isBlank(bookIntro)?"":bookIntro;
	}

	@Override
	public String getAuthorName() {
		if(dataType == 1){
			return "";
		}else{
			return super.getAuthorName();
		}
	}

	public String getBookOtherInfo(){
		//作者推荐条目的标签
		String result;
		if(dataType == 1){
			result = categoryName;
		} else {
			// With a non-blank author the line starts with a divider. Category, status and the
			// formatted word count follow, each separated by a divider, and the line ends with a
			// resource suffix. With a blank author it starts directly with the category.
			StringBuilder stringBuilder = new StringBuilder();
			if(!FormatUtils.isBlank(authorName)){
				stringBuilder.append(getString(ResourceIds.StringIds.divider_dot));
			}
			stringBuilder.append(categoryName).append(getString(ResourceIds.StringIds.divider_dot));
			stringBuilder.append(bookStatus).append(getString(ResourceIds.StringIds.divider_dot));
			stringBuilder.append(NumberFormatUtil.formatCount(wordsCount)).append(getString(ResourceIds.StringIds.zi));
			result = stringBuilder.toString();
		}
		return result;
	}

	private String getString(int resId){
		return AppContext.getInstance().getString(resId);
	}
}
