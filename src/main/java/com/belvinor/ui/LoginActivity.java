/*
 * Entry screen that either signs the user in or passes straight to BelviNorTabActivity, depending
 * on ALCSettings.IS_DEMO_APP. In the demo build it shows a login form prefilled with the saved
 * username. A login click posts the email and password, and LoginHandler checks the reply, clears
 * all caches if the restaurant ID changed, stores the new ID and opens the tab activity. The
 * client build instead reports the installation once, caching the server reply so later launches
 * can skip the request, then hides the form and opens the tab activity. Network replies reach this
 * activity through Handler subclasses that switch on message.what.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

  private final String LOGID = "LoginActivity";

  private EditText textUserName;
  private EditText textPassword;
  private String mUsername = "", mPassword = "";

  private ProgressDialog progressDialog;
  private ScrollView loginLayout;

  // application Version views.
  private TextView appInfoVer;

  private Activity mActivity;
  private HttpConnection mHttpConnection;
  private JSONResponseParseHandler mJsonResponseParseHandler;
  private ImageLoader mImageLoader;
  private String installationCacheResponse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ALCUtils.debugLog(LOGID, "OnCreate");
    setContentView(ALCUtils.getResourceId("layout", "activity_login"));

    // Set desired Flags
    getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    getWindow().setBackgroundDrawable(null);

    mActivity = this;

    // Stores the display size in the static ALCSettings fields before any view is set up.
    setScreenDimensions();

    if (ALCSettings.IS_DEMO_APP) {
      ALCUtils.debugLog(LOGID, "This application is DEMO_APP");
      setupViews("demo.app");
    } else {
      ALCUtils.debugLog(LOGID, "This application is CLIENT_APP");
      // Only the client build counts installations, and it does so before setupViews finishes this
      // activity.
      trackAppInstallationCount();
      setupViews("client.app");
    }
  }

  private void setupViews(String viewType) {
    ALCUtils.debugLog(LOGID, "setupViews() - " + viewType);

    // Assign IDs to Views
    loginLayout = findViewById(ALCUtils.getResourceId("id", "login_scroll"));
    textUserName = findViewById(ALCUtils.getResourceId("id", "email_txt"));
    textPassword = findViewById(ALCUtils.getResourceId("id", "pass_txt"));

    if (viewType.equalsIgnoreCase("demo.app")) {
      appInfoVer = findViewById(ALCUtils.getResourceId("id", "app_info_ver"));

      setAppInfoVersion();

      loginLayout.setVisibility(View.VISIBLE);

      // check if User already Logged in before?
      if (ALCUtils.getSharedPreference().contains("Username")) {
        // Prefills the username saved by an earlier login click; the password is never stored.
        textUserName.setText(ALCUtils.getSharedPreference().getString("Username", ""));
      }
    } else if (viewType.equalsIgnoreCase("client.app")) {
      // The client build never shows the form: it hides the layout, finishes and opens the tab
      // screen directly.
      loginLayout.setVisibility(View.GONE);
      finish();
      startActivity(new Intent(getApplicationContext(), BelviNorTabActivity.class));
    }
  }

  public void onLoginClick(View v) {
    ALCUtils.debugLog(LOGID, "OnLoginClick");

    hideSoftKeyboard();

    // If either field is empty, toast 0 is shown and nothing is sent; otherwise the username is
    // saved before the request, so it is kept even if the login fails.
    if ((textUserName.getText().toString().length() == 0)
        || (textPassword.getText().toString().length() == 0)) {
      AlertUtils.showToast(mActivity, 0);
    } else {
      mUsername = textUserName.getText().toString().trim();
      mPassword = textPassword.getText().toString().trim();
      ALCUtils.setStringPreference("Username", mUsername);
      requestToGetRestaurantIDWithUserCredentials();
    }
  }

  // SubClasses which implement HttpConnection Handler
  private class LoginHandler extends Handler {
    @Override
    public void handleMessage(Message message) {

      switch (message.what) {

        // Cases 1 and 3 only close the progress dialog and show a toast; values other than 1, 2
        // and 3 are not handled.
        case 1: {
          progressDialog.dismiss();
          AlertUtils.showToast(mActivity, 3);
          break;
        }

        case 2: {
          String response = (String) message.obj;
          ALCUtils.debugLog(LOGID, "---Login: ---\n" + response + "\n---End---");
          // Only a reply that passes userAuthenticationOnRestaurantID is parsed; otherwise toast 1
          // is shown and the user stays on this screen.
          if (getJSONResponseParseHandler().userAuthenticationOnRestaurantID(response)) {

            getJSONResponseParseHandler().parseLoginResponse(response);

            if (ALCSettings.IS_DEMO_APP) {
              String oldRestId =
                  ALCUtils.getSharedPreference().getString("RestaurantID", "");

              // check if Restaurant Id's are same?
              if (!(GlobalVariables.getInstance().getRestaurantId().equalsIgnoreCase(oldRestId))) {
                ALCUtils.debugLog(LOGID, "---Change in RestuarantID---");
                ALCUtils.debugLog(LOGID, "---Clearing old Cache---");

                ALCUtils.clearAllSharedPreferences(getApplicationContext());
                ALCUtils.setStringPreference("Username", mUsername);
                clearAllCacheData();
              }
            }

            // Persistent Store the RestaurantId
            ALCUtils.setStringPreference("RestaurantID",
                GlobalVariables.getInstance().getRestaurantId());

            // The new ID is saved before this point, so the next login compares against it;
            // finishing removes the login screen from the back stack.
            progressDialog.dismiss();
            startActivity(new Intent(getApplicationContext(), BelviNorTabActivity.class));
            finish();
          } else {
            AlertUtils.showToast(mActivity, 1);
            progressDialog.dismiss();
          }
          break;
        }

        case 3: {
          progressDialog.dismiss();
          AlertUtils.showToast(mActivity, 2);
          break;
        }
      }
    }
  }

  // Handler for App Installation Count
  private class AppInstallHandler extends Handler {
    @Override
    public void handleMessage(Message message) {

      switch (message.what) {
        // Only what == 2 is acted on here; any other message is ignored.
        case 2: {
          String response = (String) message.obj;
          ALCUtils.debugLog(LOGID, "---AppInstallation: ---\n" + response + "\n---End---");
          // Only a non-empty reply is cached; trackAppInstallationCount reads this file on later
          // launches to decide whether to send the request again.
          if (response.length() > 0) {
            // Cache the response
            FileLoader.cacheJSONResponseAsFile(response,
                FileCache.INSTALLATION_JSON(mActivity));
          }
          break;
        }
      }
    }
  }

  // Open Http Connection
  private HttpConnection getHttpConnection() {
    // Created on first use, then reused. requestForAppInstallationCount can replace it.
    if (mHttpConnection == null) {
      mHttpConnection = new HttpConnection(this);
    }
    return mHttpConnection;
  }

  // Json Reponse Parse handler
  private JSONResponseParseHandler getJSONResponseParseHandler() {
    if (mJsonResponseParseHandler == null) {
      mJsonResponseParseHandler = new JSONResponseParseHandler(this);
    }
    return mJsonResponseParseHandler;
  }

  // Image Loader for loading URL based images and cache them
  private ImageLoader getImageLoader() {
    if (mImageLoader == null) {
      mImageLoader = new ImageLoader(this);
    }
    return mImageLoader;
  }

  private void hideSoftKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the keyboard through both fields' window tokens, whichever of them has focus.
    imm.hideSoftInputFromWindow(textUserName.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(textPassword.getWindowToken(), 0);
  }

  private void requestToGetRestaurantIDWithUserCredentials() {
    showProgressDialog("Validating...");
    // A new LoginHandler is attached on each attempt, so the reply to this post is delivered to
    // it.
    getHttpConnection().setHandler(new LoginHandler());

    List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
    mPostData.add(new BasicNameValuePair("email", mUsername));
    mPostData.add(new BasicNameValuePair("pw", mPassword));

    // The credentials go as form fields email and pw to the v2/get_rid.php path under the
    // ALCSettings API base.
    getHttpConnection().post(
        String.format("%sv2/get_rid.php", ALCSettings.getApiURL()),
        mPostData);
  }

  private void requestForAppInstallationCount() {
    // The GET carries rid, udid and os=android as query parameters; rid is read from
    // GlobalVariables at call time.
    mHttpConnection = new HttpConnection(new AppInstallHandler(), getApplicationContext());
    mHttpConnection.get(String.format(
        "%sv2/appCount.php?rid=%s&udid=%s&os=android", ALCSettings.getApiURL(),
        GlobalVariables.getInstance().getRestaurantId(), ALCUtils.getDeviceID()));
  }

  private void trackAppInstallationCount() {
    ALCUtils.debugLog(LOGID, "trackAppInstallationCount()");
    // marking of app install count.
    installationCacheResponse =
        FileLoader
            .getCacheJSONResponseFileAsString(FileCache.INSTALLATION_JSON(mActivity));
    // A missing cached reply, or one that parseAndCheckIsAppInstalled rejects, triggers a new
    // request; otherwise nothing is sent on this launch.
    if (installationCacheResponse != null) {
      ALCUtils.debugLog(LOGID, "Installation cache exits");
      ALCUtils.debugLog(LOGID, installationCacheResponse);
      if (!getJSONResponseParseHandler().parseAndCheckIsAppInstalled(
          installationCacheResponse)) {
        requestForAppInstallationCount();
      } else {
        ALCUtils.debugLog(LOGID, "Already logged the app install count");
      }
    } else {
      requestForAppInstallationCount();
    }
  }

  private void showProgressDialog(String message) {
    // Each call creates a new dialog and keeps it in progressDialog for the handlers to dismiss;
    // because it is not cancelable, the user cannot close it while waiting.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(message);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  // Get Screen Width and Height
  public void setScreenDimensions() {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    ALCSettings.SCREEN_HEIGHT = displaymetrics.heightPixels;
    ALCSettings.SCREEN_WIDTH = displaymetrics.widthPixels;
  }

  // set version Number
  private void setAppInfoVersion() {
    String appVersion = ALCUtils.getCurrentApplicationVersion(this);
    // Shown only in the demo build, as "Live : " followed by the current app version.
    appInfoVer.setText(String.format("Live : %s", appVersion));
  }

  // Clearing all the Cache dir's
  private void clearAllCacheData() {
    ALCUtils.debugLog(LOGID, "clearAllCacheData()");
    // Drops the image cache, cached JSON files and GlobalVariables data; LoginHandler calls this
    // only when the restaurant ID has changed.
    getImageLoader().clearCompleteCacheDirectory();
    FileLoader.clearJSONFileCache();
    GlobalVariables.getInstance().clearAllData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ALCUtils.debugLog(LOGID, "onResume()");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ALCUtils.debugLog(LOGID, "onDestroy()");
  }
}
