/*
 * Shows an author's profile card: avatar, level badge, name, description and a stats strip of
 * total words, writing days and fans. A fourth count is filled when the author can be chased. The
 * constructor caches every view and builds the numbered level names that updateLevelIcon matches
 * against. bind then fills the views from the AuthorInfoBean passed to setData, and counts go
 * through NumberFormatUtil.formatCountTo, whose callback sets the value and, from 10000 up, the
 * unit text.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.AuthorInfoBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public class AuthorInfoViewHolder extends BaseHomePageViewHolder<AuthorInfoBean> {
    private Context context;
    /**
     * Counts under this value show no unit text. The check uses integer division, so 9999/10000 =
     * 0 hides the unit and 25000/10000 = 2 shows it.
     */
    private static int wanThreshold = 10000;
    private ImageView headImage;
    private TextView nameText;
    private ImageView levelIcon;
    private TextView descText;
    private ImageView tipImage;
    private View statsLayout;
    private TextView c1Text;
    private TextView c1UnitText;
    private TextView c2Text;
    private TextView c2UnitText;
    private TextView c2LabelText;
    private TextView c3Text;
    private TextView c3UnitText;
    private TextView c3LabelText;

    private View microblogLayout;
    private TextView c4Text;
    private TextView c4UnitText;

    /**
     * levelNames and levelIcons share indexes: entry i of levelNames selects levelIcons[i], so
     * both must keep the same length.
     */
    private List<String> levelNames = new ArrayList<>();
    private int[] levelIcons = {R.drawable.v7_ic_lv1, R.drawable.v7_ic_lv2, R.drawable.v7_ic_lv3, R.drawable.v7_ic_lv4, R.drawable.v7_ic_lv5};

    public AuthorInfoViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        c1UnitText = view.findViewById(R.id.auth_c1up_unit);
        c2UnitText = view.findViewById(R.id.auth_c2up_unit);
        c3UnitText = view.findViewById(R.id.auth_c3up_unit);
        headImage = view.findViewById(R.id.auth_I);
        levelIcon = view.findViewById(R.id.auth_level);
        nameText = view.findViewById(R.id.auth_T);
        descText = view.findViewById(R.id.auth_c);
        tipImage = view.findViewById(R.id.imgTip);
        c1Text = view.findViewById(R.id.auth_c1up);
        c2Text = view.findViewById(R.id.auth_c2up);
        c2LabelText = view.findViewById(R.id.auth_c2down);
        c3Text = view.findViewById(R.id.auth_c3up);
        c3LabelText = view.findViewById(R.id.auth_c3down);
        statsLayout = view.findViewById(R.id.auth_layout2);

        view.findViewById(R.id.layoutFans).setVisibility(View.VISIBLE);

        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));

        // Builds one name per icon: the author_level_putong string followed by 1 to 5. For
        // example, i = 3 gives that string plus "3", stored at index 2 so that it matches
        // v7_ic_lv3.
        int length = levelIcons.length;
        for (int i = 1; i <= length; i++) {
            levelNames.add(context.getResources().getString(R.string.author_level_putong) + i);
        }


        microblogLayout = view.findViewById(R.id.layoutMicroblog);
        c4Text = view.findViewById(R.id.auth_c4up);
        TextViewUtil.applyRegularFont(c4Text);
        c4UnitText = view.findViewById(R.id.auth_c4up_unit);
    }

    public void bind() {
        if (data != null) {
            // The regular font is applied to the three count views on every bind, and again in
            // each callback once the text is set.
            TextViewUtil.applyRegularFont(c1Text);
            TextViewUtil.applyRegularFont(c2Text);
            TextViewUtil.applyRegularFont(c3Text);

            GlideLoaderUtil.loadCircle(headImage, data.getHeadImage(), R.drawable.user_default, R.drawable.user_default);
            updateLevelIcon(data.getAuthorLevelName());
            nameText.setText(data.getAuthorName());
            String desc = data.getDescription();
            // An empty description hides the view; otherwise cleanHtml decodes the HTML entities
            // before display.
            if (!TextUtils.isEmpty(desc)) {
                descText.setText(cleanHtml(desc));
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }

            /**
             C1 作品总字
             C2 创作天数
             C3 作者粉丝量
             C4 微博粉丝量
             */
            final long totalWords = data.getTotalWordsCount();
            NumberFormatUtil.formatCountTo(totalWords, new NumberFormatUtil.FormattedNumberCallback() {
                @Override
                public void onFormatted(String value, String unit) {
                    c1Text.setText(value);
                    // A total of 25000 words gives 2, so the unit is shown; 9999 gives 0, so the
                    // unit is cleared instead of being left over from an earlier bind.
                    if (totalWords / wanThreshold >= 1) {
                        c1UnitText.setText(unit);
                    } else {
                        c1UnitText.setText("");
                    }
                    TextViewUtil.applyRegularFont(c1Text);
                }
            });

            final long fansCount = data.getFansCount();
            NumberFormatUtil.formatCountTo(fansCount, new NumberFormatUtil.FormattedNumberCallback() {
                @Override
                public void onFormatted(String value, String unit) {
                    c3Text.setText(value);
                    // The same rule as the word count applies: the fan unit appears only from
                    // 10000 fans up.
                    if (fansCount / wanThreshold >= 1) {
                        c3UnitText.setText(unit);
                    } else {
                        c3UnitText.setText("");
                    }
                    TextViewUtil.applyRegularFont(c3Text);
                }
            });
            statsLayout.setVisibility(View.VISIBLE);

            long days = data.getWriteDays();
            // Zero or negative writing days show a dash instead of a number.
            c2Text.setText(days <= 0 ? "-" : String.valueOf(days));
            c2UnitText.setText(context.getResources().getString(R.string.tian));
            TextViewUtil.applyRegularFont(c2Text);

            c2LabelText.setText(R.string.chuangzuotianshu);

            c3LabelText.setText(context.getResources().getString(R.string.book_fans));

            if (data.canBeChased()) {
                microblogLayout.setVisibility(View.GONE);
                // A negative chased count is clamped to 0 before formatting.
                NumberFormatUtil.formatCountTo(Math.max(data.getChasedCount(), 0L), new NumberFormatUtil.FormattedNumberCallback() {
                    @Override
                    public void onFormatted(String value, String unit) {
                        c4Text.setText(value);
                        String ren = getStringById(R.string.ren);
                        // With no unit, the text is just the R.string.ren text; otherwise the unit
                        // and that text are joined with no space.
                        c4UnitText.setText(FormatUtils.isBlank(unit) ? ren : String.format("%1$s%2$s", unit, ren));
                    }
                });
            } else {
                microblogLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the badge from the level name, trying the baijin name first, then a numbered putong
     * name, then dashen and zuojia. A name that matches none of these leaves the icon as it was
     * from an earlier bind. levelName must not be null, since equals is called on it.
     */
    private void updateLevelIcon(String levelName) {
        if (levelName.equals(context.getString(R.string.author_level_baijin))) {
            levelIcon.setImageResource(R.drawable.v7_ic_baijin);
        } else {
            // A numbered name, such as the putong string plus 2, matches index 1, sets v7_ic_lv2
            // and returns at once; the comparison ignores case. A putong name with no matching
            // number falls through to the checks below.
            if (levelName.startsWith(context.getString(R.string.author_level_putong))) {
                int size = levelNames.size();
                for (int i = 0; i < size; i++) {
                    if (levelName.equalsIgnoreCase(levelNames.get(i))) {
                        levelIcon.setImageResource(levelIcons[i]);
                        return;
                    }
                }
            }
            if (levelName.equals(context.getString(R.string.author_level_dashen))) {
                levelIcon.setImageResource(R.drawable.v7_ic_dashen);
            } else if (levelName.equals(context.getString(R.string.author_level_zuojia))) {
                levelIcon.setImageResource(R.drawable.v7_ic_zuojia);
            }
        }
    }
}
