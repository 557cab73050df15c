/*
 * Holds a list of comics and a list of language strings next to the shared status fields. Both
 * lists start empty through the implicit no-argument constructor, so a key absent from the JSON
 * leaves an empty list instead of null.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.models.ComicsBase;

import java.util.ArrayList;
import java.util.List;

public class ComicsListResponse extends BaseResponse {

  @Expose
  private List<ComicsBase> books = new ArrayList<>();

  @Expose
  @SerializedName("languages")
  private List<String> languages = new ArrayList<>();

  public List<ComicsBase> getBooks() {
    return books;
  }

  /**
   * Setters replace the whole list reference rather than adding to the existing one.
   */
  public void setBooks(List<ComicsBase> books) {
    this.books = books;
  }

  public List<String> getLanguages() {
    return languages;
  }

  public void setLanguages(List<String> languages) {
    this.languages = languages;
  }
}
