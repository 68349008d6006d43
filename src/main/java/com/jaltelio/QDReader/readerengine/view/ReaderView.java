/*
 * Builds and runs the reader for one book. init picks a ReaderModel by the book's type and file
 * extension and a BasePageView by the page-switch setting, loads two mark stores and wires them
 * together. After every model, flip, mark or comment event, updatePages copies the model's current
 * page into the flip view. A flip moves the model at once, and onPageTurn undoes a move whose drag
 * settled the other way. Requests to the activity go out as PositionEvents on the EventBus and
 * come back through onActivityResult. releaseReader tears everything down, and init may run again
 * on a size or setting change.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDMarkLineRectItem;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.tts.TtsContent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.ChapterCallback;
import com.jaltelio.QDReader.readerengine.callback.PageCallback;
import com.jaltelio.QDReader.readerengine.callback.PagerFlipListener;
import com.jaltelio.QDReader.readerengine.callback.ReaderCallback;
import com.jaltelio.QDReader.readerengine.callback.TtsPageController;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.span.MarkLineSpan;
import com.jaltelio.QDReader.readerengine.markline.BookmarkStore;
import com.jaltelio.QDReader.readerengine.markline.ChapterCommentLoader;
import com.jaltelio.QDReader.readerengine.markline.ChapterPageNavigator;
import com.jaltelio.QDReader.readerengine.markline.EpubPageEngine;
import com.jaltelio.QDReader.readerengine.markline.IndexedPageController;
import com.jaltelio.QDReader.readerengine.markline.MarkLineManager;
import com.jaltelio.QDReader.readerengine.markline.ReaderModel;
import com.jaltelio.QDReader.readerengine.markline.SimplePageController;
import com.jaltelio.QDReader.readerengine.markline.TtsController;
import com.jaltelio.QDReader.readerengine.view.flip.BasePageView;
import com.jaltelio.QDReader.readerengine.view.flip.HorizontalFlipView;
import com.jaltelio.QDReader.readerengine.view.flip.PageSlideView;
import com.jaltelio.QDReader.readerengine.view.flip.RealFlipView;
import com.jaltelio.QDReader.readerengine.view.flip.ScrollReaderView;
import com.jaltelio.QDReader.readerengine.view.flip.VerticalFlipView;
import com.jaltelio.QDReader.readerengine.view.menu.ReaderMenuListener;
import com.jaltelio.QDReader.readerengine.view.menu.ReaderMenuManager;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.Vector;

/**
 * Shows a book: a page model for the book's kind (online chapters, epub, umd or plain text),
 * a page-flip view for the chosen page switch, and the reader menu. Page events of the model
 * refresh the flip view; flips of the view move the model.
 */
