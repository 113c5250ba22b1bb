package com.wellerix.cmf.event;

import com.google.common.base.Enums;

/**
 * The category an event's CATEGORY attribute names.
 */
public enum EventCategory {
  HBASE,
  HEALTH_CHECK;

  /**
   * The constant with this name, or null for null or a name that is not a category.
   */
  public static EventCategory safeCategory(String name) {
    return (name == null) ? null : Enums.getIfPresent(EventCategory.class, name).orNull();
  }
}
