/*
 * Parcelable pair of an Android Location and its Address, so both can be passed together through a
 * Parcel. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.alravio.withu.modules.smartlocation.geocoding.utils;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a location together with its address.
 */
public class LocationAddress implements Parcelable {

  public static final Creator CREATOR = new Creator() {
    public LocationAddress createFromParcel(Parcel in) {
      return new LocationAddress(in);
    }

    public LocationAddress[] newArray(int size) {
      return new LocationAddress[size];
    }
  };

  public Address address;
  public Location location;

    /**
     * Reads location first, then address. This matches the order writeToParcel writes them, and
     * swapping either side would put each value in the wrong field.
     */
    public LocationAddress(Parcel in) {
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.address = in.readParcelable(Address.class.getClassLoader());
    }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(this.location, flags);
    out.writeParcelable(this.address, flags);
  }
}
