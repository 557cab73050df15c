/*
 * Describes a user as sent in the "user" object of a login reply: numeric id, email, password,
 * anonymity and email-validated flags, validation token, registration and birth dates, and a day
 * count for email verification. Values come either from Gson decoding by JSON key or from the
 * constructor. There are no setters, so the object does not change after it is built.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class LoginUser {

  @SerializedName("id")
  private int id;

  @SerializedName("email")
  private String email;

  @SerializedName("password")
  private String password;

  @SerializedName("is_anonymous")
  private boolean isAnonymous;

  @SerializedName("email_validation_token")
  private String emailValidationToken;

  @SerializedName("is_email_validated")
  private boolean isEmailValidated;

  @SerializedName("registration_date")
  private String registrationDate;

  @SerializedName("email_verification_days")
  private int emailVerificationDays;

  @SerializedName("birthdate")
  private String birthDate;

  /**
   * The parameter order differs from the field order: birthDate comes fifth, right after
   * isAnonymous, so positional callers must follow this list rather than the field declarations.
   */
  public LoginUser(int id, String email, String password, boolean isAnonymous,
      String birthDate, String emailValidationToken, boolean isEmailValidated,
      String registrationDate, int emailVerificationDays) {
    this.id = id;
    this.email = email;
    this.password = password;
    this.isAnonymous = isAnonymous;
    this.birthDate = birthDate;
    this.emailValidationToken = emailValidationToken;
    this.isEmailValidated = isEmailValidated;
    this.registrationDate = registrationDate;
    this.emailVerificationDays = emailVerificationDays;
  }

  public String getRegistrationDate() {
    return registrationDate;
  }

  public int getEmailVerificationDays() {
    return emailVerificationDays;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public String getEmailValidationToken() {
    return emailValidationToken;
  }

  public boolean isEmailValidated() {
    return isEmailValidated;
  }

  public int getId() {
    return id;
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  public boolean isAnonymous() {
    return isAnonymous;
  }
}
