/*
 * Fetches the current session's badge ids as a JSON array and shows them in a grid. Tapping a
 * cell, or the lucky-dip button, returns a badge id string under "returnId" and closes the screen.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.adapter.BadgeGridAdapter;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class BadgeActivity extends Activity {

	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_badgeactivity);

		gridview = (GridView) findViewById(R.id.badgesgridview);
		getActivityData();
	}

	private void getActivityData() {
		// The loading overlay is shown before the request and dismissed in both callbacks. A
		// failure goes through dataLoaded with null, which gives an empty grid.
		LoadingView.showLoading(this, true);
		RequestManager.get(String.format(FiTConfig.g_getuserbadges_url, SessionManager.getInstance().getDefaultSessionID()), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LoadingView.dismissLoading();
				dataLoaded(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LoadingView.dismissLoading();
				dataLoaded(null);
			}
		});
	}

	/**
	 * Each array element is read with optString, so numbers become their text. A body that is not
	 * a JSON array is logged and leaves the list empty. The adapter and click handler are set
	 * either way.
	 */
	private void dataLoaded(String jsonResponse) {
		ArrayList<String> imageIds = new ArrayList<String>();
		if (jsonResponse != null) {
			try {
				JSONArray response = new JSONArray(jsonResponse);
				for (int c = 0; c < response.length(); c++) {
					imageIds.add(response.optString(c));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		gridview.setAdapter(new BadgeGridAdapter(this, imageIds));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The id comes from the tapped cell's Integer tag, and the result reuses the
				// launching intent with the extra added.
				setResult(RESULT_OK, getIntent().putExtra("returnId", String.valueOf(((Integer) v.getTag()).intValue())));
				finish();
			}
		});
	}

	public void luckyDipPressed(View v) {
		Random idGen = new Random();
		// nextInt(72) gives a value from 0 to 71 inclusive, returned in the same "returnId" extra
		// as a tap.
		int badgeId = idGen.nextInt(72);
		setResult(RESULT_OK, getIntent().putExtra("returnId", String.valueOf(badgeId)));
		finish();
	}

}
