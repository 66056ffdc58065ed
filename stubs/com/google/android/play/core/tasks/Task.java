// Stand-in for the store's task type (the in-app review API is not served here): always complete.
package com.google.android.play.core.tasks;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    /**
     * The task is complete, so the listener runs at once.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
