/*
 * Marker interface without methods, implemented by both Page and AdView.
 */
package com.bellezo.rusumat.android.reader.model;

public interface ComicsView {
}
