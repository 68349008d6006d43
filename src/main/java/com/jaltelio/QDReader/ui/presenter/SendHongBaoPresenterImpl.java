/*
 * Drives the send-hongbao screen for one book through SocialApi requests and the attached view.
 * setHongBaoId fetches a unique id, kept in uniqueId and returned by getTitle. setHongBaoCount
 * fetches the rules, passes the raw reply to the view, and builds hongBao in bindHongBao.
 * setAmountText checks the typed count and total against those rules and stores them, and
 * setBlessing sends hongBao with uniqueId. Until the rules arrive hongBao is null: amounts are
 * shown without a fee, isValid returns true, and setBlessing sends nothing.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.component.entity.SendHongBaoItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.ui.contract.SendHongBaoContract.SendHongBaoPresenter;
import com.jaltelio.QDReader.ui.contract.SendHongBaoContract.SendHongBaoView;

import java.math.BigDecimal;

import org.json.JSONObject;

public class SendHongBaoPresenterImpl extends BasePresenter<SendHongBaoView> implements SendHongBaoPresenter {
    /**
     * Rules and amounts of the envelope being prepared; replaced on each successful rule reply.
     */
    HongBaoItem hongBao;
    Context context;
    /**
     * Stays empty until the request in setHongBaoId succeeds with a Data object in the reply.
     */
    String uniqueId = "";

    public SendHongBaoPresenterImpl(Context context, SendHongBaoView view) {
        this.context = context;
        attachView(view);
    }

    @Override
    public void setHongBaoId(long bookId) {
        // Cleared first so a failed or pending request never leaves the id from an earlier book in
        // place; a failure keeps it empty.
        uniqueId = "";
        SocialApi.requestBookHongBao(context, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj, String action, int id) {
                JSONObject dataObj = jsonObj.optJSONObject("Data");
                if (dataObj != null) {
                    uniqueId = dataObj.optString("UniqueID");
                }
            }

            @Override
            public void onFailure(QDHttpResp response, String action) {
            }
        });
    }

    @Override
    public String getTitle() {
        return uniqueId;
    }

    @Override
    public void setHongBaoCount(final long bookId, final int ruleType) {
        SocialApi.requestHongBaoRule(context, bookId, ruleType, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj, String action, int id) {
                // The view receives the raw JSON before hongBao is built from it.
                if (isViewAttached())
                    getView().showJson(jsonObj);
                JSONObject dataObj = jsonObj.optJSONObject("Data");
                if (dataObj != null) {
                    bindHongBao(dataObj, bookId, ruleType);
                }
            }

            @Override
            public void onFailure(QDHttpResp response, String action) {
                if (isViewAttached()) {
                    if (response != null) {
                        getView().showFailure(response);
                    }
                }
            }
        });
    }

    @Override
    public void setAmountText(String count, String money) {
        try {
            int countInt = 0;
            int moneyInt = 0;
            if (count.length() > 0) {
                countInt = Integer.valueOf(count);
                if (hongBao != null)
                    hongBao.setTotalCount(countInt);
            }
            // A lone "0" clears the share text for the count, or the subtitle for the money.
            if (count.length() == 1 && count.equals("0")) {
                if (isViewAttached())
                    getView().showShareText("");
            }
            if (money.length() > 0) {
                moneyInt = Integer.valueOf(money);
                if (hongBao != null)
                    hongBao.setTotalMoney(moneyInt);
            }
            if (money.length() == 1 && money.equals("0")) {
                if (isViewAttached())
                    getView().showSubtitle("");
            }
            // Without rules, the button shows the total unchanged, because the ceiling of an int
            // is the same int; with rules it shows the total plus the service fee from calcRate.
            if (hongBao == null && isViewAttached()) {
                getView().showButtonText(String.valueOf((int) Math.ceil(moneyInt * 1.0f)));
            } else {
                if (isViewAttached()) {
                    int btnText = calcRate(moneyInt, hongBao.getServiceFee());
                    getView().showButtonText(String.valueOf(btnText));
                }
                // These checks run only while the view is attached, and the first failure is
                // reported through updateCounts and returns without storing anything. Code 0 means
                // the count is below the minimum, 1 above the maximum, 2 the total is too small
                // for the per-envelope minimum, and 3 too large for the per-envelope maximum; a
                // limit of 0 skips its check. Example: a per-envelope minimum of 100 with 5
                // envelopes needs 500, so a total of 400 gives updateCounts(2, 100).
                if (countInt != 0) {
                    if (isViewAttached()) {
                        if (hongBao.getMinHongBaoNum() != 0) {
                            if (countInt < hongBao.getMinHongBaoNum()) {
                                getView().updateCounts(0, hongBao.getMinHongBaoNum());
                                return;
                            }
                        }
                        if (hongBao.getMaxHongBaoNum() != 0) {
                            if (countInt > hongBao.getMaxHongBaoNum()) {
                                getView().updateCounts(1, hongBao.getMaxHongBaoNum());
                                return;
                            }
                        }
                    }
                }
                if (countInt != 0 && moneyInt != 0) {
                    if (isViewAttached()) {
                        if (hongBao.getSingleMinMoney() != 0) {
                            if (hongBao.getSingleMinMoney() * countInt > moneyInt) {
                                getView().updateCounts(2, hongBao.getSingleMinMoney());
                                return;
                            }
                        }
                        if (hongBao.getSingleMaxMoney() != 0) {
                            if (hongBao.getSingleMaxMoney() * countInt < moneyInt) {
                                getView().updateCounts(3, hongBao.getSingleMaxMoney());
                                return;
                            }
                        }
                    }
                }
                // Reached only after every check passed; non-zero values are also saved to
                // QDConfig as defaults for the next visit.
                hongBao.setTotalCount(countInt);
                hongBao.setTotalMoney(moneyInt);
                if (isViewAttached())
                    getView().showSending();
                if (countInt != 0) {
                    QDConfig.getInstance().SetSetting("SettingHongbaoNum", String.valueOf(countInt));
                }
                if (moneyInt != 0) {
                    QDConfig.getInstance().SetSetting("SettingHongbaoTotal", String.valueOf(moneyInt));
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void setBlessing(final String blessing) {
        if (hongBao != null) {
            if (blessing != null)
                hongBao.setHongBaoMsg(blessing);
            SocialApi.sendHongBao(context, hongBao, uniqueId, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObj, String action, int id) {
                    Logger.e("addHongBaoJson = " + jsonObj);
                    if (jsonObj != null && isViewAttached()) {
                        getView().showPrepare();
                        if (jsonObj.optInt("Result") == 0) {
                            QDConfig.getInstance().SetSetting("SettingHongbaoNum", "0");
                            QDConfig.getInstance().SetSetting("SettingHongbaoTotal", "0");
                            getView().showRedEnvelope(jsonObj.optLong("HongBaoId"), jsonObj.optString("HongBaoShareActionUrl"));
                        } else if (jsonObj.optInt("Result") != -1001 && jsonObj.optInt("Result") != -1109315) {
                            getView().showSendResult(new SendHongBaoItem(jsonObj));
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response, String action) {
                    if (isViewAttached()) {
                        getView().showPrepare();
                        if (response != null) {
                            if (response.getCode() == 401) {
                                getView().showSent();
                            } else {
                                getView().showMessage(response.getErrorMessage());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the envelope from the reply with gender 0 and type 1, plus the rule type and book id
     * of the request. The per-envelope limits are read explicitly from SingleMaxMoney and
     * SingleMinMoney, and the view then gets the button text, the message and the fee.
     */
    private void bindHongBao(JSONObject dataObj, long bookId, int ruleType) {
        hongBao = new HongBaoItem(dataObj);
        hongBao.setGender(0);
        hongBao.setGetRuleType(ruleType);
        hongBao.setHongBaoType(1);
        hongBao.setBookId(bookId);
        hongBao.setSingleMaxMoney(dataObj.optInt("SingleMaxMoney"));
        hongBao.setSingleMinMoney(dataObj.optInt("SingleMinMoney"));
        if (isViewAttached())
            getView().showBalance(dataObj, hongBao.getCheckBtnText(), hongBao.getCheckHongBaoMsg(), hongBao.getServiceFee());
    }

    @Override
    public int getItemIndex(int position) {
        // Uses the same formula as the button text in setAmountText.
        if (hongBao == null) {
            return (int) Math.ceil(position * 1.0f);
        } else {
            return calcRate(position, hongBao.getServiceFee());
        }
    }

    @Override
    public boolean isValid() {
        // True only while no rules have been loaded.
        return hongBao == null;
    }

    @Override
    public int calcRate(int money, float rate) {
        int result = 0;
        try {

            BigDecimal b1 = new BigDecimal(Integer.toString(money));
            BigDecimal b2 = new BigDecimal(Float.toString(rate));
            BigDecimal b3 = new BigDecimal(Integer.toString(1));

            double amount = b1.multiply(b2.add(b3)).doubleValue();

            Logger.d("SendHongBao", "user input = " + b1 + "    service fee = " + b2 + "    final amount = " + amount);
            result = (int) Math.ceil(amount);
        } catch (Exception e) {
            Logger.exception(e);
            // Reached when the rate is NaN or infinite, since BigDecimal cannot parse that text;
            // this fallback truncates instead of rounding up.
            result = (int) (money + money * rate);
        }
        return result;
    }
}
