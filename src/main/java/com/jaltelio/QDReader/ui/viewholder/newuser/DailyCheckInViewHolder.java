/*
 * Shows the daily check-in task as a card with an icon, a title and a two-colour subtitle. A null
 * task hides the whole card. A tap opens the check-in URL for a result with request code 0x76 when
 * checkLogin passes, and otherwise opens the login dialog.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyCheckInTaskItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class DailyCheckInViewHolder extends BaseNewUserViewHolder {

	private ImageView iconView;
	private TextView titleView, subTitleView;

	public DailyCheckInViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	protected void findViews() {
		iconView = (ImageView)rootView.findViewById(R.id.ivIcon);
		titleView = (TextView)rootView.findViewById(R.id.tvTitle);
		subTitleView = (TextView)rootView.findViewById(R.id.tvSubTitle);

		// Registered inside findViews, which runs from the base constructor, so clicks are wired
		// before any task is set.
		rootView.setOnClickListener(this);
	}

	public void setCheckInTask(NewUserTrainingDetailDailyCheckInTaskItem item) {
		if (item != null) {
			if (rootView.getVisibility() != View.VISIBLE) {
				rootView.setVisibility(View.VISIBLE);
			}
			iconView.setImageResource(R.drawable.v693_icon_newuser_signin);

			titleView.setText(item.getTitle());

			// Joins the subtitle and the award as two HTML font runs with different colours;
			// fromHtml turns them into styled text.
			CharSequence res = Html.fromHtml("<font color='#4a4a4a'>" + item.getSubTitle() + "</font>" + "<font color='#fc5c64'>" + item.getAward() + "</font>");
			subTitleView.setText(res);
		} else {
			// A null item hides the card.
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rootView) {
			// checkLogin is also true when the context is not a BaseActivity; in that case the
			// inner check fails and nothing opens.
			if (checkLogin()) {
				if (context instanceof BaseActivity) {
					((BaseActivity)context).openBrowserForResult(Urls.getUserCheckInUrl(), 0x76);
				}
			} else {
				refreshActivity();
			}
		}
	}
}
