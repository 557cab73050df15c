/*
 * Gives presenters the application instance and two API clients, fetched once in the constructor
 * from the network manager singleton, plus shared error handling. handleSimpleError sorts a
 * failure into three outcomes. An unknown-host failure shows a no-connection message. An HTTP 401
 * opens the start screen. Other HTTP errors show the message parsed from the error body. Any other
 * throwable produces no message.
 */
package com.bellezo.rusumat.android.presenters;

import com.google.gson.Gson;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.common.IShowMessage;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.XmlAPIInterface;
import com.bellezo.rusumat.android.network.error.SimpleError;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class BasePresenter {

  private Gson gson = new Gson();

  protected MainApplication application;

  protected XmlAPIInterface xmlAPIInterface;

  protected RusumatApi rusumatApi;

  public BasePresenter() {
    this.application = MainApplication.getInstance();
    this.xmlAPIInterface = NetworkManager.getInstance().getXmlApiService();
    this.rusumatApi = NetworkManager.getInstance().getRusumatApi();
  }

  public MainApplication getApplication() {
    return application;
  }

  <T> T parseError(HttpException httpException, Class<T> errorClass) {
    // Decodes the HTTP error body as JSON into the given class. It returns null when there is no
    // body or when reading or parsing fails; the failure is only printed.
    try {
      ResponseBody errorBody = httpException.response().errorBody();
      if (errorBody != null) {
        // string() reads the whole body, and the body can be read only once.
        return gson.fromJson(errorBody.string(), errorClass);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  protected void handleSimpleError(IShowMessage iShowMessage, Throwable throwable) {
    if (isNetworkError(throwable)) {
      iShowMessage.showMessage(R.string.no_internet_connection);
    } else if (throwable instanceof HttpException) {
      HttpException httpException = (HttpException) throwable;
      // A 401 opens the start screen from the application context and shows no message.
      if (httpException.code() == 401) {
        StartActivity.start(application);
      } else {
        handleHttpException(iShowMessage, httpException);
      }
    }
  }

  private void handleHttpException(IShowMessage iShowMessage, HttpException httpException) {
    SimpleError error = parseError(httpException, SimpleError.class);
    // A body that does not parse as SimpleError shows nothing.
    if (error != null) {
      iShowMessage.showMessage(error.getMessage());
    }
  }

  boolean isNetworkError(Throwable throwable) {
    // Only UnknownHostException counts here, so a timeout or refused connection is not an
    // HttpException either and ends with no message.
    return (throwable instanceof UnknownHostException);
  }
}
