/*
 * Exercises EventUtil's attribute readers on LogEvents that differ only in their attribute maps.
 * Two helpers build these events: one takes a whole map, the other a single name with its values.
 * The tests cover first-value versus whole-list reads and null on absence, defaults and fallbacks,
 * enum and number parsing, and role, service and host classification. They also cover the strict
 * checks that throw on null.
 */
package com.wellerix.cmf.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.junit.Test;

public class EventUtilTest {

  private static LogEvent event(ImmutableMap<String, List<String>> attributes) {
    // The wrapped event is a fixed INFO event, so only the attribute map varies between tests.
    return new LogEvent(new LogEvent(Level.INFO, "m", 1L), attributes);
  }

  private static LogEvent event(String name, String... values) {
    // With no values, copyOf gives an empty list, so event("ROLE") has the ROLE key with no
    // values, which strictChecks relies on.
    return event(ImmutableMap.<String, List<String>>of(name, ImmutableList.copyOf(values)));
  }

  @Test
  public void readsFirstValueOrWholeListAndNullWhenAbsent() {
    // ROLE maps to an empty list here, and the test expects the readers to treat that like an
    // absent key and return null.
    LogEvent e = event(ImmutableMap.<String, List<String>>of(
        "HOSTS", ImmutableList.of("h1", "h2"),
        "iso8601timestamp", ImmutableList.of("2026-01-01T00:00:00Z"),
        "uuid", ImmutableList.of("id-1"),
        "failed_upgrade_steps", ImmutableList.of("s1", "s2"),
        "ROLE", ImmutableList.<String>of()));
    assertEquals("h1", EventUtil.getFirstHost(e));
    assertEquals(Arrays.asList("h1", "h2"), EventUtil.getAllHosts(e));
    assertEquals("h1", EventUtil.getFirstAttributeIfExists(e, "HOSTS"));
    // The timestamp and id are read under lower-case keys and come back as raw strings. The keys
    // "uuid" and "failed_upgrade_steps" match what SystemTag.getTagName produces.
    assertEquals("2026-01-01T00:00:00Z", EventUtil.getISO8601Timestamp(e));
    assertEquals("id-1", EventUtil.getId(e));
    assertEquals(Arrays.asList("s1", "s2"), EventUtil.getFailedUpgradeSteps(e));
    assertNull(EventUtil.getRole(e));
    assertNull(EventUtil.getAllRoles(e));
    assertNull(EventUtil.getCluster(e));
    assertNull(EventUtil.getMessageCodes(e));
    // A null event or a null attribute name gives null rather than an exception.
    assertNull(EventUtil.getRole(null));
    assertNull(EventUtil.getFirstAttributeIfExists(e, null));
  }

  @Test
  public void defaultsAndFallbacks() {
    LogEvent both = event(ImmutableMap.<String, List<String>>of(
        "SERVICE_DISPLAY_NAME", ImmutableList.of("HDFS 1"),
        "SERVICE", ImmutableList.of("hdfs1")));
    LogEvent emptyDisplay = event(ImmutableMap.<String, List<String>>of(
        "SERVICE_DISPLAY_NAME", ImmutableList.<String>of(),
        "SERVICE", ImmutableList.of("hdfs1")));
    assertEquals("HDFS 1", EventUtil.safeGetServiceDisplayName(both, "unknown"));
    // An empty SERVICE_DISPLAY_NAME list counts as missing, so the reader falls back to SERVICE.
    // It returns the default only when both are missing.
    assertEquals("hdfs1", EventUtil.safeGetServiceDisplayName(emptyDisplay, "unknown"));
    assertEquals("unknown", EventUtil.safeGetServiceDisplayName(event("ROLE", "r"), "unknown"));
    assertEquals("hdfs1", EventUtil.getSafeAttribute(both, EventAttribute.SERVICE, "d"));
    assertEquals("d", EventUtil.getSafeAttribute(both, EventAttribute.ROLE, "d"));
    // A null attribute gives the default instead of throwing.
    assertEquals("d", EventUtil.getSafeAttribute(both, null, "d"));
  }

