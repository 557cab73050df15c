/*
 * Accepts a message to show, given either as text or as an integer id.
 */
package com.bellezo.rusumat.android.common;

public interface IShowMessage {

    void showMessage(String message);

    void showMessage(int messageId);
}
