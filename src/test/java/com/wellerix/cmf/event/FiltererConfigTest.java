/*
 * Checks how FiltererConfig builds CategoryRules from JSON text, from a JSON file, or from an
 * already-parsed map. It also checks which inputs are rejected and what the two built-in
 * configurations contain.
 */
package com.wellerix.cmf.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.joda.time.Duration;
import org.junit.Test;

public class FiltererConfigTest {

  @Test
  public void loadsRulesFromJson() throws Exception {
    // The first rule sets every field. The second sets only rate, the one field every rule must
    // have, so it shows the defaults.
    FiltererConfig config = FiltererConfig.fromJsonString("{\"rules\": ["
        + "{\"threshold\": \"ERROR\", \"content\": \"disk\", \"exceptiontype\": \"java.io.IOException\","
        + " \"rate\": 5, \"alert\": true, \"periodminutes\": 10,"
        + " \"group0\": \"ROLE\", \"group1\": \"HOSTS\", \"group3\": \"CLUSTER\","
        + " \"attribute:ROLE\": \"datanode\", \"SERVICE\": \"hdfs\"},"
        + "{\"rate\": 2}]}");
    List<CategoryRule> rules = config.getCategoryRules();
    assertEquals(2, rules.size());
    CategoryRule full = rules.get(0);
    assertEquals(Level.ERROR, full.getThreshold());
    assertEquals("disk", full.getContent());
    assertEquals("java.io.IOException", full.getExceptionType());
    assertEquals(5, full.getRate());
    assertTrue(full.isAlert());
    assertEquals(Duration.standardMinutes(10), full.getPeriod());
    // group2 is not given, and the test expects group3 to be ignored, so only the names under
    // group0 and group1 come back, in that order.
    assertEquals(Arrays.asList("ROLE", "HOSTS"), full.getGroups());
    // Only the key with the "attribute:" prefix becomes an attribute match, and the prefix is
    // removed. The bare SERVICE key is not taken.
    assertEquals(ImmutableMap.of("ROLE", "datanode"), full.getAttributes());

    CategoryRule bare = rules.get(1);
    assertNull(bare.getThreshold());
    assertFalse(bare.isAlert());
    // With no periodminutes the period defaults to one minute, while a missing threshold stays
    // null rather than defaulting to a level.
    assertEquals(Duration.standardMinutes(1), bare.getPeriod());
    assertTrue(bare.getGroups().isEmpty());
    assertTrue(bare.getAttributes().isEmpty());
  }

  @Test
  public void loadsFromFileAndTree() throws Exception {
    File file = File.createTempFile("rules", ".json");
    // The temporary file is removed when the JVM exits.
    file.deleteOnExit();
    java.nio.file.Files.write(file.toPath(),
        "{\"rules\": [{\"threshold\": \"WARN\", \"rate\": 3}]}".getBytes("UTF-8"));
    assertEquals(3, FiltererConfig.fromJsonFile(file).getCategoryRules().get(0).getRate());

    // The tree form takes what the JSON would parse to: a map holding a "rules" list of maps, here
    // with an Integer rate.
    FiltererConfig tree = FiltererConfig.fromDataStructureTree(ImmutableMap.<String, Object>of(
        "rules", Collections.singletonList(ImmutableMap.<String, Object>of("rate", 7))));
    assertEquals(7, tree.getCategoryRules().get(0).getRate());
  }

  @Test
  public void rejectsMissingRulesOrRate() throws Exception {
    // Each input lacks one required piece: the rules key, rules as a list, or a rule's rate. Each
    // must be rejected with IllegalArgumentException.
    for (String json : Arrays.asList("{}", "{\"rules\": {}}", "{\"rules\": [{\"threshold\": \"WARN\"}]}")) {
      try {
        FiltererConfig.fromJsonString(json);
        fail(json);
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void builtInFilters() {
    CategoryRule all = FiltererConfig.makeAllPassFilter().getCategoryRules().get(0);
    assertEquals(Level.ALL, all.getThreshold());
    // The all-pass rule pairs the lowest threshold, Level.ALL, with a rate of -1 and a zero
    // period.
    assertEquals(-1, all.getRate());
    assertEquals(Duration.ZERO, all.getPeriod());

    // The default config is a single WARN rule that lets 10 events pass per one-minute period,
    // with alerts off.
    List<CategoryRule> defaults = FiltererConfig.makeDefaultConfig().getCategoryRules();
    assertEquals(1, defaults.size());
    assertEquals(Level.WARN, defaults.get(0).getThreshold());
    assertEquals(10, defaults.get(0).getRate());
    assertEquals(Duration.standardMinutes(1), defaults.get(0).getPeriod());
    assertFalse(defaults.get(0).isAlert());
  }
}
