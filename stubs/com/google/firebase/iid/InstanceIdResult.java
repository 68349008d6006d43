package com.google.firebase.iid;

/** Stand-in for Firebase instance id (Google's Maven only): the id and its push token. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
