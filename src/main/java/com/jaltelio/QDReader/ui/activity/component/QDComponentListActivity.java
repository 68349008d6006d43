/*
 * A six-row menu for the list-item demos, built the same way as the input menu. A static block
 * fills the items list once at class load, and an anonymous RecyclerListAdapter binds each entry's
 * title and subtitle. The click listener maps row positions to demo activities. Rows 1 to 5 each
 * open a screen, while row 0, the basic item entry, has no case and does nothing when tapped.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDComponentListActivity extends BaseActivity {

	private RecyclerView recyclerView;
	/**
	 * Shared by every instance and passed to the adapter. Its order, set in the static block,
	 * gives the positions that onItemClick switches on.
	 */
	static List<ListEntry> items = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarEnabled(true);
		setContentView(R.layout.activity_component_list);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		setTitle("列表对象");
		setSubTitle("ListItem");

		// The divider's thickness is length_1px and its colour item_divider_color, and it is inset
		// by length_16 at both ends.
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
				1, getResources().getDimensionPixelSize(R.dimen.length_1px),
				ContextCompat.getColor(this, R.color.item_divider_color));
		itemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
		itemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
		recyclerView.addItemDecoration(itemDecoration);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);

		RecyclerListAdapter<ListEntry> recyclerAdapter =
				new RecyclerListAdapter<ListEntry>(this, R.layout.item_debug_component, items) {

					@Override
					public void bindItem(CommonViewHolder itemHolder, int position, ListEntry itemViewType) {
						itemHolder.setText2(R.id.tvTitle, itemViewType.title);
						itemHolder.setText2(R.id.tvSubTitle, itemViewType.subTitle);
						itemHolder.setVisibility2(R.id.tvIcon, View.VISIBLE);
						itemHolder.setVisibility2(R.id.imageView, View.GONE);
					}
				};

		recyclerAdapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, Object item, int position) {
				// Positions follow the order of items: 1 opens the large cover screen, 2 the
				// middle one, 3 the little one, 4 the multi-type book screen and 5 the multi-type
				// comment screen. Position 0 and any other value match no case.
				switch (position) {
					case 1:
						// 大书封
						startActivity(new Intent(QDComponentListActivity.this, QDComponentListLargeActivity.class));
						break;
					case 2:
						// 中书封
						startActivity(new Intent(QDComponentListActivity.this, QDComponentListMiddleActivity.class));
						break;
					case 3:
						// 小书封
						startActivity(new Intent(QDComponentListActivity.this, QDComponentListLittleActivity.class));
						break;
					case 4:
						// 多类型(书)
						startActivity(new Intent(QDComponentListActivity.this, QDComponentListMultiBookActivity.class));
						break;
					case 5:
						// 多类型(评论)
						startActivity(new Intent(QDComponentListActivity.this, QDComponentListMultiCommentActivity.class));
						break;
				}
			}
		});

		recyclerView.setAdapter(recyclerAdapter);

		withParams(QDComponentListActivity.this, new HashMap());
	}

	/**
	 * Holds the two display strings for one menu row. The title goes to tvTitle and the subtitle
	 * to tvSubTitle.
	 */
	static class ListEntry {
		public ListEntry(String title, String subTitle) {
			this.title = title;
			this.subTitle = subTitle;
		}

		public String title;
		public String subTitle;
	}

	static {
		// Adding order sets the positions 0 to 5 that onItemClick relies on, so inserting or
		// reordering entries changes which screen each row opens.
		items.add(new ListEntry("基础对象", "BasicItem"));
		items.add(new ListEntry("大书封", "LargeBookCover"));
		items.add(new ListEntry("中书封", "MiddleBookCover"));
		items.add(new ListEntry("小书封", "LittleBookCover"));
		items.add(new ListEntry("多类型 (书)", "Multi-Type(Book)"));
		items.add(new ListEntry("多类型 (评论)", "Multi-Type(Comment)"));
	}

}
