// Stand-in for Google Analytics' com.google.android.gms.analytics.StandardExceptionParser (not served
// on Maven Central): describes an exception by its root cause's class name and the first stack frame
// that lies in one of the included packages (or the first frame).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser implements ExceptionParser {
    private final List<String> includedPackages = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null) includedPackages.add(context.getPackageName());
        if (additionalPackages != null) includedPackages.addAll(additionalPackages);
    }

    protected Throwable getCause(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        return t;
    }

    protected StackTraceElement getBestStackTraceElement(Throwable t) {
        StackTraceElement[] elements = t.getStackTrace();
        if (elements == null || elements.length == 0) return null;
        for (StackTraceElement e : elements) {
            for (String p : includedPackages) {
                if (e.getClassName().startsWith(p)) return e;
            }
        }
        return elements[0];
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = getCause(t);
        StackTraceElement element = getBestStackTraceElement(cause);
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        if (element != null) {
            sb.append(" (@").append(element.getClassName()).append(':')
                    .append(element.getMethodName()).append(':').append(element.getLineNumber()).append(')');
        }
        if (threadName != null) sb.append(" {").append(threadName).append('}');
        return sb.toString();
    }
}
