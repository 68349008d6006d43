/*
 * Builds ShareItem objects for books, annotations, votes, donations and paragraphs, then shows
 * them in a ShareMoreDialog. Title and description templates are read once from string resources
 * in the static initializer, so AppContext must already hold a context when the class is first
 * used. The specialised methods format a title with the book name and app name, get the cover
 * image and share link from Urls with a numeric type, and pass them to shareLinkWithOption, which
 * hands them on to shareWithDialog. The types are 1 from shareMark, 2 from shareVote, 3 from
 * shareDonate, and 9 and 10 from the two paragraph methods. Quoted text and remarks are cut to 50
 * characters.
 */
package com.jaltelio.QDReader.other;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;
import com.jaltelio.QDReader.util.AppInfoUtil;

/**
 *  分享封装类
 *
 */
public class ShareHelper 
{
	/**
	 * Static state written by shareBookFull and shareBookWithOption just before the dialog opens.
	 */
	public static long shareBookId;
	public static String shareBookTitle; 
	private static String shareVoteTitle;
	private static String shareVoteDesc;
	private static String shareDonateTitle;
	private static String shareDonateDesc; 
	private static String shareMarkTitle; 
	private static String shareParagraphTitle; 
	/**
	 * Read from the same resource as shareParagraphTitle, so both paragraph share methods use the
	 * same title format.
	 */
	private static String shareParagraphTitleAlt;
	/**
	 * Runs once, when the class is first used, and calls AppContext.getContext at that point.
	 */
	static
	{
		Context context = AppContext.getContext();
		shareBookTitle = context.getString(R.string.share_book_title);
		shareVoteTitle = context.getString(R.string.share_vote_title);
		shareVoteDesc = context.getString(R.string.share_vote_des);
		shareDonateTitle = context.getString(R.string.share_donate_title);
		shareDonateDesc = context.getString(R.string.share_donate_des);
		shareMarkTitle = context.getString(R.string.share_mark_title);
		shareParagraphTitle = context.getString(R.string.share_paragraph_title);
		shareParagraphTitleAlt = context.getString(R.string.share_paragraph_title);
	}
	
	/***
	 * 分享书籍
	 * @param context
	 * @param bookId
	 */
	public static void shareBookSimple(Activity context, long bookId)
    {
		shareBook(context, bookId, null);
	}

	/***
	 * 分享书籍
	 * @param context
	 * @param bookId
	 * @param option
	 */
	public static void shareBook(Activity context, long bookId, String option)
    {
		// Passing null title and description leaves the item's own defaults in place.
		shareBookFull(context, bookId, null, null, option);
	}
	
	/***
	 * 分享书籍
	 * @param context
	 * @param bookId
	 * @param title
	 * @param desc
	 * @param option
	 */
	public static void shareBookFull(Activity context, long bookId, String title, String desc, String option)
    {
		shareBookId = bookId;
		ShareItem item = new ShareItem();
		item.BookId = bookId;
		// Book shares use type 0 and set no url or image; the dialog gets only the book id and the
		// option.
		item.ShareType = 0;
		item.shareOption = option;
		// Title and description are set only when FormatUtils.isBlank rejects them; otherwise the
		// ShareItem defaults stay.
		if (!FormatUtils.isBlank(title))
		{
			item.Title = title;
		}
		if (!FormatUtils.isBlank(desc))
		{
			item.Description = desc;
		}
		ShareMoreDialog dialog = new ShareMoreDialog(context, item, true);
		dialog.show();
	}

	/**
	 * Unlike shareBook, the option goes to the dialog's setTrackPage instead of the item's
	 * shareOption.
	 */
	public static void shareBookWithOption(Activity context, long bookId, String option)
    {
		shareBookId = bookId;
		ShareItem item = new ShareItem();
		item.BookId = bookId;
		item.ShareType = 0;
		ShareMoreDialog dialog = new ShareMoreDialog(context, item, true);
		dialog.setTrackPage(option);
		dialog.show();
	}
	
	public static void shareMarkDefault(Activity context, final long bookId, final String bookName, final String bookContent,String bookRemark)
    {
		shareMark(context, bookId, bookName, bookContent, bookRemark, null);
	}
	
