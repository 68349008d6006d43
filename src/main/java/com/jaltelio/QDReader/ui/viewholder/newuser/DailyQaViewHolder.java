/*
 * Shows the daily question task as a card: icon, title, two-colour subtitle, today's day and
 * month, and the question text. A null task hides the card. A tap opens the question detail screen
 * for the stored day when checkLogin passes, and otherwise opens the login dialog.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyQaTaskItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.NewUserQaDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyQaViewHolder extends BaseNewUserViewHolder {

	private ImageView iconView;
	private TextView titleView, subTitleView;
	private TextView dateView, monthView, questionView;

	private int day;

	private String dayText, monthText;

	public DailyQaViewHolder(View itemView) {
		super(itemView);

		// The date is read once, when the holder is built, so a holder that lives past midnight
		// keeps showing the earlier day.
		Date now = new Date();
		// "d" has no leading zero, so the 7th shows as "7"; the month uses English abbreviations
		// such as "Mar".
		dayText = new SimpleDateFormat("d").format(now);
		monthText = new SimpleDateFormat("MMM", Locale.ENGLISH).format(now);
	}

	@Override
	protected void findViews() {
		iconView = (ImageView)rootView.findViewById(R.id.ivIcon);
		titleView = (TextView)rootView.findViewById(R.id.tvTitle);
		subTitleView = (TextView)rootView.findViewById(R.id.tvSubTitle);
		dateView = (TextView)rootView.findViewById(R.id.tvDate);
		monthView = (TextView)rootView.findViewById(R.id.tvMonth);
		questionView = (TextView)rootView.findViewById(R.id.tvQuestion);

		rootView.setOnClickListener(this);
	}

	public void setQaTask(NewUserTrainingDetailDailyQaTaskItem item) {
		if (item != null) {
			if (rootView.getVisibility() != View.VISIBLE) {
				rootView.setVisibility(View.VISIBLE);
			}
			iconView.setImageResource(R.drawable.v693_icon_newuser_quesition);

			titleView.setText(item.getTitle());

			CharSequence res = Html.fromHtml("<font color='#4a4a4a'>" + item.getSubTitle() + "</font>" + "<font color='#fc5c64'>" + item.getAward() + "</font>");
			subTitleView.setText(res);

			dateView.setText(dayText);
			// Wraps the month in dashes, for example "-Mar-".
			monthView.setText(String.format("-%1$s-", monthText));
			questionView.setText(item.getQuestion());

			// Kept for onClick; it stays 0 if no task was ever set.
			day = item.getDay();
		}
		else {
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (rootView == v) {
			if (checkLogin()) {
				Intent intent = new Intent();
				intent.setClass(context, NewUserQaDetailActivity.class);
				// Both extras carry the same day value.
				intent.putExtra("Day", day);
				intent.putExtra("ListSize", day);
				context.startActivity(intent);
			} else {
				refreshActivity();
			}
		}
	}
}
