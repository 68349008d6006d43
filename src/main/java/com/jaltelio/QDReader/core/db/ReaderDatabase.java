/*
 * Opens and evolves the app's main SQLite database, named QDReaderHant, which holds books,
 * bookmarks, categories, users, messages, cached comment data, audio books, alarms and highlights.
 * getInstance hands out one shared instance and rebuilds it whenever its connection is missing or
 * closed. The constructor copies a legacy database file into the app database path the first time,
 * then opens it. createTables writes the full current schema and stamps version 147. onUpgrade
 * brings an older file up to that schema step by step, based on its stored version. backupDatabase
 * also copies the live file into the storage database folder.
 */
package com.jaltelio.QDReader.core.db;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.db.BaseDatabase;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.File;

public class ReaderDatabase extends BaseDatabase
{
	/**
	 * The shared instance; it is replaced rather than reopened when its connection closes.
	 */
	private static ReaderDatabase instance;

	/**
	 * Synchronized on the class, so concurrent callers cannot build two instances at once.
	 */
	public static synchronized ReaderDatabase getInstance()
	{
		// A constructor that failed leaves database null, so the next call tries again with a
		// fresh instance instead of returning a dead one.
		if (instance == null || instance.database == null || !instance.database.isOpen())
			instance = new ReaderDatabase();

		return instance;
	}

	private ReaderDatabase()
	{
		// Guards against opening again if a connection is already present.
		if (database == null || !database.isOpen())
		{
			Context context = AppContext.getContext();
			try
			{
				File oldFile = new File(StoragePaths.getLegacyDatabasePath());
				File databasePath = context.getDatabasePath("QDReaderHant");
				String parent = databasePath.getParent();
				File file = new File(parent);
				// The database directory may not exist yet on a fresh install, so it is created
				// before any copy or open.
				if (!file.exists())
					file.mkdirs();

				// The legacy file is copied only when no current database exists. An existing
				// database is never overwritten, and with no legacy file a new empty database is
				// opened.
				if (!databasePath.exists() && oldFile.exists())
					FileUtil.copyFile(oldFile, databasePath, true);

				openDatabase(databasePath);
			}
			catch (Exception e)
			{
				// Failures are logged and not rethrown, so construction still completes, with
				// database possibly left null.
				Logger.exception(e);
			}
			finally
			{
				Logger.d("finally");
			}
		}
	}

