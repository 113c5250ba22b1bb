package com.wellerix.cmf.event;

import java.util.List;
import java.util.Map;

/**
 * An event described by its attributes, where each name maps to a list of values.
 */
public interface Event {
  Map<String, List<String>> getAttributes();
}
