/*
 * Holds one session type with its id, name, program id and name, description and default time
 * length. It implements MultiChoiceDialogFragment.Selectable through getName, and it is Parcelable
 * and Serializable, with writeToParcel and the Parcel constructor keeping one field order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.views.dialogs.MultiChoiceDialogFragment;

import java.io.Serializable;

/**
 * Model class to hold the session types for a given business site
 * 
 */
public class SessionType implements Parcelable, MultiChoiceDialogFragment.Selectable, Serializable, Cloneable {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 3779987947968259803L;

  private Integer id;
  private String name;
  private Integer ProgramID;
  private String ProgramName;
  private String Description;
  private Integer DefaultTimeLength;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Supplies the label the Selectable interface requires. It can be null, since name has no
   * default.
   */
  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getProgramID() {
    return ProgramID;
  }

  public void setProgramID(Integer programID) {
    ProgramID = programID;
  }

  public String getProgramName() {
    return ProgramName;
  }

  public void setProgramName(String programName) {
    ProgramName = programName;
  }

  public String getDescription() {
    return Description;
  }

  public void setDescription(String description) {
    Description = description;
  }

  public Integer getDefaultTimeLength() {
    return DefaultTimeLength;
  }

  public void setDefaultTimeLength(Integer defaultTimeLength) {
    DefaultTimeLength = defaultTimeLength;
  }

  @Override
  public String toString() {
    return "SessionType [id=" + id + ", name=" + name + ", ProgramID=" + ProgramID + ", ProgramName= " + ProgramName + ", Description=" + Description
        + ", DefaultTimeLength=" + DefaultTimeLength + "]";
  }

  // Below is the implementations to make this class parcelable
  public SessionType() {
  }

  /**
   * Reads id, name, ProgramID, ProgramName, Description and DefaultTimeLength in the order
   * writeToParcel writes them, so any change to one side must be made on the other too.
   */
  protected SessionType(Parcel in) {
    id = (Integer) in.readValue(Integer.class.getClassLoader());
    name = in.readString();
    ProgramID = (Integer) in.readValue(Integer.class.getClassLoader());
    ProgramName = in.readString();
    Description = in.readString();
    DefaultTimeLength = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Integer fields go through writeValue so a null value survives the round trip, while strings
    // use writeString.
    dest.writeValue(id);
    dest.writeString(name);
    dest.writeValue(ProgramID);
    dest.writeString(ProgramName);
    dest.writeString(Description);
    dest.writeValue(DefaultTimeLength);
  }

  /**
   * The Android framework calls this to rebuild a SessionType from a Parcel or to allocate a typed
   * array.
   */
  public static final Parcelable.Creator<SessionType> CREATOR = new Parcelable.Creator<SessionType>() {
    public SessionType createFromParcel(Parcel source) {
      return new SessionType(source);
    }

    public SessionType[] newArray(int size) {
      return new SessionType[size];
    }
  };

}
