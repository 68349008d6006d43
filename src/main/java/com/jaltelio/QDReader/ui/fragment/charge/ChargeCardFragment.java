/*
 * Payment page for cards: the pay button is enabled only when both the card number and the
 * password are filled in, and submitPayment sends the selected item and both inputs to a
 * ChargePresenter. The input fields are captured when the adapter creates a CardInputViewHolder.
 * Each text change then asks the adapter to refresh the selected item, which runs the pay check
 * again.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jaltelio.QDReader.ui.adapter.ChargeListAdapter;
import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.ui.presenter.ChargePresenter;
import com.jaltelio.QDReader.ui.viewholder.recharge.CardInputViewHolder;

public class ChargeCardFragment extends ChargeDetailFragment
{
    private ChargePresenter presenter;
    private EditText cardNumberInput;
    private EditText cardPasswordInput;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter is built with the pay type from the arguments; initViews calls
        // loadChargeItems on it, so it must exist before that.
        presenter = new ChargePresenter(getSafeContext(), this, getPayType());
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        adapter.setPayChecker(new ChargeListAdapter.PayEnableChecker()
        {
            @Override
            public boolean canPay()
            {
                // Until the input holder is bound, both fields are null and paying is allowed;
                // once they are bound, both fields must be non-empty.
                return cardNumberInput == null || cardPasswordInput == null ||
                        !TextUtils.isEmpty(cardNumberInput.getText()) &&
                                !TextUtils.isEmpty(cardPasswordInput.getText());
            }
        });
        presenter.loadChargeItems();
    }

    @Override
    protected boolean bindItemView(int viewType, RecyclerView.ViewHolder holder)
    {
        // Returning true tells the base class that this holder is handled, so it skips its own
        // footer and pay-way wiring.
        if (holder instanceof CardInputViewHolder)
        {
            CardInputViewHolder cardHolder = (CardInputViewHolder) holder;
            cardNumberInput = cardHolder.cardNumberEdit;
            cardPasswordInput = cardHolder.passwordEdit;
            cardNumberInput.addTextChangedListener(textWatcher);
            cardPasswordInput.addTextChangedListener(textWatcher);
            return true;
        }
        return false;
    }

    @Override
    protected void submitPayment()
    {
        // Does nothing if the input holder was never bound, so no card payment is sent before the
        // fields exist.
        if (cardNumberInput != null && cardPasswordInput != null)
        {
            String number = cardNumberInput.getText().toString();
            String password = cardPasswordInput.getText().toString();
            presenter.payWithCard(adapter.getSelectedId(), adapter.getSelectedAmount(), number, password);
        }
    }

    @Override
    public ChargeContract.ChargePresenter getPresenter()
    {
        return presenter;
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        // Each edit to either field calls refreshSelectedItem, so the canPay check is evaluated
        // again.
        @Override
        public void afterTextChanged(Editable s)
        {
            adapter.refreshSelectedItem();
        }
    };
}
