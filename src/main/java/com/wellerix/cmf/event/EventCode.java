package com.wellerix.cmf.event;

import com.google.common.base.Enums;

/**
 * The codes an event's EVENTCODE attribute names, one for each kind of event.
 */
public enum EventCode {
  LOG_MESSAGE,
  HEALTH_CHECK,
  HBASE,
  COMMAND,
  AUDIT;

  /**
   * The constant with this name, or null for null or a name that is not a code.
   */
  public static EventCode safeCode(String name) {
    return (name == null) ? null : Enums.getIfPresent(EventCode.class, name).orNull();
  }
}
