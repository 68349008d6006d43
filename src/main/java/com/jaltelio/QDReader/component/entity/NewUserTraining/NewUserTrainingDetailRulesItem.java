/*
 * Holds one rule text as a TYPE_RULE list entry, storing the given string unchanged.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

public class NewUserTrainingDetailRulesItem extends NewUserTrainingDetailBaseItem {

    private String rule;

    public NewUserTrainingDetailRulesItem(String rule) {
        type = TYPE_RULE;
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }
}
