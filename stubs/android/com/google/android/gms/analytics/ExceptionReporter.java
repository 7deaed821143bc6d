// Stand-in for Google Analytics' com.google.android.gms.analytics.ExceptionReporter (not served on
// Maven Central): an uncaught-exception handler that sends a fatal exception hit through its tracker
// (described by its parser; a null description sends nothing) and then passes the exception on to
// the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
        this.parser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser.getDescription(thread == null ? null : thread.getName(), throwable);
        if (description != null) {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        }
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