  @Test
  public void typedValues() {
    assertEquals(EventCategory.HBASE, EventUtil.getCategory(event("CATEGORY", "HBASE")));
    assertTrue(EventUtil.isHBaseEvent(event("CATEGORY", "HBASE")));
    assertTrue(EventUtil.isHealthCheckEvent(event("CATEGORY", "HEALTH_CHECK")));
    // Matching is case-sensitive, so lower-case "hbase" names no EventCategory constant and the
    // test expects null.
    assertNull(EventUtil.getCategory(event("CATEGORY", "hbase")));
    assertFalse(EventUtil.isHBaseEvent(event("CATEGORY", "NOPE")));
    assertEquals(EventSeverity.CRITICAL, EventUtil.getSeverity(event("SEVERITY", "CRITICAL")));
    assertNull(EventUtil.getSeverity(event("SEVERITY", "LOUD")));

    LogEvent codes = event("EVENTCODE", "AUDIT", "NOPE");
    assertEquals(EventCode.AUDIT, EventUtil.getFirstCode(codes));
    // Each value is parsed on its own, so the unknown "NOPE" leaves a null in its slot instead of
    // being dropped. With no values, or with a null event, the result is an empty list, not null.
    assertEquals(Arrays.asList(EventCode.AUDIT, null), EventUtil.getAllCodes(codes));
    assertTrue(EventUtil.getAllCodes(event("EVENTCODE")).isEmpty());
    assertTrue(EventUtil.getAllCodes(null).isEmpty());

    // The test expects mixed-case "TrUe" to count as true, while "yes" and a missing ALERT both
    // count as false.
    assertTrue(EventUtil.isAlert(event("ALERT", "TrUe")));
    assertFalse(EventUtil.isAlert(event("ALERT", "yes")));
    assertFalse(EventUtil.isAlert(event("ROLE", "r")));
  }

  @Test
  public void numbers() {
    assertEquals(Long.valueOf(12), EventUtil.getRevision(event("REVISION", "12")));
    // A revision that is not a plain integer string, such as "12.5" or " 12" with its leading
    // space, gives null rather than an error.
    assertNull(EventUtil.getRevision(event("REVISION", "12.5")));
    assertNull(EventUtil.getRevision(event("REVISION", " 12")));
    assertNull(EventUtil.getHBaseHbckErrorCount(event("ROLE", "r")));
    assertEquals(Long.valueOf(3),
        EventUtil.safeGetHBaseCanaryUnhealthyRegionCount(
            event("HBASE_CANARY_UNHEALTHY_REGION_COUNT", "3")));

    // The test-result counts are ints: an absent key gives 0, but a non-numeric value throws
    // NumberFormatException instead of falling back to a default.
    assertEquals(4, EventUtil.getNumBadTestResults(event("BAD_TEST_RESULTS", "4")));
    assertEquals(0, EventUtil.getNumGoodTestResults(event("ROLE", "r")));
    try {
      EventUtil.getNumUnknownTestResults(event("UNKNOWN_TEST_RESULTS", "many"));
      fail();
    } catch (NumberFormatException expected) {
    }
  }

  @Test
  public void classifiesEvents() {
    LogEvent all = event(ImmutableMap.<String, List<String>>of(
        "ROLE", ImmutableList.of("r"),
        "SERVICE", ImmutableList.of("s"),
        "HOSTS", ImmutableList.of("h")));
    // ROLE takes precedence. With ROLE present the event is only a role event, even though SERVICE
    // and HOSTS are set too.
    assertTrue(EventUtil.isRoleEvent(all));
    assertFalse(EventUtil.isServiceEvent(all));
    assertFalse(EventUtil.isHostEvent(all));

    LogEvent serviceAndHost = event(ImmutableMap.<String, List<String>>of(
        "SERVICE", ImmutableList.of("s"),
        "HOSTS", ImmutableList.of("h")));
    assertFalse(EventUtil.isRoleEvent(serviceAndHost));
    // Without ROLE, having both SERVICE and HOSTS makes the event a service event and a host event
    // at once.
    assertTrue(EventUtil.isServiceEvent(serviceAndHost));
    assertTrue(EventUtil.isHostEvent(serviceAndHost));
  }

  @Test
  public void strictChecks() {
    LogEvent e = event("ROLE");
    // hasAttribute checks the key, not its values, so an empty ROLE list still counts. Its size is
    // 0, the same as for an absent key.
    assertTrue(EventUtil.hasAttribute(e, EventAttribute.ROLE));
    assertEquals(0, EventUtil.getAttributeListSize(e, EventAttribute.ROLE));
    assertFalse(EventUtil.hasAttribute(e, EventAttribute.HOSTS));
    assertEquals(0, EventUtil.getAttributeListSize(e, EventAttribute.HOSTS));
    assertEquals(2, EventUtil.getAttributeListSize(event("HOSTS", "a", "b"), EventAttribute.HOSTS));
    // Unlike the lenient readers above, these checks throw NullPointerException for a null event
    // or a null attribute.
    try {
      EventUtil.hasAttribute(null, EventAttribute.ROLE);
      fail();
    } catch (NullPointerException expected) {
    }
    try {
      EventUtil.getAttributeListSize(e, null);
      fail();
    } catch (NullPointerException expected) {
    }
  }
}
