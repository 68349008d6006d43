/*
 * Renders the rules section: an HTML header whose dashes and title get separate colors, plus the
 * rule text from the item.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailRulesItem;
import com.jaltelio.QDReader.traditional.R;

public class RulesViewHolder extends BaseNewUserViewHolder {
    private TextView headerText;
    private TextView ruleText;

    public RulesViewHolder(View view) {
        super(view);
    }

    @Override
    protected void findViews() {
        // Only the two TextViews are looked up and no click listener is registered, so this holder
        // has no actions.
        headerText = rootView.findViewById(R.id.textView);
        ruleText = rootView.findViewById(R.id.tvRule);
    }

    public void bindData(NewUserTrainingDetailRulesItem rulesItem) {
        // A null item leaves both views untouched, including any text from an earlier bind.
        if (rulesItem != null) {
            String headerTitle = "<font color='#d5af75'>-   </font><font color='#272727'>" + getString(R.string.guize) + "</font><font color='#d5af75'>   -</font>";
            headerText.setText(Html.fromHtml(headerTitle));
            ruleText.setText(rulesItem.getRule());
        }
    }
}