public class ReaderView extends BaseReaderView implements PageCallback, PagerFlipListener, ReaderMenuListener,
        TtsPageController, MarkEditPopup.MarkEditPopupListener {

    /**
     * Told around a re-layout after a screen setting changed, so a cover can hide it.
     */
    public interface IScreenSettingChangeCallback {
        void onStart();

        void onFinish();
    }

    /** Whether the page shown is a buy page. */
    public boolean isPayPage;

    /**
     * Null before init and after releaseReader; most methods check it and fall back to an empty or
     * false answer.
     */
    private ReaderModel model;
    private BasePageView flipView;
    /**
     * Plain mark lines and notes. Several methods test only this field for null, since init always
     * creates sentenceMarks with it.
     */
    private MarkLineManager markLineManager;
    /** The marks with comments (sentence mark lines), kept with their comments in their own table. */
    private MarkLineManager sentenceMarks;
    private ReaderMenuManager menuManager;
    private IScreenSettingChangeCallback screenSettingChangeCallback;
    /**
     * One instance, handed with every page the flip view receives, so all pagers report to the
     * same place.
     */
    private final PageViewCallback pageViewCallback = new PageViewCallback();
    /**
     * Lets onReadStart fire only once per build; onActivityPause also uses it to update the shelf
     * read time only for a book whose page was shown.
     */
    private boolean readStarted;
    private int scrollPosition;
    /** Direction of the last page move made for a flip, null once the flip has settled. */
    private Boolean lastTurnForward;
    private TtsController ttsController;
    /**
     * Set by startTts and setTtsPlaying; while it is true, getTtsText with a page turn moves the
     * model.
     */
    private boolean ttsPlaying;
    /** The popup over a selection of the page (a long press), and the selection a note is being written for. */
    private PopupWindow markPopup;
    /**
     * Cleared on any 1006 result, so a cancelled note screen leaves nothing to save later.
     */
    private QDBookMarkItem pendingNote;
    /** The paragraph that the long press selected. */
    private ParaItem selectedPara;
    /** An online book's chapter comments: a chapter that loads fetches its comment preview, which its pages then show. */
    private ChapterCommentLoader commentLoader;

    public ReaderView(Activity activity, BookItem bookItem) {
        super(activity, bookItem);
    }

    public void setIScreenSettingChangeCallback(IScreenSettingChangeCallback callback) {
        this.screenSettingChangeCallback = callback;
    }

    @Override
    public void init() {
        // Without a book, the previous build is left as it was.
        if (bookItem == null) {
            return;
        }
        // A rebuild from onConfigChanged first tears down the previous popup, TTS, menu, model and
        // flip pages.
        releaseReader();
        // Read from the shared layout config, which onConfigChanged invalidates before calling
        // init, so a rebuild gets the new size.
        int width = ReaderLayoutConfig.getInstance().getScreenWidth();
        int height = ReaderLayoutConfig.getInstance().getScreenHeight();
        model = createModel(width, height);
        // Only online chapter books load comments; for the other models commentLoader stays null
        // and every comment path skips.
        commentLoader = model instanceof ChapterPageNavigator ? new ChapterCommentLoader(bookItem.QDBookId, commentListener) : null;
        markLineManager = new MarkLineManager(bookItem.QDBookId);
        sentenceMarks = new BookmarkStore(bookItem.QDBookId);
        // The book's saved marks, so a selection on one offers its delete or its comments; loaded, the pages draw them.
        for (MarkLineManager marks : new MarkLineManager[]{markLineManager, sentenceMarks}) {
            // post runs the page update on the UI thread after the current message, from whatever
            // thread the store reports.
            marks.setListener(() -> post(this::updatePages));
            marks.loadMarkLines();
        }
        // createFlipView lists the setting's values; an unknown value gets the slide view.
        flipView = createFlipView(QDReaderUserSetting.getInstance().getPageSwitch(), width, height);
        flipView.setAlgInfo(algInfo);
        flipView.setController(model);
        flipView.setMarkLineController(markLineManager);
        // A selection takes a paragraph, which only the pages of online chapters mark.
        flipView.setEditModeEnable(model instanceof ChapterPageNavigator);
        flipView.setPagerFlipListener(this);
        flipView.setBatteryPercent(batteryPercent);
        flipView.initPages();
        // releaseReader released the old flip view's pages, but the view stays a child until it is
        // removed here.
        removeAllViews();
        addView(flipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Set before open, so any page event the model raises while opening already reaches this
        // view.
        model.setCallback(this);
        model.open();
        model.setReady(true);

        // The menu asks the opened model about chapters as it is built.
        menuManager = new ReaderMenuManager(activity);
        // The menu is built after the model is open and set ready, since building it asks the
        // model about chapters.
        menuManager.setRootView(rootView != null ? rootView : this);
        menuManager.initMenu(QDReaderUserSetting.getInstance(), bookItem, this, this);
        menuManager.getMenu().show(width, height);
        // Pushes the opened model's page into the flip view even when open raised no page event.
        updatePages();
    }

    /**
     * Online books page by chapter; a book file is read by the engine of its format. A book sold
     * as an epub (jingpai) is read by the epub engine, which fetches its file when it has none.
     */
    private ReaderModel createModel(int width, int height) {
        // Lowercased, so an upper-case extension matches too; a missing path becomes empty and
        // every extension test fails. For example, a qd book without a file gets
        // ChapterPageNavigator.
        String path = bookItem.FilePath == null ? "" : bookItem.FilePath.toLowerCase();
        boolean epub = bookItem.isJingPai() || path.endsWith(".epub") || path.endsWith(".teb");
        // The order matters. A qd book flagged as epub must skip the chapter navigator, hence
        // !epub. A non-qd .epub or .teb file goes to the epub engine, a .umd file to
        // IndexedPageController, and anything else, such as a .txt, to SimplePageController.
        if ("qd".equalsIgnoreCase(bookItem.Type) && !epub) {
            return new ChapterPageNavigator(activity, bookItem, width, height);
        }
        if (epub) {
            return new EpubPageEngine(activity, bookItem, width, height);
        }
        if (path.endsWith(".umd")) {
            return new IndexedPageController(activity, bookItem, width, height);
        }
        return new SimplePageController(activity, bookItem, width, height);
    }

    /**
     * Page switch setting: 0 slide, 1 page curl, 2 left-right cover, 4 up-down cover, 6 scroll.
     */
    private BasePageView createFlipView(int pageSwitch, int width, int height) {
        // Values 3, 5 and any others fall to the slide view, the same as 0.
        switch (pageSwitch) {
            case 1:
                return new RealFlipView(activity, width, height);
            case 2:
                return new HorizontalFlipView(activity, width, height);
            case 4:
                return new VerticalFlipView(activity, width, height);
            case 6:
                return new ScrollReaderView(activity, width, height);
            default:
                return new PageSlideView(activity, width, height);
        }
    }

    /**
     * Puts the model's current page into the flip view.
     */
    private void updatePages() {
        // Also reached from posted runnables that may run after releaseReader; the null check
        // makes those do nothing.
        if (model == null || flipView == null) {
            return;
        }
        // Marks are applied to the model's pages before the page is read, so the page handed on
        // already carries its spans.
        applyMarkLines();
        PageInfo page = model.getCurrentPage();
        // Either buy page type counts; a null page clears isPayPage.
        isPayPage = page != null && (page.getPageType() == QDRichPageType.PAGE_TYPE_BUY
                || page.getPageType() == QDRichPageType.PAGE_TYPE_QD_EPUB_BUY);
        // The pager gets pageViewCallback with the page, so its buy and error controls report back
        // here.
        flipView.setCurrentPageContent(page, model.getPageInfo(), pageViewCallback);
        flipView.setCurrentPageItems(model.getPages());
        flipView.setPageCount(model.getPageCount());
        flipView.setCurrentPageIndex(model.getPageIndex());
        flipView.setCurrentPercent(model.getProgress());
        flipView.refreshPageContent();
        // The first page that isn't a loading page counts as the start of reading; releaseReader
        // resets readStarted for the next build.
        if (!readStarted && page != null && page.getPageType() != QDRichPageType.PAGE_TYPE_LOADING) {
            readStarted = true;
            if (loadingFinishListener != null) {
                loadingFinishListener.onReadStart();
            }
        }
    }

    /**
     * The shown chapter's saved marks become the spans its pages draw; a deleted mark's go with it.
     */
    private void applyMarkLines() {
        // Only updatePages calls this, after its model null check, so model is set here.
        Vector<PageInfo> pages = model.getPages();
        if (markLineManager == null || pages == null) {
            return;
        }
        model.setInterceptor(MarkLineSpan.class);
        for (MarkLineManager marks : new MarkLineManager[]{markLineManager, sentenceMarks}) {
            // attachRectItems gives the chapter's marks their rects on the current pages; a mark
            // with no rect there adds no span.
            marks.attachRectItems(getCurrentChapterId(), pages);
            for (QDBookMarkItem mark : marks.getMarkItemsAt(getCurrentChapterId())) {
                for (QDMarkLineRectItem rect : mark.getRectItems()) {
                    // Each rect becomes one span over its start-to-end index, drawn with the
                    // shared underline paint and styled by the mark's type.
                    model.applyHighlight(new MarkLineSpan(rect, ReaderLayoutConfig.getInstance().getUnderlinePaint(), mark.Type),
                            rect.getStartIndex(), rect.getEndIndex());
                }
            }
        }
    }

    /**
     * Moves the model one page. The page being left is kept in the flip view's second pager, so
     * the flip animates from it to the new page.
     */
    private void turnPage(boolean forward) {
        if (model == null || flipView == null) {
            return;
        }
        flipView.setNextPageContent(model.getCurrentPage(), model.getPageInfo(), pageViewCallback);
        // Recorded so onPageTurn can undo this move if the drag settles the other way.
        lastTurnForward = forward;
        // A failed move is logged, and the view still refreshes and shows whatever page the model
        // holds.
        try {
            if (forward) {
                model.nextPage();
            } else {
                model.prevPage();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        updatePages();
        // Every turn, whether from a flip, a volume key or TTS, posts event 128 with the chapter
        // now shown.
        dispatchEvent(128, getCurrentChapterId(), null);
    }

    // ---- PageCallback: the model's page events ----

    @Override
    public void onPageStart() {
        updatePages();
        preloadComments(getCurrentChapterId());
    }

    /** A chapter that opens (laid now, or already laid ahead) fetches its comments once. */
    private void preloadComments(long chapterId) {
        if (commentLoader != null) {
            commentLoader.preloadComments(chapterId, true);
        }
    }

    /**
     * The comment loader reports from its pool: the chapter that is shown is laid again with its comments.
     */
    private final ChapterCommentLoader.Listener commentListener = new ChapterCommentLoader.Listener() {
        @Override
        public void onChapterCommentsReady(long chapterId) {
            // The handling is posted to the UI thread. The chapter is checked when the runnable
            // runs, since the reader may have moved on by then; comments for a chapter no longer
            // shown don't relay it.
            post(() -> {
                if (chapterId == getCurrentChapterId()) {
                    // force is false, so the chapter is laid again with its comments and not
                    // fetched from the network again.
                    refreshChapter(chapterId, false);
                }
            });
        }

        @Override
        public void onCommentCountsUpdated() {
            post(ReaderView.this::updatePages);
        }

        @Override
        public void onCommentEnabledChanged(boolean enabled) {
        }
    };

    @Override
    public void onPageLoaded(long chapterId) {
        updatePages();
        preloadComments(chapterId);
    }

    @Override
    public void onPageEnd() {
        updatePages();
    }

    @Override
    public void onPageUnloaded(long chapterId) {
        updatePages();
        preloadComments(chapterId);
    }

    @Override
    public void onPageError() {
        updatePages();
    }

    // ---- PagerFlipListener: the flip view's events ----

    @Override
    public void onFlipPrev() {
        turnPage(false);
    }

    @Override
    public void onFlipNext() {
        turnPage(true);
    }

    @Override
    public void onCenterTap() {
        // Also reached from onBackPressedHandled, so the menu key toggles the menu the same way.
        if (menuManager != null) {
            if (menuManager.isMainMenuShowing()) {
                menuManager.hideMainMenu();
            } else {
                menuManager.showMainMenu();
            }
        }
    }

    /**
     * At the end of the book the activity opens its last page (107, openLastPageAction; 102 only leaves the reader).
     */
    @Override
    public void onReachEnd() {
        dispatchEvent(107, getCurrentChapterId(), null);
    }

    @Override
    public void showToast(int resId) {
        QDToast.show(getContext(), resId, 0);
    }

    /**
     * A long press on a paragraph's line starts a new mark there; the flip view then selects the
     * paragraph. When it selects nothing, the mark is dropped, so a later touch starts none.
     */
    @Override
    public void onLongPress(int x, int y) {
        if (menuManager != null) {
            // The menu is hidden even when no selection can start.
            menuManager.hideMainMenu();
        }
        // Edit mode is enabled only for online chapter books (see init), so other books never
        // start a selection.
        if (markLineManager == null || flipView == null || !flipView.isEditModeEnabled() || model.getCurrentPage() == null) {
            return;
        }
        // Any earlier selection is cleared before the new hit test.
        markLineManager.reset();
        PageInfo page = model.getCurrentPage();
        selectedPara = markLineManager.getClickedElement(x, y, page);
        if (selectedPara != null) {
            markLineManager.startNewMark(model.getPageIndex());
            markLineManager.updateSelectionPoints(x, y, page.getLines());
            // Runs after the current message, once the flip view has handled the same press and
            // decided on edit mode.
            post(() -> {
                if (flipView != null && !flipView.isEditMode()) {
                    markLineManager.reset();
                }
            });
        }
    }

    /**
     * The finger left a selection: above it show the mark's actions (delete for a saved
     * mark) over the paragraph comment popup. A saved mark with comments opens their list (144).
     */
    @Override
    public void onShowMarkPop(float x, float y, boolean dragged) {
        QDBookMarkItem mark = markLineManager == null ? null : markLineManager.getCurrentMark();
        // With no mark or no selected text, this acts as a tap: any popup closes and the selection
        // is cleared.
        if (flipView == null || mark == null || TextUtils.isEmpty(mark.MarkSelectedContent)) {
            onMarkPopTap();
            return;
        }
        // The flag stays set until onMarkPopTap clears it.
        flipView.setIsShowMarkPop(true);
        // Only one popup shows at a time; one left from an earlier selection is closed.
        dismissMarkPopup();
        Rect start = mark.getMarkLineStartRect();
        // The popup goes above the selection's first line rect, or above the touch point when the
        // mark has no rect.
        int top = start == null ? (int) y : start.top;
        // savedMarkAt looks in sentenceMarks first, so a selection that overlaps a mark with
        // comments opens those comments and not the actions.
        QDBookMarkItem saved = savedMarkAt(mark);
        if (saved != null && !saved.sentences.isEmpty()) {
            onMarkPopTap();
            // The args are the start rect as a RectF (empty when there is none) and the saved
            // mark.
            dispatchEvent(144, getCurrentChapterId(), new Object[]{start == null ? new RectF() : new RectF(start), saved});
            return;
        }
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        View row = LayoutInflater.from(activity).inflate(ReaderResources.LayoutIds.reader_mark_popup, view, false);
        view.addView(row);
        MarkEditPopup actions = new MarkEditPopup();
        // When the selection overlaps a saved mark, the actions work on that mark, so delete
        // removes the stored mark and not the new selection.
        actions.setBookMarkItem(saved != null ? saved : mark);
        actions.setEditModeMarkPopClickListener(this);
        // The same MarkEditPopup listens on all five buttons of the inflated row.
        for (int id : new int[]{ReaderResources.ViewIds.mark_edit_text, ReaderResources.ViewIds.mark_delete_text,
                ReaderResources.ViewIds.mark_note, ReaderResources.ViewIds.mark_share, ReaderResources.ViewIds.mark_error}) {
            row.findViewById(id).setOnClickListener(actions);
        }
        // Delete is shown only for a saved mark; a fresh selection has nothing to delete.
        row.findViewById(ReaderResources.ViewIds.mark_delete_text).setVisibility(saved != null ? VISIBLE : GONE);
        ParaCommentPopup comment = new ParaCommentPopup(activity, isLoggedIn(), true);
        comment.setParaItem(selectedPara);
        // The comment popup always gets the fresh selection, while the action row may get the
        // saved mark.
        comment.setBookMarkItem(mark);
        comment.setEditModeMarkPopClickListener(this);
        comment.setParagraphCommentSendBtn(isCommentEnabled());
        comment.setArrowDirection(2, 0);
        view.addView(comment);
        // measure(0, 0) passes UNSPECIFIED for both sides, which gives the popup's natural height
        // for placing it.
        view.measure(0, 0);
        markPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The popup's bottom meets the selection's top, clamped to 0. For example, a selection top
        // of 120 with a popup 300 high puts the popup at the top of the screen.
        markPopup.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Math.max(0, top - view.getMeasuredHeight()));
    }

    /** The saved mark of the shown chapter that the selection lies on, if any (one with comments first). */
    private QDBookMarkItem savedMarkAt(QDBookMarkItem selection) {
        for (MarkLineManager marks : new MarkLineManager[]{sentenceMarks, markLineManager}) {
            for (QDBookMarkItem saved : marks.getMarkItemsAt(getCurrentChapterId())) {
                // Inclusive ranges overlap when each starts no later than the other ends. A saved
                // 10–20 matches a selection of 18–30, but not one of 21–30.
                if (saved.StartIndex <= selection.EndIndex && saved.EndIndex >= selection.StartIndex) {
                    return saved;
                }
            }
        }
        return null;
    }

    /**
     * A tap while the mark popup shows closes it and lets the selection go.
     */
    @Override
    public void onMarkPopTap() {
        dismissMarkPopup();
        if (flipView != null) {
            flipView.setIsShowMarkPop(false);
            flipView.clearEditMode();
        }
        if (markLineManager != null) {
            markLineManager.reset();
        }
    }

    private void dismissMarkPopup() {
        if (markPopup != null) {
            markPopup.dismiss();
            // Nulled, so a second call and releaseReader skip it.
            markPopup = null;
        }
    }

    // ---- MarkEditPopupListener: the mark popup's actions ----

    /**
     * The activity opens the note screen for the selection (event 114); its answer comes back as
     * request 1006.
     */
    @Override
    public void onMarkNote(QDBookMarkItem bookMarkItem) {
        onMarkPopTap();
        // The chapter id is stored as the mark's Position, the key that getMarkItemsAt and
        // hasOnlineBookMark look marks up by.
        bookMarkItem.Position = getCurrentChapterId();
        // Held until the 1006 result; only one note waits at a time, and a second call replaces
        // the first.
        pendingNote = bookMarkItem;
        dispatchEvent(114, getCurrentChapterId(), new Object[]{bookMarkItem});
    }

    /** A comment on the marked text (143); the editor's answer comes back as action 1028. */
    @Override
    public void onMarkEdit(QDBookMarkItem bookMarkItem) {
        onMarkPopTap();
        bookMarkItem.Position = getCurrentChapterId();
        dispatchEvent(143, getCurrentChapterId(), new Object[]{bookMarkItem});
    }

    /** A saved mark line goes from the page and the marks. */
    @Override
    public void onMarkDelete(QDBookMarkItem bookMarkItem) {
        onMarkPopTap();
        removeBookmarkMark(bookMarkItem);
    }

    @Override
    public void onMarkShare(QDBookMarkItem bookMarkItem) {
        onMarkPopTap();
        dispatchEvent(145, getCurrentChapterId(), new Object[]{bookMarkItem});
    }

    /** An error in the text is reported through the feedback screen (109). */
    @Override
    public void onMarkError() {
        onMarkPopTap();
        dispatchEvent(109, getCurrentChapterId(), null);
    }

    @Override
    public void onParaCommentEdit(QDBookMarkItem bookMark, ParaItem paraItem, boolean allowShare) {
        onMarkPopTap();
        dispatchEvent(146, getCurrentChapterId(), new Object[]{paraItem});
    }

    @Override
    public void onParaCommentShare(QDBookMarkItem bookMark, ParaItem paraItem, boolean allowShare) {
        onMarkPopTap();
        dispatchEvent(141, getCurrentChapterId(), new Object[]{paraItem});
    }

    /**
     * The note screen's text is kept with its selection: a note, or a plain mark line when the
     * text is empty.
     */
    private void saveNote(String text, boolean isUpdate) {
        QDBookMarkItem note = pendingNote;
        // Cleared first, so a note is saved at most once.
        pendingNote = null;
        if (note == null || model == null) {
            return;
        }
        note.Description = text;
        // An empty text saves a plain mark line; a note whose text is cleared keeps its highlight.
        note.Type = TextUtils.isEmpty(text) ? QDBookMarkItem.TYPE_MARKLINE : QDBookMarkItem.TYPE_MARKNOTE;
        note.ChapterName = model.getChapterName();
        note.CreateTime = System.currentTimeMillis();
        // An ID above 0 means the note is already stored, so it is updated even when isUpdate is
        // false. A new one goes to markLineManager, which drops it when no page is shown.
        if (isUpdate || note.ID > 0) {
            updateBookmarkMark(note);
        } else {
            addSelectedBookmark(note);
        }
    }

    /**
     * A released drag settles forward or back. The model moved when the drag started; when the
     * page settles the other way, the move is undone.
     */
    @Override
    public void onPageTurn(boolean forward) {
        Boolean started = lastTurnForward;
        // Cleared first, so a move is undone at most once.
        lastTurnForward = null;
        // With no recorded move, or a drag that settled the same way, the model already shows the
        // right page.
        if (model == null || started == null || started == forward) {
            return;
        }
        try {
            // A forward move is undone with prevPage and a backward one with nextPage. Dragged
            // forward from page 5, the model moved to 6; released back, prevPage returns it to 5.
            if (started) {
                model.prevPage();
            } else {
                model.nextPage();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        updatePages();
    }

    @Override
    public void onScrollAnimationStart() {
        if (menuManager != null) {
            menuManager.hideMainMenu();
        }
    }

    @Override
    public void onScrollAnimationEnd(boolean finished) {
        updatePages();
    }

    @Override
    public void onStopAnimAndRefresh() {
        updatePages();
    }

    @Override
    public void setScrollPosition(int scrollY) {
        this.scrollPosition = scrollY;
    }

    // ---- ReaderMenuListener: what the menus ask ----

    @Override
    public ChapterItem getCurrentChapter() {
        return model == null ? null : model.getChapterItem();
    }

    @Override
    public String getChapterName() {
        return model == null ? "" : model.getChapterName();
    }

    /** The menu's seek bar gives percent (0 to 100); the models take a fraction of the book. */
    @Override
    public String getChapterNameAt(float progress) {
        // For example, 25 on the bar becomes 0.25.
        return model == null ? "" : model.getChapterNameAt(progress / 100f);
    }

    @Override
    public float getReadProgress() {
        return model == null ? 0 : model.getProgress();
    }

    @Override
    public PageInfo getCurrentPageInfo() {
        return model == null ? null : model.getCurrentPage();
    }

    @Override
    public int[] getPositionRange() {
        return model == null ? null : model.getHighlightRange();
    }

    @Override
    public boolean hasPrevChapter() {
        return model != null && model.getChapterIndex() > 0;
    }

    @Override
    public boolean hasNextChapter() {
        // Indexes count from 0, so with 10 chapters, indexes 0 to 8 have a next one.
        return model != null && model.getChapterIndex() < model.getChapterCount() - 1;
    }

    @Override
    public boolean canGoPrevious() {
        // True only for online chapter books; isOnlineBookMarkAddable and the TTS menu use it as
        // that test.
        return model instanceof ChapterPageNavigator;
    }

    @Override
    public boolean canGoNext() {
        // True only for epub books.
        return model instanceof EpubPageEngine;
    }

    @Override
    public boolean isChapterFree() {
        ChapterItem chapter = getCurrentChapter();
        // No chapter (no model, or a model without chapter items) counts as free; otherwise IsVip
        // 0 means free.
        return chapter == null || chapter.IsVip == 0;
    }

    @Override
    public boolean isPaidChapter() {
        return model != null && model.isPayRequired();
    }

    @Override
    public boolean isPreviewOnly() {
        return false;
    }

    @Override
    public boolean isCopyrightProtected() {
        return model != null && model.isCommentMode();
    }

    @Override
    public boolean isNormalChapter() {
        return model != null && model.isPageTurnable();
    }

    @Override
    public boolean isCommentEnabled() {
        return bookItem != null && "qd".equalsIgnoreCase(bookItem.Type);
    }

    @Override
    public boolean isBookMarkDisabled() {
        return model == null || !model.isPageTurnable();
    }

    @Override
    public boolean isOnlineBookMarkAddable() {
        // When neither test holds, the book is a plain text or umd file. For these the call itself
        // saves a local mark and returns the save's result; for other books it only answers
        // whether one may be added.
        if (!canGoPrevious() && !canGoNext() && model != null && model.getCurrentPage() != null) {
            // A book file keeps its marks on the device: the shown page's place and first words.
            QDLocalBookMarkItem item = new QDLocalBookMarkItem();
            item.BookId = bookItem.BookId;
            // Index 0 of the range is the same page-start offset that savePosition keeps.
            item.Position = getPositionRange()[0];
            item.Position2 = model.getCurrentPage().getParagraphIndex();
            item.Description = model.getPageText(true, false);
            item.ReadPercent = model.getProgress();
            item.CreateTime = System.currentTimeMillis();
            return BookMarkManager.saveLocalBookMark(item);
        }
        // The book must be of type qd and the user logged in; an epub book passes only if its type
        // is qd.
        return isCommentEnabled() && isLoggedIn();
    }

    @Override
    public boolean hasOnlineBookMark(QDBookMarkItem item) {
        // Looked up under item.Position as the chapter id; contains compares by QDBookMarkItem's
        // equals.
        return item != null && markLineManager != null
                && markLineManager.getMarkItemsAt(item.Position).contains(item);
    }

    @Override
    public boolean hasLocalBookMark(QDLocalBookMarkItem item) {
        return item != null && BookMarkManager.deleteLocalBookMark(item);
    }

    @Override
    public boolean isLoggedIn() {
        return QDUserManager.getInstance().isLogin();
    }

    // ---- the activity's calls ----

    @Override
    public void release() {
        releaseReader();
        // Unlike releaseReader, this also removes the flip view child; init adds a new one.
        removeAllViews();
    }

    private void releaseReader() {
        // Each part is nulled after it is released, so later calls and posted runnables find
        // nothing to act on.
        dismissMarkPopup();
        if (ttsController != null) {
            ttsController.releaseTts();
            ttsController = null;
        }
        if (menuManager != null) {
            menuManager.dismissPopups();
            menuManager = null;
        }
        if (model != null) {
            model.onPause();
            model = null;
        }
        if (flipView != null) {
            flipView.releasePages();
            flipView = null;
        }
        // Lets the next build fire onReadStart again.
        readStarted = false;
    }

    @Override
    public void refreshPage() {
        if (model != null) {
            model.reloadChapter();
        }
        updatePages();
    }

    @Override
    public void refreshChapterList() {
        if (model != null) {
            model.refreshState();
        }
        updatePages();
    }

    /**
     * Loads the chapter again, from the network when force is set.
     */
    public void refreshChapter(long chapterId, boolean force) {
        if (model != null) {
            model.loadChapter(chapterId, force);
        }
    }

    @Override
    public void reloadFromChapter(long chapterId) {
        if (model != null) {
            model.jumpToChapter(chapterId);
            updatePages();
            // A jump also fetches the chapter's comments, as a page event would.
            preloadComments(chapterId);
        }
    }

    @Override
    public long getCurrentChapterId() {
        // 0 without a model; the model's bookmark serves as the chapter id that events and mark
        // lookups use.
        return model == null ? 0 : model.getBookmark();
    }

    @Override
    public void showLoadError() {
        if (loadingFinishListener != null) {
            // An error also ends the loading state through the same onReadStart, without setting
            // readStarted.
            loadingFinishListener.onReadStart();
        }
    }

    @Override
    public void hideMenu() {
        if (menuManager != null) {
            menuManager.hideMainMenu();
        }
    }

    @Override
    public void dispatchEvent(int type, long chapterId, Object[] args) {
        // The event carries the type, the args and the chapter, plus the book's QDBookId when a
        // book is set.
        PositionEvent event = new PositionEvent(type, args);
        event.setChapterId(chapterId);
        if (bookItem != null) {
            event.setBookId(bookItem.QDBookId);
        }
        // A failure to post is logged, not thrown, so a reader action never fails because of it.
        try {
            EventBus.getInstance().post(event);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
        if (menuManager != null) {
            menuManager.refreshMenu();
        }
    }

    @Override
    public void onActivityPause() {
        hideMenu();
        // savePosition acts only for plain text and umd books.
        savePosition();
        // A book that was read goes first on the shelf sorted by reading (and update) time.
        if (readStarted && bookItem != null) {
            BookShelfManager.getInstance().updateReadTime(bookItem.BookId, System.currentTimeMillis());
        }
    }

    /**
     * Keeps a book file's reading place (the shown page's start) on the shelf, so the book opens
     * there again and a re-layout stays there.
     */
    private void savePosition() {
        // Only these two models keep their place on the shelf; only umd has a paragraph index, and
        // plain text stores 0.
        if ((model instanceof SimplePageController || model instanceof IndexedPageController) && model.getCurrentPage() != null) {
            bookItem.Position = model.getHighlightRange()[0];
            bookItem.Position2 = model instanceof IndexedPageController ? model.getCurrentPage().getParagraphIndex() : 0;
            bookItem.ReadPercent = model.getProgress();
            // Position is narrowed to int for the shelf call; the remaining arguments are passed
            // as zero, empty or false.
            BookShelfManager.getInstance().updateReadProgress(bookItem.BookId, (int) bookItem.Position, bookItem.Position2, 0,
                    bookItem.ReadPercent, 0, "", 0, false);
        }
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1006 is tested first. The branches after it test only the result and the extras,
        // in order, so the first match wins: an OK result with both GoToPosition and type takes
        // the GoToPosition branch.
        if (requestCode == 1006) {
            // The note screen (event 114).
            if (resultCode == Activity.RESULT_OK && data != null) {
                saveNote(data.getStringExtra("noteContent"), data.getBooleanExtra("isUpdate", false));
            }
            // Cleared on every result, cancel included, so a later result can't save a stale
            // selection.
            pendingNote = null;
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("action", 0) == 1027) {
            // A paragraph comment was posted (request 1027): the paragraph counts it as one of the user's own.
            if (commentLoader != null) {
                commentLoader.postParagraphComment(getCurrentChapterId(), data.getParcelableExtra("paraItem"),
                        data.getParcelableExtra("commentItem"));
            }
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("action", 0) == 1028) {
            // A comment on a marked text (143): the mark keeps it, saved with it as a sentence mark line.
            QDBookMarkItem posted = data.getParcelableExtra("bookMarkItem");
            // A saved sentence mark that overlaps the posted one gets the new comment added.
            // Otherwise the posted item becomes a new sentence mark line. Either way the type is
            // TYPE_SENTENCE_MARKLINE, so storeOf saves it to sentenceMarks.
            QDBookMarkItem mark = sentenceMarks == null ? null : savedMarkAt(posted);
            // An overlapping mark of another type, such as a plain line or a note, is not reused.
            if (mark == null || mark.Type != QDBookMarkItem.TYPE_SENTENCE_MARKLINE) {
                mark = posted;
                mark.ID = 0;
                mark.Type = QDBookMarkItem.TYPE_SENTENCE_MARKLINE;
                mark.ChapterName = getChapterName();
                mark.CreateTime = System.currentTimeMillis();
            }
            mark.sentences.add(data.getParcelableExtra("commentItem"));
            updateBookmarkMark(mark);
        } else if (resultCode == Activity.RESULT_OK && data != null && model != null && data.hasExtra("GoToPosition")) {
            // The directory's mark or note: its chapter and place in it.
            int[] position = data.getIntArrayExtra("GoToPosition");
            // The directory gives the first two values; the third is passed as 0.
            model.jumpToOffset(position[0], position[1], 0);
            updatePages();
        } else if (resultCode == Activity.RESULT_OK && data != null && model != null && data.hasExtra("type")) {
            // The local directory's pick: a chapter index, or a mark's position.
            if ("GoToChapter".equals(data.getStringExtra("type"))) {
                model.jumpToChapter(data.getLongExtra("position", 0L));
            } else {
                int[] position = data.getIntArrayExtra("position");
                // A local mark's position holds three values, passed on as they are.
                model.jumpToOffset(position[0], position[1], position[2]);
            }
            updatePages();
        } else if (resultCode == 1012) {
            // The settings screen changed the layout (line spacing, margins, page switch).
            onConfigChanged();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ChapterId")) {
            // A result with only a chapter id jumps to it and fetches its comments.
            reloadFromChapter(data.getLongExtra("ChapterId", 0L));
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other OK result reloads the current chapter.
            refreshPage();
        }
    }

    /**
     * Asks the activity for the directory: a book file's own chapter list (event 116), or the
     * online or epub directory (event 115).
     */
    public void openDirectory(boolean goToBookmark) {
        boolean landscape = QDReaderUserSetting.getInstance().getScreenOrientation() == 2;
        if (model instanceof SimplePageController || model instanceof IndexedPageController) {
            // Book files send their chapter names and current index, so the directory can list
            // chapters the model itself holds.
            dispatchEvent(116, getCurrentChapterId(), new Object[]{model.getChapterNames(), model.getChapterIndex(),
                    goToBookmark, landscape});
        } else {
            dispatchEvent(115, getCurrentChapterId(), new Object[]{goToBookmark, landscape});
        }
    }

    /**
     * A screen setting changed: the reader is built again at the new size, behind the cover.
     */
    @Override
    public void onConfigChanged() {
        if (screenSettingChangeCallback != null) {
            screenSettingChangeCallback.onStart();
        }
        // Saved before the rebuild, so the new layout reopens at the same place (book files only).
        savePosition();
        // Invalidated so that init reads the new screen size.
        ReaderLayoutConfig.invalidate();
        init();
        if (screenSettingChangeCallback != null) {
            screenSettingChangeCallback.onFinish();
        }
    }

    /**
     * The page is laid out at the reader's own size: a new size is saved as the engine view size
     * and the reader is built again at it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        QDReaderUserSetting setting = QDReaderUserSetting.getInstance();
        // Only a real change rebuilds: zero sizes during layout and a size equal to the stored
        // engine size are ignored. A first layout at 1080×1920 rebuilds only if the stored size
        // differs.
        if (w > 0 && h > 0 && (w != setting.getEngineViewWidth() || h != setting.getEngineViewHeight())) {
            setting.setEngineViewWidth(w);
            setting.setEngineViewHeight(h);
            // The size is stored either way; canReInit only decides whether a rebuild follows.
            if (canReInit) {
                // Posted, not run inline, so the rebuild, which removes and adds child views, runs
                // after the current layout pass.
                post(this::onConfigChanged);
            }
        }
    }

    @Override
    public void onNavigationBarChanged() {
        // Asks for a new layout; if the view's size changes, onSizeChanged rebuilds the reader.
        requestLayout();
    }

    @Override
    public void onAudioPlayStatusChanged() {
        if (menuManager != null) {
            menuManager.dismissMenuIfVisible();
        }
    }

    @Override
    public void onBackPressedHandled() {
        onCenterTap();
    }

    @Override
    public void onNewIntentReset() {
        releaseReader();
    }

    @Override
    public void handleNewIntent(Intent intent) {
        setIntent(intent);
        // A missing or non-positive chapter id (-1 by default) keeps the current place; the intent
        // is stored regardless.
        long chapterId = intent == null ? -1L : intent.getLongExtra("ChapterId", -1L);
        if (chapterId > 0 && model != null) {
            reloadFromChapter(chapterId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the main menu. Otherwise the redirect listener decides, and a
            // false answer leaves back to the activity.
            if (menuManager != null && menuManager.isMainMenuShowing()) {
                menuManager.hideMainMenu();
                return true;
            }
            return redirectListener != null && redirectListener.check();
        }
        // Volume keys turn pages only when the setting is 1: down goes forward and up goes back.
        // Both are consumed, so the volume doesn't change.
        if (QDReaderUserSetting.getInstance().getVolumeKeyPage() == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                turnPage(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                turnPage(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches that no page view takes (a buy button, the scroll view) go to the flip view's
     * gesture handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a flip view (before init or after release), touches are not consumed.
        return flipView != null && flipView.handleTouch(event, true);
    }

    // ---- the comment helper's calls ----

    /**
     * Sets the comment count of the paragraph on the pages of the current chapter.
     */
    public void setParagraphCommentCount(ParagraphCommentCountItem item) {
        Vector<PageInfo> pages = model == null ? null : model.getPages();
        if (item == null || pages == null) {
            return;
        }
        for (PageInfo page : pages) {
            if (page == null) {
                continue;
            }
            for (ReadPage line : page.getLines()) {
                // Every line annotated with the paragraph's id gets the count, so a paragraph that
                // spans pages shows it on each one.
                if (line.getAnnotation() != null && line.getAnnotation().getParaId() == item.getParagraphId()) {
                    line.getAnnotation().setCommentCount(item.getCommentCount());
                }
            }
        }
        updatePages();
    }

    /**
     * Adds the selected bookmark; false when there is no page to mark.
     */
    public boolean addSelectedBookmark(QDBookMarkItem item) {
        if (item == null || markLineManager == null || model == null || model.getCurrentPage() == null) {
            return false;
        }
        markLineManager.addMarkItem(item);
        markLineManager.saveMarkItem(item);
        markLineManager.attachRectItems(getCurrentChapterId(), model.getPages());
        updatePages();
        return true;
    }

    public void updateBookmarkMark(QDBookMarkItem item) {
        if (item == null || markLineManager == null) {
            return;
        }
        MarkLineManager marks = storeOf(item);
        // Removed before it is added, so an edited mark replaces its old entry instead of
        // appearing twice.
        marks.removeMarkItem(item);
        marks.addMarkItem(item);
        marks.saveMarkItem(item);
        updatePages();
    }

    public void removeBookmarkMark(QDBookMarkItem item) {
        if (item == null || markLineManager == null) {
            return;
        }
        MarkLineManager marks = storeOf(item);
        // Taken from the in-memory list, so the page stops drawing it, and then deleted from
        // storage.
        marks.removeMarkItem(item);
        marks.deleteMarkItem(item);
        updatePages();
    }

    /** A mark with comments is kept by the sentence mark lines, others by the marks. */
    private MarkLineManager storeOf(QDBookMarkItem item) {
        return item.Type == QDBookMarkItem.TYPE_SENTENCE_MARKLINE ? sentenceMarks : markLineManager;
    }

    // ---- TtsPageController: reading the shown pages aloud ----

    /**
     * The menu's listen button: reads the book aloud from the shown page, with the play menu over
     * the page. The speech engine answers on the main thread; when it can't start, the controller
     * ends the reading and releases the player, which closes the play menu.
     */
    public void startReadAloud() {
        if (model == null || menuManager == null) {
            return;
        }
        hideMenu();
        // A new controller for each start; releaseReader releases the one held at that time.
        ttsController = new TtsController(this);
        ttsController.startTts();
        // The play menu's stop action calls stopPlayback(true) on the controller.
        menuManager.showTtsPlayMenu(ttsController.getPlayer(), stop -> ttsController.stopPlayback(true),
                bookItem.QDBookId, 0, QDReaderUserSetting.getInstance().getTtsSpeed(), 0, canGoPrevious());
        // Reading starts only after the play menu is up.
        ttsController.resumeOrNext();
    }

    @Override
    public boolean isTtsPlaying() {
        return ttsPlaying;
    }

    @Override
    public void setTtsPlaying(boolean ttsPlaying) {
        this.ttsPlaying = ttsPlaying;
    }

    /**
     * The shown page's text; once reading has started, a page turn moves on a page first.
     */
    @Override
    public String getTtsText(boolean backward, boolean pageTurn) {
        // A page is turned only while playing: back when backward is set, otherwise forward. The
        // text returned is the page shown after the turn.
        if (pageTurn && ttsPlaying) {
            turnPage(!backward);
        }
        return getTtsName(false);
    }

    /**
     * Keeps the place that is being read.
     */
    @Override
    public void setTtsPosition(int position, boolean resetEngine) {
        savePosition();
    }

    @Override
    public void startTts() {
        ttsPlaying = true;
    }

    @Override
    public String getTtsName(boolean nextTts) {
        // Empty when there is no model or no page.
        return model == null || model.getCurrentPage() == null ? "" : model.getPageText(true, false);
    }

    /**
     * A text was handed to the engine: the page shows where the reading is.
     */
    @Override
    public void stopTts() {
        updatePages();
    }

    @Override
    public boolean isTtsPaused() {
        return false;
    }

    @Override
    public TtsContent getTtsBook() {
        TtsContent content = new TtsContent();
        content.bookName = bookItem.BookName;
        content.chapterName = getChapterName();
        content.content = getTtsName(false);
        return content;
    }

    /**
     * The player is released: its play menu closes.
     */
    @Override
    public void releaseTts() {
        if (menuManager != null) {
            menuManager.dismissPopups();
        }
    }

    /**
     * Handed to the pagers with each page: the buy and error pages report through it.
     */
    private class PageViewCallback implements ReaderCallback, ChapterCallback {

        @Override
        public void onChapterReady() {
            updatePages();
        }

        @Override
        public void onRetry() {
            dispatchEvent(108, getCurrentChapterId(), null);
        }

        @Override
        public void onLoaded() {
            updatePages();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onProgressChanged(int progress, boolean scrolling) {
        }

        @Override
        public void onTitle(String text) {
        }

        @Override
        public void onChapterChanged(long id) {
            // A pager that switches chapter reloads the reader there and fetches that chapter's
            // comments.
            reloadFromChapter(id);
        }

        @Override
        public void onTitleChanged(String title, boolean scrolling) {
        }

        @Override
        public void onFlagChanged(boolean marked) {
        }

        @Override
        public void onReset() {
            refreshPage();
        }

        @Override
        public void onMessage(String message) {
            QDToast.show(getContext(), message, 0);
        }

        @Override
        public void onWarning(String warning) {
            QDToast.show(getContext(), warning, 0);
        }

        /**
         * Opens the charge page; the activity takes its result as request REQUEST_CODE_CHARGE.
         */
        @Override
        public void goToCharge(String from) {
            activity.startActivityForResult(ChargeHelper.getChargeIntent(activity), ChargeHelper.REQUEST_CODE_CHARGE);
        }

        @Override
        public void requestLogin(boolean batchBuy) {
            dispatchEvent(117, getCurrentChapterId(), new Object[]{Boolean.FALSE});
        }

        @Override
        public void openUrl(String url) {
            dispatchEvent(127, getCurrentChapterId(), new Object[]{url});
        }

        @Override
        public void onChapterBought(long chapterId) {
            // Reloaded with force, so the bought chapter is fetched again rather than laid from
            // what was loaded before.
            refreshChapter(chapterId, true);
        }

        @Override
        public void onChapterContentLoaded(String content) {
            updatePages();
        }

        @Override
        public void onBuyStateChanged(boolean autoBuy) {
            updatePages();
        }

        @Override
        public void showToast(int resId, boolean success) {
            QDToast.show(getContext(), resId, success);
        }

        @Override
        public void showToast(String message, boolean success) {
            QDToast.show(getContext(), message, success);
        }

        @Override
        public void showNoBalanceNotify() {
            dispatchEvent(125, getCurrentChapterId(), null);
        }

        @Override
        public void onFirstBuySuccess() {
            dispatchEvent(126, getCurrentChapterId(), null);
        }

        @Override
        public void setAutoBuyButtonTop(int top) {
        }
    }
}
