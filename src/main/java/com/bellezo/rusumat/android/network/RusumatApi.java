/*
 * Describes the app's server endpoints as a Retrofit interface whose calls return RxJava Single or
 * Observable values, which send the request once subscribed. Paths are relative, and several
 * methods share one endpoint and differ only in the request body, as with account creation, login
 * and token refresh. Most calls return one parsed response, while the two file downloads stream
 * raw bytes instead. Callers pick the threads themselves, as the connectivity receiver and refresh
 * service do with subscribeOn and observeOn.
 */
package com.bellezo.rusumat.android.network;

import com.google.gson.JsonObject;
import com.bellezo.rusumat.android.network.requests.AddBookmarkRequest;
import com.bellezo.rusumat.android.network.requests.AddRatingRequest;
import com.bellezo.rusumat.android.network.requests.ChangeEmailRequest;
import com.bellezo.rusumat.android.network.requests.CoinsTransactionRequest;
import com.bellezo.rusumat.android.network.requests.EditBookmarkRequest;
import com.bellezo.rusumat.android.network.requests.FacebookLoginRequest;
import com.bellezo.rusumat.android.network.requests.FeedbackRequest;
import com.bellezo.rusumat.android.network.requests.GoogleTransactionRequest;
import com.bellezo.rusumat.android.network.requests.login.AnonymousLoginRequest;
import com.bellezo.rusumat.android.network.requests.login.GoogleLoginRequest;
import com.bellezo.rusumat.android.network.requests.login.NativeLoginRequest;
import com.bellezo.rusumat.android.network.requests.login.RefreshTokenRequest;
import com.bellezo.rusumat.android.network.requests.signUp.FacebookSignUpRequest;
import com.bellezo.rusumat.android.network.requests.signUp.GoogleSignUpRequest;
import com.bellezo.rusumat.android.network.requests.signUp.NativeSignUpRequest;
import com.bellezo.rusumat.android.network.responses.AddBookmarkResponse;
import com.bellezo.rusumat.android.network.responses.AddRatingResponse;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.network.responses.BannerImagesResponse;
import com.bellezo.rusumat.android.network.responses.BaseResponse;
import com.bellezo.rusumat.android.network.responses.BookmarksResponse;
import com.bellezo.rusumat.android.network.responses.ChangeEmailResponse;
import com.bellezo.rusumat.android.network.responses.ComicsDetailsResponse;
import com.bellezo.rusumat.android.network.responses.ComicsListResponse;
import com.bellezo.rusumat.android.network.responses.CreateFreeTransactionResponse;
import com.bellezo.rusumat.android.network.responses.CreateTransactionResponse;
import com.bellezo.rusumat.android.network.responses.FeedbackResponse;
import com.bellezo.rusumat.android.network.responses.FortumoBuyLinkResponse;
import com.bellezo.rusumat.android.network.responses.MyComicsResponse;
import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.network.responses.SetNewPasswordRequest;
import com.bellezo.rusumat.android.network.responses.UserCoinsResponse;
import com.bellezo.rusumat.android.network.responses.ValidateRestorePasswordTokenResponse;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;
import rx.Single;

public interface RusumatApi {

    @GET("account")
    Single<AuthResponse> getUserInfo(@Header("firebase_token") String firebaseToken);

    /**
     * The three sign-up methods share one endpoint, and only the body type tells the server which
     * kind of account to create.
     */
    @POST("account")
    Single<AuthResponse> performNativeSignUp(@Body NativeSignUpRequest request);

    @POST("account")
    Single<AuthResponse> performGoogleSignUp(@Body GoogleSignUpRequest request);

    @POST("account")
    Single<AuthResponse> performFacebookSignUp(@Body FacebookSignUpRequest request);

    /**
     * The login variants, the token refresh and logout all use the auth path and are told apart by
     * HTTP method and body.
     */
    @POST("auth")
    Single<AuthResponse> performNativeLogin(@Body NativeLoginRequest request);

    @POST("auth")
    Single<AuthResponse> performAnonymousLogin(@Body AnonymousLoginRequest request);

    @POST("auth")
    Single<AuthResponse> performGoogleLogin(@Body GoogleLoginRequest request);

    @POST("auth")
    Single<AuthResponse> performFacebookLogin(@Body FacebookLoginRequest request);

    @DELETE("auth")
    Single<BaseResponse> logOut();

    /**
     * The static ignore_token header is added to this request only; the connectivity receiver and
     * refresh service call this with the current session.
     */
    @Headers("ignore_token: true")
    @POST("auth")
    Single<AuthResponse> refreshToken(@Body RefreshTokenRequest request);

