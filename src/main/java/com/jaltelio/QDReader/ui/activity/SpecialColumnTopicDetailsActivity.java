/*
 * Shows the details of one topic, with topicId taken from the intent and loading left to
 * SpecialColumnTopicDetialsView. Public setWriteVisible and setTitleText let the write button and
 * the title be changed once data is known. The write button opens SpecialColumnEditActivity with
 * the topic's title and id from the view's detail bean.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnTopicDetialsView;

import java.util.HashMap;

//专题详情
public class SpecialColumnTopicDetailsActivity extends BaseActivity {
    Long topicId;
    private SpecialColumnTopicDetialsView specialColumnView;
    View writeView,shadowView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_topic_details);
        writeView = findViewById(R.id.llWrite);
        shadowView = findViewById(R.id.shadow);
        Intent intent = getIntent();
        // A missing extra gives 0, which is boxed into the Long field and passed to loadData.
        topicId = intent.getLongExtra("topicId", 0);
        specialColumnView = (SpecialColumnTopicDetialsView) findViewById(R.id.specialColumnView);
        // writeView and shadowView are bound above before loading, so setWriteVisible can use them
        // from then on.
        specialColumnView.loadData(true, true, topicId);
        withParams(this, new HashMap());
    }
    @Override
    protected void onDestroy() {
        if(specialColumnView!=null)
            specialColumnView.release();
        super.onDestroy();
    }
    public void setWriteVisible(boolean writeVisible) {
        if(writeVisible){
            writeView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            // A fresh listener is attached each time the button is shown and replaces the previous
            // one; taps do nothing while getDetailBean() is still null.
            writeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(specialColumnView.getDetailBean()!=null) {
                        Intent intent = new Intent(SpecialColumnTopicDetailsActivity.this, SpecialColumnEditActivity.class);
                        intent.putExtra("topicTitle", specialColumnView.getDetailBean().title);
                        intent.putExtra("topicId", specialColumnView.getDetailBean().topicId);
                        startActivity(intent);
                    }
                }
            });
        }else {
            writeView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }
    public void setTitleText(String title){
        // A null title leaves the current toolbar title unchanged.
        if(title!=null){
            setTitle(title);
        }
    }
}
