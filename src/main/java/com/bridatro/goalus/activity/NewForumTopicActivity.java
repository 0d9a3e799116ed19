/*
 * Edits a topic's title and body without any network call. The fields are prefilled from the
 * launching intent's extras, and done hands the edited text back as RESULT_OK together with the
 * incoming article type.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridatro.goalus.R;

public class NewForumTopicActivity extends Activity
{
    private final int UPDATE_TOPIC_REQUEST = 4;
    private EditText mTopicTitle, mTopicContent;
    private String articleType;
    private static final String TAG = "NewForumTopicActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_topic);
        mTopicTitle = (EditText) findViewById(R.id.topic_title);
        mTopicContent = (EditText) findViewById(R.id.topic_content);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mTopicTitle.setText(extras.getString("title"));
            mTopicContent.setText(extras.getString("body"));
            // Kept only to be returned unchanged by done; it is null when the intent carries no
            // extras.
            articleType = extras.getString("articletype");
        }
    }

    public void done(View v)
    {
        Intent data = new Intent();
        data.putExtra("title", mTopicTitle.getText().toString());
        data.putExtra("body", mTopicContent.getText().toString());
        data.putExtra("articletype" , articleType);
        setResult(RESULT_OK, data);
        finish();
    }
}
