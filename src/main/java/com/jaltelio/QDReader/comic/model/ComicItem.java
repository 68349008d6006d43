/*
 * Holds one comic entry's title, url, position, total, width and height as public mutable fields,
 * and doubles as a ComicCallback receiver. Only the integer type picks which empty hook runs, and
 * the data object is passed through unchanged. A subclass overrides just the hooks it needs and
 * inherits the data fields. Types with no matching hook are dropped without error or logging.
 */
package com.jaltelio.QDReader.comic.model;

import com.jaltelio.QDReader.comic.bll.ComicCallback;

/**
 * 按回调类型分发到对应的 onEventN 方法,子类按需重写
 */
public class ComicItem implements ComicCallback {
	public String title;// 条目标题
	public String url;
	/**
	 * position, total, width and height stay 0 unless the six-argument constructor or a caller
	 * sets them; nothing here checks position against total or that sizes are positive.
	 */
	public int position;
	public int total;
	public int width;
	public int height;

	/**
	 * Every hook is a no-op by default, so a type whose hook is not overridden has no effect when
	 * dispatched.
	 */
	public void onEvent1(Object data) {
	}

	public void onEvent2(Object data) {
	}

	public void onEvent3(Object data) {
	}

	public void onEvent4(Object data) {
	}

	public void onEvent5(Object data) {
	}

	public void onEvent6(Object data) {
	}

	public void onEvent7(Object data) {
	}

	public void onEvent8(Object data) {
	}

	public void onEvent9(Object data) {
	}

	public void onEvent10(Object data) {
	}

	public void onEvent11(Object data) {
	}

	public void onEvent12(Object data) {
	}

	public void onEvent13(Object data) {
	}

	public void onEvent14(Object data) {
	}

	public void onEvent15(Object data) {
	}

	public void onEvent16(Object data) {
	}

	public void onEvent17(Object data) {
	}

	public void onEvent18(Object data) {
	}

	public void onEvent19(Object data) {
	}

	public void onEvent20(Object data) {
	}

	public void onEvent21(Object data) {
	}

	public void onEvent22(Object data) {
	}

	public void onEvent23(Object data) {
	}

	public void onEvent24(Object data) {
	}

	public void onEvent25(Object data) {
	}

	public void onEvent26(Object data) {
	}

	public void onEvent27(Object data) {
	}

	public void onEvent28(Object data) {
	}

	public void onEvent29(Object data) {
	}

	public void onEvent30(Object data) {
	}

	/**
	 * There is no onEvent31 or onEvent32; the numbering jumps from 30 to 33, matching the cases in
	 * onEvent.
	 */
	public void onEvent33(Object data) {
	}

	public void onEvent34(Object data) {
	}

	public void onEvent35(Object data) {
	}

	public void onEvent36(Object data) {
	}

	public void onEvent37(Object data) {
	}

	public void onEvent38(Object data) {
	}

	public void onEvent39(Object data) {
	}

	public void onEvent40(Object data) {
	}

	public void onEvent41(Object data) {
	}

	public void onEvent42(Object data) {
	}

	public void onEvent43(Object data) {
	}

	public void onEvent44(Object data) {
	}

	public void onEvent45(Object data) {
	}

	public void onEvent46(Object data) {
	}

	public void onEvent47(Object data) {
	}

	/**
	 * Leaves position, total, width and height at 0.
	 */
	public ComicItem(String title, String url) {
		super();
		this.title = title;
		this.url = url;
	}

	/**
	 * Stores every argument exactly as given, without range checks.
	 */
	public ComicItem(String title, String url, int position, int total,
			int width, int height) {
		super();
		this.title = title;
		this.url = url;
		this.position = position;
		this.total = total;
		this.width = width;
		this.height = height;
	}

	/**
	 * All fields stay null or 0 until assigned directly.
	 */
	public ComicItem() {
	}

	/**
	 * nResult is never passed to any hook, so a subclass cannot see it through onEventN; for
	 * example onEvent(5, false, x) simply calls onEvent5(x).
	 */
	@Override
	public void onEvent(int type, boolean nResult, Object data) {
		// Types 31 and 32, values below 1 and values above 47 match no case, and with no default
		// branch the call returns having done nothing.
		switch (type) {
		case 1:
			onEvent1(data);
			break;
		case 2:
			onEvent2(data);
			break;
		case 3:
			onEvent3(data);
			break;
		case 4:
			onEvent4(data);
			break;
		case 5:
			onEvent5(data);
			break;
		case 6:
			onEvent6(data);
			break;
		case 7:
			onEvent7(data);
			break;
		case 8:
			onEvent8(data);
			break;
		case 9:
			onEvent9(data);
			break;
		case 10:
			onEvent10(data);
			break;
		case 11:
			onEvent11(data);
			break;
		case 12:
			onEvent12(data);
			break;
		case 13:
			onEvent13(data);
			break;
		case 14:
			onEvent14(data);
			break;
		case 15:
			onEvent15(data);
			break;
		case 16:
			onEvent16(data);
			break;
		case 17:
			onEvent17(data);
			break;
		case 18:
			onEvent18(data);
			break;
		case 19:
			onEvent19(data);
			break;
		case 20:
			onEvent20(data);
			break;
		case 21:
			onEvent21(data);
			break;
		case 22:
			onEvent22(data);
			break;
		case 23:
			onEvent23(data);
			break;
		case 24:
			onEvent24(data);
			break;
		case 25:
			onEvent25(data);
			break;
		case 26:
			onEvent26(data);
			break;
		case 27:
			onEvent27(data);
			break;
		case 28:
			onEvent28(data);
			break;
		case 29:
			onEvent29(data);
			break;
		case 30:
			onEvent30(data);
			break;
		case 33:
			onEvent33(data);
			break;
		case 34:
			onEvent34(data);
			break;
		case 35:
			onEvent35(data);
			break;
		case 36:
			onEvent36(data);
			break;
		case 37:
			onEvent37(data);
			break;
		case 38:
			onEvent38(data);
			break;
		case 39:
			onEvent39(data);
			break;
		case 40:
			onEvent40(data);
			break;
		case 41:
			onEvent41(data);
			break;
		case 42:
			onEvent42(data);
			break;
		case 43:
			onEvent43(data);
			break;
		case 44:
			onEvent44(data);
			break;
		case 45:
			onEvent45(data);
			break;
		case 46:
			onEvent46(data);
			break;
		case 47:
			onEvent47(data);
			break;
		}
	}

	/**
	 * Returns Object's default text, the class name plus a hash code, not the title or url.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
