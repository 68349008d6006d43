/*
 * Binds a two-option question card from a NewUserQuestionItem. The style comes from the
 * SettingSiteTypeId setting: 0 picks the boy drawables and colours, and any other value picks the
 * girl ones. For an unanswered item the options are enabled, the result area is hidden, the
 * external listener is attached and the card gets a fixed height. For an answered item the chosen
 * option is shown selected, a result line is built from Correct and HasLottery, the HTML
 * explanation is shown and the card wraps its content. setSize and setOptionClickListener should
 * be called before bindViews.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.NewUserQuestionItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

public class NewUserQuestionViewHolder extends BaseTrainingViewHolder {

	private int siteType;
	public TextView dayDescView;
	public TextView questionView;
	public TextView answerAView, answerBView;

	public LinearLayout answerStateLayout;
	public TextView answerStateView, awardQdbView, awardJyzView;

	public RelativeLayout awardLayout;
	public ImageView awardLabelImage;
	public TextView answerExplainView;

	public LinearLayout answerInvisibleLayout;

	private View.OnClickListener clickListener;
	public int width, height;
	private int textColorDark, textColorLight;
	public NewUserQuestionViewHolder(View itemView) {
		super(itemView);
		try {
			// If the setting does not parse, the error is logged and siteType keeps its default 0,
			// so the boy style is used.
			siteType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
		}
		catch (Exception ex) {
			Logger.exception(ex);
		}

		applyCardBackground((LinearLayout) itemView.findViewById(R.id.layout_bg));

		dayDescView = (TextView)itemView.findViewById(R.id.day_desc);
		dayDescView.setBackgroundResource(siteType == 0 ? R.drawable.icon_tag_date_boy : R.drawable.icon_tag_date_girl);

		questionView = (TextView)itemView.findViewById(R.id.question);
		answerAView = (TextView)itemView.findViewById(R.id.answer_a);
		answerBView = (TextView)itemView.findViewById(R.id.answer_b);

		answerStateView = (TextView)itemView.findViewById(R.id.tv_answer_state);
		awardQdbView = (TextView)itemView.findViewById(R.id.tv_award_qdb);
		awardJyzView = (TextView)itemView.findViewById(R.id.tv_award_jyz);
		answerStateLayout = (LinearLayout) itemView.findViewById(R.id.layout_question_answer_state);
		answerInvisibleLayout = (LinearLayout) itemView.findViewById(R.id.layout_question_answer_invisible);

		awardLayout = (RelativeLayout) itemView.findViewById(R.id.award_layout);
		awardLabelImage = (ImageView) itemView.findViewById(R.id.awardlabel_img);

		answerExplainView = (TextView)itemView.findViewById(R.id.answer_explain);
	
		boolean isSiteMale = siteType == 0;
		answerAView.setCompoundDrawablesWithIntrinsicBounds(
				isSiteMale ? R.drawable.icon_choose_a_boy_selected_selector : R.drawable.icon_choose_a_girl_selected_selector, 0, 0, 0);
		// Each option gets its own ColorStateList built for the current site type.
		answerAView.setTextColor(createTextColorList());
		answerAView.setBackgroundResource(isSiteMale ? R.drawable.round_rectangle_3471e5_ffffff_selected_selector : R.drawable.round_rectangle_fa9478_ffffff_selected_selector);
		answerBView.setCompoundDrawablesWithIntrinsicBounds(
				isSiteMale ? R.drawable.icon_choose_b_boy_selected_selector : R.drawable.icon_choose_b_girl_selected_selector, 0, 0, 0);
		answerBView.setTextColor(createTextColorList());
		answerBView.setBackgroundResource(isSiteMale ? R.drawable.round_rectangle_3471e5_ffffff_selected_selector : R.drawable.round_rectangle_fa9478_ffffff_selected_selector);

		// Colours are resolved once here and reused by every bind.
		loadTextColors();
	}

	private void applyCardBackground(View view) {
		try {
			// If the drawable cannot be loaded, the card falls back to a plain white background.
			view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), siteType == 0 ? R.drawable.bg_card_boy : R.drawable.bg_card_girl));
		} catch (Exception e) {
			Logger.exception(e);
			view.setBackgroundResource(R.color.white);
		}
	}

	private void loadTextColors() {
		textColorDark = ContextCompat.getColor(rootView.getContext(), R.color.color_4a4a4a);
		textColorLight = ContextCompat.getColor(rootView.getContext(), R.color.color_9b9b9b);
	}

	@Override
	public void bindViews() {
		Logger.e("updateView:" + position);
		final NewUserQuestionItem item = (NewUserQuestionItem)data;
		if (item != null) {
			// For example, Day 3 gives "Day 3".
			dayDescView.setText(String.format("Day %1$d", item.Day));
		
			answerAView.setText(item.OptionA);
			answerBView.setText(item.OptionB);

			questionView.setText(item.Question);
		
			// A positive UserAnswer means answered: 1 selects A and 2 selects B. Any other
			// positive value keeps the selection left by the previous bind.
			if (item.UserAnswer > 0) {
				answerAView.setEnabled(false);
				answerBView.setEnabled(false);
				if (item.UserAnswer == 1) {
					answerAView.setSelected(true);
					answerBView.setSelected(false);
				} else if (item.UserAnswer == 2) {
					answerAView.setSelected(false);
					answerBView.setSelected(true);
				}

				SpannableString answerStateSpan;

				//答错
				if (item.Correct == 2) {
					//	抽奖机会为0,隐藏
					if (item.HasLottery == 0) {
						// A wrong answer with no lottery colours the whole string dark and hides
						// the award area.
						String text = rootView.getContext().getString(R.string.new_user_question_answer_incorrect_noaward);
						answerStateSpan = new SpannableString(text);
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorDark), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						awardLayout.setVisibility(View.GONE);
					}
					else {
						String text = rootView.getContext().getString(R.string.new_user_question_answer_incorrect);
						answerStateSpan = new SpannableString(text);
						// Index 3 gets only the size span, so it keeps the view's own colour. The
						// string must have at least 4 characters, or setSpan throws
						// IndexOutOfBoundsException.
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorDark), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorLight), 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						awardLayout.setVisibility(View.VISIBLE);
						awardLabelImage.setVisibility(View.VISIBLE);
						// HasLottery 1 and 2 choose the single or double label. Any other non-zero
						// value hides only the label while awardLayout stays visible.
						if (item.HasLottery == 1) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_once);
						} else if (item.HasLottery == 2) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_double);
						} else {
							awardLabelImage.setVisibility(View.GONE);
						}
					}
				} else if (item.Correct == 0) {
					//	抽奖机会为0,隐藏
					if (item.HasLottery == 0) {
						// Correct 0 with no lottery shows an empty result line and no award area.
						answerStateSpan = new SpannableString("");
						awardLayout.setVisibility(View.GONE);
					} else {
						String text = rootView.getContext().getString(R.string.new_user_question_answer_nostandard);
						answerStateSpan = new SpannableString(text);
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorLight), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						awardLayout.setVisibility(View.VISIBLE);
						awardLabelImage.setVisibility(View.VISIBLE);
						if (item.HasLottery == 1) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_once);
						} else if (item.HasLottery == 2) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_double);
						} else {
							awardLabelImage.setVisibility(View.GONE);
						}
					}

				} else { //答对
					// 抽奖机会为0,隐藏
					if (item.HasLottery == 0) {
						// Any Correct value other than 0 or 2 reaches this branch.
						String text = rootView.getContext().getString(R.string.new_user_question_answer_correct_noaward);
						answerStateSpan = new SpannableString(text);
						answerStateSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorDark), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						awardLayout.setVisibility(View.GONE);
					} else {
						String text = rootView.getContext().getString(R.string.new_user_question_answer_correct);
						answerStateSpan = new SpannableString(text);
						// Here the first 4 characters are dark, index 4 gets no colour and the
						// rest is light. The string needs at least 5 characters.
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorDark), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new ForegroundColorSpan(textColorLight), 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						answerStateSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						awardLayout.setVisibility(View.VISIBLE);
						awardLabelImage.setVisibility(View.VISIBLE);
						if (item.HasLottery == 1) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_once);
						} else if (item.HasLottery == 2) {
							awardLabelImage.setImageResource(R.drawable.new_user_lottery_double);
						} else {
							awardLabelImage.setVisibility(View.GONE);
						}
					}
				}

				answerStateView.setText(answerStateSpan);

				awardQdbView.setText(item.LotteryQDCoin);
				awardJyzView.setText(item.LotteryExp);

				answerStateLayout.setVisibility(View.VISIBLE);
				answerInvisibleLayout.setVisibility(View.GONE);

				// The explanation is parsed as HTML, so its markup is rendered rather than shown
				// as text.
				Spanned res = Html.fromHtml(item.Explain);
				answerExplainView.setText(res);
			}else {
				// Enabled state and selection are reset because this holder may last have been
				// bound to an answered item.
				answerAView.setEnabled(true);
				answerBView.setEnabled(true);
				answerAView.setSelected(false);
				answerBView.setSelected(false);

				answerStateLayout.setVisibility(View.GONE);
				answerInvisibleLayout.setVisibility(View.VISIBLE);

				// The tag lets the shared listener know which question an option belongs to.
				answerAView.setTag(item);
				answerBView.setTag(item);

				// This is whatever setOptionClickListener last gave, and it is null if that was
				// never called.
				answerAView.setOnClickListener(clickListener);
				answerBView.setOnClickListener(clickListener);
			}

			// Answered cards wrap their height to fit the explanation; unanswered cards use the
			// height from setSize. Both width and height are 0 if setSize was never called.
			if (item.UserAnswer > 0) {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				rootView.setLayoutParams(layoutParams);
			}
			else {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
				rootView.setLayoutParams(layoutParams);
			}
		}
	}

	public void setOptionClickListener(View.OnClickListener onClickListener) {
		clickListener = onClickListener;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The first matching state set wins. Pressed and then selected use the site colour, and the
	 * empty set matches everything else, giving white.
	 */
	private ColorStateList createTextColorList() {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{android.R.attr.state_selected},
				new int[0]
		};

		int textSelected = ContextCompat.getColor(getContext(), siteType == 0 ? R.color.color_3471e5 : R.color.color_fa9478);
		int[] colors = new int[]{
				textSelected,
				textSelected,
				ContextCompat.getColor(getContext(), R.color.white),
		};
		return new ColorStateList(states, colors);
	}
}
