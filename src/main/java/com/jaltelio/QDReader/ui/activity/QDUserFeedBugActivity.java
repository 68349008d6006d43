/*
 * Runs a bug-report form with a contact field, a description and up to three screenshots picked
 * through the system chooser. Each picked image is decoded to a small thumbnail, shown in the
 * first free slot and uploaded right away, and the URL the server returns is stored as that slot's
 * view tag. On commit, the text fields and the current tags are packed into a feedback entry and
 * submitted. After success, crash reports jump to the main screen, and normal reports from
 * logged-in users fetch an experience value and return it as the activity result. The image count
 * is shared by the add, delete and result paths.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.FeedbackApi;
import com.jaltelio.QDReader.component.api.LocalImageHelper;
import com.jaltelio.QDReader.component.entity.QDFeedbackBugEntry;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.UriUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.AppInfoUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QDUserFeedBugActivity extends BaseActivity implements View.OnClickListener {
    private TextView countText;
    private EditText qqEdit;
    private EditText questionEdit;
    private Button commitButton;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView deleteButton1;
    private ImageView deleteButton2;
    private ImageView deleteButton3;
    private ImageView addButton;
    private ImageView backButton;
    /**
     * Number of filled image slots, kept in 0..3: the add button refuses to go past 3, and each
     * delete lowers it by one.
     */
    private int imageCount = 0;
    private String filePrefix = "file:";
    /**
     * Read from the "ActivityId" extra with a default of 0, and passed only to the
     * experience-value request.
     */
    private long activityId = 0;

    /**
     * Sent with every report; the bug id below is chosen by isCrash.
     */
    private static String feedbackTypeId = "378";
    private static String normalBugId = "1093582";
    private static String crashBugId = "1155795";
    /**
     * Built again on each commit tap in notifyLanguageChanged, and read by showHeader right after.
     */
    private QDFeedbackBugEntry feedbackEntry;

    /**
     * Read from the "isCrash" extra; it picks the bug id, is passed to the submit call, and picks
     * what happens after a successful submit.
     */
    private boolean isCrash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feadback_bug);
        activityId = getIntent().getLongExtra("ActivityId", 0);
        isCrash = getIntent().getBooleanExtra("isCrash", false);
        if (!isRefreshing())
            showRewardDialog();
        qqEdit = (EditText) findViewById(R.id.feadback_qq);
        backButton = (ImageView) findViewById(R.id.backTxt);
        backButton.setOnClickListener(this);
        questionEdit = (EditText) findViewById(R.id.feadback_questionedit);

        countText = (TextView) findViewById(R.id.icon_number);
        imageView1 = (ImageView) findViewById(R.id.feadback_icon1);
        imageView1.setOnClickListener(this);

        imageView2 = (ImageView) findViewById(R.id.feadback_icon2);
        imageView2.setOnClickListener(this);

        imageView3 = (ImageView) findViewById(R.id.feadback_icon3);
        imageView3.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.feadback_add);
        addButton.setOnClickListener(this);

        deleteButton1 = (ImageView) findViewById(R.id.icon_delete1);
        deleteButton1.setOnClickListener(this);
        deleteButton2 = (ImageView) findViewById(R.id.icon_delete2);
        deleteButton2.setOnClickListener(this);
        deleteButton3 = (ImageView) findViewById(R.id.icon_delete3);
        deleteButton3.setOnClickListener(this);

        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);

        HashMap<String, Object> map = new HashMap<String, Object>();
        withParams(this, map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 202 is the request code used by onNoticeClick, so only results from the image chooser
        // are handled here.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            Uri selectedImage = data != null ? data.getData() : null;

            String filePath = "";
            if (selectedImage != null) {
                filePath = UriUtil.getPathFromUri(this, selectedImage);
            }
            // The 55dp-square bitmap is used only as the thumbnail; the upload below works from
            // the original file path.
            Bitmap bitmap = LocalImageHelper.decodeSampledBitmap(getResources(), filePath, DensityUtil.dpToPx(55.0F), DensityUtil.dpToPx(55.0F));
            // Returning here, before the count is raised, leaves the count and the slots unchanged
            // when decoding fails.
            if (bitmap == null || bitmap.isRecycled())
                return;
            // The slot is the first empty one, so a slot freed by a delete is reused. The count
            // is raised before the switch, so the first image lands in case 1. The add button
            // stops the count at 3.
            imageCount++;
            // Example: with all three slots filled and slot 2 deleted, the count drops to 2; the
            // next pick raises it to 3, slot 1 is visible and slot 2 is GONE, so the image goes to
            // slot 2.
            int slot = imageCount == 1 || imageView1.getVisibility() == View.GONE ? 1
                    : imageView2.getVisibility() == View.GONE ? 2 : 3;
            switch (slot) {
                case 1:
                    imageView1.setImageBitmap(bitmap);
                    imageView1.setVisibility(View.VISIBLE);
                    // For the first image, the other two slots are hidden so that only one
                    // thumbnail shows.
                    if (imageCount == 1) {
                        imageView2.setVisibility(View.GONE);
                        imageView3.setVisibility(View.GONE);
                    }
                    updateCount(imageCount);
                    // The view id is passed through so the upload callback knows which slot's tag
                    // receives the URL.
                    uploadImage(filePath, imageView1.getId());
                    break;
                case 2:
                    imageView2.setImageBitmap(bitmap);
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    if (imageCount == 2)
                        imageView3.setVisibility(View.GONE);
                    updateCount(imageCount);
                    uploadImage(filePath, imageView2.getId());
                    break;
                case 3:
                    imageView3.setImageBitmap(bitmap);
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.VISIBLE);
                    updateCount(imageCount);
                    uploadImage(filePath, imageView3.getId());
                    break;
            }
        }
    }

    /**
     * 更新选择了图片的个数
     */
    private void updateCount(int count) {
        // Shows the count as, for example, "2/3".
        countText.setText(count + "/3");
    }

    /**
     * 开始上传图片
     */
    private void uploadImage(String filePath, final int viewId) {
        // A failed upload is only logged, so that slot's tag stays null and getImageUrls leaves
        // its image out of the report.
        FeedbackApi.uploadImage(filePath, 480, 800, new FeedbackApi.FeedbackCallback() {
            @Override
            public void onFail(String message) {
                Logger.e("Upload image failed!");
            }

            @Override
            public void onSuccess(String message, JSONObject json) {
                Logger.e("Upload image success!");
                try {
                    JSONArray array = json.optJSONArray("data");
                    // JSONArray.get throws JSONException on an empty array; the catch below
                    // handles that case.
                    if (array == null || array.get(0) == null) return;
                    String picURL = array.get(0).toString();
                    switch (viewId) {
                        case R.id.feadback_icon1:
                            imageView1.setTag(picURL);
                            break;
                        case R.id.feadback_icon2:
                            imageView2.setTag(picURL);
                            break;
                        case R.id.feadback_icon3:
                            imageView3.setTag(picURL);
                            break;
                    }
                } catch (JSONException jex) {
                    Logger.exception(jex);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // The back, add and commit ids are handled directly; every other id falls through to the
        // delete and toggle handling.
        int viewId = v.getId();
        if (viewId == R.id.backTxt) {
            finish();
        } else if (viewId == R.id.feadback_add) {
            if (imageCount >= 3) {
                QDToast.show(this, getString(R.string.iconpromit), Toast.LENGTH_LONG);
            } else {
                onNoticeClick();
            }
        } else if (viewId == R.id.commit) {
            // The entry is built before the empty check. The button is then disabled so the form
            // cannot be submitted twice; both submit callbacks turn it back on.
            notifyLanguageChanged();
            if (isEmptyInput()) {
                QDToast.show(this, getString(R.string.contentassert), Toast.LENGTH_LONG);
            } else {
                commitButton.setText(getString(R.string.tijiaozhong));
                commitButton.setClickable(false);
                UedasUidLoader.track("qd_O13", true);
                showHeader();
            }
        } else {
            // Both calls run for any other id, and each switch ignores ids it does not list, so a
            // delete tap only deletes and a thumbnail tap only toggles its delete button.
            deleteIcon(viewId);
            toggleDeleteButton(viewId);
        }
    }

    /**
     * 选择图片
     */
    public void onNoticeClick() {
        // Asks for any openable image content and returns the pick to onActivityResult under
        // request code 202.
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 202);
    }

    /**
     * 提交表单
     */
    private void showHeader() {
        FeedbackApi.submitFeedback(this, feedbackEntry, new FeedbackApi.FeedbackCallback() {
            @Override
            public void onFail(String message) {
                QDToast.show(getApplicationContext(), getString(R.string.tijiaofail), Toast.LENGTH_LONG);
                commitButton.setText(getString(R.string.tijiao));
                commitButton.setClickable(true);
                Logger.e("PostUserFeadBackException" + message);
            }

            @Override
            public void onSuccess(String message, JSONObject json) {
                UedasUidLoader.track("qd_O14", true);
                QDToast.show(getApplicationContext(), getString(R.string.tijiaosuccess), Toast.LENGTH_LONG);
                commitButton.setText(getString(R.string.tijiao));
                commitButton.setClickable(true);
                // Clearing the tags empties the URL list, so a later submission does not send
                // these images again.
                clearImageTags();
                // A crash report opens the main screen with "MainScreen" set to 0 and finishes
                // with RESULT_OK and no data. A normal report from a user who is not logged in
                // keeps this page open.
                if (isCrash) {
                    Intent intent = new Intent();
                    intent.setClass(QDUserFeedBugActivity.this, MainGroupActivity.class);
                    intent.putExtra("MainScreen", 0);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (QDUserManager.getInstance().isLogin()) {
                        showFooter();
                    }
                }
            }

        }, isCrash);
    }

    /**
     * 获取返回页面需要的Exp
     */
    private void showFooter() {
        // Both outcomes call returnExpResult, so the page closes whether or not the request
        // succeeds.
        FeedbackApi.fetchExpValue(getApplicationContext(), activityId, new FeedbackApi.FeedbackCallback() {
            @Override
            public void onFail(String message) {
                Logger.d("Request Exp failed!" + message);
                QDToast.show(getApplicationContext(), getString(R.string.experror), Toast.LENGTH_LONG);
                returnExpResult();
            }

            @Override
            public void onSuccess(String message, JSONObject json) {
                returnExpResult();
            }
        });

    }

    /**
     * 页面结束时需要调用的方法
     */
    private void returnExpResult() {
        Intent data = new Intent();
        // The experience value is read from a static field on QDFeedbackBugEntry and sent back as
        // a string under "exp".
        data.putExtra("exp", String.valueOf(QDFeedbackBugEntry.userExpValue));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 删除图片数量
     */
    private void removeImage(int viewId) {
        // Only when the count reaches zero are all slots and delete buttons hidden; otherwise the
        // remaining slots stay as they are.
        imageCount--;
        if (imageCount == 0) {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            deleteButton1.setVisibility(View.GONE);
            deleteButton2.setVisibility(View.GONE);
            deleteButton3.setVisibility(View.GONE);
        }
        updateCount(imageCount);
    }

    /**
     * 删除图标
     */
    private void deleteIcon(int viewId) {
        // Clearing the tag drops the image's uploaded URL from the next submission, and
        // removeImage then lowers the count.
        switch (viewId) {
            case R.id.icon_delete1:
                imageView1.setVisibility(View.GONE);
                deleteButton1.setVisibility(View.GONE);
                imageView1.setTag(null);
                removeImage(imageView1.getId());
                break;
            case R.id.icon_delete2:
                imageView2.setVisibility(View.GONE);
                deleteButton2.setVisibility(View.GONE);
                imageView2.setTag(null);
                removeImage(imageView2.getId());
                break;
            case R.id.icon_delete3:
                imageView3.setVisibility(View.GONE);
                deleteButton3.setVisibility(View.GONE);
                imageView3.setTag(null);
                removeImage(imageView3.getId());
                break;
        }
    }

    /**
     * 切换图标
     */
    private void toggleDeleteButton(int viewId) {
        // Each tap on a thumbnail flips its delete button between shown and hidden.
        switch (viewId) {
            case R.id.feadback_icon1:
                if (deleteButton1.getVisibility() == View.GONE) {
                    deleteButton1.setVisibility(View.VISIBLE);
                } else {
                    deleteButton1.setVisibility(View.GONE);
                }
                break;
            case R.id.feadback_icon2:
                if (deleteButton2.getVisibility() == View.GONE) {
                    deleteButton2.setVisibility(View.VISIBLE);
                } else {
                    deleteButton2.setVisibility(View.GONE);
                }
                break;
            case R.id.feadback_icon3:
                if (deleteButton3.getVisibility() == View.GONE) {
                    deleteButton3.setVisibility(View.VISIBLE);
                } else {
                    deleteButton3.setVisibility(View.GONE);
                }
                break;
        }
    }

    private boolean isEmptyInput() {
        // Both the contact field and the description must be non-empty for a submit to go ahead.
        return qqEdit.getText().toString().isEmpty() || questionEdit.getText().toString().isEmpty();
    }

    private void notifyLanguageChanged() {
        // The image URLs are read from the tags at this moment, so an upload that has not finished
        // yet by commit is not included in the report.
        feedbackEntry = new QDFeedbackBugEntry(null, questionEdit.getText().toString(), feedbackTypeId,
                isCrash ? crashBugId : normalBugId, null, null, null, showPrepare(), qqEdit.getText().toString(),
                AppConfig.getDeviceUuid(), getImageUrls(), getAppVersionInfo());
    }

    private String showPrepare() {
        // Produces "model,sdk,release" from the Build fields, joined by commas.
        return Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
    }

    private String getAppVersionInfo() {
        // Produces "name version(Build number)", with the test-build string added just before the
        // closing parenthesis when the test flag is set.
        return AppInfoUtil.getAppName(this) + " " + AppConfig.getInstance().getVersionName() + "(Build " + AppConfig
                .getInstance()
                .getBuildNumber() + (AppConfig.isTestFlag() ? getString(R.string.ceshiban) : "")
                + ")";
    }

    private void clearImageTags() {
        imageView1.setTag(null);
        imageView2.setTag(null);
        imageView3.setTag(null);
    }

    /**
     * Joins the slot tags with "|" in slot order. A separator goes before slots 2 and 3 whenever
     * they hold a URL, so tags a, none, c give "a|c" and none, b, c give "|b|c".
     */
    public String getImageUrls() {
        StringBuilder sb = new StringBuilder();
        if (imageView1.getTag() != null) {
            sb.append(String.valueOf(imageView1.getTag()));
        }
        if (imageView2.getTag() != null) {
            sb.append("|");
            sb.append(String.valueOf(imageView2.getTag()));
        }
        if (imageView3.getTag() != null) {
            sb.append("|");
            sb.append(String.valueOf(imageView3.getTag()));
        }
        return sb.toString();
    }

}
