/*
 * Reads a UMD e-book file by memory-mapping it, walking its tagged records once, and keeping the
 * book details, a cover image, the chapter titles and the locations of compressed chapter blocks.
 * parseBook drives the walk: each record that starts with 0x23 goes to parseTag, and each 0x24
 * record after it goes to parseBlock. parseBlock compares some blocks against currentTag, which
 * parseTag sets. Later, loadChapter uses the recorded locations to inflate one chapter at a time.
 * All reads share one buffer position, so parsing and loading must not run at the same time.
 */
package com.jaltelio.QDReader.readerengine.entity.umd;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class UmdReader {
    private String path;
    /**
     * Filled from a 0x83 block, with one signed int per four bytes.
     */
    public int[] offsets;
    /**
     * Chapter data locations in file order; loadChapter indexes this list by chapter number.
     */
    public ArrayList<UmdBlock> blocks;
    /**
     * Titles from the 0x84 block whose param matches currentTag, in file order.
     */
    public ArrayList<String> chapterTitles;
    private UmdBookInfo bookInfo;
    public int version;
    /**
     * Last value that parseTag read for tags 0x81 to 0x84; parseBlock compares it with each 0x84
     * block's param to tell titles from text.
     */
    private long currentTag;

    private File file = null;
    private MappedByteBuffer buffer = null;
    private int fileLength = 0;

    public UmdReader(String path) {
	this.path = path;
	bookInfo = new UmdBookInfo();
	blocks = new ArrayList<UmdBlock>();
	chapterTitles = new ArrayList<String>();
    }

    /**
     * 打开umd文件，初始化相关数据
     * 
     * @throws IOException
     *             文件关闭失败
     */
    public void open() throws IOException {
	file = new File(path);
	long size = file.length();
	fileLength = (int) size;
	RandomAccessFile rf = null;
	try {
	    rf = new RandomAccessFile(file, "r");
	    // Maps the whole file read-only, and the mapping stays usable after finally closes the
	    // file. If mapping fails, the error is only logged and buffer stays null.
	    buffer = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, size);
	} catch (Exception e) {
	    com.jaltelio.QDReader.framework.core.log.Logger.exception(e);
	}finally{
	    if(rf != null)
		rf.close();
	}
    }

    /**
     * 解析umd文件
     * 
     * @return 书架中对应的书籍，未找到时为null
     * @throws Exception
     */
    public BookItem parseBook() throws Exception {
	// Opens the file lazily, so callers need not call open() first.
	if (buffer == null)
	    open();
	// The file must start with this four-byte value, read as an unsigned little-endian integer.
	long magic = readUInt(); // 魔术头
	if (magic != 0xDE9A9B89L) { // 魔术头不正确
	    throw new Exception("umd文件格式错误\n");
	}
	byte m = buffer.get();
	// Each record starts with a marker byte, and anything other than 0x23 at a record start ends
	// the walk.
	while (buffer.position() < buffer.limit()) {
	    if (0x23 != m)
		break;
	    short tag = readShort(); // tag类型
	    byte type = buffer.get(); // 类型标志
	    // The size byte counts the whole record, including its five header bytes (marker, two tag
	    // bytes, type and size), so a size byte of 17 leaves 12 payload bytes for parseTag.
	    int size = (buffer.get() & 0xFF) - 5; // 数据块大小
	    parseTag(tag, type, (byte) size);
	    if (buffer.remaining() == 0)
		break;
	    m = buffer.get();
            // tag为241或10时，后续数据块按132解析
            if (0xF1 == tag || 0x0A == tag)
                tag = (short) 0x84;
	    // 如果后面跟随的数据块
	    while (0x24 == m) {
		// Java evaluates arguments left to right, so the first readUInt is the param and the
		// second is the stored length. Subtracting 9 removes the block header (the marker and two
		// four-byte values), so a stored length of 1033 gives a 1024-byte payload.
		parseBlock(tag, readUInt(), (readUInt() - 9));
		if (buffer.remaining() == 0)
		    break;
		m = buffer.get();
	    }
	}
	// Parsing does not depend on a shelf entry; when the lookup returns null, the parsed data is
	// kept here and null is returned.
	BookItem bookItem = BookShelfManager.getInstance().findByFilePath(path);
	if (bookItem != null) {
	    bookItem.BookName = bookInfo.title;
	    bookItem.Author = bookInfo.author;
	    // A cover is written only when the entry's current cover file is missing and the file held
	    // cover data; the new name comes from the current time in milliseconds.
	    if(!new File(bookItem.Cover).exists() && bookInfo.coverData != null) {
		bookItem.Cover = StoragePaths.getCoverPath() + "" + System.currentTimeMillis() + ".jpg";
		File coverFile = new File(bookItem.Cover);
		FileOutputStream fos = new FileOutputStream(coverFile);
		fos.write(bookInfo.coverData);
		fos.close();
	    }
	    BookShelfManager.getInstance().updateBookInfo(bookItem.BookId, bookItem.BookName, bookItem.Author,
		    bookItem.Cover);
	}
	return bookItem;
    }

    public byte[] loadChapter(int chapterIndex) throws DataFormatException, UnsupportedEncodingException {
	byte[] ret = new byte[0];
	// An out-of-range index, including any index used before parseBook has found blocks, returns
	// an empty array.
	if (chapterIndex >= 0 && chapterIndex < blocks.size()) {
	    UmdBlock block = blocks.get(chapterIndex);
	    byte[] data = new byte[(int) block.getLength()];
	    // Moves the shared buffer position, so this cannot run at the same time as the record
	    // walk.
	    buffer.position((int) block.getOffset());
	    buffer.get(data, 0, (int) block.getLength());
	    // 创建解压缩器,并设置解压缩数据
	    Inflater decompresser = new Inflater();
	    decompresser.setInput(data);
	    // A single inflate call writes into a 32768-byte buffer, so at most that many bytes come
	    // from one chapter block.
	    byte[] result = new byte[0x8000];
	    int l = decompresser.inflate(result);
	    // 截取实际解压出的字节
	    byte[] resultRet = new byte[l];
	    System.arraycopy(result, 0, resultRet, 0, l);
	    // The returned bytes have each pair swapped, the same order that readString decodes.
	    ret = swapBytePairs(resultRet);
	}
	return ret;
    }

    /**
     * 交换比特组中的内容
     * 
     * @param datas
     *            比特组
     * @return 交换后的比特组
     */
    private byte[] swapBytePairs(byte[] datas) {
	byte tmpData;
	// Swaps in place and returns the same array; with an odd length the last byte stays put, so
	// {1, 2, 3} becomes {2, 1, 3}.
	for (int i = 0, len = datas.length; i + 1 < len; i += 2) {
	    tmpData = datas[i];
	    datas[i] = datas[i + 1];
	    datas[i + 1] = tmpData;
	}
	return datas;
    }

    /**
     * 读取指定长度的字符串
     * 
     * @param length
     *            字符数组长度
     * @return 处理后的字符串
     */
    private String readString(byte length) {
	String retString = null;
	// length arrives as a byte, so masking with 0xFF reads sizes 128 to 255 as positive instead of
	// negative.
	byte[] data = new byte[length & 0xFF];
	buffer.get(data);
	data = swapBytePairs(data);
	try {
	    retString = new String(data, "UNICODE");
	    // Unicode paragraph separators become ordinary newlines.
	    retString = retString.replace("\u2029", "\n");
	} catch (UnsupportedEncodingException e) {
	    Logger.exception(e);
	}
	return retString;
    }

    /**
     * 读取无符号整型
     * 
     * @return 长整型
     */
    private long readUInt() {
	byte[] data = new byte[4];
	buffer.get(data);
	byte[] data2 = new byte[data.length];
	for (int i = 0, len = data.length; i < len; i++) {
	    // Reversing the four bytes turns the file's little-endian order into the big-endian order
	    // BigInteger expects, so bytes 01 00 00 00 give 1.
	    data2[len - i - 1] = data[i];
	}
	int retValue = new BigInteger(data2).intValue();
	long tmp = (long) retValue;
	// A negative int means the top bit was set; shifting left and then unsigned right by 32 clears
	// the sign extension, so bytes FF FF FF FF give 4294967295 rather than -1.
	return (retValue < 0) ? ((tmp << 32) >>> 32) : tmp;
    }

    /**
     * 读取有符号整型
     * 
     * @return 整型
     */
    private int readInt() {
	byte[] data = new byte[4];
	buffer.get(data);
	byte[] data2 = new byte[data.length];
	for (int i = 0, len = data.length; i < len; i++) {
	    data2[len - i - 1] = data[i];
	}
	// Uses the same byte reversal as readUInt but keeps the sign, so FF FF FF FF gives -1.
	return new BigInteger(data2).intValue();
    }

    /**
     * 读取short整型
     * 
     * @return 短整型
     */
    private short readShort() {
	byte[] data = new byte[2];
	buffer.get(data);
	byte[] data2 = new byte[data.length];
	for (int i = 0, len = data.length; i < len; i++) {
	    data2[len - i - 1] = data[i];
	}
	// The two bytes are reversed the same way, so bytes 84 00 give 0x84.
	return new BigInteger(data2).shortValue();
    }

    /**
     * 解析文件头
     * 
     * @param tag
     *            类型
     * @param type
     *            类型标志
     * @param length
     *            数据块大小
     * @throws Exception
     */
    private void parseTag(short tag, byte type, byte length) throws Exception {
	// Each case must consume exactly its payload, because the caller reads the next marker from
	// wherever the position ends up.
	switch (tag) {
	case 0x01:
	    // bookType later decides in parseBlock whether 0x0E blocks count as chapters.
	    bookInfo.bookType = buffer.get();
	    bookInfo.checkCode = readShort();
	    break;
	case 0x02:
	    bookInfo.title = readString(length);
	    break;
	case 0x03:
	    bookInfo.author = readString(length);
	    break;
	case 0x04:
	    bookInfo.year = readString(length);
	    break;
	case 0x05:
	    bookInfo.month = readString(length);
	    break;
	case 0x06:
	    bookInfo.day = readString(length);
	    break;
	case 0x07:
	    bookInfo.category = readString(length);
	    break;
	case 0x08:
	    bookInfo.publisher = readString(length);
	    break;
	case 0x09:
	    bookInfo.vendor = readString(length);
	    break;
	case 0x0A:
	    bookInfo.contentId = readInt();
	    break;
	case 0x0B:
	    version = readInt();
	    break; // 版本
	case 0x0C:
	    buffer.position(buffer.position() + 4);
	    break;
	case 0x0E:
	    buffer.position(buffer.position() + 1);
	    break;
	case 0x0F:
	    buffer.position(buffer.position() + 1);
	    break;
	// Tags 0x81 to 0x84 only store a value in currentTag for the 0x24 blocks that follow them.
	case 0x81:
	    currentTag = readUInt();
	    break;
	case 0x82:
	    buffer.position(buffer.position() + 1);
	    // Tag 0x82 carries one extra byte before its value, and that byte is skipped.
	    currentTag = readUInt();
	    break; // cover
	case 0x83:
	    currentTag = readUInt();
	    break;
	case 0x84:
	    currentTag = readUInt();
	    break;
	default:
	    // Unknown tags are skipped by their payload size, read as unsigned.
	    buffer.position(buffer.position() + (length & 0xFF));
	    break;
	}
    }

    /**
     * 解析数据块
     * 
     * @param tag
     *            类型
     * @param param
     *            参数
     * @param blockSize
     *            块大小
     * @throws Exception
     */
    private void parseBlock(short tag, long param, long blockSize) throws Exception {
	// A stored length below 9 makes blockSize negative, and a block that runs past the file end
	// exceeds remaining(); both fail as a format error before anything is read.
	if (blockSize < 0 || blockSize > buffer.remaining()) {
	    throw new Exception("umd文件格式错误\n");
	}
	switch (tag) {
	case 0x0E:
	    // A 0x0E block counts as a chapter only when the book type from tag 0x01 is 2, and it is
	    // skipped in either case.
	    if (2 == bookInfo.bookType)
		blocks.add(new UmdBlock(buffer.position(), blockSize));
	    buffer.position(buffer.position() + (int) blockSize);
	    break;
	case 0x0F:
	    break;
	case 0x81:
	    buffer.position(buffer.position() + (int) blockSize);
	    break;
	// The whole block is kept as the cover image bytes, which parseBook may write to a file.
	case 0x82:
	    byte[] k = new byte[(int) blockSize];
	    buffer.get(k);
	    bookInfo.coverData = k;
	    break;
	case 0x83:
	    // One int per four bytes, so a 40-byte block gives 10 offsets.
	    offsets = new int[(int) (blockSize / 4)];
	    for (int i = 0, len = offsets.length; i < len; i++)
		offsets[i] = readInt();
	    break;
	case 0x84:
	    // 标记不符时为正文数据块，相符时为章节标题
	    if (currentTag != param) {
		// Text blocks are not read now; only their position and size are kept for loadChapter.
		blocks.add(new UmdBlock(buffer.position(), blockSize));
		buffer.position(buffer.position() + (int) blockSize);
	    }
	    else {
		byte[] title = new byte[(int) blockSize];
		buffer.get(title);
		byte[] tmp = null;
		// The title block is a run of length-prefixed entries, each one length byte followed by
		// that many bytes of text. For bytes {4, a, b, c, d, 2, e, f} the loop reads two titles of
		// four and two bytes, and it stops at the end or at an entry that would run past the
		// block.
		for (int i = 0, len = 0; i < title.length; i += len + 1) {
		    len = title[i] & 0xFF;
		    if (i + 1 + len > title.length)
			break;
		    tmp = new byte[len];
		    System.arraycopy(title, i + 1 + 0, tmp, 0, len);
		    String chapterTitle = new String(swapBytePairs(tmp), "UNICODE");
		    chapterTitles.add(chapterTitle);
		}
	    }
	    break;
	default:
	    // Blocks under any other tag are skipped whole.
	    buffer.position(buffer.position() + (int) blockSize);
	    break;
	}
    }

}
