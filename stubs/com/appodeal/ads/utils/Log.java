// Stand-in for Appodeal's log settings.
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel {
        none
    }
}
