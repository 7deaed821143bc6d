// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener (not served on
// Maven Central): hears the end of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
