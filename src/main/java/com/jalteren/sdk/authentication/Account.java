/*
 * Account record mapped to JSON through Gson, with each field's JSON key given by @SerializedName.
 * The setters return the same instance so calls can be chained. Some accessor names differ from
 * their fields: email is written by setEmail and read by getSignInName, and avatarIndex is read
 * and written through getAvatarId and setAvatarId. device holds a single DeviceInformation, while
 * devices is a separate list filled by addDevice.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Account {

  @SerializedName("id")
  public String id;

  @SerializedName("email")
  public String email;
  @SerializedName("password")
  public String password;
  @SerializedName("oauthUserName")
  public String oauthUserName;
  @SerializedName("oauthUserId")
  public String oauthUserId;
  @SerializedName("oauthToken")
  public String oauthToken;
  @SerializedName("providerName")
  public String providerName;
  @SerializedName("devId")
  public String devId;
  @SerializedName("hashToken")
  public String hashToken;
  @SerializedName("givenName")
  public String givenName;
  @SerializedName("surname")
  public String surname;
  @SerializedName("gender")
  public String gender;
  @SerializedName("tag")
  public String tag;
  @SerializedName("profileName")
  public String profileName;
  @SerializedName("avatarIndex")
  public String avatarIndex;

  @SerializedName("device")
  public DeviceInformation device;

  /**
   * Stays null until addDevice is called or the JSON supplies the key.
   */
  @SerializedName("devices")
  public List<DeviceInformation> devices;

  /**
   * Creates the list on first use and appends without checking for duplicates, so adding the same
   * device twice stores it twice.
   */
  public final Account addDevice(DeviceInformation deviceInformation) {
    if (devices == null) {
      devices = new ArrayList<>();
    }

    devices.add(deviceInformation);

    return this;
  }

  /**
   * Sets only the single device field; it does not add the device to devices.
   */
  public final Account setDevice(DeviceInformation deviceInformation) {
    device = deviceInformation;

    return this;
  }

  public final Account setGender(String gender) {
    this.gender = gender;

    return this;
  }

  public final Account setGivenName(String givenName) {
    this.givenName = givenName;

    return this;
  }

  public final Account setHashToken(String hashToken) {
    this.hashToken = hashToken;

    return this;
  }

  public final Account setProviderName(String providerName) {
    this.providerName = providerName;

    return this;
  }

  public final Account setOAuthToken(String oAuthToken) {
    this.oauthToken = oAuthToken;

    return this;
  }

  public final Account setOAuthUserId(String oAuthUserid) {
    this.oauthUserId = oAuthUserid;

    return this;
  }

  public final Account setOAuthUserName(String oAuthUsername) {
    this.oauthUserName = oAuthUsername;

    return this;
  }

  public final Account setPassword(String password) {
    this.password = password;

    return this;
  }

  public final Account setProfileName(String profileName) {
    this.profileName = profileName;

    return this;
  }

  /**
   * The value passed as signInName is stored in email, which is serialized under the key "email".
   */
  public final Account setEmail(String signInName) {
    this.email = signInName;

    return this;
  }

  public final Account setSurname(String surname) {
    this.surname = surname;

    return this;
  }

  public final String getAvatarId() {
    return avatarIndex;
  }

  public final String getOAuthToken() {
    return oauthToken;
  }

  public final String getPassword() {
    return password;
  }

  public final String getProfileName() {
    return profileName;
  }

  public final String getSignInName() {
    return email;
  }

  /**
   * Unlike the other setters this one is not final, so a subclass may override it.
   */
  public Account setAvatarId(String avatarIndex) {
    this.avatarIndex = avatarIndex;

    return this;
  }

  @Override
  public String toString() {
    // The labels differ from the field names: email appears as signInName, providerName as
    // oauthProvider, devId as devKey and avatarIndex as avatarId. The password is always printed
    // as the fixed text (secure). device and devices are rendered through their own toString.
    return "Account{" +
      "id='" + id + '\'' +
      ", signInName='" + email + '\'' +
      ", password='(secure)'" +
      ", oauthUserName='" + oauthUserName + '\'' +
      ", oauthUserId='" + oauthUserId + '\'' +
      ", oauthToken='" + oauthToken + '\'' +
      ", oauthProvider='" + providerName + '\'' +
      ", devKey='" + devId + '\'' +
      ", hashToken='" + hashToken + '\'' +
      ", givenName='" + givenName + '\'' +
      ", surname='" + surname + '\'' +
      ", gender='" + gender + '\'' +
      ", tag='" + tag + '\'' +
      ", profileName='" + profileName + '\'' +
      ", avatarId='" + avatarIndex + '\'' +
      ", device=" + device +
      ", devices=" + devices +
      '}';
  }
}
