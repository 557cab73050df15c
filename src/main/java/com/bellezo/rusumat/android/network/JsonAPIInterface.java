/*
 * Declares an empty interface with no endpoints or other members.
 */
package com.bellezo.rusumat.android.network;

public interface JsonAPIInterface {
}
