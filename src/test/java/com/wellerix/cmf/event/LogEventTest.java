/*
 * Tests the three ways a LogEvent is made. It can come from a log4j LoggingEvent, or directly from
 * a level, message and timestamp, with a throwable, a list of type names, or neither. It can also
 * be made by attaching attributes to an existing LogEvent.
 */
package com.wellerix.cmf.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogEventTest {

  /**
   * These are the types expected for a RuntimeException caused by an IOException: the outer class
   * first, then its cause.
   */
  private static final List<String> TYPES =
      Arrays.asList("java.lang.RuntimeException", "java.io.IOException");

  /**
   * The fixed timestamp 42 and message "boom" let the assertions compare exact values.
   */
  private static LoggingEvent loggingEvent(Throwable throwable) {
    return new LoggingEvent("fqcn", Logger.getLogger(LogEventTest.class), 42L, Level.ERROR,
        "boom", throwable);
  }

  @Test
  public void keepsLog4jEvent() {
    LogEvent e = new LogEvent(loggingEvent(new RuntimeException("x", new IOException("y"))));
    assertEquals(Level.ERROR, e.getLevel());
    assertEquals("boom", e.getMessage());
    assertEquals("boom", e.getRenderedMessage());
    assertEquals(42L, e.getTimestamp());
    assertEquals(TYPES, e.getExceptionTypes());
    // The stack trace holds the full cause chain as text, so the IOException's "Caused by" line
    // appears in it.
    assertTrue(e.getStackTrace().contains("Caused by: java.io.IOException: y"));

    LogEvent plain = new LogEvent(loggingEvent(null));
    assertTrue(plain.getExceptionTypes().isEmpty());
    // Without a throwable, the exception types are an empty list but the stack trace is null.
    assertNull(plain.getStackTrace());
  }

  @Test
  public void makesEventDirectly() {
    LogEvent withThrowable = new LogEvent(Level.WARN, "msg", 7L,
        new RuntimeException(new IOException()));
    assertEquals("msg", withThrowable.getRenderedMessage());
    assertEquals(TYPES, withThrowable.getExceptionTypes());
    assertTrue(withThrowable.getStackTrace().contains("java.io.IOException"));

    // Type names passed directly are kept as given, but there is no stack trace because no
    // throwable was supplied.
    LogEvent fromTypes = new LogEvent(Level.WARN, "msg", 7L, TYPES);
    assertEquals(TYPES, fromTypes.getExceptionTypes());
    assertNull(fromTypes.getStackTrace());

    LogEvent bare = new LogEvent(Level.INFO, "msg", 7L);
    assertTrue(bare.getExceptionTypes().isEmpty());
    assertNull(bare.getStackTrace());
    // The static helper returns an empty list for null.
    assertTrue(LogEvent.getExceptionTypes(null).isEmpty());
  }

  @Test
  public void attachesAttributes() {
    LogEvent source = new LogEvent(loggingEvent(new RuntimeException(new IOException())));
    LogEvent e = new LogEvent(source,
        ImmutableMap.<String, List<String>>of("ROLE", ImmutableList.of("datanode")));
    // The attached event copies every log field from its source. The source keeps its empty
    // attribute map, so attaching attributes leaves the source unchanged.
    assertEquals(source.getLevel(), e.getLevel());
    assertEquals(source.getMessage(), e.getMessage());
    assertEquals(source.getRenderedMessage(), e.getRenderedMessage());
    assertEquals(source.getTimestamp(), e.getTimestamp());
    assertEquals(source.getExceptionTypes(), e.getExceptionTypes());
    assertEquals(source.getStackTrace(), e.getStackTrace());
    assertTrue(source.getAttributes().isEmpty());
    assertEquals("datanode", EventUtil.getRole(e));
    assertTrue(EventUtil.isRoleEvent(e));
  }
}
