// Stand-in for Google Analytics' com.google.android.gms.analytics.ExceptionParser (not served on
// Maven Central): turns an uncaught exception into the description sent with the exception hit.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
