/*
 * Empty ComicsView implementation; it holds no data and defines no behaviour.
 */
package com.bellezo.rusumat.android.reader.model;

public class AdView implements ComicsView {
}
