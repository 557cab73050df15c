/*
 * Holds purchased comics and language strings under the JSON keys "books" and "languages", next to
 * the shared status fields.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.models.ComicsPurchased;

import java.util.List;

public class MyComicsResponse extends BaseResponse {

  @SerializedName("books")
  private List<ComicsPurchased> books;

  @SerializedName("languages")
  private List<String> languages;

  /**
   * Both lists are stored as passed. Neither field has an initializer, so a decoded reply lacking
   * a key leaves that list null.
   */
  public MyComicsResponse(List<ComicsPurchased> books, List<String> languages) {
    this.books = books;
    this.languages = languages;
  }

  public List<ComicsPurchased> getBooks() {
    return books;
  }

  public List<String> getLanguages() {
    return languages;
  }
}