	@Override
	protected void onUpgrade()
	{
		if (database == null)
			return;

		// Each block below tests this stored version on its own, so one run applies every step the
		// file has not yet reached. For a file at version 130, the blocks for 130 through 140, the
		// four "<" blocks and the 146 block all run, while those for 110, 120 to 126 are skipped.
		int oldVersion = database.getVersion();

		if (oldVersion <= 110)
		{
			// Each step has its own try, so an SQLite error such as a column that already exists
			// is logged and later steps still run. Inside one try, though, the statements after a
			// failing one are skipped.
			try
			{
				String sql = "ALTER TABLE MessageRecord ADD COLUMN ActionTitle text";
				database.execSQL(sql);

				sql = "ALTER TABLE MessageRecord ADD COLUMN PushImage text";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		if (oldVersion <= 122)
		{
			try
			{
				// From is quoted because it is an SQL keyword and would not parse as a bare column
				// name.
				String sql = "ALTER TABLE book ADD COLUMN 'From' text";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 书籍添加来源
		if (oldVersion <= 123)
		{
			try
			{
				String sql = "ALTER TABLE book ADD COLUMN AddSource integer";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 排序时间
		if (oldVersion <= 124)
		{
			try
			{
				String sql = "ALTER TABLE book ADD COLUMN SortTime integer";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 增加字段记录最后一章信息
		if (oldVersion <= 125)
		{
			try
			{
				String sql = "ALTER TABLE book ADD COLUMN LastChapterName text";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 置顶和操作时间
		if (oldVersion <= 126)
		{
			try
			{
				database.execSQL("ALTER TABLE book ADD COLUMN IsTop integer");
				database.execSQL("ALTER TABLE book ADD COLUMN OpTime integer");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 分类标签Id
		if (oldVersion <= 120)
		{
			try
			{
				database.execSQL("ALTER TABLE category ADD COLUMN QDCategoryId integer");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 分类状态
		if (oldVersion <= 121)
		{
			try
			{
				database.execSQL("ALTER TABLE category ADD COLUMN Status integer");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		if (oldVersion <= 130)
		{
			try
			{
				// 删除重复的书籍
				database.execSQL("delete from book where Type='qd' and bookid not in (select bookid from (select bookid,max(LastReadTime) from book where Type='qd' group by QDUserId,QDBookId));");
				// 加唯一索引
				database.execSQL("create unique index if not exists uk_bookuk1 on book (qdbookid,qduserid);");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 加一个存浏览器书籍的表
		if (oldVersion <= 131)
		{
			try
			{
				// The table is created here already holding Type, Cover and Adid, so the 139
				// block's ALTERs for those columns fail on files that passed through this step.
				database.execSQL("create table if not exists browser_history_book (BookId  integer primary key autoincrement,QDBookId integer, BookName text, Author text,LastReadTime integer,Type text,Cover text,Adid integer);");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		// 加滚动位置
		if (oldVersion <= 132)
		{
			try
			{
				database.execSQL("ALTER TABLE book ADD COLUMN StartScrollY integer");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}
		
		if (oldVersion <= 133)
		{
			try
			{
				// Adds availability columns beside the existing TJ and YP columns of the
				// interaction table.
				database.execSQL("ALTER TABLE interaction ADD COLUMN TJAvailable integer");
				database.execSQL("ALTER TABLE interaction ADD COLUMN YPAvailable integer");
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 增加精评数据库表
		if (oldVersion <= 134)
		{
			try
			{
					// Only created if absent, so running it on a file that already has this table
					// does nothing.
					String sql = "CREATE TABLE IF NOT EXISTS essence_chaptercomment " +
							"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"qdBookId INTEGER," +
							"chapterId INTEGER," +
							"jsonContent TEXT," +
							"createTime INTEGER" +
							");";
					database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 增加作者说数据库表
		if (oldVersion <= 135)
		{
			try
			{
				String sql = "CREATE TABLE IF NOT EXISTS authorcomment " +
						"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"qdBookId INTEGER," +
						"chapterId INTEGER," +
						"jsonContent TEXT," +
						"createTime INTEGER" +
						");";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 增加段评数的表
		if (oldVersion <= 136)
		{
			try
			{
				final String sql1 = "CREATE TABLE IF NOT EXISTS para_comment_count " +
						"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"qdBookId INTEGER," +
						"chapterId INTEGER," +
						"jsonContent TEXT," +
						"createTime INTEGER" +
						");";
				database.execSQL(sql1);

				// This table is created with allOwnSend, so the 140 block's ALTER that adds that
				// column fails on files that passed through this step.
				final String sql2 = "CREATE TABLE IF NOT EXISTS latest_para_comment_list " +
						"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"qdBookId INTEGER," +
						"chapterId INTEGER," +
						"startPositionIndex INTEGER," +
						"endPositionIndex INTEGER," +
						"paragraphId INTEGER, " +
						"jsonContent TEXT," +
						"createTime INTEGER," +
						"allOwnSend INTEGER" +
						");";
				database.execSQL(sql2);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 增加新消息的字段
		if (oldVersion <= 137)
		{
			try
			{
				String sql = "ALTER TABLE MessageRecord ADD COLUMN MessageType integer";
				database.execSQL(sql);

				sql = "ALTER TABLE MessageRecord ADD COLUMN ReviewContent text";
				database.execSQL(sql);

			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
			// A separate try, so these three columns are still added if the MessageType or
			// ReviewContent ALTER above fails.
			try
			{
				String sql = "ALTER TABLE MessageRecord ADD COLUMN BodyExtra text";
				database.execSQL(sql);

				sql = "ALTER TABLE MessageRecord ADD COLUMN ActionUrlExtra text";
				database.execSQL(sql);

				sql = "ALTER TABLE MessageRecord ADD COLUMN ActionTextExtra text";
				database.execSQL(sql);

			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

			// 把未读的聊天消息变为已读
			try
			{
				// The update runs later on a pool thread, so onUpgrade can return and set the
				// version before it finishes. This catch only covers submitting the task; an error
				// inside run is not caught here.
				ThreadPool.getInstance(0).submit(new Runnable()
				{
					@Override
					public void run()
					{
						// Moves rows with FromType -2 from State 2 to State 3.
						database.execSQL("update MessageRecord set State=3 where FromType=-2 and State=2");
					}
				});
			}
			catch (Exception e)
			{
				ThrowableExtension.printStackTrace(e);
			}

		}

		if (oldVersion <= 138)
		{
			try
			{
				// The UNIQUE constraint allows one alarm row per (sessionTime, qdBookId, sId);
				// inserting a repeated triple fails.
				final String sql1 = "CREATE TABLE IF NOT EXISTS alarm_info " +
						"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"sessionTime INTEGER," +
						"qdBookId INTEGER," +
						"type INTEGER," +
						"status INTEGER," +
						"jsonContent TEXT," +
						"createTime INTEGER," +
						"sId INTEGER," +
						"UNIQUE(sessionTime,qdBookId,sId)" +
						");";
				database.execSQL(sql1);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		// 增加听书表，浏览记录表增加Type等字段
		if (oldVersion <= 139)
		{
			try
			{
				final String sql1 = "CREATE TABLE IF NOT EXISTS audiobook " +
						"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"Adid INTEGER," +
						"BookId INTEGER," +
						"AudioName TEXT," +
						"AnchorName TEXT," +
						"AllAudioChapters INTEGER," +
						"Intro TEXT," +
						"ChargeType INTEGER," +
						"Price INTEGER," +
						"LastChapterId INTEGER," +
						"LastChapterName TEXT," +
						"ScheduleStatus INTEGER," +
						"Creator TEXT," +
						"Status INTEGER," +
						"UpdateTime INTEGER," +
						"LastUpdateTime INTEGER," +
						"RecordText TEXT," +
						"IsFreeLimit INTEGER," +
						"IsFreeLimitMsg TEXT," +
						"RemainingTime INTEGER," +
						"EndTime INTEGER," +
						"CreateTime INTEGER" +
						");";
				database.execSQL(sql1);

				// These ALTERs fail when the columns already exist from the 131 table, which skips
				// the rest of this try but leaves the audiobook table created above.
				final String sql2 = "ALTER TABLE browser_history_book ADD COLUMN Type text";
				database.execSQL(sql2);

				final String sql3 = "ALTER TABLE browser_history_book ADD COLUMN Cover text";
				database.execSQL(sql3);

				final String sql4 = "ALTER TABLE browser_history_book ADD COLUMN Adid integer";
				database.execSQL(sql4);

			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
			// Kept in its own try, so the book table still gets Adid when the browser_history_book
			// ALTERs above fail.
			try
			{
				final String sql5 = "ALTER TABLE book ADD COLUMN Adid integer";
				database.execSQL(sql5);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		// 增加多选书签表
		if (oldVersion <= 140){
			try
			{
				// The same definition as in createTables; if not exists makes it do nothing when
				// the table is present.
				final String sql1 = "create table if not exists sentence_markline (ID integer primary key autoincrement," +
						"MarkID integer," +
						"Description text, " +
						"Position integer, " +
						"Position2 integer, " +
						"CreateTime integer, " +
						"Area text, " +
						"State integer," +
						"Type integer," +
						"ChapterName text," +
						"ChapterId integer," +
						"StartPos integer," +
						"EndPos integer," +
						"MarkLineColor text," +
						"MarkSelectedContent text," +
						"JsonContent text," +
						"qdBookId integer," +
						"qdUserId integer" +
						");";
				database.execSQL(sql1);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
			try
			{
				// Separate from the table creation, so a file whose latest_para_comment_list lacks
				// allOwnSend gets it even if the create above failed.
				final String sql1 = "ALTER TABLE latest_para_comment_list ADD COLUMN allOwnSend INTEGER";
				database.execSQL(sql1);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// 重建消息表
		if(oldVersion < 141){
			// Files below 141 lose all stored messages and senders here. The tables are recreated
			// with every current column, so the later 144 and 146 ALTERs on them fail on duplicate
			// columns and are logged.
			try
			{
				final String sql1 = "drop table if exists MessageRecord";
				database.execSQL(sql1);

				final String sql2 = "drop table if exists MessageSender";
				database.execSQL(sql2);

				final String sql3 = "create table if not exists MessageRecord(Id integer primary key autoincrement,MsgId integer,Time integer,SenderID integer,FromUserId integer,ToUserId integer,SenderFrom integer,Userid integer,MsgBody text,ActionUrl text,State integer,Title text,ActionTitle text,PushImage text,MessageType integer,FormatType integer,TypeId integer,Report integer,Position integer,RichContent text,ExpireTime integer,RefId text,RefText text,RefUrl text,PloyMericIds text,Extra text,ADId integer,ADName text,ADText text,ADUrl text,ADBeginTime integer,ADEndTime integer,isNeedReceipt integer)";
				database.execSQL(sql3);

				final String sql4 = "create table if not exists MessageSender(Id integer primary key autoincrement,SenderID integer,Userid integer,Name text,MsgId integer,ImageUrl text,ToolBars text,CanReply integer,UnReadCount integer,MessageType integer)";
				database.execSQL(sql4);

				final String sql5 = "create table if not exists MessageRecordPloymeric(Id integer primary key autoincrement,MsgId integer,Time integer,SenderID integer,FromUserId integer,ToUserId integer,SenderFrom integer,Userid integer,MsgBody text,ActionUrl text,State integer,Title text,ActionTitle text,PushImage text,MessageType integer,FormatType integer,TypeId integer,Report integer,Position integer,RichContent text,ExpireTime integer,RefId text,RefText text,RefUrl text,PloyMericIds,text,Extra text,ADId integer,ADName text,ADText text,ADUrl text,ADBeginTime integer,ADEndTime integer,isNeedReceipt integer)";
				database.execSQL(sql5);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		if(oldVersion < 142){
			try
			{
				final String sql1 = "create table if not exists RecomBooklist(BookListId integer,BeCollectedCount integer,CommentCount integer);";
				database.execSQL(sql1);

				final String sql2 = "create table if not exists ReadTimeReward(StartTime integer,EndTime integer,LastSendTime integer,SendCount integer,Date text);";
				database.execSQL(sql2);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		if(oldVersion < 143){
			try
			{
				// One try for all seven columns: if the first fails, none of the following six are
				// added.
				final String sql1 = "ALTER TABLE book ADD COLUMN BookCategoryId integer";
				database.execSQL(sql1);

				final String sql2 = "ALTER TABLE book ADD COLUMN BookCategoryName text";
				database.execSQL(sql2);

				final String sql3 = "ALTER TABLE book ADD COLUMN BookSubCategoryId integer";
				database.execSQL(sql3);

				final String sql4 = "ALTER TABLE book ADD COLUMN BookSubCategoryName text";
				database.execSQL(sql4);

				final String sql5 = "ALTER TABLE book ADD COLUMN IsPublication integer";
				database.execSQL(sql5);

				final String sql6 = "ALTER TABLE book ADD COLUMN IsJingPai integer";
				database.execSQL(sql6);

				final String sql7 = "ALTER TABLE book ADD COLUMN WholeSale integer";
				database.execSQL(sql7);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		if(oldVersion < 144){
			try
			{
				// Quoted column names are accepted by SQLite as identifiers.
				final String sql1 = "ALTER TABLE MessageRecord ADD COLUMN 'ADId' integer";
				database.execSQL(sql1);

				final String sql2 = "ALTER TABLE MessageRecord ADD COLUMN 'ADName' text";
				database.execSQL(sql2);

				final String sql3 = "ALTER TABLE MessageRecord ADD COLUMN 'ADText' text";
				database.execSQL(sql3);

				final String sql4 = "ALTER TABLE MessageRecord ADD COLUMN 'ADUrl' text";
				database.execSQL(sql4);

				final String sql5 = "ALTER TABLE MessageRecord ADD COLUMN 'ADBeginTime' integer";
				database.execSQL(sql5);

				final String sql6 = "ALTER TABLE MessageRecord ADD COLUMN 'ADEndTime' integer";
				database.execSQL(sql6);

				final String sql7 = "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADId' integer";
				database.execSQL(sql7);

				final String sql8 = "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADName' text";
				database.execSQL(sql8);

				final String sql9 = "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADText' text";
				database.execSQL(sql9);

				final String sql10 = "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADUrl' text";
				database.execSQL(sql10);

				final String sql11= "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADBeginTime' integer";
				database.execSQL(sql11);

				final String sql12= "ALTER TABLE MessageRecordPloymeric ADD COLUMN 'ADEndTime' integer";
				database.execSQL(sql12);

			}
			catch (Exception e)
			{
				Logger.exception(e);
			}

		}

		if(oldVersion < 145) {
			try {
				// The DEFAULT makes existing rows read FreeType as -1 rather than null.
				final String sql1 = "ALTER TABLE book ADD COLUMN FreeType integer DEFAULT -1";
				database.execSQL(sql1);
			}catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		if (oldVersion <= 146) {
			try
			{
				// Two separate tries, so each message table gets the column independently of the
				// other's result.
				final String sql = "ALTER TABLE MessageRecordPloymeric ADD COLUMN isNeedReceipt integer DEFAULT 0";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
			try
			{
				final String sql = "ALTER TABLE MessageRecord ADD COLUMN isNeedReceipt integer DEFAULT 0";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				Logger.exception(e);
			}
		}

		// The version is stamped 147 even when some steps above failed and were only logged, so
		// those steps are not retried on later upgrades.
		if(oldVersion != 147){

			try{
				database.setVersion(147);

			}catch (Exception e)
			{
				Logger.exception(e);
			}
		}

	}

	@Override
	protected void onCreate()
	{
		createTables();
	}

	@Override
	protected void createTables()
	{
		if (database == null)
			return;

		try
		{
			// The whole schema is built in one transaction. An exception skips
			// setTransactionSuccessful, so endTransaction rolls back every create and the version
			// stamp at the end.
			database.beginTransaction();
			// Book
			database.execSQL("create table if not exists book (BookId  integer primary key autoincrement,QDBookId integer, BookName text, Cover text, FilePath text, Position integer,Position2 integer, Type text,FileSize integer,LastReadTime integer,ReadPercent float,CategoryId integer,Author text,QDUserId integer,BookStatus text,Status integer,LastChapterId integer,LastChapterName text,LastChapterTime integer,Position3 integer,IsGeneratedChapter integer,UnReadChapter integer,HasNew integer,StartScrollY integer,SortTime integer,AddSource integer,IsTop integer,OpTime integer,Adid integer,BookCategoryId integer,BookCategoryName text,BookSubCategoryId integer,BookSubCategoryName text,IsPublication integer,IsJingPai integer,WholeSale integer,FreeType integer DEFAULT -1,CategoryType integer);");
			// At most one book row per (qdbookid, qduserid); inserting a second row with the same
			// pair fails.
			database.execSQL("create unique index if not exists uk_bookuk1 on book (qdbookid,qduserid);");
			
			// BookMark
			database.execSQL("create table if not exists bookmark (Id integer primary key autoincrement,BookId integer,Description text,Position integer,Position2 integer,CreateTime integer,ReadPercent float);");

			// Category
			database.execSQL("create table if not exists category (Id integer primary key autoincrement,Name text,CreateTime integer,ShowOrder integer,QDUserId integer,QDCategoryId integer,Status integer);");

			// TxtChapter
			database.execSQL("create table if not exists txtchapter (ChapterId integer primary key autoincrement,BookId integer,Position integer,ChapterName text)");

			// User
			database.execSQL("create table if not exists user (QDUserId integer primary key,UserToken text,CmfuToken text,SinaToken text,TencentToken text,SinaOverdueTime integer,TencentOverdueTime integer,CategoryName text)");
			
			// No key or index, so repeated (QDUserId, Key) rows are allowed here.
			database.execSQL("create table if not exists userextra(QDUserId integer , Key text ,Value text);");
			
			// Covers lookups of a user's books, filtered by user and then by book id.
			database.execSQL("CREATE INDEX if not exists book_qduserid_idx ON book(QDUserId ASC,QDBookId ASC);");
			
			// 消息推送表
			database.execSQL("create table if not exists MessageRecord(Id integer primary key autoincrement,MsgId integer,Time integer,SenderID integer,FromUserId integer,ToUserId integer,SenderFrom integer,Userid integer,MsgBody text,ActionUrl text,State integer,Title text,ActionTitle text,PushImage text,MessageType integer,FormatType integer,TypeId integer,Report integer,Position integer,RichContent text,ExpireTime integer,RefId text,RefText text,RefUrl text,PloyMericIds text,Extra text,ADId integer,ADName text,ADText text,ADUrl text,ADBeginTime integer,ADEndTime integer,isNeedReceipt integer)");
			
			// 消息推送表
			database.execSQL("create table if not exists MessageSender(Id integer primary key autoincrement,SenderID integer,Userid integer,Name text,MsgId integer,ImageUrl text,ToolBars text,CanReply integer,UnReadCount integer,MessageType integer)");

			// book里的Extra数据，按BookId和Key存储
			database.execSQL("create table if not exists bookextra(BookId integer, Key text,Value text,constraint Id_BookId primary key (BookId,Key));");
			
			database.execSQL("CREATE INDEX if not exists book_extra_idx ON bookextra(BookId ASC);");
			
			// 互动信息
			database.execSQL("create table if not exists interaction(QDBookId integer,PL integer,PLEnable integer,TJ integer,TJEnable integer,TJAvailable integer,YP integer,YPEnable integer,YPType text,YPAvailable integer,DS integer,DSEnable integer);");

			// 浏览器记录的书籍
			database.execSQL("create table if not exists browser_history_book (BookId  integer primary key autoincrement,QDBookId integer, BookName text, Author text,LastReadTime integer,Type text,Cover text,Adid integer);");

			//精评
			database.execSQL("CREATE TABLE IF NOT EXISTS essence_chaptercomment " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"qdBookId INTEGER," +
					"chapterId INTEGER," +
					"jsonContent TEXT," +
					"createTime INTEGER" +
					");");
			//作者说
			database.execSQL("CREATE TABLE IF NOT EXISTS authorcomment " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"qdBookId INTEGER," +
					"chapterId INTEGER," +
					"jsonContent TEXT," +
					"createTime INTEGER" +
					");");
			//段评数量
			database.execSQL("CREATE TABLE IF NOT EXISTS para_comment_count " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"qdBookId INTEGER," +
					"chapterId INTEGER," +
					"jsonContent TEXT," +
					"createTime INTEGER" +
					");");
			//最新的段评
			database.execSQL("CREATE TABLE IF NOT EXISTS latest_para_comment_list " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"qdBookId INTEGER," +
					"chapterId INTEGER," +
					"startPositionIndex INTEGER," +
					"endPositionIndex INTEGER," +
					"paragraphId INTEGER, " +
					"jsonContent TEXT," +
					"createTime INTEGER," +
					"allOwnSend INTEGER" +
					");");
			// Same definition as the 138 upgrade step, including the (sessionTime, qdBookId, sId)
			// uniqueness rule.
			final String sql1 = "CREATE TABLE IF NOT EXISTS alarm_info " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"sessionTime INTEGER," +
					"qdBookId INTEGER," +
					"type INTEGER," +
					"status INTEGER," +
					"jsonContent TEXT," +
					"createTime INTEGER," +
					"sId INTEGER," +
					"UNIQUE(sessionTime,qdBookId,sId)" +
					");";
			database.execSQL(sql1);

			//听书
			final String sql2 = "CREATE TABLE IF NOT EXISTS audiobook " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Adid INTEGER," +
					"BookId INTEGER," +
					"AudioName TEXT," +
					"AnchorName TEXT," +
					"AllAudioChapters INTEGER," +
					"Intro TEXT," +
					"ChargeType INTEGER," +
					"Price INTEGER," +
					"LastChapterId INTEGER," +
					"LastChapterName TEXT," +
					"ScheduleStatus INTEGER," +
					"Creator TEXT," +
					"Status INTEGER," +
					"UpdateTime INTEGER," +
					"LastUpdateTime INTEGER," +
					"RecordText TEXT," +
					"IsFreeLimit INTEGER," +
					"IsFreeLimitMsg TEXT," +
					"RemainingTime INTEGER," +
					"EndTime INTEGER," +
					"CreateTime INTEGER" +
					");";
			database.execSQL(sql2);

			//多选书签
			database.execSQL("create table if not exists sentence_markline (ID integer primary key autoincrement," +
					"MarkID integer," +
					"Description text, " +
					"Position integer, " +
					"Position2 integer, " +
					"CreateTime integer, " +
					"Area text, " +
					"State integer," +
					"Type integer," +
					"ChapterName text," +
					"ChapterId integer," +
					"StartPos integer," +
					"EndPos integer," +
					"MarkLineColor text," +
					"MarkSelectedContent text," +
					"JsonContent text," +
					"qdBookId integer," +
					"qdUserId integer" +
					");");

			// Must match the definition in the 141 upgrade step so that fresh and upgraded files
			// end with the same table.
			database.execSQL("create table if not exists MessageRecordPloymeric(Id integer primary key autoincrement,MsgId integer,Time integer,SenderID integer,FromUserId integer,ToUserId integer,SenderFrom integer,Userid integer,MsgBody text,ActionUrl text,State integer,Title text,ActionTitle text,PushImage text,MessageType integer,FormatType integer,TypeId integer,Report integer,Position integer,RichContent text,ExpireTime integer,RefId text,RefText text,RefUrl text,PloyMericIds,text,Extra text,ADId integer,ADName text,ADText text,ADUrl text,ADBeginTime integer,ADEndTime integer,isNeedReceipt integer)");

			database.execSQL("create table if not exists RecomBooklist(BookListId integer,BeCollectedCount integer,CommentCount integer);");

			database.execSQL("create table if not exists ReadTimeReward(StartTime integer,EndTime integer,LastSendTime integer,SendCount integer,Date text);");

			// Must match the version that onUpgrade stamps; changing one without the other puts
			// fresh and upgraded files on different version numbers.
			database.setVersion(147);
			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Logger.exception(e);
		}
		finally
		{
			database.endTransaction();
		}
	}
	
	@Override
	public void backupDatabase()
	{
		// Runs the base backup first, then adds a second copy of the live file.
		super.backupDatabase();
		
		// 把数据库文件复制到数据库目录
		File file = new File(StoragePaths.getDatabaseDir() + "QDReaderHant");
		FileUtil.copyFile(AppContext.getContext().getDatabasePath("QDReaderHant"), file, true);
	}

}
