/*
 * Binds one recommended book from a JSONObject held in data: name, author, description and a cover
 * loaded by BookId. Only the row at position 1 shows the group header, whose text must first be
 * given through setGroupTitle. The JSON is stored as the row's tag, so the shared click listener
 * can read the BookId at click time and open the book detail screen.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import org.json.JSONObject;

public class BookRecommendViewHolder extends BaseTrainingViewHolder {
	public TextView groupTitleView, bookNameView, authorNameView, bookDescView;
	public ImageView bookCoverView;
	public RelativeLayout titleLayout;

	public String groupTitle = "";

	public BookRecommendViewHolder(View itemView) {
		super(itemView);

		titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
		groupTitleView = (TextView)rootView.findViewById(R.id.group_title);
		bookNameView = (TextView)rootView.findViewById(R.id.book_name);
		authorNameView = (TextView) rootView.findViewById(R.id.author_name);
		bookDescView = (TextView) rootView.findViewById(R.id.book_desc);

		bookCoverView = (ImageView)rootView.findViewById(R.id.book_cover);
	}

	@Override
	public void bindViews() {
		if (data != null) {
			JSONObject obj = (JSONObject)data;
			// Only position 1 shows the header; every other position hides and clears it, so no
			// earlier header text is left on the row.
			if (position == 1) {
				titleLayout.setVisibility(View.VISIBLE);
				groupTitleView.setText(groupTitle);
			}
			else{
				titleLayout.setVisibility(View.GONE);
				groupTitleView.setText("");
			}


			// optString and optLong give "" and 0 for missing keys, so absent fields show empty
			// text and a cover lookup for id 0.
			String bookName = obj.optString("BookName");
			bookNameView.setText(bookName);

			String authorName = obj.optString("AuthorName");
			authorNameView.setText(authorName);

			String bookDesc = obj.optString("Description");
			bookDescView.setText(bookDesc);


			long bookId = obj.optLong("BookId");

			GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookId, bookCoverView, R.drawable.defaultcover, R.drawable.defaultcover);

			rootView.setOnClickListener(clickListener);
			// The listener reads the book from this tag instead of from data, so it uses the
			// object bound most recently.
			rootView.setTag(obj);
		}
	}

	public void setGroupTitle(String title) {
		groupTitle = title;
	}

	/**
	 * Shared by all binds; it casts the tag back to JSONObject and builds the detail item from its
	 * BookId.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			JSONObject object = (JSONObject)view.getTag();
			long bookId = object.optLong("BookId");
			ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bookId);
			QDBookDetailActivity.start(rootView.getContext(), showBookDetailItem);
		}
	};
}
