// Stand-in for the Facebook SDK's Graph request: "me" answers from the access token's payload, with no server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the asked fields of email and age_range on the main thread. */
    public void executeAsync() {
        // Only email and age_range are answered, from the token's own payload, where the real
        // request asks the Graph API for any field.
        JSONObject me = new JSONObject();
        try {
            String payload = accessToken.getToken().split("\\.")[1];
            JSONObject account = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8));
            List<String> fields = Arrays.asList(parameters.getString("fields", "").split("\\s*,\\s*"));
            if (fields.contains("email")) {
                me.put("email", account.getString("email"));
            }
            if (fields.contains("age_range") && account.has("birthdate")) {
                me.put("age_range", ageRange(LocalDate.parse(account.getString("birthdate"))));
            }
        } catch (JSONException e) {
            // This throws, whereas the real request reports failures through the response instead.
            throw new IllegalStateException("not a stand-in access token", e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }

    /** Facebook's brackets: 13-17, 18-20, 21 and over (no upper bound). */
    private static JSONObject ageRange(LocalDate birthDate) throws JSONException {
        int age = Period.between(birthDate, LocalDate.now()).getYears();
        JSONObject range = new JSONObject();
        if (age < 18) {
            range.put("min", 13).put("max", 17);
        } else if (age < 21) {
            range.put("min", 18).put("max", 20);
        } else {
            range.put("min", 21);
        }
        return range;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
