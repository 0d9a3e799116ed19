/*
 * Collects first name, last name, date of birth and country for a registration step, using country
 * lists built once in onCreateView. Country names are kept as two parallel arrays: one in the
 * device language for display, and one in English that is stored in selectedCountry. onResume
 * refills the fields from the host RegistrationActivity's userDetails. It then tries to preselect
 * the country from the last known address, and retries whenever the "locationmanagerupdated" local
 * broadcast arrives while the fragment is resumed. Clicks on the date of birth and country fields
 * open a date picker or a list dialog, and validateFragment checks that all four fields are
 * filled.
 */
package com.bridatro.goalus.regFragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.RegistrationActivity;
import com.bridatro.goalus.manager.FiTLocationManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class FiTRegPersonalDetailsFrag extends Fragment implements android.view.View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public EditText firstNameFld, lastNameFld, dateOfBirthFld, countryFld;
	public ImageView profilePic;
	/**
	 * Starting date for the picker: today moved back 18 years, then replaced by a stored date of
	 * birth or by the user's pick.
	 */
	private Calendar dob;
	/**
	 * English country name for the chosen entry; it stays empty until the user picks a country or
	 * a location match sets it.
	 */
	public String selectedCountry = "";
	/**
	 * Parallel arrays sorted by display name, so one index names the same country in both: display
	 * in the default locale, server in English.
	 */
	private CharSequence[] displayCountries, serverCountries;
	private String TAG = FiTRegPersonalDetailsFrag.class.getCanonicalName();	
	/**
	 * Set in onCreateView; onResume, onPause and the alerts use it, so they depend on onCreateView
	 * having run first.
	 */
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.l_reg_personal_details, container, false);
		mContext = getActivity();
		dob = Calendar.getInstance();
		// Keeps today's day and month and moves only the year back 18.
		dob.set(Calendar.YEAR, dob.get(Calendar.YEAR) - 18);
		// Built before any view setup so the country dialog and setCurrentLocation always have
		// arrays to read.
		populateCountries();
		// A failure while looking up views is printed and the view is still returned, leaving
		// later fields null.
		try {
			firstNameFld = (EditText)view.findViewById(R.id.regFirstnameFld);
			lastNameFld = (EditText)view.findViewById(R.id.regLastnameFld);
			dateOfBirthFld = (EditText) view.findViewById(R.id.regDobFld);
			dateOfBirthFld.setOnClickListener(this);
			countryFld = (EditText) view.findViewById(R.id.regCountryFld);
			countryFld.setOnClickListener(this);
			profilePic = (ImageView) view.findViewById(R.id.regUserProfilePic);
		} catch(Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "Loaded...");
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so location updates are handled only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("locationmanagerupdated"));
		// Casts the host to RegistrationActivity; the restore only runs when that activity already
		// holds userDetails.
		if(((RegistrationActivity)getActivity()).userDetails != null) {
			firstNameFld.setText(((RegistrationActivity)getActivity()).userDetails.optString("firstname"));
			lastNameFld.setText(((RegistrationActivity)getActivity()).userDetails.optString("lastname"));
			countryFld.setText(((RegistrationActivity)getActivity()).userDetails.optString("country"));
			String dobString = ((RegistrationActivity)getActivity()).userDetails.optString("dob");
			dateOfBirthFld.setText(dobString);
			if(dobString.length()>0) {
				// Stored as day/month/year with a 1-based month
				String[] stringDate = dobString.split("/");
				dob.set(Calendar.YEAR, Integer.valueOf(stringDate[2]));
				dob.set(Calendar.MONTH, Integer.valueOf(stringDate[1]) - 1);
				dob.set(Calendar.DAY_OF_MONTH, Integer.valueOf(stringDate[0]));
			}
			if(((RegistrationActivity)getActivity()).profilePicUri != null) {
				updateProfilePic(((RegistrationActivity)getActivity()).profilePicUri);
			}
		}
		// Runs after the restore, so a matching location overwrites any stored country text.
		try{
			setCurrentLocation();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		dismissKeyboard();
	}

	/**
	 * Hides the soft keyboard if the input method is accepting text; any failure, such as no view
	 * having focus, is printed and ignored.
	 */
	private void dismissKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isAcceptingText())
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the last address's country name with each display name, ignoring case; the first
	 * match fills the field and takes the English name at the same index. It does nothing if there
	 * is no address, the arrays are not built, or no name matches.
	 */
	private void setCurrentLocation() throws IOException {
		Address a = FiTLocationManager.getInstance().getLastAddress();
		if(a!=null) {
			String country = a.getCountryName();
			if(displayCountries==null)
				return;
			for(int i=0; i<displayCountries.length; i++) {
				String cStr = displayCountries[i].toString();
				if(cStr.equalsIgnoreCase(country)) {
					countryFld.setText(cStr);
					selectedCountry = serverCountries[i].toString();
					break;
				}
			}
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				setCurrentLocation();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Checks the fields in order and alerts only for the first empty one; whitespace-only text
	 * passes, and the country check reads the field text, not selectedCountry.
	 */
	public boolean validateFragment() {
		String firstName = firstNameFld.getText().toString();
		String lastname = lastNameFld.getText().toString();
		String dateOfBirth = dateOfBirthFld.getText().toString();
		String country = countryFld.getText().toString();

		if (firstName.equals("")) {
			Utils.simpleAlert(getActivity(), mContext.getString(R.string.firstnamemissing));
			Log.v(TAG, "First name missing");
			return false;
		}
		if (lastname.equals("")) {
			Utils.simpleAlert(getActivity(), mContext.getString(R.string.lastnamemissing));
			Log.v(TAG, "Last name missing");
			return false;
		}
		if (dateOfBirth.equals("")) {
			Utils.simpleAlert(getActivity(), mContext.getString(R.string.dobmissing));
			Log.v(TAG, "Dob is missing");
			return false;
		}
		if (country.equals("")) {
			Utils.simpleAlert(getActivity(), mContext.getString(R.string.vc_personaldetails_txt_countrymissing));
			Log.v(TAG, "Country is missing");
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if(v==dateOfBirthFld) {
			// The picker opens on dob, so it shows the last chosen or restored date, or the
			// 18-years-back default.
			new DatePickerDialog(getActivity(), this, 
					dob.get(Calendar.YEAR),
					dob.get(Calendar.MONTH),
					dob.get(Calendar.DAY_OF_MONTH)).show();
		} else if(v==countryFld) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(mContext.getString(R.string.country));
			builder.setTitle(R.string.country)
			.setItems(displayCountries, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					  // The 'which' argument contains the index position
					  // of the selected item
					selectedCountry = (String) serverCountries[which];
					countryFld.setText(displayCountries[which]);
				   }
				});
				builder.create().show();
		}
	}
	
	/**
	 * Builds one entry for each distinct pair of display and English country names taken from the
	 * available locales.
	 */
	private void populateCountries() {
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<HashMap<String, String>> unSortedList = new ArrayList<HashMap<String,String>>();
		for(Locale l : locales) {
			String name = l.getDisplayCountry(Locale.getDefault());
			String sName = l.getDisplayCountry(Locale.ENGLISH);
			// Locales that name only a language have an empty country name and are skipped.
			if((name.length() > 0) && (sName.length() > 0)) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("displayName", name);
				m.put("serverName", sName);
				// HashMap equality compares contents, so two locales for the same country produce
				// equal maps and only the first is kept; contains scans the list each time.
				if(!unSortedList.contains(m)) {
					unSortedList.add(m);
				}
			}
		}
		// Sorts case-insensitively by the device-language name; each map carries its English name
		// along, which keeps both arrays aligned.
		Collections.sort(unSortedList, new Comparator<HashMap<String, String>>() {
		    @Override
		    public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
		        return m1.get("displayName").compareToIgnoreCase(m2.get("displayName"));
		    }
		});
		ArrayList<String> countryList = new ArrayList<String>();
		ArrayList<String> serverCountryList = new ArrayList<String>();
		for(HashMap<String, String> m : unSortedList) {
			countryList.add(m.get("displayName"));
			serverCountryList.add(m.get("serverName"));
		}
		displayCountries = countryList.toArray(new CharSequence[countryList.size()]);
		serverCountries = serverCountryList.toArray(new CharSequence[serverCountryList.size()]);
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dob.set(Calendar.YEAR, year);
		dob.set(Calendar.MONTH, monthOfYear);
		dob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateDobFld(year, monthOfYear, dayOfMonth);
	}
	private void updateDobFld(int year, int monthOfYear, int dayOfMonth) {
		// For year Y, monthOfYear 0 and day 7 this writes "7/1/Y", the day/month/year form that
		// onResume splits back apart.
		dateOfBirthFld.setText(new StringBuilder()
		.append(dayOfMonth).append("/")
		.append(monthOfYear+1).append("/")
		.append(year));
	}
	/**
	 * Loads the image into profilePic center-cropped to a square of picSize on each side; a null
	 * source leaves the image as it is.
	 */
	public void updateProfilePic(Uri source) {
		int picSize = Utils.convertToDisplayMetrics(102, getActivity());
		if(source!=null) {
			Picasso.with(getActivity())
			.load(source)
			.resize(picSize, picSize)
			.centerCrop()
			.into(profilePic);
		}
	}
}
