package com.bellezo.rusumat.android.network.responses;

/**
 * Answer to adding, editing or deleting a bookmark: only the inherited status and error details.
 */
public class AddBookmarkResponse extends BaseResponse {
}
