/*
 * Builds the app's HTTP stack once and hands out two Retrofit services that share one OkHttp
 * client and base URL. One service converts bodies as plain strings; the other handles JSON
 * through a Gson set up for Realm models. The client's interceptor adds the current session token
 * as a bearer header unless the request carries an ignore_token header, and removes that header
 * before sending. getInstance creates the manager lazily with double-checked locking on a volatile
 * field. The base URL can be overridden by the rusumat.api.url system property.
 */
package com.bellezo.rusumat.android.managers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.XmlAPIInterface;
import com.bellezo.rusumat.android.realm.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkManager {
    private static final String API_BASE_URL = "https://api.example/backend/api/v1/";


    private static final String API_BASE_URL_NEW = "https://api.example/backend/api/v1/";

    private static final String TAG = NetworkManager.class.getSimpleName();
    /**
     * Fields declared on RealmObject itself are skipped, so only the model's own fields are read
     * or written. Two adapters handle Realm string lists and Integer values.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).registerTypeAdapter(new TypeToken<RealmList<RealmString>>() {
    }.getType(), new RealmStringListTypeAdapter()).registerTypeAdapter(new TypeToken<Integer>() {
    }.getType(), new IntegerTypeAdapter()).create();
    private static volatile NetworkManager instance;
    /**
     * Static fields initialise in textual order, so httpClient must stay above the two builders
     * that pass it to client().
     */
    private static OkHttpClient httpClient = createOkHttpClient();
    /**
     * create() gives observables that run the call on the subscribing thread. The JSON builder
     * below uses createAsync(), which runs requests through OkHttp's own asynchronous dispatch.
     */
    private static Retrofit.Builder xmlBuilder = new Retrofit.Builder()
            .baseUrl(System.getProperty("rusumat.api.url", API_BASE_URL))
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(httpClient)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());


    private static Retrofit.Builder rusumatBuilder = new Retrofit.Builder()
            .baseUrl(System.getProperty("rusumat.api.url", API_BASE_URL))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createAsync());

    private XmlAPIInterface xmlApiService;
    private RusumatApi rusumatApi;

    private static <S> S createRetrofitService(Class<S> serviceClass, Retrofit.Builder builder) {
        // Sets the shared client again on the builder, which is kept in a static field and changed
        // in place.
        builder.client(httpClient);
        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // Add Logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // NONE records nothing. The logging interceptor is added after the auth interceptor, so a
        // higher level would show the headers that interceptor adds.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClientBuilder.addInterceptor(createAuthInterceptor());
        httpClientBuilder.addInterceptor(logging);
        // Failed connections are not retried by OkHttp, and the error goes straight to the
        // subscriber.
        httpClientBuilder.retryOnConnectionFailure(false);

        return httpClientBuilder.build();
    }

    private NetworkManager() {
        xmlApiService = createRetrofitService(XmlAPIInterface.class, xmlBuilder);
        rusumatApi = createRetrofitService(RusumatApi.class, rusumatBuilder);
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            // The second null check under the lock stops two threads from each building an
            // instance. volatile makes the finished object visible to threads that skip the lock.
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }


    private static Interceptor createAuthInterceptor() {
        return chain -> {
            // The token is read on every request, so a changed session applies from the next call.
            String token = SessionManager.getSession();
            Request original = chain.request();

            // Ignore attaching token if ignore_token header is passed
            if (token != null && original.headers().get("ignore_token") == null) {

                // Add token and close connection header
                Request.Builder requestBuilder = original.newBuilder();
                // Removing before adding leaves a single Authorization value even if the caller
                // set one. The Connection: close header asks for the connection to be closed after
                // the response.
                requestBuilder.removeHeader("Authorization");
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.addHeader("Connection", "close");
                return chain.proceed(requestBuilder.build());
            }

            // Otherwise proceed without the ignore_token header
            Request request = removeIgnoreTokenHeader(original);
            // A token with an ignore_token header sends the request with that header stripped and
            // no bearer token. No token sends the request unchanged apart from the same strip.
            return chain.proceed(request);
        };
    }

    // Returns the request without the ignore_token header
    private static Request removeIgnoreTokenHeader(Request original) {
        if (original.headers().get("ignore_token") == null) {
            return original;
        }
        return original.newBuilder().removeHeader("ignore_token").build();
    }

    public XmlAPIInterface getXmlApiService() {
        // Reads through the static instance, which is this same object once getInstance has
        // returned it.
        return instance.xmlApiService;
    }

    public RusumatApi getRusumatApi() {
        return rusumatApi;
    }

    public String getSessionId() {
        return SessionManager.getSession();
    }

    public void setSessionId(String sessionId) {
        SessionManager.setSession(sessionId);
    }

    /*
     *   Reads integers from string values and returns null
     *   for values that are not valid numbers instead of failing
     */
    private static class IntegerTypeAdapter extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Integer read(JsonReader reader) throws IOException {
            // A JSON null maps to a null Integer without failing.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // nextString also accepts JSON numbers, so 42 and "42" both give 42, while "4.5" or
            // "abc" give null rather than an exception.
            String stringValue = reader.nextString();
            try {
                return Integer.valueOf(stringValue);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /*
     *  Ensures Gson saves Strings inside a array as RealmString
     */
    private static class RealmStringListTypeAdapter extends TypeAdapter<RealmList<RealmString>> {

        @Override
        public void write(JsonWriter out, RealmList<RealmString> value) {
            // Ignoring
        }

        @Override
        public RealmList<RealmString> read(JsonReader reader) throws IOException {
            // Each array element is read as a string and wrapped in one RealmString in order, e.g.
            // ["a","b"] gives two entries.
            RealmList<RealmString> strings = new RealmList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                String val = reader.nextString();
                strings.add(new RealmString(val));
            }
            reader.endArray();
            return strings;
        }
    }

}
