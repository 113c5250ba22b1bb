package com.wellerix.cmf.event;

import java.util.Locale;

/**
 * Attributes the system sets on an event, keyed by their tag name rather than an EventAttribute.
 */
public enum SystemTag {
  UUID,
  FAILED_UPGRADE_STEPS;

  /**
   * The key in the attribute map: the constant's name in lower case, for example "uuid".
   */
  public String getTagName() {
    return name().toLowerCase(Locale.ROOT);
  }
}
