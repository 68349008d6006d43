/*
 * Shows the rows of a recharge screen in a RecyclerView, using each model's getType() code as the
 * view type to choose a holder and the model subclass to bind. The gear row (type 2) puts the
 * chosen amount id and money into adapter fields. The pay row (type 3) reads those fields to
 * enable its charge button and to label it with the amount. When the gear choice or the agreement
 * checkbox changes, refreshSelectedItem rebinds only the pay row, whose position setModels records
 * in payIndex. Callers can watch each created holder and can supply a PayEnableChecker that may
 * keep the button disabled.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.recharge.AdChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PayWayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PromptChargeViewModel;
import com.jaltelio.QDReader.framework.widget.checkbox.QDCircleCheckBox;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.recharge.AdViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.CardInputViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.EmptyViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.GearsChargeViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.PayWayViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.PhoneValidateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.ProtocolViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.PromptViewHolder;

import java.text.NumberFormat;
import java.util.List;

public class ChargeListAdapter extends BaseRecyclerAdapter {
	/**
	 * Null until setModels is called. getContentItemCount treats null as zero rows, but getModel
	 * and getContentItemViewType index the list directly.
	 */
	private List<ChargeViewModel> models;

	/**
	 * Money of the current gear choice. A value of 0 disables the charge button and leaves the
	 * amount out of its label.
	 */
	private double selectedAmount;
	private long selectedId;
	private String protocolUrl;

	/**
	 * Position of the first type-3 model, or -1 when there is none; at -1 refreshSelectedItem does
	 * nothing.
	 */
	private int payIndex = -1;
	/**
	 * The gear holder from the most recent type-2 bind, returned by getGearsHolder.
	 */
	private GearsChargeViewHolder gearsHolder;
	private ViewHolderCreatedListener viewHolderListener;
	private PayEnableChecker payChecker;

	/**
	 * Stores the new choice first, then rebinds the pay row so the button's enabled state and
	 * label use the new amount.
	 */
	private GearsChargeViewHolder.GearSelectionListener gearsListener = new GearsChargeViewHolder.GearSelectionListener() {

		@Override
		public void onGearSelected(long amountId, double money) {
			selectedId = amountId;
			selectedAmount = money;
			refreshSelectedItem();
		}
	};

	/**
	 * Checking or unchecking the agreement box only needs the pay row rebound, because that is
	 * where the button's enabled state is worked out.
	 */
	private QDCircleCheckBox.OnCheckedChangeListener checkChangeListener = new QDCircleCheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(QDCircleCheckBox checkBox, boolean isChecked) {
			refreshSelectedItem();
		}
	};

	public ChargeListAdapter(Context context) {
		super(context);
	}

	/**
	 * Only the first type-3 position is kept; for types [2, 3, 4, 3], payIndex becomes 1. A null
	 * list or a list with no type 3 resets it to -1, then every row is refreshed.
	 */
	public void setModels(List<ChargeViewModel> list) {
		this.models = list;

		boolean hasPay = false;

		if (this.models != null) {
			for (int i = 0; i < models.size(); i++) {
				// 3 is the pay item type
				if (models.get(i).getType() == 3) {
					payIndex = i;
					hasPay = true;
					break;
				}
			}
		}

		if (!hasPay) {
			payIndex = -1;
		}

		notifyDataSetChanged();
	}

	public void setViewHolderListener(ViewHolderCreatedListener listener) {
		this.viewHolderListener = listener;
	}

	public void setPayChecker(PayEnableChecker checker) {
		this.payChecker = checker;
	}

	public GearsChargeViewHolder getGearsHolder() {
		return gearsHolder;
	}

	public long getSelectedId() {
		return selectedId;
	}

	public double getSelectedAmount() {
		return selectedAmount;
	}

	public String getProtocolUrl2() {
		return protocolUrl;
	}

	@Override
	protected int getContentItemCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Codes with no case here, such as 1 or 9, get an EmptyViewHolder, so a holder is always
		// returned and the listener below sees it too.
		switch (viewType) {
		case 2:
			holder = new GearsChargeViewHolder(inflater.inflate(R.layout.item_charge_gears, parent, false));
			break;
		case 3:
			holder = new ProtocolViewHolder(inflater.inflate(R.layout.item_charge_pay, parent, false));
			break;
		case 4:
			holder = new PayWayViewHolder(inflater.inflate(R.layout.item_charge_pay_way, parent, false));
			break;
		case 5:
			holder = new AdViewHolder(inflater.inflate(R.layout.item_charge_ad, parent, false));
			break;
		case 6:
			holder = new PhoneValidateViewHolder(inflater.inflate(R.layout.item_charge_phone_input, parent, false));
			break;
		case 7:
			holder = new CardInputViewHolder(inflater.inflate(R.layout.item_charge_card_input, parent, false));
			break;
		case 8:
			holder = new PromptViewHolder(inflater.inflate(R.layout.item_charge_prompt, parent, false));
			break;
		default:
			holder = EmptyViewHolder.create(parent.getContext());
			break;
		}

		if (viewHolderListener != null) {
			viewHolderListener.onViewHolderCreated(viewType, holder);
		}

		return holder;
	}

	@Override
	protected void onBindContentItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
		ChargeViewModel model = getModel(position);

		// Both the type code and the model class must match before a row is bound. Types 6 and 7
		// and unknown codes are created but not bound here.
		switch (model.getType()) {
		case 5:
			if (holder instanceof AdViewHolder && model instanceof AdChargeViewModel) {
				AdViewHolder viewHolder = (AdViewHolder) holder;
				viewHolder.bind((AdChargeViewModel) model);
			}
			break;
		case 2:
			if (holder instanceof GearsChargeViewHolder && model instanceof GearsChargeViewModel) {
				GearsChargeViewHolder viewHolder = (GearsChargeViewHolder) holder;
				GearsChargeViewModel viewModel = (GearsChargeViewModel) model;
				// After binding, the holder's current choice is copied into the adapter:
				// selectedId takes its getSelectedAmount value and selectedAmount takes its
				// getSelectedMoney value, so the pay row has an amount even before any gear is
				// tapped.
				gearsHolder = viewHolder;
				viewHolder.bind(viewModel);
				selectedId = viewHolder.getSelectedAmount();
				selectedAmount = viewHolder.getSelectedMoney();
				viewHolder.setSelectionListener(gearsListener);
			}
			break;
		case 3:
			if (holder instanceof ProtocolViewHolder && model instanceof PayChargeViewModel) {
				ProtocolViewHolder viewHolder = (ProtocolViewHolder) holder;
				viewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);

				// The button is disabled when no amount is chosen or the box is unchecked.
				// Otherwise payChecker decides, and with no checker the button is enabled.
				if (selectedAmount == 0 || !viewHolder.checkBox.isChecked()) {
					viewHolder.chargeButton.setEnabled(false);
				} else if (payChecker != null) {
					viewHolder.chargeButton.setEnabled(payChecker.canPay());
				} else {
					viewHolder.chargeButton.setEnabled(true);
				}

				// Disabled buttons are dimmed to 60% opacity.
				if (viewHolder.chargeButton.isEnabled()) {
					viewHolder.chargeButton.setAlpha(1.0f);
				} else {
					viewHolder.chargeButton.setAlpha(0.6f);
				}

				PayChargeViewModel viewModel = (PayChargeViewModel) model;
				// Cached on every pay-row bind, so getProtocolUrl2 returns the URL of the last
				// bound pay model. A null or empty URL hides the protocol area.
				protocolUrl = viewModel.getProtocolUrl();

				if (TextUtils.isEmpty(protocolUrl)) {
					viewHolder.protocolLayout.setVisibility(View.GONE);
				} else {
					String protocalTip = context.getString(R.string.charge_protocol);
					SpannableString spanText = new SpannableString(protocalTip);
					// The style covers the text from character index 3 to the end, so the first
					// three characters keep the plain look. The resource string must be at least 3
					// characters long, or setSpan throws.
					spanText.setSpan(new TextAppearanceSpan(context, R.style.charge_protocol), 3, protocalTip.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.protocolTitle.setText(spanText);
					viewHolder.protocolLayout.setVisibility(View.VISIBLE);
				}

				// NumberFormat uses the default locale with at most two fraction digits and no
				// forced zeros. For money name "¥", 6.0 gives ": ¥6" and 6.5 gives ": ¥6.5" after
				// the base text.
				if (selectedAmount == 0) {
					viewHolder.chargeButton.setText(R.string.liji_zhifu);
				} else {
					NumberFormat numFormat = NumberFormat.getNumberInstance();
					numFormat.setMaximumFractionDigits(2);
					numFormat.setMinimumFractionDigits(0);

					StringBuilder builder = new StringBuilder(context.getString(R.string.liji_zhifu));
					builder.append(": ").append(viewModel.getMoneyName()).append(numFormat.format(selectedAmount));
					viewHolder.chargeButton.setText(builder);
				}
			}
			break;
		case 4:
			if (holder instanceof PayWayViewHolder && model instanceof PayWayChargeViewModel) {
				PayWayViewHolder viewHolder = (PayWayViewHolder) holder;
				viewHolder.bind((PayWayChargeViewModel) model);
			}
			break;
		case 8:
			if (holder instanceof PromptViewHolder && model instanceof PromptChargeViewModel) {
				PromptViewHolder viewHolder = (PromptViewHolder) holder;
				viewHolder.bind((PromptChargeViewModel) model);
			}
			break;
		}
	}

	@Override
	protected int getContentItemViewType(int position) {
		// The model's type code is the view type, which ties the create switch to the bind switch.
		return models.get(position).getType();
	}

	public ChargeViewModel getModel(int position) {
		return models.get(position);
	}

	public static interface ViewHolderCreatedListener {
		void onViewHolderCreated(int viewType, RecyclerView.ViewHolder holder);
	}

	public static interface PayEnableChecker {
		boolean canPay();
	}

	@Override
	public Object getItem(int position) {
		return getModel(position);
	}

	/**
	 * Only the pay row is notified. Any exception from notifyItemChanged is caught and ignored.
	 */
	public void refreshSelectedItem() {
		if (payIndex >= 0) {
			try {
				notifyItemChanged(payIndex);
			} catch (Exception e) {
			}
		}
	}
}
