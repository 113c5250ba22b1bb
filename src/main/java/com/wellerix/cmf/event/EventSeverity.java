package com.wellerix.cmf.event;

import com.google.common.base.Enums;

/**
 * The severity an event's SEVERITY attribute names.
 */
public enum EventSeverity {
  INFORMATIONAL,
  IMPORTANT,
  CRITICAL;

  /**
   * The constant with this name, or null for null or a name that is not a severity.
   */
  public static EventSeverity safeSeverity(String name) {
    return (name == null) ? null : Enums.getIfPresent(EventSeverity.class, name).orNull();
  }
}
