/*
 * Holds one filter rule: a level threshold, content and exception-type matches, a rate per period,
 * an alert flag, grouping names and attribute matches. Every field is set once by a constructor
 * and only read through getters. The shorter constructor fills in empty groups and attributes.
 */
package com.wellerix.cmf.event;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.joda.time.Duration;

/**
 * One rule of a filter's configuration: which log events it covers and how many of them may
 * pass in each period.
 */
public class CategoryRule {
  private final Level threshold;
  private final String content;
  private final String exceptionType;
  private final int rate;
  private final Duration period;
  private final boolean alert;
  private final List<String> groups;
  private final Map<String, String> attributes;

  /**
   * A rule with no groups and no attributes.
   */
  public CategoryRule(Level threshold, String content, String exceptionType,
      int rate, Duration period, boolean alert) {
    // Passing empty collections means getGroups and getAttributes return empty values rather than
    // null. Collections.emptyList and emptyMap also reject changes.
    this(threshold, content, exceptionType, rate, period, alert,
         Collections.<String>emptyList(), Collections.<String, String>emptyMap());
  }

  public CategoryRule(Level threshold, String content, String exceptionType,
      int rate, Duration period, boolean alert, List<String> groups,
      Map<String, String> attributes) {
    this.threshold = threshold;
    this.content = content;
    this.exceptionType = exceptionType;
    this.rate = rate;
    this.period = period;
    this.alert = alert;
    // The list and map are stored by reference, not copied, so later changes a caller makes to
    // them show through the getters.
    this.groups = groups;
    this.attributes = attributes;
  }

  public Level getThreshold() {
    return threshold;
  }

  public String getContent() {
    return content;
  }

  public String getExceptionType() {
    return exceptionType;
  }

  /**
   * FiltererConfig's all-pass filter stores -1 here together with a zero period, as
   * FiltererConfigTest expects.
   */
  public int getRate() {
    return rate;
  }

  public Duration getPeriod() {
    return period;
  }

  public boolean isAlert() {
    return alert;
  }

  public List<String> getGroups() {
    return groups;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }
}
