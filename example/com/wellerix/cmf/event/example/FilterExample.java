/*
 * Loads filter rules from the JSON file named by the first argument and prints each rule's fields.
 * It then builds a log4j ERROR event whose exception has a cause, and wraps it in a LogEvent that
 * carries role, hosts and severity attributes. Last, it prints what LogEvent and EventUtil read
 * from that event.
 */
package com.wellerix.cmf.event.example;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.wellerix.cmf.event.CategoryRule;
import com.wellerix.cmf.event.EventAttribute;
import com.wellerix.cmf.event.EventUtil;
import com.wellerix.cmf.event.FiltererConfig;
import com.wellerix.cmf.event.LogEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Example: prints the rules of a filter-rules JSON file, then what EventUtil reads of a log event
 * with attributes attached.
 */
public class FilterExample {
  public static void main(String[] args) throws IOException {
    // At least one argument is needed, because with none args[0] throws
    // ArrayIndexOutOfBoundsException before anything is printed.
    FiltererConfig config = FiltererConfig.fromJsonFile(new File(args[0]));
    for (CategoryRule rule : config.getCategoryRules()) {
      System.out.println("rule: threshold=" + rule.getThreshold()
          + " content=" + rule.getContent()
          + " exceptionType=" + rule.getExceptionType()
          + " rate=" + rule.getRate()
          + " period=" + rule.getPeriod()
          + " alert=" + rule.isAlert()
          + " groups=" + rule.getGroups()
          + " attributes=" + rule.getAttributes());
    }

    // The cause chain yields two exception types, so the printed list should name RuntimeException
    // and then IOException, the same shape LogEventTest checks.
    Throwable error = new RuntimeException("write failed",
        new IOException("disk full"));
    LoggingEvent loggingEvent = new LoggingEvent(FilterExample.class.getName(),
        Logger.getLogger(FilterExample.class), System.currentTimeMillis(),
        Level.ERROR, "Could not save the snapshot", error);
    // The inner LogEvent takes the log4j event's fields, and the outer one keeps them while adding
    // the attribute map. The map is keyed by EventAttribute constant names, such as "ROLE", which
    // are the keys EventUtil reads.
    LogEvent event = new LogEvent(new LogEvent(loggingEvent),
        ImmutableMap.<String, List<String>>of(
            EventAttribute.ROLE.name(), ImmutableList.of("datanode-1"),
            EventAttribute.HOSTS.name(), ImmutableList.of("host-a", "host-b"),
            EventAttribute.SEVERITY.name(), ImmutableList.of("CRITICAL")));
    System.out.println("event: level=" + event.getLevel()
        + " message=" + event.getMessage()
        + " exceptionTypes=" + event.getExceptionTypes());
    // ROLE is set, so isRoleEvent should be true even with HOSTS present, and "CRITICAL" matches
    // an EventSeverity name exactly.
    System.out.println("role=" + EventUtil.getRole(event)
        + " hosts=" + EventUtil.getAllHosts(event)
        + " severity=" + EventUtil.getSeverity(event)
        + " isRoleEvent=" + EventUtil.isRoleEvent(event));
  }
}
