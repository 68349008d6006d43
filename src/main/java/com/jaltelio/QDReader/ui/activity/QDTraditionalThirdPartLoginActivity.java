/*
 * Offers Facebook and LINE sign-in and passes the resulting access token to LoginHelper. onCreate
 * initialises the Facebook SDK and creates one CallbackManager that every Facebook button
 * registers with. onActivityResult forwards every result to that manager, then handles LINE's
 * request code 1 itself. Facebook tokens go to loginWithKey and LINE tokens go to loginWithTicket.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.jaltelio.QDReader.bll.helper.LoginHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

public class QDTraditionalThirdPartLoginActivity extends BaseActivity {
    /**
     * Shared by both Facebook buttons. It only delivers login results because onActivityResult
     * forwards each result to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.traditional_third_part_login_view);

        // The SDK is initialised before the CallbackManager and LoginButton are created and used.
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");

        // Callbacks for the button in the layout only log the outcome; no token from this button
        // reaches LoginHelper.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.d("onSuccess");
            }

            @Override
            public void onCancel() {
                Logger.d("onCancel: ");
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.d("onError: " + exception);
            }
        });

        // Builds a LoginButton in code, registers it with the shared callbackManager and fires it
        // with callOnClick. This starts the Facebook flow without the widget being shown on
        // screen.
        findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginButton loginButton = new LoginButton(QDTraditionalThirdPartLoginActivity.this);
                loginButton.setReadPermissions("email");

                loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token of the granted Facebook access token is the key passed to
                        // LoginHelper.loginWithKey.
                        String token = loginResult.getAccessToken().getToken();
                        Logger.d("onSuccess");

                        LoginHelper helper = new LoginHelper(QDTraditionalThirdPartLoginActivity.this);
                        helper.loginWithKey(token);
                    }

                    @Override
                    public void onCancel() {
                        Logger.d("onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.d("onError: " + exception);
                    }
                });

                loginButton.callOnClick();
            }
        });

        findViewById(R.id.LineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starts LINE login with request code 1, which onActivityResult matches. Any
                    // exception while building or starting the intent is only logged.
                    Intent loginIntent = LineLoginApi.getLoginIntent(QDTraditionalThirdPartLoginActivity.this, "YOUR_LINE_CHANNEL_ID");
                    startActivityForResult(loginIntent, 1);
                } catch (Exception e) {
                    Logger.d(  e.toString());
                }
            }
        });

        withParams(this, new HashMap<>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so that Facebook results reach the registered FacebookCallbacks before
        // the switch on request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                // On SUCCESS, the LINE access token string is passed to loginWithTicket. A user
                // cancel and every other response code are only logged.
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        String lineToken = result.getLineCredential().getAccessToken().getTokenString();

                        LoginHelper helper = new LoginHelper(this);
                        helper.loginWithTicket(lineToken);

                        Logger.d("onActivityResult");

                        break;

                    case CANCEL:
                        Log.e("ERROR" ,"LINE Login Canceled by user!!");
                        break;

                    default:
                        Log.e("ERROR", "Login FAILED!");
                        Log.e("ERROR",result.getErrorData().toString());
                }
                break;

            default:
                Log.e("ERROR", "Unsupported Request");
        }
    }
}
