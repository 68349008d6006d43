package com.jaltelio.QDReader.component.api;

/**
 * The new-book notice requests under the name the new book zone uses; they live in NoticeApi.
 */
public class GodNoticeApi extends NoticeApi {
}
