/*
 * Keeps one tips string fixed at construction, and reports the prompt row kind through getType so
 * the charge list draws it as text.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * A row of tips text in the charge list.
 */
public class PromptChargeViewModel extends ChargeViewModel {
    private String prompt;

    public PromptChargeViewModel(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getType() {
        return TYPE_PROMPT;
    }
}
