/* Part of the stand-in for com.ihsanbal.logging (see LoggingInterceptor.java): how much is logged. */
package com.ihsanbal.logging;

public enum Level {
    NONE, BASIC, HEADERS, BODY
}
