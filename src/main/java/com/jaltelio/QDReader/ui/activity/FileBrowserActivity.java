/*
 * Lets the user browse external storage for .txt, .umd and .epub files, add them to the local
 * bookshelf, or open ones already on it. onCreate binds the views, wires the back and scan
 * buttons, then lists the storage root through showFiles. showFiles rebuilds fileItems, the
 * adapter and the tap listener on each directory change, while f holds the current directory. A
 * scan walks the tree below f on a worker thread and posts each hit to handler, so fileItems is
 * changed on the main thread. The shared scanning flag both reports a running scan and stops it,
 * and bookPaths decides whether a tap opens or adds a book.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.FileItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.LocalFileAdapter;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FileBrowserActivity extends BaseActivity {
    /**
     * Directory currently listed, and the root any scan starts from; each navigation step replaces
     * it.
     */
    public File f;
    public LocalFileAdapter adapter;
    /**
     * Local file paths of books already on the shelf; a tapped path found here is opened instead
     * of added.
     */
    public ArrayList<String> bookPaths;

    private TextView filepath;
    private QDRecyclerView localfilelist;
    private TextView btnSearchFiles;

    /**
     * -1 before any scan, 0 for a scan that first relists the directory, 1 for a scan that skips
     * the relisting; the scan button moves -1 to 0 and then alternates between 0 and 1.
     */
    private int scanState = -1;
    /**
     * Rows backing the adapter; the tap listener reads this field at tap time, so once a scan
     * starts, taps index the scan results rather than the directory listing.
     */
    ArrayList<FileItem> fileItems;
    /**
     * Read and written by both the worker thread and the main thread; clearing it makes scanFile
     * return at its next call, which is how a scan is stopped.
     */
    boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        // Must run first: it binds the views that showHeader and showLoadingMore use.
        showFooter();
        onNoticeClick();
        //查找本地文件

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        f = new File(path);
        showHeader();

        // With scanState still -1, this only lists the storage root.
        showLoadingMore();
        withParams(this, new HashMap<String, Object>());
    }

    private void onNoticeClick() {
        // Filled once at creation from the shelf's non-QD books, then kept current by
        // openOrAddBook.
        bookPaths = new ArrayList<String>();
        for (BookItem bookItem : BookShelfManager.getInstance().getNonQdBooks()) {
            bookPaths.add(bookItem.FilePath);
        }
    }

    /**
     * Created with the activity on the main thread, so scan messages are handled there: 622
     * appends one found file, 623 reports completion with the count, and 624 shows the directory
     * being scanned.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 622:
                    FileItem item = (FileItem) msg.obj;
                    fileItems.add(item);
                    // The adapter gets the grown list on every hit, so results appear while the
                    // scan runs.
                    adapter.setFiles(fileItems);
                    localfilelist.setVisibility(View.VISIBLE);
                    break;
                case 623:
                    // The worker sends its messages in order, so every 622 is handled before this
                    // 623 and the count covers all hits.
                    filepath.setText(getStringById(R.string.saomiao_wanbi_gongzhaodao) + fileItems.size() + getStringById(R.string.ben_dianzishu));
                    btnSearchFiles.setText(getStringById(R.string.sao_miao));
                    localfilelist.setVisibility(View.VISIBLE);
                    break;
                case 624:
                    filepath.setText(getStringById(R.string.zhengzai_saomiao_maohao) + msg.obj.toString());
                    break;
            }
            return false;
        }
    });

    private void showLoadingMore() {

        // A running scan is stopped; otherwise -1 only lists f, 0 lists f and then scans it, and 1
        // scans f without relisting.
        if (scanning) {
            btnSearchFiles.setText(getStringById(R.string.sao_miao));
            // Only clears the flag; the worker sees it at its next scanFile call and still sends
            // 623.
            scanning = false;
        } else if (scanState == -1) {
            btnSearchFiles.setText(getStringById(R.string.sao_miao));
            if (f.isDirectory()) {
                showFiles(f.listFiles());
            }
        } else if (scanState == 0) {
            btnSearchFiles.setText(getStringById(R.string.sao_miao));
            if (f.isDirectory()) {
                showFiles(f.listFiles());
            }
            // Relisting creates a fresh adapter and path label; then the button switches to its
            // stop text and the rows are emptied.
            btnSearchFiles.setText(getStringById(R.string.tingzhi_saomiao));
            // showFiles just filled fileItems, so this new empty list is what the scan results go
            // into.
            fileItems = new ArrayList<FileItem>();

            if (adapter != null) {
                // Select mode is on for scan results; showFiles turns it off again.
                adapter.setSelectMode(true);
                adapter.setFiles(fileItems);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // scanning stays true for the whole walk, and 623 follows whether the walk
                    // finished or was stopped.
                    FileBrowserActivity.this.scanning = true;
                    FileBrowserActivity.this.scanFile(f);
                    FileBrowserActivity.this.scanning = false;
                    FileBrowserActivity.this.handler.sendEmptyMessage(623);
                }
            }).start();
        } else if (scanState == 1) {
            btnSearchFiles.setText(getStringById(R.string.tingzhi_saomiao));

            // Same scan as state 0, but it keeps whatever adapter and path label are showing.
            fileItems = new ArrayList<FileItem>();

            if (adapter != null) {
                adapter.setSelectMode(true);
                adapter.setFiles(fileItems);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileBrowserActivity.this.scanning = true;
                    FileBrowserActivity.this.scanFile(f);
                    FileBrowserActivity.this.scanning = false;
                    FileBrowserActivity.this.handler.sendEmptyMessage(623);
                }
            }).start();
        }
    }

    //扫描sd卡
    protected void scanFile(File f) {
        // Recursive depth-first walk. A name whose last dot is its first or last character, such
        // as .nomedia or notes., is skipped with its whole subtree. Every other directory is
        // reported by a 624 message and descended into. Files ending in .txt, .umd or .epub, in
        // any letter case, become 622 messages.
        String p = f.getParent();
        String t = f.getName();
        if (t.contains(".") && (t.lastIndexOf(".") == 0 || t.lastIndexOf(".") == t.length() - 1)) {

        } else {
            // Checked on every call, so a stop request ends the walk soon, even deep in the tree.
            if (this.scanning == false) {
                return;
            }

            if (f.isDirectory()) {
                Message m = new Message();
                m.what = 624;
                m.obj = f.getAbsolutePath();
                handler.sendMessage(m);

                File[] _files = f.listFiles();
                if (_files != null) {
                    for (File _f : _files) {
                        try {
                            p = f.getParent();
                            t = f.getName();
                            if (t.contains(".") && (t.lastIndexOf(".") == 0 || t.lastIndexOf(".") == t.length() - 1)) {

                            } else {
                                // getCanonicalPath resolves links and may throw IOException, which
                                // only skips this child.
                                String path = _f.getCanonicalPath();
                                Logger.d("path:" + path);
                                int depth = 0;
                                String splitChar = "/";
                                // Counts every '/' in the canonical path, one character at a time:
                                // /storage/emulated/0/Books/a.txt gives depth 5.
                                while (path != null && path.length() >= splitChar.length()) {
                                    if (path.indexOf(splitChar) == 0) {
                                        depth = depth + 1;
                                    }
                                    path = path.substring(splitChar.length());
                                }

                                // A child with ten or more separators in its canonical path is not
                                // visited, which bounds the recursion.
                                if(depth<10) {
                                    p = f.getParent();
                                    t = f.getName();
                                    if (t.contains(".") && (t.lastIndexOf(".") == 0 || t.lastIndexOf(".") == t.length() - 1)) {

                                    } else {
                                        scanFile(_f);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            Logger.exception(e);
                        }
                    }
                }
            } else if (f.getName().toLowerCase().endsWith(".txt")) {
                // Size shown in kilobytes with one decimal: 1536 bytes gives 1.5k, and an empty
                // file gives 0.0k.
                DecimalFormat df = new DecimalFormat("#0.0");
                FileItem item = new FileItem();
                // Type codes shared with showFiles: 0 parent row, 1 directory, 2 txt, 3 umd, 4
                // epub.
                item.Type = 2;
                item.FileName = f.getName();
                item.FullName = f.getAbsolutePath();
                item.FileSize = df.format(1.0 * f.length() / 1024) + "k";
                // For txt, Path is the containing directory; the umd and epub branches below store
                // the file's own path.
                item.Path = getParentPath(f.getAbsolutePath());
                Message m = new Message();
                m.what = 622;
                m.obj = item;
                handler.sendMessage(m);
            } else if (f.getName().toLowerCase().endsWith(".umd")) {
                DecimalFormat df = new DecimalFormat("#0.0");
                FileItem item = new FileItem();
                item.Type = 3;
                item.FileName = f.getName();
                item.FullName = f.getAbsolutePath();
                item.FileSize = df.format(1.0 * f.length() / 1024) + "k";
                item.Path = f.getAbsolutePath();
                Message m = new Message();
                m.what = 622;
                m.obj = item;
                handler.sendMessage(m);
            } else if (f.getName().toLowerCase().endsWith(".epub")) {
                DecimalFormat df = new DecimalFormat("#0.0");
                FileItem item = new FileItem();
                item.Type = 4;
                item.FileName = f.getName();
                item.FullName = f.getAbsolutePath();
                item.FileSize = df.format(1.0 * f.length() / 1024) + "k";
                item.Path = f.getAbsolutePath();
                Message m = new Message();
                m.what = 622;
                m.obj = item;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Cuts at the last '/': /sdcard/Books/a.txt gives /sdcard/Books.
     */
    private String getParentPath(String s) {
        return s.substring(0, s.lastIndexOf("/"));
    }

    private void showFiles(File[] _files) {
        // Each call replaces the list, the adapter and the listener, so navigation always redraws
        // from scratch.
        fileItems = new ArrayList<FileItem>();

        // The up row always comes first: it has the lowest Type, and the sort keeps it there.
        FileItem parent = new FileItem();
        parent.FileName = getStringById(R.string.shangyiceng);
        parent.Type = 0;
        fileItems.add(parent);

        // listFiles returns null for an unreadable directory; the listing then holds only the up
        // row.
        if (_files != null) {
            DecimalFormat df = new DecimalFormat("#0.0");
            for (int i = 0; i < _files.length; i++) {
                File _f = _files[i];
                if (_f.isDirectory()) {
                    FileItem item = new FileItem();
                    item.Type = 1;
                    item.FileName = _f.getName();
                    item.FullName = _f.getAbsolutePath();
                    // Names starting with a dot are hidden here, for directories and books alike.
                    if(item.FileName.indexOf(".")!=0) {
                        fileItems.add(item);
                    }
                } else if (_f.getName().toLowerCase().endsWith(".txt")) {
                    FileItem item = new FileItem();
                    item.Type = 2;
                    item.FileName = _f.getName();
                    item.FullName = _f.getAbsolutePath();
                    item.FileSize = df.format(1.0 * _f.length() / 1024) + "k";
                    if(item.FileName.indexOf(".")!=0) {
                        fileItems.add(item);
                    }
                } else if (_f.getName().toLowerCase().endsWith(".umd")) {
                    FileItem item = new FileItem();
                    item.Type = 3;
                    item.FileName = _f.getName();
                    item.FullName = _f.getAbsolutePath();
                    item.FileSize = df.format(1.0 * _f.length() / 1024) + "k";
                    if (item.FileName.indexOf(".") != 0) {
                        fileItems.add(item);
                    }
                } else if (_f.getName().toLowerCase().endsWith(".epub")) {
                    FileItem item = new FileItem();
                    item.Type = 4;
                    item.FileName = _f.getName();
                    item.FullName = _f.getAbsolutePath();
                    item.FileSize = df.format(1.0 * _f.length() / 1024) + "k";
                    if (item.FileName.indexOf(".") != 0) {
                        fileItems.add(item);
                    }
                }
            }

            // Sorts by Type, then by name ignoring case, so directories come before books and
            // books group by format.
            Collections.sort(fileItems, new FileItemComparator());
        }


        adapter = new LocalFileAdapter(this, fileItems, bookPaths);
        adapter.setSelectMode(false);
        localfilelist.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        localfilelist.setAdapter(adapter);
        // Type 0 goes up one level, Type 1 enters the directory, and any other type is opened or
        // added with book type 0.
        adapter.setListener(new OnViewPositionListener() {
            @Override
            public void onPositionChanged(View currentView, int x, int y, int position) {
                FileItem item = fileItems.get(position);

                if (item.Type == 0) {
                    openParentDirectory();
                } else if (item.Type == 1) {
                    f = new File(item.FullName);
                    if (f.isDirectory()) {
                        File[] _files = f.listFiles();
                        showFiles(_files);
                    }
                } else {
                    openOrAddBook(item.FullName, 0);
                }
            }
        });

        // The label shows the directory that was just listed.
        filepath.setText(getStringById(R.string.lujing_maohao) + f.getAbsolutePath());
    }

    private void showHeader() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBrowserActivity.this.finish();
            }
        });

        btnSearchFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays hidden until the first scan hit or the completion message makes
                // it visible again.
                localfilelist.setVisibility(View.GONE);
                // When no scan is running, state 0 moves to 1, and -1 or 1 moves to 0, so
                // consecutive scans alternate between relisting and not.
                if(scanning==true){
                    //正在扫描
                    showLoadingMore();
                }else if (scanState == 0) {
                    scanState = 1;
                    showLoadingMore();
                } else {
                    //开始扫描
                    scanState = 0;
                    showLoadingMore();
                }
            }
        });
    }

    /**
     * If the path is already in bookPaths, it opens the shelf copy in the reader. Otherwise it
     * adds the file to the shelf. If adding throws, the path is not recorded and no toast is
     * shown.
     */
    protected boolean openOrAddBook(final String bookPath, int bookType) {
        Logger.e(bookPath + "-" + bookType);
        BookItem bookTemp = null;
        // Matching is by path only; if the shelf no longer finds the path, nothing opens, yet true
        // is returned.
        if (bookPaths.contains(bookPath)) {
            BookItem shelfItem = BookShelfManager.getInstance().findByFilePath(bookPath);
            if (shelfItem != null) {

                Intent intent = new Intent();
                intent.putExtra("BookId", shelfItem.BookId);
                intent.setClass(this, QDReaderActivity.class);
                this.startActivity(intent);
                trackEvent("qd_A47", false);
            }
        } else {
            try {
                bookTemp = BookShelfManager.getInstance().addLocalFile(bookPath, bookType);
            } catch (Exception e) {
                Logger.exception(e);
                return false;
            }
            // Recording the path makes the next tap on this file open it rather than add it again.
            bookPaths.add(bookPath);
            QDToast.show(this, getStringById(R.string.yi_tianjia_bendishujia), true, ToastUtil.getToastStyle(this));

            // Redraws the rows after bookPaths has changed.
            adapter.notifyDataSetChanged();

            if (bookTemp != null && BookShelfManager.getInstance().getNonQdBooks() != null) {
                trackEvent("qd_A48", false);
            }
        }
        return true;
    }

    private class FileItemComparator implements Comparator {
        @Override
        public int compare(Object p1, Object p2) {
            FileItem f1 = (FileItem) p1;
            FileItem f2 = (FileItem) p2;
            return compareFileItems(f1, f2);
        }

        public int compareFileItems(FileItem p1, FileItem p2) {
            // Example: a directory (1) against a txt file (2) returns -1; two txt files compare
            // lowercased, so B.txt sorts after a.txt.
            if (p1.Type == p2.Type) {
                return p1.FileName.toLowerCase().compareTo(p2.FileName.toLowerCase());
            } else {
                return p1.Type - p2.Type;
            }
        }
    }

    private void showFooter() {

        filepath = findViewById(R.id.filepath);

        localfilelist = findViewById(R.id.localfilelist);

        btnSearchFiles = findViewById(R.id.btnSearchFiles);
    }

    private boolean openParentDirectory() {
        // Returns false when there is no parent or the parent is not a directory.
        if (f.getParent() != null) {
            f = new File(f.getParent());
            if (f.isDirectory()) {
                File[] _files = f.listFiles();
                showFiles(_files);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops a running scan; otherwise it goes up one level, and it closes the screen only
        // when there is nowhere to go up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scanning==true) {
                showLoadingMore();
            } else if (!openParentDirectory()) {
                finish();
            }
            return true;
        }


        // Other keys are reported as unhandled without calling the superclass.
        return false;
    }

    private String getStringById(int id) {
        return getResources().getString(id);
    }
}
