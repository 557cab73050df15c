/*
 * Wraps a bookmark list on top of the shared status fields, keeping the list reference as passed.
 */
package com.bellezo.rusumat.android.network.responses;

import com.bellezo.rusumat.android.models.Bookmark;

import java.util.List;

public class BookmarksResponse extends BaseResponse {
  private List<Bookmark> bookmarks;

  public BookmarksResponse(List<Bookmark> bookmarks) {
    this.bookmarks = bookmarks;
  }

  public List<Bookmark> getBookmarks() {
    return bookmarks;
  }
}
