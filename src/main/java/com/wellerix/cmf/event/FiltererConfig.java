package com.wellerix.cmf.event;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.Duration;

/**
 * Configuration for filter
 */
public class FiltererConfig {
  /**
   * Rule keys with this prefix become attribute matches with the prefix removed; for example,
   * "attribute:ROLE" is stored under "ROLE".
   */
  private static final String ATTRIBUTE_PREFIX = "attribute:";

  /**
   * Loads from a JSON file.
   *
   * @param file File to read
   * @return FiltererConfig created from the JSON file
   * @throws IOException
   */
  public static FiltererConfig fromJsonFile(File file) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    // This lets us actually see int and boolean objects
    @SuppressWarnings("unchecked")
    HashMap<String, Object> topLevelMap = mapper.readValue(file, HashMap.class);
    return fromDataStructureTree(topLevelMap);
  }

  /**
   * Loads from a JSON string.
   * @param str JSON filter specification.
   * @return FiltererConfig created from the JSON string.
   * @throws IOException
   */
  public static FiltererConfig fromJsonString(String str) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    // This lets us actually see int and boolean objects
    @SuppressWarnings("unchecked")
    HashMap<String, Object> topLevelMap = mapper.readValue(str, HashMap.class);
    return fromDataStructureTree(topLevelMap);

  }

  /**
   * Gets a FiltererConfig instance which the filter passes everything on.
   *
   * @return a filterConfig
   */
  public static FiltererConfig makeAllPassFilter() {
    CategoryRule rule = new CategoryRule(Level.ALL, null, null, -1,    // rate of -1 means right through
      Duration.ZERO, false);
    return new FiltererConfig(Arrays.asList(rule));
  }

  /**
   * Gets a FiltererConfig instance with default settings: a WARN threshold,
   * a rate of 10 and a period of one minute.
   *
   * @return a filterConfig
   */
  public static FiltererConfig makeDefaultConfig() {
    List<CategoryRule> rules = Arrays.asList(new CategoryRule(Level.WARN,
      null, null, 10, Duration.standardMinutes(1), false));
    return new FiltererConfig(rules);
  }

  /**
   * Workhorse of reading method
   *
   * @param topLevelMap Parsed JSON in the form of a nested HashMap/List
   *                    structure.
   * @return Actual FiltererConfig parsed out of the data structure
   */
  public static FiltererConfig fromDataStructureTree(Map<String, Object> topLevelMap) {
    // Grab out the list of rules
    Object obj = topLevelMap.get("rules");
    // Both a missing "rules" entry and a non-list one are rejected here; no config is built.
    if (obj == null || !(obj instanceof List)) {
      throw new IllegalArgumentException(
        "Improper structure for config, missing rules list");
    }

    // Go though each rule
    @SuppressWarnings("unchecked")
    List<Object> rulesObjs = (List<Object>) obj;
    List<CategoryRule> rules = Lists.newArrayList();
    for (Object ruleObj : rulesObjs) {
      // Get its parts
      @SuppressWarnings("unchecked")
      Map<String, Object> ruleParts = (Map<String, Object>) ruleObj;
      String thresholdStr = (String) ruleParts.get("threshold");
      String content = (String) ruleParts.get("content");
      String exception = (String) ruleParts.get("exceptiontype");
      // A fractional rate, or one too large for an int, is not an Integer after parsing and fails
      // the cast.
      Integer rate = (Integer) ruleParts.get("rate");
      if (rate == null) {
        throw new IllegalArgumentException(
          "Improper structure for config, missing" + "rules rate");
      }
      // Optional fields default to no alert and a one-minute period.
      Boolean alert = (Boolean) ruleParts.get("alert");
      if (alert == null) {
        alert = false;
      }
      Integer periodMinutes = (Integer) ruleParts.get("periodminutes");
      if (periodMinutes == null) {
        periodMinutes = 1;
      }
      Duration period = Duration.standardMinutes(periodMinutes);
      // A missing threshold stays null. log4j maps an unrecognised name to DEBUG rather than
      // failing.
      Level threshold = (thresholdStr != null) ? Level.toLevel(thresholdStr)
          : null;

      // Group them up
      List<String> groups = Lists.newArrayList();
      // Group keys are read in order from group0 and stop at the first gap. For example, group0
      // and group2 without group1 give just one group.
      for (; ; ) {
        String groupAttribute = (String) ruleParts.get("group" + groups.size());
        if (groupAttribute == null) {
          break;
        }
        groups.add(groupAttribute);
      }

      // Gather attributes
      Map<String, String> attributes = Maps.newHashMap();
      for (Map.Entry<String, Object> e : ruleParts.entrySet()) {
        if (!e.getKey().startsWith(ATTRIBUTE_PREFIX)) {
          continue;
        }
        // Attribute values must be strings, or this cast throws.
        attributes.put(e.getKey().substring(ATTRIBUTE_PREFIX.length()),
                       (String) e.getValue());
      }

      // Build the rule and store it
      CategoryRule rule = new CategoryRule(threshold, content, exception,
                                           rate, period, alert, groups,
                                           attributes);
      rules.add(rule);
    }

    return new FiltererConfig(rules);
  }

  private final List<CategoryRule> categoryRules;

  public FiltererConfig(List<CategoryRule> categoryRules) {
    // This is a read-only view: later changes to the caller's list still show through.
    this.categoryRules = Collections.unmodifiableList(categoryRules);
  }

  public List<CategoryRule> getCategoryRules() {
    return categoryRules;
  }
}