	/***
	 * 分享批注
	 * @param context
	 * @param bookId
	 * @param bookName
	 * @param bookContent
	 * @param bookRemark
	 * @param option
	 */
	public static void shareMark(Activity context, final long bookId, final String bookName, final String bookContent,String bookRemark, String option){
			// A null or empty quote or remark becomes "", so the length checks and substring calls
			// below always have a string to work on.
			String Quote;
			String Mark;
			if(TextUtils.isEmpty(bookContent)) {
				Quote="";
			}else{
				Quote = bookContent;
			}
			
			if(TextUtils.isEmpty(bookRemark)){
				Mark = "";
			}else{
				Mark = bookRemark;
			}
			// The limit counts UTF-16 chars, so an 80-char quote keeps chars 0 to 49.
			if(Quote.length()>50) {
				Quote = Quote.substring(0, 50);
			}
			if(Mark.length()>50) {
				Mark = Mark.substring(0, 50);
			}  
			// The shareMarkTitle template must take the book name first and the app name second.
			String shareTitle = String.format(shareMarkTitle, bookName, AppInfoUtil.getAppName(context));			
			String shareTo = Urls.getShareCoverImageUrl(bookId);
			// The quote and remark are put into the link itself; the two numeric arguments are 0
			// for this type.
			String shareUrl=Urls.getShareLink(1, bookId, 0, 0, QDUserManager.getInstance().getUserId(), Quote, Mark);
		
			// The quote is reused as the dialog description.
			shareLinkWithOption(context, shareTitle, Quote, shareUrl, shareTo, 1, option);	
	}
	
	public static void shareVote(Activity context,final long bookId, final String bookName, final int votetype, int voteCount, String option)
    {
		String desc = String.format(shareVoteDesc, AppInfoUtil.getAppName(context));
		String voteTitle = "";
		// Types 0, 1 and 2 all use the yue_piao label and 3 uses tuijianpiao; any other value
		// leaves the label empty.
		if(votetype == 0){
			voteTitle = context.getString(R.string.yue_piao);//月票
		}else if(votetype == 1){
			voteTitle = context.getString(R.string.yue_piao);//月票
		}else if(votetype == 2){
			voteTitle = context.getString(R.string.yue_piao);//月票
		}else if(votetype == 3){
			voteTitle = context.getString(R.string.tuijianpiao);//推荐票
		}
		// Argument order is book name, vote count, vote label, app name; the template must match
		// it.
		String title = String.format(shareVoteTitle, bookName, voteCount, voteTitle, AppInfoUtil.getAppName(context));
		String shareTo = Urls.getShareCoverImageUrl(bookId);
		String url = Urls.getShareLink(2, bookId, votetype, voteCount, QDUserManager.getInstance().getUserId(), null, null);
		shareLinkWithOption(context, title, desc, url, shareTo, 2, option);
	}
	
	public static void shareDonate(Activity context,final long bookId, final String bookName, int amount, String option)
    {
		String desc = String.format(shareDonateDesc, AppInfoUtil.getAppName(context));
		String shareTitle = String.format(shareDonateTitle, bookName, amount, AppInfoUtil.getAppName(context));
		String shareTo = Urls.getShareCoverImageUrl(bookId);
		// amount is passed as both numeric link arguments.
		String url = Urls.getShareLink(3, bookId, amount, amount, QDUserManager.getInstance().getUserId(), null, null);
		shareLinkWithOption(context, shareTitle, desc, url, shareTo, 3, option);
	}

	public static void shareLink(Activity context, String title, String desc, String url, String shareTo, int type)
    {
		// Same as shareLinkWithOption with no option.
		shareLinkWithOption(context, title, desc, url, shareTo, type, null);
	}
	
	public static void shareLinkWithOption(Activity context, String title, String desc, String url, String shareTo, int type, String option)
    {
		ShareItem item = new ShareItem();
		item.Url = url;
		item.Title = title;
		item.Description = desc;
		item.ImageUrl = shareTo;
		item.ShareType = type;
		item.shareOption = option;
		// Grid sharing is turned off only for type 6; every other type allows it.
		shareWithDialog(context, type != 6, title, desc, url, shareTo, type, option);
	}
	
