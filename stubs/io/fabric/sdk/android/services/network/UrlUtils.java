// Stand-in for Fabric's URL helper: real URL encoding (UTF-8, form style).
package io.fabric.sdk.android.services.network;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static String urlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
