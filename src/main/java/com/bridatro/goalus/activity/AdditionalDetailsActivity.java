/*
 * Collects extra registration details, checks them and passes them to the registration manager.
 * The "facebookReg" intent flag switches the screen into a social sign-up mode. In that mode it
 * shows date-of-birth and country fields and builds parallel lists of localized and English
 * country names. It then tries to preselect the country from the last known address when
 * permission is granted, on resume, or when a location update broadcast arrives. The team field
 * opens a picker activity whose result fills favTeam. On confirm, validateData runs first, then
 * either sendExtraFBDetails or the native registration path fills the shared userDetails map.
 */
package com.bridatro.goalus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.FiTLocationManager;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.manager.RegistrationManager;
import com.bridatro.goalus.model.TeamSupportedModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AdditionalDetailsActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public EditText emailAddressFld, twitterUsernameFld, mobileNumberFld, teamSupportedFld, dobFld, countryFld;
	public ImageButton updatesBtn, offersBtn, optIn1, optIn2, optIn3, optIn4;
	/**
	 * Team chosen in the picker activity; while it is null, no "supportsid" entry is sent.
	 */
	private TeamSupportedModel favTeam;
	private Context mContext;
	/**
	 * Key/value pairs handed to the registration manager; filled only at confirm time, by one of
	 * two paths.
	 */
	private HashMap<String, String> userDetails = new HashMap<String, String>();
	/**
	 * Starting date for the date picker and the last date picked; it is created only in social
	 * sign-up mode, and onClick and onDateSet rely on that.
	 */
	private Calendar dob;
	/**
	 * Parallel arrays built by populateCountries: index i holds the same country's name in the
	 * device language and in English, and the English name is the one that gets sent.
	 */
	private CharSequence[] displayCountries, serverCountries;
	/**
	 * English name of the chosen country; empty means none was chosen, which validateData rejects
	 * in social sign-up mode.
	 */
	public String selectedCountry = "";
	private TextView mPrivacyPolicyLbl;
	private TextView mTermsConditionsLbl;
	private TextView mCookiesUseLbl;
	/**
	 * Request code that ties a team picker result to onActivityResult.
	 */
	private final int SELECT_SUPPORTS = 0;
	/**
	 * Request code that ties the location permission prompt to onRequestPermissionsResult.
	 */
	private final int kLocationRequest = 9999;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_SUPPORTS && resultCode == RESULT_OK && data.hasExtra("favTeam")) {
			favTeam = (TeamSupportedModel) data.getSerializableExtra("favTeam");
			teamSupportedFld.setText(favTeam.getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_details);
		mContext = this;

		emailAddressFld = (EditText) findViewById(R.id.emailAddressFld);
		twitterUsernameFld = (EditText) findViewById(R.id.twitterUsernameFld);
		mobileNumberFld = (EditText) findViewById(R.id.mobileNumberFld);
		teamSupportedFld = (EditText) findViewById(R.id.teamSupportedFld);
		// Passes the current team's id to the picker; the new choice comes back through
		// onActivityResult with SELECT_SUPPORTS.
		teamSupportedFld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentObj = new Intent(mContext, TeamSupportedActivity.class);
				if (favTeam != null) {
					intentObj.putExtra("favTeamId", favTeam.getUuid());
				}
				startActivityForResult(intentObj, SELECT_SUPPORTS);
			}
		});

		// Compares two fixed strings to choose which consent controls get wired: four opt-in
		// toggles with bold policy labels, or the updates and offers toggles with three link
		// labels. The same comparison is repeated in confirmBtnPressed, sendExtraFBDetails and
		// onClick, so each of them reads the matching set of views.
		if ("goal".equalsIgnoreCase("dailymail")) {
			optIn1 = (ImageButton) findViewById(R.id.optIn1Btn);
			optIn1.setOnClickListener(this);
			optIn2 = (ImageButton) findViewById(R.id.optIn2Btn);
			optIn2.setOnClickListener(this);
			optIn3 = (ImageButton) findViewById(R.id.optIn3Btn);
			optIn3.setOnClickListener(this);
			optIn4 = (ImageButton) findViewById(R.id.optIn4Btn);
			optIn4.setOnClickListener(this);
			mPrivacyPolicyLbl = (TextView) findViewById(R.id.dm_PpCp);
			// The bold runs are found by matching the same two strings that are inserted into the
			// format, so the format arguments and the word list must stay in step.
			String dmString = String.format(Locale.getDefault(), mContext.getString(R.string.vc_additionaldetails_txt_registrationuse), mContext.getString(R.string.privacypolicy), mContext.getString(R.string.vc_additionaldetails_txt_privacyandcookies));
			ArrayList<String> words = new ArrayList<String>();
			words.add(mContext.getString(R.string.privacypolicy));
			words.add(mContext.getString(R.string.vc_additionaldetails_txt_privacyandcookies));
			mPrivacyPolicyLbl.setText(Utils.stringWithBoldWords(dmString, words));
			mTermsConditionsLbl = (TextView) findViewById(R.id.dm_TsCs);
			dmString = String.format(Locale.getDefault(), mContext.getString(R.string.vc_additionaldetails_txt_confirmtotandcs), mContext.getString(R.string.termsandconditions));
			words = new ArrayList<String>();
			words.add(mContext.getString(R.string.termsandconditions));
			mTermsConditionsLbl.setText(Utils.stringWithBoldWords(dmString, words));
		} else {
			updatesBtn = (ImageButton) findViewById(R.id.regUpdatesBtn);
			updatesBtn.setOnClickListener(this);
			// Both toggles start selected, so sendemail and betfredcontact are sent as "1" unless
			// the user taps them off.
			updatesBtn.setSelected(true);
			offersBtn = (ImageButton) findViewById(R.id.regOffersBtn);
			offersBtn.setOnClickListener(this);
			offersBtn.setSelected(true);
			mTermsConditionsLbl = (TextView) findViewById(R.id.tcLbl);
			mPrivacyPolicyLbl = (TextView) findViewById(R.id.ppLbl);
			mCookiesUseLbl = (TextView) findViewById(R.id.cuLbl);
			mCookiesUseLbl.setOnClickListener(this);
		}

		// Both branches assign these two labels, so these calls work in either mode.
		mTermsConditionsLbl.setOnClickListener(this);
		mPrivacyPolicyLbl.setOnClickListener(this);

		if (getIntent().getBooleanExtra("facebookReg", false)) {
			userDetails = new HashMap<String, String>();
		}

		if (getIntent().getBooleanExtra("emailRequired", false)) {
			emailAddressFld.setVisibility(View.VISIBLE);
		}

		// Social sign-up mode adds the date of birth and country fields, and validateData then
		// requires both.
		if (getIntent().getBooleanExtra("facebookReg", false)) {
			dob = Calendar.getInstance();
			// The picker opens on today's date minus 18 years until the user sets a date.
			dob.set(Calendar.YEAR, dob.get(Calendar.YEAR) - 18);
			dobFld = (EditText) findViewById(R.id.dobFld);
			dobFld.setVisibility(View.VISIBLE);
			dobFld.setOnClickListener(this);

			// The country arrays must exist before setCurrentLocation indexes them; every caller
			// of that method checks this same flag first.
			populateCountries();
			countryFld = (EditText) findViewById(R.id.countryFld);
			countryFld.setVisibility(View.VISIBLE);
			countryFld.setOnClickListener(this);
		}
	}

	/**
	 * Reacts to the local "locationmanagerupdated" broadcast by trying to preselect the country
	 * again; it only receives between onResume and onPause.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (getIntent().getBooleanExtra("facebookReg", false)) {
					setCurrentLocation();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so broadcasts sent while the screen is hidden
		// are missed; the direct call below covers an address that is already known when the
		// screen returns.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("locationmanagerupdated"));
		if (getIntent().getBooleanExtra("facebookReg", false)) {
			if (checkLocationPermission()) {
				try {
					setCurrentLocation();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Returns true only when coarse location is already granted. Otherwise it starts a permission
	 * request and returns false. If the system says a rationale is due, the request waits behind
	 * an explanatory dialog whose OK button asks. The answer arrives later in
	 * onRequestPermissionsResult.
	 */
	public boolean checkLocationPermission() {
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.location)).setMessage(mContext.getString(R.string.locationexp))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//Prompt the user once explanation has been shown
								ActivityCompat.requestPermissions((Activity) mContext, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, kLocationRequest);
							}
						}).create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, kLocationRequest);
			}

			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == kLocationRequest) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, yay!
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					FiTLocationManager.getInstance();
					try {
						setCurrentLocation();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Compares the last known address's country name, ignoring case, against the localized names.
	 * On the first match it fills the field and stores the English name at the same index. With no
	 * address or no match, the field stays as it was. Without permission, the call to
	 * checkLocationPermission starts a request instead.
	 */
	private void setCurrentLocation() throws IOException {
		if (checkLocationPermission()) {
			Address add = FiTLocationManager.getInstance().getLastAddress();
			if (add != null) {
				String countryName = add.getCountryName();
				for (int count = 0; count < displayCountries.length; count++) {
					String nameToCheck = displayCountries[count].toString();
					if (nameToCheck.equalsIgnoreCase(countryName)) {
						countryFld.setText(nameToCheck);
						selectedCountry = serverCountries[count].toString();
						break;
					}
				}
			}
		}
	}

	/**
	 * Locales without a country give empty names and are skipped. HashMap equality compares
	 * entries, so two locales whose country names are identical in both languages collapse into
	 * one pair. The list is sorted by localized name ignoring case, then split into the two
	 * parallel arrays so that indexes line up.
	 */
	private void populateCountries() {
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<HashMap<String, String>> countries = new ArrayList<HashMap<String, String>>();
		for (Locale locale : locales) {
			String displayCountry = locale.getDisplayCountry(Locale.getDefault());
			String serverCountry = locale.getDisplayCountry(Locale.ENGLISH);
			if (displayCountry.length() > 0 && serverCountry.length() > 0) {
				HashMap<String, String> dict = new HashMap<String, String>();
				dict.put("displayName", displayCountry);
				dict.put("serverName", serverCountry);
				if (!countries.contains(dict)) {
					countries.add(dict);
				}
			}
		}
		Collections.sort(countries, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				String lhsName = lhs.get("displayName");
				String rhsName = rhs.get("displayName");
				return lhsName.compareToIgnoreCase(rhsName);
			}
		});

		ArrayList<String> displayNames = new ArrayList<String>();
		ArrayList<String> serverNames = new ArrayList<String>();
		for (HashMap<String, String> country_dict : countries) {
			displayNames.add(country_dict.get("displayName"));
			serverNames.add(country_dict.get("serverName"));
		}
		displayCountries = displayNames.toArray(new CharSequence[displayNames.size()]);
		serverCountries = serverNames.toArray(new CharSequence[serverNames.size()]);
	}

	/**
	 * Age is the difference of the year fields only; month and day are ignored. So for anyone born
	 * in year Y, the result stays the same all through the current year; a current year 24 above Y
	 * gives 24.
	 */
	int getAge(Date birthday) {
		Calendar dob = Calendar.getInstance();
		dob.setTime(birthday);
		int year = dob.get(Calendar.YEAR);
		dob.setTime(new Date());
		int age = dob.get(Calendar.YEAR) - year;
		return age;
	}

	/**
	 * The checks run in order, and the first failure shows its alert and returns false, so each
	 * press shows at most one message.
	 */
	private boolean validateData() {
		String username = twitterUsernameFld.getText().toString();
		String mobile = mobileNumberFld.getText().toString();
		String email = emailAddressFld.getText().toString();
		String sdob = dobFld != null ? dobFld.getText().toString() : "";
		// The 16-character limit includes the '@': "@" plus 15 characters passes, 16 after it
		// fails. A non-empty handle must start with '@'.
		if (username.length() > 16) {
			Utils.simpleAlert(mContext, getString(R.string.twitterhandleinvalid));
			return false;
		} else if (username.length() > 0) {
			if (!username.substring(0, 1).equals("@")) {
				Utils.simpleAlert(mContext, getString(R.string.twitterhandlemuststartwith));
				return false;
			}
		}
		// An empty number is allowed; otherwise only digits pass, so a leading '+' or any space is
		// rejected.
		if (!mobile.matches("[0-9]+") && mobile.length() > 0) {
			Utils.simpleAlert(mContext, getString(R.string.mobilenumberisinvalid));
			return false;
		}
		// Email is checked only when the caller flagged it as required, even if the user typed
		// one.
		if (getIntent().getBooleanExtra("emailRequired", false) && !Utils.isEmailValid(email)) {
			Utils.simpleAlert(mContext, mContext.getString(R.string.emailaddressappearstobeinvalid));
			return false;
		}
		// Date of birth and country are required only in social sign-up mode; outside it dobFld
		// stays null and sdob is empty.
		if (getIntent().getBooleanExtra("facebookReg", false) && sdob.length() == 0) {
			Utils.simpleAlert(mContext, mContext.getString(R.string.dobmissing));
			return false;
		}
		if (getIntent().getBooleanExtra("facebookReg", false) && selectedCountry.length() == 0) {
			Utils.simpleAlert(mContext, mContext.getString(R.string.vc_personaldetails_txt_countrymissing));
			return false;
		}

		return true;
	}

	/**
	 * In social sign-up mode it hands off to sendExtraFBDetails and returns. Otherwise it stores
	 * the age and stops with an alert when there is no data connection. It then builds the map for
	 * a native registration.
	 */
	public void confirmBtnPressed(View v) {
		if (validateData()) {
			if (getIntent().getBooleanExtra("facebookReg", false)) {
				sendExtraFBDetails();
				return;
			}
			saveAge();
			if (!Utils.dataConnection(this)) {
				Utils.simpleAlert(this, getString(R.string.offlineerror));
				return;
			}
			if (favTeam != null) {
				userDetails.put("supportsid", favTeam.getUuid());
			}
			if (twitterUsernameFld.getText().toString().length() > 0) {
				userDetails.put("twitter", twitterUsernameFld.getText().toString());
			}
			if (mobileNumberFld.getText().toString().length() > 0) {
				userDetails.put("mobile", mobileNumberFld.getText().toString());
			}
			// Terms and push are always sent as "1". Each consent flag that follows is "1" for a
			// selected toggle and "0" otherwise.
			userDetails.put("terms", "1");
			userDetails.put("sendpush", "1");
			if ("goal".equalsIgnoreCase("dailymail")) {
				userDetails.put("optin1", String.format("%s", (optIn1.isSelected() ? "1" : "0")));
				userDetails.put("optin2", String.format("%s", (optIn2.isSelected() ? "1" : "0")));
				userDetails.put("optin3", String.format("%s", (optIn3.isSelected() ? "1" : "0")));
				userDetails.put("optin4", String.format("%s", (optIn4.isSelected() ? "1" : "0")));
				userDetails.put("sendemail", "1");
			} else {
				userDetails.put("sendemail", (updatesBtn.isSelected() ? "1" : "0"));
				userDetails.put("betfredcontact", (offersBtn.isSelected() ? "1" : "0"));
			}
			RegistrationManager.getInstance(null).nativeRegistration(userDetails);
		}
	}

	/**
	 * Puts only the non-empty fields into the map and adds the same consent flags as the native
	 * path. It then stores the age from "dob", hands the map to the registration manager and
	 * closes the screen.
	 */
	private void sendExtraFBDetails() {
		if (emailAddressFld.getText().toString().length() > 0) {
			userDetails.put("email", emailAddressFld.getText().toString());
		}
		if (twitterUsernameFld.getText().toString().length() > 0) {
			userDetails.put("twitter", twitterUsernameFld.getText().toString());
		}
		if (mobileNumberFld.getText().toString().length() > 0) {
			userDetails.put("mobile", mobileNumberFld.getText().toString());
		}
		if (dobFld.getText().toString().length() > 0) {
			userDetails.put("dob", dobFld.getText().toString());
		}
		if (selectedCountry.length() > 0) {
			userDetails.put("country", selectedCountry);
		}
		if (favTeam != null) {
			userDetails.put("supportsid", favTeam.getUuid());
		}
		userDetails.put("terms", "1");
		userDetails.put("sendpush", "1");
		if ("goal".equalsIgnoreCase("dailymail")) {
			userDetails.put("optin1", String.format("%s", (optIn1.isSelected() ? "1" : "0")));
			userDetails.put("optin2", String.format("%s", (optIn2.isSelected() ? "1" : "0")));
			userDetails.put("optin3", String.format("%s", (optIn3.isSelected() ? "1" : "0")));
			userDetails.put("optin4", String.format("%s", (optIn4.isSelected() ? "1" : "0")));
			userDetails.put("sendemail", "1");
		} else {
			userDetails.put("sendemail", (updatesBtn.isSelected() ? "1" : "0"));
			userDetails.put("betfredcontact", (offersBtn.isSelected() ? "1" : "0"));
		}
		// Must run after "dob" is put, since saveAge reads the date from the map.
		saveAge();
		RegistrationManager.getInstance(null).additionalDetailsEntered(userDetails);
		finish();
	}
	
	/**
	 * Does nothing without a "dob" entry. Otherwise it parses that entry as day/month/year in UK
	 * format at GMT and stores the year-difference age under "age". A value that cannot be parsed
	 * is only logged.
	 */
	private void saveAge() {
		if (userDetails.get("dob") == null) {
			return;
		}
		try {
			// updateDobFld writes the date as d/M/yyyy without zero padding; SimpleDateFormat
			// still reads a single-digit day and month because '/' separates the numeric fields.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			int userAge = getAge(simpleDateFormat.parse(userDetails.get("dob")));
			Utils.setStoredIntegerKey("age", userAge, this);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == dobFld) {
			// Opens on the last picked date, or the 18-years-back default, and the activity
			// receives the choice in onDateSet.
			DatePickerDialog dpd = new DatePickerDialog(mContext, this, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
			dpd.show();
		} else if (v == countryFld) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.country));
			builder.setTitle(R.string.country).setItems(displayCountries, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Tapping row i shows the localized name and keeps the English name from the
					// same index.
					selectedCountry = serverCountries[which].toString();
					countryFld.setText(displayCountries[which]);
				}
			});
			AlertDialog selectCountryDialog = builder.create();
			selectCountryDialog.show();
		}
		if ("goal".equalsIgnoreCase("dailymail")) {
			if (v == optIn1) {
				optIn1.setSelected(!optIn1.isSelected());
			} else if (v == optIn2) {
				optIn2.setSelected(!optIn2.isSelected());
			} else if (v == optIn3) {
				optIn3.setSelected(!optIn3.isSelected());
			} else if (v == optIn4) {
				optIn4.setSelected(!optIn4.isSelected());
			} else if (v == mPrivacyPolicyLbl) {
				// The neutral button opens the main privacy link, the positive button the extra
				// privacy-and-cookies link, and the negative button only dismisses.
				DialogInterface.OnClickListener listenerClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								LinkManager.getInstance().openLink(FiTConfig.kExtraPrivacyLink(), true, false, false);
								break;

							case DialogInterface.BUTTON_NEUTRAL:
								LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink, true, false, false);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}

					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setNeutralButton(getString(R.string.privacypolicy), listenerClick);
				builder.setPositiveButton(getString(R.string.vc_additionaldetails_txt_privacyandcookies), listenerClick);
				builder.setNegativeButton(mContext.getString(R.string.cancel), listenerClick);
				builder.create();
				builder.show();

			} else if (v == mTermsConditionsLbl) {
				LinkManager.getInstance().openLink(FiTConfig.kTermsLink, true, false, false);
			}
		} else {
			if (v == updatesBtn) {
				updatesBtn.setSelected(!updatesBtn.isSelected());
			} else if (v == offersBtn) {
				offersBtn.setSelected(!offersBtn.isSelected());
			} else if (v == mTermsConditionsLbl) {
				LinkManager.getInstance().openLink(FiTConfig.kTermsLink, true, false, false);
			} else if (v == mPrivacyPolicyLbl) {
				LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink, true, false, false);
			} else if (v == mCookiesUseLbl) {
				LinkManager.getInstance().openLink(FiTConfig.kCookiesLink, true, false, false);
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dob.set(Calendar.YEAR, year);
		dob.set(Calendar.MONTH, monthOfYear);
		dob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateDobFld(year, monthOfYear, dayOfMonth);
	}

	private void updateDobFld(int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months start at 0, hence the +1: a month index of 0 is written as 1.
		dobFld.setText(new StringBuilder().append(dayOfMonth).append('/').append(monthOfYear + 1).append('/').append(year));
	}

}