	public static void shareLinkWithHandle(Activity context, String title, String desc, String url, String shareTo, int type, String option, boolean canShareToGrid)
    {
		// Forwards with appHandleResult false, which shareLinkHandleResult stores as true on the
		// item.
		shareLinkHandleResult(context, title, desc, url, shareTo, type, option, canShareToGrid,false);
	}
	
	public static void shareLinkHandleResult(Activity context, String title, String desc, String url, String shareTo, int type, String option, boolean canShareToGrid, boolean appHandleResult)
    {
		ShareItem item = new ShareItem();
		item.Url = url;
		item.Title = title;
		item.Description = desc;
		item.ImageUrl = shareTo;
		item.ShareType = type;
		item.shareOption = option;
		// Stored inverted: passing true sets item.appHandleResult to false, and passing false sets
		// it to true.
		item.appHandleResult = !appHandleResult;
		ShareMoreDialog shareMoreDialog = new ShareMoreDialog(context, item, true);
		shareMoreDialog.show();
		
	}
	
	/**
	 * Builds the item from the arguments and passes the caller's canShareToGrid on to the dialog.
	 */
	public static void shareWithDialog(Activity context, boolean canShareToGrid, String title, String desc, String url, String shareTo, int type, String option)
    {
		ShareItem item = new ShareItem();
		item.Url = url;
		item.Title = title;
		item.Description = desc;
		item.ImageUrl = shareTo;
		item.ShareType = type;
		item.shareOption = option;
		ShareMoreDialog shareMoreDialog = new ShareMoreDialog(context, item, canShareToGrid);
		shareMoreDialog.show();
	}
	
	public static void shareItem(Activity context,ShareItem item,boolean canShareToGrid,boolean appHandleResult)
    {
		// Changes the caller's item in place, with the same inversion as shareLinkHandleResult.
		item.appHandleResult = !appHandleResult;
		ShareMoreDialog shareMoreDialog = new ShareMoreDialog(context, item, true);
		shareMoreDialog.show();
	}
	

	/**
	 * 段评分享
	 * @param context
	 * @param bookId
	 * @param bookName
	 * @param bookContent
	 */
	public static void shareParagraph(Activity context,final long bookId, final String bookName,final String bookContent, String option){
		// A null or empty quote becomes "" before the 50-char cut, for example a 120-char
		// paragraph keeps its first 50 chars.
		String Quote;
		if(TextUtils.isEmpty(bookContent)) {
			Quote="";
		}else{
			Quote = bookContent;
		}
		if(Quote.length()>50) {
			Quote = Quote.substring(0, 50);
		}
		String shareTitle = String.format(shareParagraphTitle, bookName, AppInfoUtil.getAppName(context));			
		String shareTo = Urls.getShareCoverImageUrl(bookId);
		// Type 9 carries only the quote; the remark argument is null.
		String shareUrl=Urls.getShareLink(9, bookId, 0, 0, QDUserManager.getInstance().getUserId(), Quote, null);
		shareLinkWithOption(context, shareTitle, Quote, shareUrl, shareTo, 9, option);		
	}
	/**
	 * 段评分享
	 * @param context
	 * @param bookId
	 * @param bookName
	 * @param bookContent
	 */
	public static void shareParagraphAlt(Activity context,final long bookId, final String bookName,final String bookContent, String option){
		String Quote;
		if(TextUtils.isEmpty(bookContent)) {
			Quote="";
		}else{
			Quote = bookContent;
		}
		if(Quote.length()>50) {
			Quote = Quote.substring(0, 50);
		}
		String shareTitle = String.format(shareParagraphTitleAlt, bookName, AppInfoUtil.getAppName(context));			
		String shareTo = Urls.getShareCoverImageUrl(bookId);
		// Same as shareParagraph except that it uses type 10.
		String shareUrl=Urls.getShareLink(10, bookId, 0, 0, QDUserManager.getInstance().getUserId(), Quote, null);
		shareLinkWithOption(context, shareTitle, Quote, shareUrl, shareTo, 10, option);		
	}
}
