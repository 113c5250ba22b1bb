/*
 * Holds an immutable snapshot of a log4j logging event: level, message, rendered message,
 * timestamp, the class names along the exception cause chain, the full stack trace text and an
 * attribute map that EventUtil reads through getAttributes. Events built from a LoggingEvent or
 * from raw values start with a shared empty attribute map. The copy constructor is the only way to
 * attach attributes, and it keeps every other field of the source event.
 */
package com.wellerix.cmf.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Simplified POJO version of LoggingEvent
 */
public class LogEvent implements Event {
  private final Level level;
  private final String message;
  private final long timestamp;
  private final ImmutableList<String> exceptionTypes;
  private final String stackTrace;
  private final String renderedMessage;
  private final ImmutableMap<String, List<String>> attributes;

  private static final ImmutableMap<String, List<String>> NO_ATTRIBUTES = ImmutableMap
    .<String, List<String>>of();

  public LogEvent(LoggingEvent event) {
    Preconditions.checkNotNull(event);
    this.level = event.getLevel();
    // The message object's toString() is stored, so a non-string message is fixed as text at
    // construction, separately from the rendered message log4j supplies.
    this.message = event.getMessage().toString();
    this.renderedMessage = event.getRenderedMessage();
    this.timestamp = event.timeStamp;
    ThrowableInformation throwInfo = event.getThrowableInformation();
    Throwable source = (throwInfo == null) ? null : throwInfo.getThrowable();
    this.exceptionTypes = getExceptionTypes(source);
    this.stackTrace = getStackTrace(source);
    // With the shared empty map, EventUtil lookups find no attribute on this event.
    this.attributes = NO_ATTRIBUTES;
  }

  public LogEvent(LogEvent event,
      ImmutableMap<String, List<String>> attributes) {
    Preconditions.checkNotNull(event);
    Preconditions.checkNotNull(attributes);
    this.level = event.getLevel();
    this.message = event.getMessage();
    // Shares the source's immutable exception list and stack trace, so the new event differs from
    // the source only in its attribute map.
    this.renderedMessage = event.renderedMessage;
    this.timestamp = event.getTimestamp();
    this.exceptionTypes = event.getExceptionTypes();
    this.stackTrace = event.getStackTrace();
    this.attributes = attributes;
  }

  public LogEvent(Level level, String message, long timestamp) {
    this(level, message, timestamp, (Throwable) null);
  }

  public LogEvent(Level level, String message, long timestamp,
      Throwable throwable) {
    this.level = level;
    this.message = message;
    // With no log4j rendering available, the rendered message is just the raw message.
    this.renderedMessage = message;
    this.timestamp = timestamp;
    this.exceptionTypes = getExceptionTypes(throwable);
    this.stackTrace = getStackTrace(throwable);
    this.attributes = NO_ATTRIBUTES;
  }

  public LogEvent(Level level, String message, long timestamp,
      List<String> exceptionTypes) {
    this.level = level;
    this.message = message;
    this.renderedMessage = message;
    this.timestamp = timestamp;
    // ImmutableList.copyOf throws NullPointerException for a null list or a null element; no
    // Throwable is given here, so the stack trace stays null.
    this.exceptionTypes = ImmutableList.copyOf(exceptionTypes);
    this.stackTrace = null;
    this.attributes = NO_ATTRIBUTES;
  }

  public static ImmutableList<String> getExceptionTypes(Throwable throwable) {
    ImmutableList.Builder<String> b = ImmutableList.builder();
    // Walks getCause from the outermost throwable inward: a RuntimeException caused by an
    // IOException yields ["java.lang.RuntimeException", "java.io.IOException"], and a null
    // throwable yields an empty list.
    while (throwable != null) {
      b.add(throwable.getClass().getName());
      throwable = throwable.getCause();
    }
    return b.build();
  }

  private String getStackTrace(Throwable throwable) {
    if (throwable == null) {
      return null;
    }
    // The commons-lang full stack trace includes nested causes and is computed once, at
    // construction.
    return ExceptionUtils.getFullStackTrace(throwable);
  }

  public Level getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  public ImmutableList<String> getExceptionTypes() {
    return exceptionTypes;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getRenderedMessage() {
    return renderedMessage;
  }

  public ImmutableMap<String, List<String>> getAttributes() {
    return attributes;
  }

  public String getStackTrace() {
    return stackTrace;
  }
}
