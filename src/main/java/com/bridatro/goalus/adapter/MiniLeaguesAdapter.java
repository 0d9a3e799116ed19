/*
 * Lists mini leagues with their name and manager, and lets the user view or join each one. View
 * stores the league id in the static FiTState.ID_MINILEAGUE and opens MiniLeagueActivity. Join
 * posts the session id and league id, shows a loading view while waiting, and on an "ok" reply
 * shows a dialog whose OK button finishes the host activity and opens Share_ML_Activity. Whether
 * the join button appears is read from the global FiTState.IS_JOIN_TO_MINILEAGUE on every bind,
 * and rows reuse a ViewHolderItem kept in the row's tag.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.MiniLeagueActivity;
import com.bridatro.goalus.activity.Share_ML_Activity;
import com.bridatro.goalus.model.MiniLeagueModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesAdapter extends ArrayAdapter<MiniLeagueModel>{
	public MiniLeaguesAdapter(Activity context, ArrayList<MiniLeagueModel> miniLeagueModels) {
		super(context, R.layout.item_of_mini_leagues, miniLeagueModels);
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}

	LayoutInflater inflater;
	Context context;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderItem holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_of_mini_leagues, parent, false);
			holder = new ViewHolderItem();

			holder.joinBtn = (Button)convertView.findViewById(R.id.btn_mini_leagues_join);
			holder.viewBtn = (Button)convertView.findViewById(R.id.btn_mini_leagues_view);
			holder.nameLbl = (TextView)convertView.findViewById(R.id.text_mini_leagues_name);
			holder.mgrLbl = (TextView)convertView.findViewById(R.id.text_mini_leagues_mng_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		// mlm is final so the listeners can capture it; both listeners are replaced on every bind,
		// so a recycled row's buttons act on the league it now shows.
		final MiniLeagueModel mlm = this.getItem(position);

		if (mlm != null) {

			// Visibility is set both ways because a recycled row may carry the other state.
			holder.joinBtn.setVisibility((FiTState.IS_JOIN_TO_MINILEAGUE) ? View.VISIBLE : View.GONE);
			holder.joinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MiniLeaguesAdapter.this.joinMlPressed(mlm);
				}
			});

			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MiniLeaguesAdapter.this.viewMlPressed(mlm.getMinileagueid());
				}
			});


			holder.nameLbl.setText(mlm.getName());
			holder.mgrLbl.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), mlm.getFirstname(), mlm.getLastname()));
		}
		return convertView;
	}


	private void joinMlPressed(final MiniLeagueModel ml) {

		// With no connection no request is sent and only the offline alert appears.
		if (Utils.dataConnection(context)) {

			LoadingView.showLoading(context, true);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("minileagueid", ml.getMinileagueid());

			// The handler runs after this method returns; each callback dismisses the loading view
			// before anything else.
			RequestManager.post(FiTConfig.g_addminileaguejoin_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    JSONObject jsnDict;
                    try {
                        jsnDict = new JSONObject(new String(responseBody));
                        // The body must be JSON with a "response" key: "ok" in any case counts as
                        // joined, any other value shows the server's "description", and a missing
                        // key or unparsable body lands in the parse-error alert.
                        if (jsnDict.getString("response").equalsIgnoreCase("ok")) {
							showDialogJoin(ml);
                   	    } else {
                   		   Utils.simpleAlert(context, jsnDict.getString("description"));
                   		}
                    } catch (JSONException ex) {
                   	   Utils.simpleAlert(context, context.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	LoadingView.dismissLoading();
				   Utils.simpleAlert(context, context.getString(R.string.joinMiniLeagueFail));
                }
			});
		} else {
		   Utils.simpleAlert(context, context.getString(R.string.offlineerror));
		}
	}

	public void showDialogJoin(final MiniLeagueModel mlm) {
		// A null model does nothing, and any exception while building the dialog is printed so no
		// dialog shows.
		if( mlm != null) {
			try {

				final Dialog d = new Dialog(context, R.style.NewDialog);
				View v = LayoutInflater.from(context).inflate(R.layout.dialog_general, null);
				TextView tv = (TextView) v.findViewById(R.id.general_dialog_text);
				// The dialog text is the format string with the league name filled in.
				String text = String.format(context.getString(R.string.dialog_join_to_mini_league), mlm.getName());
				tv.setText(text);

				Button ok = (Button) v.findViewById(R.id.btn_dialog_alertbox_base_ok);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed and the host activity finished before anything
						// starts; on the first mini-league run the home screen starts before the
						// share screen and the flag is cleared, so later joins skip it. The cast
						// needs the adapter's context to be an Activity.
						d.dismiss();
						((Activity)context).finish();

						if (FiTState.IS_MINI_LEAGUE_FIRST_RUN) {
							context.startActivity(new Intent(context, FiTHomeScreen.class));
							FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
						}

						// The league id is passed as the "mlpin" extra beside the name in
						// "mlname".
						context.startActivity(new Intent(context, Share_ML_Activity.class).putExtra("mlname", mlm.getName()).putExtra("mlpin", mlm.getMinileagueid()));
					}
				});

				d.setContentView(v);
				d.setCancelable(true);
				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void viewMlPressed(String mlid) {
		// parseInt throws NumberFormatException if the id is not a decimal integer; the id travels
		// through the static FiTState field, not through intent extras.
		FiTState.ID_MINILEAGUE = Integer.parseInt(mlid);
		context.startActivity(new Intent(context, MiniLeagueActivity.class));
	}

	static class ViewHolderItem {

		Button joinBtn;
		Button viewBtn;
		TextView nameLbl;
		TextView mgrLbl;
	}
}
