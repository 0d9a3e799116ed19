/*
 * Holds one manager found by a search: a user id, first name, last name and image, all kept as
 * strings. It can be built from a JSON object and passed through a Parcel in the same four-field
 * order.
 */
package com.bridatro.goalus.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * this is model for after search for a manager.
 */

public class ManagerSearchModel implements Parcelable {
    private String firstname;
    private String lastname;
    private String image;
    private String userid;


    /**
     * A null object leaves all four fields null; for a missing key, optString yields an empty
     * string rather than null.
     */
    public ManagerSearchModel(JSONObject object) {
        if (object == null)
            return;

        setUserid(object.optString("userid"));
        setFirstname(object.optString("firstname"));
        setLastname(object.optString("lastname"));
        setImage(object.optString("image"));

    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ManagerSearchModel(Parcel in) {
        // Sized to four to match the four strings written by writeToParcel.
        String[] data = new String[4];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        userid = data[0];
        firstname = data[1];
        lastname = data[2];
        image = data[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes through the getters, so the order here must match the index order read in the
        // Parcel constructor.
        out.writeStringArray(new String[] {
                getUserid(), getFirstname(), getLastname(), getImage()
        });
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ManagerSearchModel> CREATOR = new Parcelable.Creator<ManagerSearchModel>() {
        @Override
        public ManagerSearchModel createFromParcel(Parcel in) {
            return new ManagerSearchModel(in);
        }

        @Override
        public ManagerSearchModel[] newArray(int size) {
            return new ManagerSearchModel[size];
        }
    };

}
