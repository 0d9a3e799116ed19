/*
 * Collects static Android helpers for the app: reading and writing one private preferences file
 * named SHARED_PREFERENCES, backend calls for the push token and logout, dialog and text-span
 * builders, dp-to-pixel conversion, resource lookup by field name, date conversion and photo
 * loading. That preferences file is the main shared state: the user id, session id, sort choice,
 * per-user promo flag and other keys all live there, and logout clears every key at once.
 * setUserState opens the SessionManager default session and stores its id;
 * sendRegistrationIdToBackend and logout read that session back, so a token upload only goes out
 * once a session is open. The remaining helpers map codes such as position codes, status letters,
 * levels and compId values to strings, colours and drawables.
 */
package com.bridatro.goalus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.H2HLobbyChallenge;
import com.bridatro.goalus.model.ModelReseter;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.UserSettingsManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; the only static fields are TAG and the two compiled regex patterns, so
 * every method can be called from anywhere without setup beyond a valid Context.
 */
public class Utils {

	/**
	 * Update device token immediately.
	 */
	public static void updatePushToken(Context context) {
		// The token lookup is asynchronous, so this returns before anything is sent; the listener
		// later forwards the token, and a failed lookup is dropped without retry or logging.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							return;
						}

						// The upload can still be skipped inside sendRegistrationIdToBackend when
						// the device is offline or no session is open yet.
						sendRegistrationIdToBackend(task.getResult().getToken(), context);
					}
				});
	}

	public static void sendRegistrationIdToBackend(String token, Context context2Use) {
		// Both checks must pass or the token is silently not sent, so calling this before
		// setUserState has opened the default session does nothing and nothing retries it later.
		if (Utils.isConnectedToNetwork(context2Use) && SessionManager.getInstance().getDefaultSessionID() != null) {
			RequestParams params = new RequestParams();
			params.put("androidtoken", token);
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());

			// The outcome is only logged; callers get no success or failure signal and cannot tell
			// whether the backend stored the token.
			RequestManager.post(FiTConfig.URL_SET_DEVICE_SETTINGS, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.v(TAG, "Device settings success");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.v(TAG, "Device settings failed");
				}

				// Returning false keeps this handler out of loopj's synchronous mode.
				@Override
				public boolean getUseSynchronousMode() {
					return false;
				}
			});
		}
	}

	/**
	 * Only the coarse location permission is tested, so a grant of fine location alone is not
	 * counted here.
	 */
	public static boolean checkLocationPermission(Context context) {
		int permissionStatus = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");

		return permissionStatus == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Bolds each non-null word at its first, case-sensitive occurrence only; for text "win win"
	 * and words ["win"], characters 0 to 3 are bold and the second "win" stays plain.
	 */
	public static SpannableStringBuilder stringWithBoldWords(String textString,
															 ArrayList<String> words) {
		SpannableStringBuilder sb = new SpannableStringBuilder(textString);

		for (String word : words) {
			if (word != null) {
				int start = textString.indexOf(word);
				int leng = word.length();
				sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + leng,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return sb;
	}

	/**
	 * Retrieves the last sort type from the app's shared preferences.
	 */
	public static String getPlayerSort(Context context) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCES", 0);
        String key = "sortValue";
        // When nothing has been stored yet, the default is the text of R.string.value, so a fresh
        // install or a cleared store sorts by that option.
        String storedValue = settings.getString(key, context.getString(R.string.value));

        return storedValue;
    }

	/**
	 * Preserve the last sort in the app's shared preferences.
	 */
	public static void setPlayerSort(Context context, String sortType){
		// Null, empty or unrecognised values are ignored without error, so this method only ever
		// writes one of the five sort strings, compared ignoring case against the localised
		// resources.
		if(sortType == null || sortType.isEmpty()) {
			return;
		} else if(!(sortType.equalsIgnoreCase(context.getString(R.string.alphabetical)) ||
					sortType.equalsIgnoreCase(context.getString(R.string.club)) ||
					sortType.equalsIgnoreCase(context.getString(R.string.points)) ||
					sortType.equalsIgnoreCase(context.getString(R.string.value)) ||
					sortType.equalsIgnoreCase(context.getString(R.string.form)))) {
			return;
		} else {
			SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCES", 0).edit();
			edit.putString("sortValue", sortType);
			// apply makes the new value visible to getPlayerSort at once while the disk write
			// happens in the background.
			edit.apply();
		}
	}

	/**
	 * Reads the private mActivities map of the current ActivityThread through reflection and
	 * returns the activity of the first record whose paused flag is false. If several are
	 * unpaused, the map's iteration order decides which one wins. It returns null when the map is
	 * null or every record is paused, and passes any reflection failure, such as a missing field,
	 * straight to the caller.
	 */
	public static Activity getTopActivity() throws Exception
	{
		// Find the first non-paused activity record of the current ActivityThread via reflection
		Class activityThreadClass = Class.forName("android.app.ActivityThread");
		Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
		Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
		activitiesField.setAccessible(true);
		Map activities = (Map) activitiesField.get(activityThread);
		if (activities == null)
			return null;
		for (Object activityRecord : activities.values()) {
			Class activityRecordClass = activityRecord.getClass();
			Field pausedField = activityRecordClass.getDeclaredField("paused");
			pausedField.setAccessible(true);
			if (!pausedField.getBoolean(activityRecord)) {
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(activityRecord);
				return activity;
			}
		}
		return null;
	}


	public static int getStoredInt(Context context, String key)
	{
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		// A missing key and a stored 0 both read as 0, so callers cannot tell them apart.
		int i = settings.getInt(key, 0);
		return i;
	}

	/**
	 * Uses level as a zero-based ordinal into FiTPlayerLevels and expects it to be non-negative.
	 * Level 0 maps to ELevel1 and R.color.level1, up to level 7 mapping to ELevel8 and
	 * R.color.level8. Levels 8 to 10 (ELevel9, ELevel10, EMaxLevels) reach the default branch, and
	 * level 11 or more skips the switch; in both cases the result is R.color.levelN.
	 */
	public static int colorForLevel(int level)
	{
		int toRet = R.color.levelN;

		if (level < FiTPlayerLevels.values().length)
		{
			FiTPlayerLevels iLevel = FiTPlayerLevels.values()[level];
			switch (iLevel) {
			  case ELevel1:
				  toRet =  R.color.level1;
				  break;
				case ELevel2:
					toRet =  R.color.level2;
					break;
				case ELevel3:
					toRet =  R.color.level3;
					break;
				case ELevel4:
					toRet =  R.color.level4;
					break;
				case ELevel5:
					toRet =  R.color.level5;
					break;
				case ELevel6:
					toRet =  R.color.level6;
					break;
				case ELevel7:
					toRet =  R.color.level7;
					break;
				case ELevel8:
					toRet =  R.color.level8;
					break;
			  default:
				  toRet =  R.color.levelN;
				  break;
			  }
		}

		return toRet;
	}

	/**
	 * Works like stringWithBoldWords but applies a foreground colour; color is a colour resource
	 * id, resolved once per word, and only the first case-sensitive occurrence of each word is
	 * coloured.
	 */
	public static SpannableStringBuilder stringWithColouredWords(Context context, String textString,
															 ArrayList<String> words, int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder(textString);

		for (String word : words) {
            if (word != null) {
                int start = textString.indexOf(word);
                int leng = word.length();
                sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, start + leng,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
		}

		return sb;
	}

	public static String suffixForDay(int day) {
		// 11, 12 and 13 are checked first because their last digit would otherwise give "st", "nd"
		// and "rd"; for example 12 gives "th" while 22 gives "nd" and 21 gives "st".
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
			case 1:  return "st";
			case 2:  return "nd";
			case 3:  return "rd";
			default: return "th";
		}
	}

	public static String getVersion(Context context){
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// Joins both values into the form vN(C), so a version name N with version code C gives
			// "vN(C)"; a missing package leaves the empty string.
			versionName = String.format(Locale.getDefault(), "v%s(%d)", info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Sets "&uid" on the shared tracker so later hits carry the user id, then sends one
	 * screen-view hit with the same id as a custom dimension at the index from FiTConfig; with no
	 * stored user, the id sent is "-1".
	 */
	public static void setGATrackerUserID(Activity activity){
		String s_id = getCurrentUserId(activity);
		Tracker tracker = FiTApplication.getDefaultTracker(activity);
		tracker.set("&uid", s_id);
		tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(FiTConfig.kGAUserIdIdx(), s_id).build());
	}

	/**
	 * Uses ApplicationContext.get() instead of a passed Context and returns only versionName,
	 * unlike getVersion; any exception yields the empty string.
	 */
	public static String getAppVersion() {
		try {
			PackageInfo packageInfo = ApplicationContext.get().getPackageManager()
					.getPackageInfo(ApplicationContext.get().getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppLanguage(Context context) {
		return context.getString(R.string.countrycode);
	}

	public static void connectTapjoy(Context context){
		// The context must implement TJConnectListener because it is passed as the connect
		// callback; the connect is skipped while no user id is stored, since getCurrentUserId then
		// returns "-1".
		if ((context instanceof TJConnectListener) && !Utils.getCurrentUserId(context).equalsIgnoreCase("-1")) {
						// Initialize Tapjoy
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            connectFlags.put("TJC_OPTION_USER_ID", Utils.getCurrentUserId(context));
            Tapjoy.connect(context, FiTConfig.kTapJoyToken(), connectFlags, (TJConnectListener)context);
        }
	}
	/**
	 * Tears down the signed-in state and restarts at the landing page. The server logout is
	 * fire-and-forget, so the local teardown below runs right away and does not wait for, or
	 * depend on, the server's answer.
	 */
	public static void logout(Context context, boolean loginFB){
		String sessionID = SessionManager.getInstance().getDefaultSessionID();
		// With no open session, the server call is skipped, but the local cleanup still runs.
		if(sessionID != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("sessionid", sessionID);

			RequestManager.post(FiTConfig.g_logout_url, requestParams, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int responseCode, Header[] arg1, byte[] responseBody) {
				}
				
				@Override
				public void onFailure(int responseCode, Header[] arg1, byte[] responseBody, Throwable error) {
				}
			});
		}


		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		// clear removes every key in the shared file, not just session data, so the user id,
		// session id, sort choice and promo flags are all gone after logout.
		ed.clear().apply();
		
		// These resets run after the preferences are cleared and before the new activity starts,
		// so the landing page begins with empty caches and a closed session.
		LoadManager.getInstance().reset();
		FiTGameEngine.getInstance(context).transfersCommited(false);
		FiTGameEngine.getInstance(context).selectedTeamActivated();
		DataStore.getInstance().clearCaches();
		SessionManager.getInstance().closeDefaultSession();
		ModelReseter.reset();
		GSAPI.getInstance().logout();
		
		// NEW_TASK with CLEAR_TASK discards the existing back stack so the user cannot navigate
		// back into signed-in screens, and NEW_TASK also allows starting from a non-Activity
		// context.
		Intent intent = new Intent(context, LandingPageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (loginFB) {
			// The landing activity reads this extra; it is only added when loginFB is true.
			intent.putExtra("launchFB", true);
		}
		context.startActivity(intent);
		
	}
	
	/**
	 * Picks the label length in getPlayerPosTxt: large gives the full word, medium the
	 * abbreviation, small the single letter.
	 */
	public enum PlayerPosImgSizes{
		eSmallPlayerPos,
		eMediumPlayerPos,
		eLargePlayerPos
	}
	
	/**
	 * Matches the position code ignoring case and expects it to be non-null; for example "def"
	 * with eSmallPlayerPos returns R.string.dTitle. Any other code returns the empty string.
	 */
	public static String getPlayerPosTxt(Context context, String playerPosType, PlayerPosImgSizes sizeType){
		if(playerPosType.equalsIgnoreCase("GK")){
			switch (sizeType) {
			case eLargePlayerPos:
				return context.getString(R.string.goalkeeperTitle);
			case eMediumPlayerPos:
				return context.getString(R.string.gkTitle);
			case eSmallPlayerPos:
				return context.getString(R.string.gTitle);
			default:
				return "";
			}
		} else if(playerPosType.equalsIgnoreCase("DEF")){
			switch (sizeType) {
			case eLargePlayerPos:
				return context.getString(R.string.defenderTitle);
			case eMediumPlayerPos:
				return context.getString(R.string.defTitle);
			case eSmallPlayerPos:
				return context.getString(R.string.dTitle);
			default:
				return "";
			}
		} else if(playerPosType.equalsIgnoreCase("MID")){
			switch (sizeType) {
			case eLargePlayerPos:
				return context.getString(R.string.midfielderTitle);
			case eMediumPlayerPos:
				return context.getString(R.string.midTitle);
			case eSmallPlayerPos:
				return context.getString(R.string.mTitle);
			default:
				return "";
			}
		} else if(playerPosType.equalsIgnoreCase("FOR")){
			switch (sizeType) {
			case eLargePlayerPos:
				return context.getString(R.string.forwardTitle);
			case eMediumPlayerPos:
				return context.getString(R.string.forTitle);
			case eSmallPlayerPos:
				return context.getString(R.string.fTitle);
			default:
				return "";
			}
		}
		
		return "";
	}
	
	/**
	 * Converts dp to pixels, drops the fraction and never returns less than 1. For example, 10 dp
	 * at density 1.5 gives 15, 0 dp gives 1, and a null context or any exception also gives 1.
	 */
	public static int convertToDisplayMetrics(int amount, Context context) {
		int t = 0;

		try {
			float px = amount;
			if (context!=null)
				t = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (1 > t) ? 1 : t;
	}

	/**
	 * Looks up the R.id field with that exact name through reflection and returns -1 when no such
	 * field exists; the field is static, so the object passed to getInt is ignored.
	 */
	public static int getWidgetId(String idName) {
		int id = -1;

		try {
			Field field = R.id.class.getField(idName);
			id = field.getInt(field);
		} catch (Exception e) {
			Log.e("UTILS", "Failure to get widget id.", e);
		} 

		return id;
	}

	/**
	 * Tag used by the log calls in the push-token and promo-mode helpers.
	 */
	private static String TAG = Utils.class.getCanonicalName();

	/**
	 * Builds a comma-separated keyword string from the current user team's fitCredits and the
	 * stored last purchase time, and returns the empty string when there is no team or no keyword
	 * applies. fitCredits must be non-null and either empty, "null" or numeric. For example, "50"
	 * gives "m_credits:50,m_lowcredits:true", "250" gives "m_credits:250", and "" gives
	 * "m_lowcredits:true".
	 */
	public static String constructKeywords() {
		String keywords = "";
		boolean hasKeywords = false;
		Team team = TeamManager.getInstance().getCurrentUserTeam();
		if (team != null) {
			String s = team.fitCredits;
			JSONArray keyWords = new JSONArray();
			if (s.length() > 0) {
				keyWords.put(String.format("m_credits:%s", s));
				hasKeywords = true;
			}
			// An empty value or the text "null" counts as 0 credits, so "null" yields both
			// "m_credits:null" and the low-credits keyword.
			int credits = !s.isEmpty() && !s.equalsIgnoreCase("null") ? Integer.parseInt(s) : 0;
			if (s.length() == 0 || credits < 100) {
				keyWords.put("m_lowcredits:true");
				hasKeywords = true;
			}
			SharedPreferences settings = ApplicationContext.get().getSharedPreferences("SHARED_PREFERENCES", 0);
			int time = settings.getInt("lastpurchasetime", 0);
			// A missing or zero "lastpurchasetime" skips the purchase-age keyword entirely.
			if (time != 0) {
				long now = System.currentTimeMillis()/1000 % 60;
				if (now - time > 1814400) {
					keyWords.put("m_oldpurchase:true");
					hasKeywords = true;
				}
			}
			// The JSONArray serves only as an ordered list; its entries are joined with bare
			// commas, with no spaces or brackets.
			if (hasKeywords) {
				StringBuilder keywordsFormat = new StringBuilder();
				if (keyWords.length() > 0) {
					keywordsFormat.append(keyWords.optString(0));
					for (int i = 1; i < keyWords.length(); i++) {
						keywordsFormat.append(",");
						keywordsFormat.append(keyWords.optString(i));
					}
				}
				keywords = keywordsFormat.toString();
			}
		}
		return keywords;
	}

	/**
	 * The parameter order is top, bottom, left, right, not the usual left, top, right, bottom.
	 * With convertToDp true, each value is treated as dp and the pixel result has its fraction
	 * dropped.
	 */
	public static void updateMarginLayoutParams(ViewGroup.MarginLayoutParams lp, int top, int bottom, int left, int right,
			Context c, boolean convertToDp) {

		if (convertToDp) {
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, c.getResources().getDisplayMetrics());
			bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, c.getResources().getDisplayMetrics());
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, c.getResources().getDisplayMetrics());
			right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, c.getResources().getDisplayMetrics());
		}

		lp.bottomMargin = bottom;
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.rightMargin = right;
	}

	/**
	 * With convertToDp true, MATCH_PARENT and WRAP_CONTENT would be scaled like sizes (-1 at
	 * density 2 becomes -2), so pass false when using those constants.
	 */
	public static void updateLayoutParams(ViewGroup.LayoutParams lp, int width, int height, Context c, boolean convertToDp) {
		if (convertToDp) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, c.getResources().getDisplayMetrics());
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, c.getResources().getDisplayMetrics());
		}

		lp.width = width;
		lp.height = height;
	}

	public static boolean canSendSms(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Only checks that the device has telephony hardware; it does not check for a messaging
		// app or any permission.
		return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Same reflection lookup as getWidgetId, but on R.drawable, with -1 when no drawable has that
	 * name.
	 */
	public static int getResId(String resourceName) {
		int id = -1;

		try {
			Field field = R.drawable.class.getField(resourceName);
			id = field.getInt(field);
		} catch (Exception e) {
			Log.e("UTILS", "Failure to get drawable id.", e);
		}

		return id;
	}

	/**
	 * Decodes a photo so that its longer displayed side is reduced toward 512 pixels, then rotates
	 * it upright. The first pass reads only the bounds; the second decodes the pixels, subsampled
	 * if needed. Returns null for a null context or Uri, and passes I/O errors to the caller.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
		if(context == null || photoUri == null) {
			return null;
		}
		int dw = 512;
		int dh = 512;

		ContentResolver resolver = context.getContentResolver();
		InputStream is = resolver.openInputStream(photoUri);
		// determine image size of the photo
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		is.close();
		int orientation = getOrientation(context, photoUri);
		// For a 90 or 270 degree rotation, width and height are swapped so the 512 limit applies
		// to the image as it will be shown after rotation.
		int photo_w = (orientation == 90 || orientation == 270)? opt.outHeight : opt.outWidth;
		int photo_h = (orientation == 90 || orientation == 270)? opt.outWidth : opt.outHeight;
		// decode the photo into memory
		is = resolver.openInputStream(photoUri);
		Bitmap bitmap;
		if (photo_w <= dw && photo_h <= dh) {
			// no need to resize
			bitmap = BitmapFactory.decodeStream(is);
		} else {
			// scale down
			float scale_w = ((float) photo_w) / dw;
			float scale_h = ((float) photo_h) / dh;
			float scale_max = Math.max(scale_w, scale_h);
			opt = new BitmapFactory.Options();
			// The scale is truncated, and the decoder rounds inSampleSize down to a power of two.
			// A 2048x1536 photo gives 4 and decodes at 512x384, while a 1000x800 photo gives 1.95,
			// which truncates to 1, so it decodes at full size, above 512.
			opt.inSampleSize = (int)scale_max;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		}
		is.close();

		// Orientation 0, or -1 when unknown, skips rotation; otherwise the bitmap is redrawn
		// through a rotation matrix with filtering.
		if (orientation > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(),
					bitmap.getHeight(),
					matrix, true);
		}
		return bitmap;
	}

	/**
	 * Reads the MediaStore orientation column for the Uri. Returns the degrees value when exactly
	 * one row comes back, and -1 when the cursor is null, the row count is not one, or the query
	 * throws.
	 */
	private static int getOrientation(Context context, Uri photoUri) {
		try{
			Cursor cursor = context.getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

			if (cursor != null) {
				try {
					if (cursor.getCount() != 1) {
						return -1;
					}

					cursor.moveToFirst();
					return cursor.getInt(0);
				} finally {
					cursor.close();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return -1;
		}

		return -1;
	}

	/**
	 * Matches single-letter status codes ignoring case; an unknown code returns -1, which is not a
	 * valid drawable id, so callers must check for it before use.
	 */
	public static int getImageForStatus(String status){
		if (status.equalsIgnoreCase("i")) {
			return R.drawable.playerstatus_injured;
		} else if (status.equalsIgnoreCase("s")) {
			return R.drawable.playerstatus_suspended;
		} else if (status.equalsIgnoreCase("d")) {
			return R.drawable.playerstatus_doubt;
		} else if (status.equalsIgnoreCase("m")) {
			return R.drawable.playerstatus_expremierleague;
		}

		return -1;
	}

	/**
	 * "l" maps to kSecondaryColourOFF, "p" to kNonaryOFF, and any other status to
	 * kOctonaryColourOFF; the result is a colour resource id, not a resolved colour.
	 */
	public static int getColourForStatus(String status){
		if(status.equalsIgnoreCase("l"))
			return R.color.kSecondaryColourOFF;
		else if(status.equalsIgnoreCase("p"))
			return R.color.kNonaryOFF;
		else if(status.equalsIgnoreCase("p"))
			return R.color.kOctonaryColourOFF;
		else
			return R.color.kOctonaryColourOFF;
	}

	/**
	 * Like the other setters below, this writes to the shared file with apply, so the value is
	 * readable at once and is wiped by logout's clear.
	 */
	public static void setStoredIntegerKey(String key, int pos, Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.putInt(key, pos);
		ed.apply();
	}

	public static void setStoredBooleanKey(String key, Boolean selected, Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.putBoolean(key, selected);
		ed.apply();
	}

	public static boolean getStoredBooleanKey(Context context, String key) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		// A missing key reads as false.
		boolean b = settings.getBoolean(key, false);

		return b;
	}

	public static void setStoredStringKey(String key, String value, Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.putString(key, value);
		ed.apply();
	}

	public static void removeStoredKey(String key, Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.remove(key);
		ed.apply();
	}

	/**
	 * Gives the sort order GK 0, DEF 1, MID 2, FOR 3, ignoring case; an unknown code also returns
	 * 0, so it sorts with goalkeepers.
	 */
	public static Integer numericForPosition(String playerPosType){
		if(playerPosType.equalsIgnoreCase("GK"))
			return 0;
		else if(playerPosType.equalsIgnoreCase("DEF"))
			return 1;
		else if(playerPosType.equalsIgnoreCase("MID"))
			return 2;
		else if(playerPosType.equalsIgnoreCase("FOR"))
			return 3;

		return 0;
	}
	
	/**
	 * Any code other than GK, DEF or MID, unknown ones included, gets the forward image.
	 */
	public static int getPositionImg(String posType){
		if(posType.equalsIgnoreCase("GK"))
			return R.drawable.playerpostype_gk;
		else if(posType.equalsIgnoreCase("DEF"))
			return R.drawable.playerpostype_def;
		else if(posType.equalsIgnoreCase("MID"))
			return R.drawable.playerpostype_mid;
		else
			return R.drawable.playerpostype_for;
	}

	public static String getCurrentUserId(Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		// "-1" is the sentinel for no signed-in user; connectTapjoy and IsInPromoMode both depend
		// on it.
		String userID = settings.getString("userid", "-1");
		return userID;
	}

	public static void StoreCurrentUserId(Context context, String userID) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.putString("userid", userID);
		ed.apply();
		// The analytics user id is only updated when the context is an Activity; otherwise the
		// tracker keeps its old id until setGATrackerUserID is called.
		if(context instanceof Activity){
			Utils.setGATrackerUserID((Activity)context);
		}
	}


	/**
	 * The same listener handles both buttons, so it must use its which argument
	 * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) to tell them apart; the dialog cannot
	 * be cancelled, so the user must pick one.
	 */
	public static void yesNoAlert(Context context, String text, DialogInterface.OnClickListener dia) {
		Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name));
		alert.setMessage(text);
		alert.setCancelable(false);
		alert.setNegativeButton(context.getString(R.string.no), dia);
		alert.setPositiveButton(context.getString(R.string.yes), dia);
		alert.create();
		alert.show();
	}

	public static void customAlert(Context context, String text, String posButtonTxt, String negButtonTxt, DialogInterface.OnClickListener dia) {
		Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name));
		alert.setMessage(text);
		alert.setCancelable(false);
		// A null label leaves that button out; with both labels null, the dialog has no buttons
		// and, being non-cancelable, cannot be dismissed by the user.
		if(posButtonTxt != null)
			alert.setPositiveButton(posButtonTxt, dia);
		if(negButtonTxt != null)
			alert.setNegativeButton(negButtonTxt, dia);
		alert.create();
		alert.show();
	}

	/**
	 * Hashes the bytes of s in the platform default charset and appends each digest byte through
	 * Integer.toHexString; it returns the empty string only if MD5 is unavailable.
	 */
	public final static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
				hexString.append(Integer.toHexString(0xFF & aMessageDigest));
			return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Basic method for displaying a dialog box.
	 */
	public static void simpleAlert(Context context, String msg) {
		// Showing a dialog with a null or finishing activity context fails, so both cases return
		// without showing anything.
		if(context == null) {
			return;
		} else if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name));
		alert.setMessage(msg);
		alert.setCancelable(false);
		// The neutral button has no listener, so tapping it just dismisses the dialog.
		alert.setNeutralButton(context.getString(R.string.ok), null);
		alert.create().show();
	}
	
	/**
	 * Returns null for a null stream; otherwise reads line by line and appends "\n" after each
	 * line, so line endings become "\n" and non-empty output always ends with one. On a read
	 * error, including an unsupported encoding name, it returns whatever was read so far, possibly
	 * "". The input stream is closed in every non-null case.
	 */
	public static String convertStreamToString(InputStream is, String encoding) {

		if(is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, encoding));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException readerExcp) {
				Log.v(Utils.class.getCanonicalName(), readerExcp.toString());
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					Log.v(Utils.class.getCanonicalName(), e.toString());
				}
			}
			
			return sb.toString();
		} else {
			return null;
		}
	}
	
	private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
		    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
		    "\\@" +
		    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
		    "(" +
		    "\\." +
		    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
		    ")+"
		);

	public static boolean isEmailValid(String emailAddress) {
		return EMAIL_ADDRESS_PATTERN.matcher(emailAddress).matches();
	}

	/**
	 * Succeeds only if the name has at least one lowercase ASCII letter; "." does not match line
	 * breaks, so a name containing a newline fails.
	 */
	private final static Pattern LETTER_PATTERN = Pattern.compile(".*[a-z]+.*");
	public static boolean isMinileagueNameValid(String leagueAddress) {
		// Requires non-null, at least 6 characters and one lowercase letter; for example "ABCDEF"
		// fails and "Team12" passes.
		return ((leagueAddress != null) && (leagueAddress.length() >= 6) &&  LETTER_PATTERN.matcher(leagueAddress).matches());
	}

	/**
	 * Parses the string as UTC and then passes the device's default zone id to getDateInTimeZone;
	 * a parse failure returns null.
	 */
	public static Date convertStringLocalTime(String s){
		Date pDate = convertStringToDate(s);
		if(pDate != null){
			TimeZone tZ = TimeZone.getDefault();
			String strTZ = tZ.getID();
			pDate = getDateInTimeZone(pDate, strTZ);
		}
		return pDate;
	}

	private static Date convertStringToDate(String s){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// input must be in the form "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat pFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		Date pDate = null;
		try {
			pDate = pFormat.parse(s);
		} catch (ParseException pe){
			Log.e("Utils", "convertStringLocalTime.convertStringToDate(): time parsing error. " + pe);
		}
		return pDate;
	}

	/**
	 * Reads the wall-clock fields of the instant in the target zone and sets them on a calendar in
	 * the device's default zone, so the returned Date reads locally as the target zone's clock.
	 * For example, 12:00 UTC with target "GMT+02:00" on a UTC device returns 14:00 UTC. When the
	 * target is the default zone, as from convertStringLocalTime, the instant is unchanged. An
	 * unknown id falls back to GMT.
	 */
	public static Date getDateInTimeZone(Date currentDate, String timeZoneId) {
		TimeZone tz = TimeZone.getTimeZone(timeZoneId);
		Calendar mbCal = new GregorianCalendar(tz);
		mbCal.setTimeInMillis(currentDate.getTime());

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mbCal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, mbCal.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, mbCal.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, mbCal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, mbCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, mbCal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, mbCal.get(Calendar.MILLISECOND));

		return cal.getTime();
	}

	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		// Requires both an active network and a connected state, which is stricter than
		// dataConnection, where any active network counts.
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares ids as decimal strings: a challenge from the caller's own team gives 512, one whose
	 * manager user differs from the team's user gives 256, and a challenge from another team with
	 * the same manager user stays -1.
	 */
	public static int getH2HLobbyActionBtnType(H2HLobbyChallenge challenge, Team team){
		//lobbytypes
		int type = -1;
		String myTeamId = Integer.toString(team.teamId);
		if(challenge.getTeamId().equals(myTeamId))
			type = 512;
		else if(!challenge.getMngUserId().equals(Integer.toString(team.userId)))
			type = 256;
		return type;
	}

	/**
	 * Returns the dialog already showing; the caller owns it and must dismiss it, though the back
	 * key can also cancel it.
	 */
	public static Dialog ShowLoadingDialog(Activity activity){
		Dialog dia = new Dialog(activity, R.style.NewDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View diaView = inflater.inflate(R.layout.dialog_alertbox_loading, null);
		dia.setContentView(diaView);
		dia.setCancelable(true);
		dia.show();
		return dia;
	}

	public static Dialog showMesageDialog(Activity activity, String message){
		Dialog dia = new Dialog(activity, R.style.NewDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View diaView = inflater.inflate(R.layout.dialog_general, null);
		// The dialog_general layout must contain general_dialog_text; the message is set before
		// the content view is attached.
		TextView text = (TextView)diaView.findViewById(R.id.general_dialog_text);
		text.setText(message);
		dia.setContentView(diaView);
		dia.setCancelable(true);
		dia.show();
		return dia;
	}

	public static Dialog showQueryDialog(Activity activity, String message){
		Dialog dia = new Dialog(activity, R.style.NewDialog);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View diaView = inflater.inflate(R.layout.dialog_query, null);
		// Same setup as showMesageDialog but with the dialog_query layout, which must also contain
		// a general_dialog_text view.
		TextView text = (TextView)diaView.findViewById(R.id.general_dialog_text);
		text.setText(message);
		dia.setContentView(diaView);
		dia.setCancelable(true);
		dia.show();
		return dia;
	}

	public static boolean isAQueryResponseOk(JSONObject response){
		boolean isOk = false;
		if(response != null){
			// optString returns "" for a missing key, so a missing "response" field, like a null
			// object, gives false; "ok" in any case gives true.
			String strResponse = response.optString("response");
			if(strResponse.equalsIgnoreCase("OK"))
				isOk = true;
		}
		return isOk;
	}

	/**
	 * Copies login flags from the server response into the UserSettingsManager singleton and opens
	 * and persists the session. newuser counts only when it is the integer 1; hasteam and coach
	 * are true only for the text "true" in any case. userid must be numeric or parseInt throws,
	 * and the session id is taken from the "description" field.
	 */
	public static void setUserState(Context context, JSONObject response) {
		boolean isOverage = response.optBoolean("overage");
		int isNewUser = response.optInt("newuser");
		boolean newUser = (1 == isNewUser);
		boolean hasTeam = Boolean.parseBoolean(response.optString("hasteam"));
		boolean isCoach = Boolean.parseBoolean(response.optString("coach"));
		int userId = Integer.parseInt(response.optString("userid"));
		String sessionId = response.optString("description");


		UserSettingsManager.getInstance().isOverage = isOverage;
		UserSettingsManager.getInstance().isCoach = isCoach;
		UserSettingsManager.getInstance().isNewUser = newUser;
		UserSettingsManager.getInstance().hasTeam = hasTeam;
		UserSettingsManager.getInstance().userId = userId;
		UserSettingsManager.getInstance().isNewUser = newUser;
		
		// The session is opened in memory before it is persisted, so sendRegistrationIdToBackend
		// and logout, which read SessionManager, see it at once.
		SessionManager.getInstance().openDefaultSession(sessionId);
		StoreCurrentSessionId(context, sessionId);
	
		Log.d("Utils", "overage:" + isOverage);
		Log.d("Utils", "newuser:" + newUser);
		Log.d("Utils", "hasTeam:" + hasTeam);
		Log.d("Utils", "isCoach:" + isCoach);
		Log.d("Utils", "userId:" + userId);
	}

	public static void StoreCurrentSessionId(Context context, String sessionID) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		Editor ed=settings.edit();
		ed.putString("sessionid", sessionID);
		ed.apply();
	}

	public static String RestoreCurrentSessionId(Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		// Returns null when no session was ever stored or after logout has cleared the file.
		String sessionID = settings.getString("sessionid", null);
		return sessionID;
	}



	public static boolean IsInPromoMode(Context context) {
		SharedPreferences settings=context.getSharedPreferences("SHARED_PREFERENCES", 0);
		// promo mode is stored per user id
		int mo = settings.getInt("promomode" + getCurrentUserId(context), 0);
		Log.d(TAG, "old promomode :" + mo);
		
		return (1 == mo);
	}

	/**
	 * Ids at or above 1000 are gold badges: 1000 is subtracted and the "_large" suffix is used, so
	 * 1005 gives "teambadge_gold_5_large", while 7 gives "teambadge_7_105px".
	 */
	public static String generateBadgeName(int badgeId, FiTConfig.Badge_Size size) {
		String prefix, sizeStr;
		prefix = isGoldenBadge(badgeId) ? "teambadge_gold_" : "teambadge_";
		sizeStr = isGoldenBadge(badgeId) ? "_large" : "_105px";

		return String.format(Locale.getDefault(), "%s%d%s", prefix,
				isGoldenBadge(badgeId) ? badgeId - 1000  : badgeId, sizeStr) ;
	}

	public static String generateTrophyName(String trophyId, FiTConfig.Trophy_Size size, String fbType) {
		StringBuilder trophyName = new StringBuilder();
		String sizeStr = "";
		// Each of the four sizes gets its own suffix; the suffix comes before any type part, so
		// "abc" with kSmall and type "x" gives "abc_small_x".
		switch (size) {
			case kSmall:
				sizeStr = "_small";
				break;
			case kMedium:
				sizeStr = "_medium";
				break;
			case kMediumLarge:
				sizeStr = "_mediumlarge";
				break;
			case kLarge:
				sizeStr = "_large";
				break;
		}

		// level and generic trophies carry no type suffix
		if (!(trophyId.equals("l1") ||
				trophyId.equals("l2") ||
				trophyId.equals("l3") ||
				trophyId.equals("l4") ||
				trophyId.equals("l5") ||
				trophyId.equals("l6") ||
				trophyId.equals("l7") ||
				trophyId.equals("l8") ||
				trophyId.equals("l9") ||
				trophyId.equals("l10") ||
				trophyId.equals("part") ||
				trophyId.equals("fc") ||
				trophyId.equals("quiz") ||
				trophyId.equals("fb") ||
				trophyId.equals("twit")
		)) {
			trophyName.append(trophyId);
			trophyName.append(sizeStr);
			trophyName.append("_");
			trophyName.append(fbType);
		} else {
			trophyName.append(trophyId);
			trophyName.append(sizeStr);
		}

		return trophyName.toString();
	}

	public static String hashString(String input) {
		// Returns String.hashCode in decimal, which can be negative; for example "a" gives "97".
		return String.format("%d", input.hashCode());
	}

	/**
	 * Counts any active network as a connection, even one still connecting, and returns false if
	 * the lookup throws.
	 */
	public static boolean dataConnection(Context context) {
		boolean hasConnection = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = null;
			if (cm != null) {
				activeNetwork = cm.getActiveNetworkInfo();
			}

			if (activeNetwork != null) {
				hasConnection = true;
			} else {
				hasConnection = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasConnection;
	}

	public static int getValueColour(float ptsBefore, String direction, Context context) {

		// Values below 0.1 always use the body colour whatever the direction; otherwise "d" and
		// "u" choose the two accent colours. The result is a resolved colour int, not a resource
		// id.
		if(ptsBefore >= 0.1){
			if(direction.equalsIgnoreCase("d")){
				return ContextCompat.getColor(context, R.color.kTertiaryColourOFF);
			} else if(direction.equalsIgnoreCase("u")){
				return ContextCompat.getColor( context, R.color.kSecondaryColourOFF);
			} else{
				return ContextCompat.getColor( context, R.color.kBodyTextColour);
			}
		} else {
			return ContextCompat.getColor(context, R.color.kBodyTextColour);
		}
	}

	/**
	 * valueChange must not be null, since unboxing it would throw; NaN fails both comparisons and
	 * gets the body colour, as zero does.
	 */
	public static int getColourForValueChange(Float valueChange, Context context) {
		if (valueChange < 0) {
			return ContextCompat.getColor(context, R.color.kTertiaryColourOFF);
		} else if(valueChange > 0) {
			return ContextCompat.getColor(context, R.color.kSecondaryColourOFF);
		} else {
			return ContextCompat.getColor(context, R.color.kBodyTextColour);
		}
	}

	/**
	 * Ids 1 to 7 map to named colours, with 1 and 7 sharing eplColor; any other id keeps
	 * kOctonaryColourOFF. The result is a resource id that still needs resolving.
	 */
	public static int colourForAppType (int compId) {
		int colour = R.color.kOctonaryColourOFF;
		if (compId == 1) {
			colour = R.color.eplColor;
		} else if (compId == 2) {
			colour = R.color.clColor;
		} else if (compId == 3){
			colour = R.color.wcColor;
		} else if (compId == 4) {
			colour = R.color.ecColor;
		} else if (compId == 5) {
			colour = R.color.eslColor;
		} else if (compId == 6) {
			colour = R.color.mlsColor;
		} else if (compId == 7) {
			colour = R.color.eplColor;
		}
		return colour;
	}

	/**
	 * Uses the same id mapping as colourForAppType, with 1 and 7 sharing a strip, but returns -1
	 * for unknown ids instead of a fallback.
	 */
	public static int getColourSliceForComp (int compId) {
		int colourImg = -1;

		if (compId == 1) {
			colourImg = R.drawable.main_nav_bar_colourstrip_englishpremierleague;
		} else if (compId == 2) {
			colourImg = R.drawable.main_nav_bar_colourstrip_championsleague;
		} else if (compId == 3){
			colourImg = R.drawable.main_nav_bar_colourstrip_worldcup;
		} else if (compId == 4) {
			colourImg = R.drawable.main_nav_bar_colourstrip_euros;
		} else if (compId == 5) {
			colourImg = R.drawable.main_nav_bar_colourstrip_esl;
		} else if (compId == 6) {
			colourImg = R.drawable.main_nav_bar_colourstrip_majorleaguesoccer;
		} else if (compId == 7) {
			colourImg = R.drawable.main_nav_bar_colourstrip_englishpremierleague;
		}

		return colourImg;
	}

	public static int getDomesticLevelIndicator(int level){

		// Levels 1 to 10 map to their own indicator; 0, negative values or anything above 10 fall
		// through to the level-10 image.
		switch(level){
			case 1 :
				return R.drawable.reputationlevel_indicator_domestic_on_level1;
			case 2 :
				return R.drawable.reputationlevel_indicator_domestic_on_level2;
			case 3 :
				return R.drawable.reputationlevel_indicator_domestic_on_level3;
			case 4 :
				return R.drawable.reputationlevel_indicator_domestic_on_level4;
			case 5 :
				return R.drawable.reputationlevel_indicator_domestic_on_level5;
			case 6 :
				return R.drawable.reputationlevel_indicator_domestic_on_level6;
			case 7 :
				return R.drawable.reputationlevel_indicator_domestic_on_level7;
			case 8 :
				return R.drawable.reputationlevel_indicator_domestic_on_level8;
			case 9 :
				return R.drawable.reputationlevel_indicator_domestic_on_level9;
			case 10 :
				return R.drawable.reputationlevel_indicator_domestic_on_level10;
		}
		return R.drawable.reputationlevel_indicator_domestic_on_level10;

	}

	private static boolean isGoldenBadge(int badgeId) {
		// The 1000 threshold matches the offset that generateBadgeName subtracts from gold badge
		// ids.
		return (badgeId >= 1000);
	}

	/**
	 * Ids 1 to 7 each have their own trophy drawable; any other id falls back to the drawable for
	 * id 1.
	 */
	public static int trophyForAppType(int compId) {
		if (compId == 1) {
			return R.drawable.lge_mediumlarge_1;
		} else if (compId == 2) {
			return R.drawable.lge_mediumlarge_2;
		} else if (compId == 3){
			return R.drawable.lge_mediumlarge_3;
		} else if (compId == 4) {
			return R.drawable.lge_mediumlarge_4;
		} else if (compId == 5) {
			return R.drawable.lge_mediumlarge_5;
		} else if (compId == 6) {
			return R.drawable.lge_mediumlarge_6;
		} else if (compId == 7) {
			return R.drawable.lge_mediumlarge_7;
		}
		return R.drawable.lge_mediumlarge_1;
  }
	
	/**
	 * colorForLevel uses the ordinal of each constant as its level index, and only ELevel1 to
	 * ELevel8 have their own colour there; values().length is 11 because EMaxLevels is counted
	 * too.
	 */
	public enum FiTPlayerLevels{
		ELevel1,
		ELevel2,
		ELevel3,
		ELevel4,
		ELevel5,
		ELevel6,
		ELevel7,
		ELevel8,
		ELevel9,
		ELevel10,

        EMaxLevels
	}

}