    /**
     * Retrofit leaves out any query parameter passed as null, so callers can skip filters. The
     * Java names differ from the keys: the query argument becomes searchBy and categories becomes
     * category.
     */
    @GET("books")
    Single<ComicsListResponse> getComics(@Query("criteria") String criteria,
                                         @Query("category") String categories,
                                         @Query("section") String sections,
                                         @Query("searchBy") String query,
                                         @Query("language") String language,
                                         @Query("offset") String offset);

    @GET("banners")
    Single<BannerImagesResponse> getBanners();

    @GET("books/{id}")
    Single<ComicsDetailsResponse> getComicsDetails(@Path("id") int id);

    /**
     * Overloaded: without an id it asks for a general invite link, and with an id it asks for one
     * tied to that book.
     */
    @GET("invite")
    Single<ReferralLinkResponse> getReferralLink();

    @GET("books/{id}/invite")
    Single<ReferralLinkResponse> getReferralLink(@Path("id") int id);

    @POST("verification")
    Single<BaseResponse> resendVerificationEmail();

    /**
     * With Streaming the body is not read into memory, so the caller reads the bytes from
     * ResponseBody and must close it; an Observable is used here rather than a Single.
     */
    @Streaming
    @GET("books/{id}/file")
    Observable<ResponseBody> downloadComics(@Path("id") int id);

    @Streaming
    @GET("books/{id}/preview")
    Observable<ResponseBody> getComicsPreview(@Path("id") int id);

    @GET("books/{id}/fortumo-buy-link")
    Single<FortumoBuyLinkResponse> getFortumoBuyLink(@Path("id") int bookId);

    @POST("books/{id}/bookmarks")
    Single<AddBookmarkResponse> addBookmarks(@Path("id") int id,
                                             @Body AddBookmarkRequest request);

    /**
     * isProgress goes out as a number, so book 7 with a value of 1 gives
     * books/7/bookmarks?isProgress=1.
     */
    @GET("books/{id}/bookmarks")
    Single<BookmarksResponse> getBookmarks(@Path("id") int id, @Query("isProgress") int isProgress);

    /**
     * Both ids fill the path, so book 12 and bookmark 5 give DELETE books/12/bookmarks/5;
     * editBookmark uses the same path with PUT.
     */
    @DELETE("books/{id}/bookmarks/{bookmark_id}")
    Single<AddBookmarkResponse> deleteBookmark(@Path("id") int bookId, @Path("bookmark_id") int bookmarkId);

    @PUT("books/{id}/bookmarks/{bookmark_id}")
    Single<AddBookmarkResponse> editBookmark(@Path("id") int bookId, @Path("bookmark_id") int bookmarkId,
                                             @Body EditBookmarkRequest request);

    @PUT("books/{id}/rating")
    Single<AddRatingResponse> addRating(@Path("id") int id,
                                        @Body AddRatingRequest request);

    @GET("purchases")
    Single<MyComicsResponse> getMyComics(@Query("language") String language,
                                         @Query("offset") String offset);

    /**
     * Takes a raw Gson JsonObject, so the caller builds the body's fields without a typed request
     * class.
     */
    @POST("password")
    Single<BaseResponse> forgotPassword(@Body JsonObject request);

    /**
     * The token travels in the query string rather than in a body.
     */
    @GET("token-validate")
    Single<ValidateRestorePasswordTokenResponse> validateResetPasswordToken(
            @Query("token") String token);

    @POST("set-password")
    Single<AuthResponse> setNewPassword(@Body SetNewPasswordRequest request);

    @POST("coins-transaction")
    Single<CreateTransactionResponse> createCoinsTransaction(@Body CoinsTransactionRequest request);

    @GET("coins")
    Single<UserCoinsResponse> getUserCoins();

    @POST("google-transaction")
    Single<CreateTransactionResponse> createGoogleTransaction(@Body GoogleTransactionRequest request);

    @PUT("email")
    Single<ChangeEmailResponse> changeEmail(@Body ChangeEmailRequest request);

    /**
     * A POST with no body: the comic id goes in the query, so comic 3 gives
     * free-transaction?comicId=3.
     */
    @POST("free-transaction")
    Single<CreateFreeTransactionResponse> createFreeTransaction(@Query("comicId") int comicId);

    @POST("feedback")
    Single<FeedbackResponse> sendFeedback(@Body FeedbackRequest request);

}
