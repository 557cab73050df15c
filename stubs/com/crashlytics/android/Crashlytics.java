// Stand-in for the Crashlytics crash-report kit: no crash report is sent from here.
package com.crashlytics.android;

public class Crashlytics {
}
