/*
 * Receives token-refresh callbacks from the older Firebase instance ID service and only logs the
 * refreshed token; it does not report the token to the server.
 */
package com.jaltelio.QDReader.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * description: 接受firebase更新token
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d("firebase", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }
}
