/*
 * Maps the JSON "book" key to a detailed comic; the @Expose mark matters only when the Gson
 * instance filters fields by that annotation.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.models.ComicsDetailed;

public class ComicsDetailsResponse extends BaseResponse {

  @Expose
  @SerializedName("book")
  private ComicsDetailed book;

  public ComicsDetailed getBook() {
    return book;
  }
}
