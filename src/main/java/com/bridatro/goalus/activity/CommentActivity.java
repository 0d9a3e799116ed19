/*
 * Edits a comment, prefilled from the "comment" extra, and returns the text under COMMENT_KEY with
 * RESULT_OK from done; back press finishes with RESULT_CANCELED.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridatro.goalus.R;

public class CommentActivity extends Activity {
	
	/**
	 * Result key; it differs from the "comment" key read on input.
	 */
	public static final String COMMENT_KEY = "COMMENT_KEY";
	private EditText comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_comment);

		comment = (EditText) findViewById(R.id.comment_edit);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("comment")) {
			comment.setText(extras.getString("comment"));
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		setResult(RESULT_CANCELED, null);
	}

	public void done(View v) {
		Intent i = new Intent();
		// The text is returned as entered and may be empty.
		i.putExtra(COMMENT_KEY, comment.getText().toString());
		setResult(RESULT_OK, i);
		finish();
	}
}
