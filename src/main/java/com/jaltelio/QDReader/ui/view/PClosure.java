/*
 * Background task that loads the bookmarks for noteListView's item and the current user into its
 * notes, then sends empty message 1 to refresh it.
 */
package com.jaltelio.QDReader.ui.view;

import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.user.QDUserManager;

class PClosure implements Runnable {
   NoteListView noteListView;

   @Override
   public void run() {
      noteListView.notes = BookMarkManager.getInstance(noteListView.itemId, QDUserManager.getInstance().getUserId()).getBookMarks();
      noteListView.handler.sendEmptyMessage(1);
   }
}
