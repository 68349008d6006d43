/*
 * A two-row menu that opens the input demo screens. The rows come from the static items list,
 * which the static block fills once when the class loads. In onCreate the activity sets up the
 * toolbar, titles and a divider, then binds each row through an anonymous RecyclerListAdapter. The
 * click listener maps the tapped position to an activity, so the order of entries in items decides
 * which screen each row opens.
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

public class QDComponentInputActivity extends BaseActivity {

	private RecyclerView recyclerView;

	/**
	 * Shared by every instance of the activity and passed to the adapter as its data. It is filled
	 * only in the static block, so row 0 is the single-line entry and row 1 is the multi-line
	 * entry.
	 */
	static List<InputEntry> items = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarEnabled(true);
		setContentView(R.layout.activity_component_view);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		setTitle("输入框");
		setSubTitle("Input");

		// The divider takes its thickness from the length_1px dimension and its colour from
		// item_divider_color, and the next two calls inset it by length_16 at both ends.
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
				1, getResources().getDimensionPixelSize(R.dimen.length_1px),
				ContextCompat.getColor(this, R.color.item_divider_color));
		itemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
		itemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
		recyclerView.addItemDecoration(itemDecoration);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The list is only filled at class load, so row count and sizes do not change while the
		// screen is shown.
		recyclerView.setHasFixedSize(true);

		RecyclerListAdapter<InputEntry> recyclerAdapter =
				new RecyclerListAdapter<InputEntry>(this, R.layout.item_debug_component, items) {

					@Override
					public void bindItem(CommonViewHolder itemHolder, int position, InputEntry itemViewType) {
						itemHolder.setText2(R.id.tvTitle, itemViewType.title);
						itemHolder.setText2(R.id.tvSubTitle, itemViewType.subTitle);
						itemHolder.setVisibility2(R.id.tvIcon, View.VISIBLE);
						itemHolder.setVisibility2(R.id.imageView, View.GONE);
					}
				};

		recyclerAdapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, Object item, int position) {
				// Positions follow the order of items: 0 opens the single-line screen and 1 opens
				// the multi-line screen. Any other position falls through and nothing happens.
				switch (position) {
					case 0:
						startActivity(new Intent(QDComponentInputActivity.this, QDComponentInputSingleLineActivity.class));
						break;
					case 1:
						startActivity(new Intent(QDComponentInputActivity.this, QDComponentInputMultiLineActivity.class));
						break;
				}
			}
		});

		recyclerView.setAdapter(recyclerAdapter);

		withParams(QDComponentInputActivity.this, new HashMap());
	}

	/**
	 * Holds the two display strings for one menu row. The title is shown in tvTitle and the
	 * subtitle in tvSubTitle.
	 */
	static class InputEntry {

		public InputEntry(String title, String subTitle) {
			this.title = title;
			this.subTitle = subTitle;
		}

		public String title;
		public String subTitle;
	}

	static {
		// Adding order fixes the click positions used in onItemClick, so reordering these lines
		// changes which screen each row opens.
		items.add(new InputEntry("单行输入框", "SingleLineInput"));
		items.add(new InputEntry("多行输入框", "Multi-LineInput"));
	}
}
