package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase instance id (Google's Maven only). It makes a random id on first use;
 * there is no push server here, so no push token is ever issued (getToken gives null, and the
 * instance id task fails).
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String id;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public String getToken() {
        return null;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forException(new IOException("no push token without the push service"));
    }

    /**
     * Only forgets the id, so the next getId makes a fresh random one; unlike Firebase, it
     * contacts no server.
     */
    public synchronized void deleteInstanceId() throws IOException {
        id = null;
    }
}
