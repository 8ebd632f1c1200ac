// Stand-in for Google Play services' Task (com.google.android.gms.tasks), written for this project:
// a result that arrives later, handed to its listeners on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) main.post(() -> listener.onFailure(exception));
        return this;
    }

    /** Completes the task with a result; the success listeners run on the main looper. */
    public void setResult(T value) {
        synchronized (this) {
            // A second completion is silently ignored; the SDK's TaskCompletionSource.setResult
            // throws in that case.
            if (complete) return;
            result = value;
            complete = true;
        }
        for (OnSuccessListener<? super T> l : successListeners) main.post(() -> l.onSuccess(value));
    }

    /** Completes the task with an error; the failure listeners run on the main looper. */
    public void setException(Exception e) {
        synchronized (this) {
            if (complete) return;
            exception = e;
            complete = true;
        }
        for (OnFailureListener l : failureListeners) main.post(() -> l.onFailure(e));
    }
}
