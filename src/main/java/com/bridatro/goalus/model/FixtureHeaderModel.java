/*
 * Header row model for a fixture list. It carries one display date, reformatted to a day, date and
 * 12-hour time such as "… - 3:00PM". It answers true to isFixtureHeader and false to
 * isEmptyHeader. A null date leaves dateString null.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FixtureHeaderModel implements BaseFixtureModel {
    private static final String TAG = FixtureHeaderModel.class.getCanonicalName();

    private String dateString;


    public FixtureHeaderModel(String date) {
        if (date != null) {
            Date parsedDate = Utils.convertStringLocalTime(date);
            // A new formatter is built on each call, using the device locale at that moment.
            // "h:mma" gives an unpadded hour with the AM/PM marker directly after the minutes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mma",
                                                               Locale.getDefault());
            setDateString(dateFormat.format(parsedDate));
        }
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    @Override
    public boolean isEmptyHeader() {
        return false;
    }

    @Override
    public boolean isFixtureHeader() {
        return true;
    }
}
