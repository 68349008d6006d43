package com.google.android.gms.tasks;

/** Stand-in for the Play services task listener (Google's Maven only, not on Maven Central). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
