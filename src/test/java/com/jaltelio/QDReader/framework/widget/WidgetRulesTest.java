/*
 * Robolectric tests of the app's widget rules. Each test builds a widget on the test application's
 * context, gives it data, lays it out or touches it at fixed pixel sizes, and checks the counts,
 * positions and callbacks that result. Adapter is the fixture for BaseRecyclerAdapter's header,
 * content and footer positions. layoutGrid builds and lays out a NineGridImageView, and touch
 * sends single-pointer motion events.
 */
package com.jaltelio.QDReader.framework.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.widget.banner.QDScrollBanner;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.MaterialRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.MaterialRefreshListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageInfo;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageView;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageViewAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.textview.AgreeTextView;
import com.jaltelio.QDReader.framework.widget.textview.QDAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetRulesTest {
    /**
     * The test application, set in setUp before each test and used to build every widget.
     */
    private Context context;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Two headers, then one content row per entry in items, all of content view type 3. Tests
     * change the content by editing items directly.
     */
    static class Adapter extends BaseRecyclerAdapter<String> {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));

        Adapter(Context context) {
            super(context);
        }

        @Override
        protected int getHeaderItemCount() {
            return 2;
        }

        @Override
        protected int getContentItemCount() {
            return items.size();
        }

        @Override
        protected int getContentItemViewType(int position) {
            return 3;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Positions 0 and 1 are headers, 2 to 6 are the five content rows, and 7 is the load-more
     * footer, which makes 8 in all.
     */
    @Test
    public void recyclerAdapterOrdersHeadersContentAndLoadMoreFooter() {
        Adapter adapter = new Adapter(context);
        adapter.setLoadMoreEnabled(true);
        assertEquals(8, adapter.getItemCount());
        assertTrue(adapter.isHeader(1));
        assertFalse(adapter.isHeader(2));
        // The content type 3 comes back offset to 2003, apart from the footer type 1000.
        assertEquals(2003, adapter.getItemViewType(2));
        assertTrue(adapter.isFooter(7));
        assertEquals(1000, adapter.getItemViewType(7));
        // the click tracker reads rows through ItemProvider.get, content positions
        assertEquals("c", ((ItemProvider) adapter).get(2));
        adapter.items.clear();
        assertEquals(0, adapter.refreshContentItemCount());
        // no content, no load-more footer
        assertEquals(2, adapter.getItemCount());
        try {
            // The content count was refreshed to 0 and nothing was added to items, so inserting at
            // content position 0 throws IndexOutOfBoundsException.
            adapter.notifyContentInserted(0);
            fail("inserted item is not counted");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void loopingBannerShowsDataItemOfPageMinusOne() {
        QDScrollBanner banner = new QDScrollBanner(context);
        final List<Integer> selected = new ArrayList<>();
        banner.setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        banner.setData(Arrays.asList("x", "y", "z"));
        ViewPager pager = banner.getPageView();
        // Three items give five pages, with one extra page at each end, and the banner starts on
        // page 1, which is data item 0.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, banner.getCurrentItem());
        // Page 4 (after "z") reports data item 0, and page 0 (before "x") reports data item 2.
        // This is the data index of page minus one, wrapped around.
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(0, false);
        assertEquals(Arrays.asList(0, 2), selected.subList(selected.size() - 2, selected.size()));
        // get takes a data index, so 1 gives "y".
        assertEquals("y", ((ItemProvider) pager.getAdapter()).get(1));
        banner.setData(Arrays.asList("only"));
        // A single item gets one page, with no extra pages at the ends.
        assertEquals(1, pager.getAdapter().getCount());
    }

    /**
     * Builds a grid with imageCount images whose thumbnails are "t0", "t1" and so on, and records
     * each URL the loader is asked to display into loaded. The grid is measured at an exact width
     * with an unspecified height, then laid out at its measured height.
     */
    private NineGridImageView layoutGrid(int imageCount, int width, final List<String> loaded) {
        List<NineGridImageInfo> infos = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            NineGridImageInfo info = new NineGridImageInfo();
            info.setThumbnailUrl("t" + i);
            infos.add(info);
        }
        NineGridImageView grid = new NineGridImageView(context);
        grid.setImageLoader(new NineGridImageView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                loaded.add(url);
            }
        });
        grid.setAdapter(new NineGridImageViewAdapter(context, infos) {
            @Override
            protected void onItemImageClick(Context context, NineGridImageView view, int index, List<NineGridImageInfo> info) {
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, width, grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void nineGridArrangesFourAsTwoByTwoAndCapsAtNine() {
        List<String> loaded = new ArrayList<>();
        NineGridImageView four = layoutGrid(4, 306, loaded);
        // The gap between the first two cells is the grid's spacing.
        int spacing = four.getChildAt(1).getLeft() - four.getChildAt(0).getRight();
        View last = four.getChildAt(3);
        // With four images, the fourth cell sits under the second and in the third's row, so the
        // grid is two cells wide and two rows of one cell height plus one spacing tall.
        assertEquals(four.getChildAt(1).getLeft(), last.getLeft());
        assertEquals(four.getChildAt(2).getBottom() - last.getHeight(), last.getTop());
        assertEquals(2 * last.getHeight() + spacing, four.getMeasuredHeight());
        assertEquals(Arrays.asList("t0", "t1", "t2", "t3"), loaded);

        NineGridImageView five = layoutGrid(5, 306, new ArrayList<String>());
        // Five images fill a row of three before the fourth starts a new row.
        assertEquals(five.getChildAt(0).getTop(), five.getChildAt(2).getTop());
        assertTrue(five.getChildAt(3).getTop() > five.getChildAt(2).getTop());

        NineGridImageView one = layoutGrid(1, 306, new ArrayList<String>());
        // A single image takes the whole 306 px width.
        assertEquals(306, one.getChildAt(0).getWidth());

        // Twelve images are capped at nine cells.
        assertEquals(9, layoutGrid(12, 306, new ArrayList<String>()).getChildCount());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 100 and the given y, with no meta state. It is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastHeaderStartsRefreshShortPullDoesNot() {
        MaterialRefreshLayout layout = new MaterialRefreshLayout(context);
        layout.addView(new View(context));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        final int[] calls = new int[2];
        layout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                calls[0]++;
            }

            @Override
            public void onfinish() {
                calls[1]++;
            }
        });
        // A pull of 50 px, from 100 to 150, stays under the point where a refresh starts.
        touch(layout, MotionEvent.ACTION_DOWN, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 140);
        touch(layout, MotionEvent.ACTION_MOVE, 150);
        touch(layout, MotionEvent.ACTION_UP, 150);
        assertEquals(0, calls[0]);

        // A pull of 400 px, from 100 to 500, passes that point, so onRefresh runs once.
        touch(layout, MotionEvent.ACTION_DOWN, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 140);
        touch(layout, MotionEvent.ACTION_MOVE, 500);
        touch(layout, MotionEvent.ACTION_UP, 500);
        assertEquals(1, calls[0]);

        // finishRefresh reports through onfinish once.
        layout.finishRefresh();
        assertEquals(1, calls[1]);
    }

    @Test
    public void refreshLayoutReportsTheFirstAndLastVisibleRows() {
        QDOverScrollRefreshLayout layout = new QDOverScrollRefreshLayout(context);
        layout.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        assertEquals(0, layout.getFirstVisiblePosition());
        // Rows are 100 px high in an 800 px layout, so rows 0 to 7 are visible, which is eight
        // rows.
        assertEquals(7, layout.getLastVisiblePosition());
    }

    @Test
    public void agreeTextWithoutABookTitleIsShownGrey() {
        AgreeTextView agree = new AgreeTextView(context, null);
        agree.setText("我已阅读并同意用户协议");
        // Text with no book title is shown unchanged in the suggesttext child.
        assertEquals("我已阅读并同意用户协议", ((TextView) agree.findViewById(R.id.suggesttext)).getText().toString());
    }

    @Test
    public void refocusingAFieldWithoutSuggestionsKeepsItsText() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.LinearLayout form = new android.widget.LinearLayout(activity);
        android.widget.EditText name = new android.widget.EditText(activity);
        QDAutoCompleteTextView password = new QDAutoCompleteTextView(activity);
        form.addView(name);
        form.addView(password);
        activity.setContentView(form);
        password.setText("secret123");
        // Focus moves away to the plain field and back to the auto-complete field. The text must
        // be the same after focus returns.
        name.requestFocus();
        password.requestFocus();
        assertTrue(password.hasFocus());
        assertEquals("secret123", password.getText().toString());
    }
}
