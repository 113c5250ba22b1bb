/*
 * Reads typed values out of an Event's attribute map, in which each attribute name maps to a list
 * of strings. Nearly every getter passes an EventAttribute's name(), a SystemTag tag name or a
 * literal key to getFirstAttributeIfExists or getAllValuesForAttribute. Those two treat a null
 * event, a null name, a missing key and an empty list alike as absent and return null.
 * Single-value getters take element 0 and list getters return the whole list, while a few wrappers
 * turn the first value into a number, boolean, category, code or severity. Only hasAttribute and
 * getAttributeListSize reject a null event or attribute instead of returning an absent result.
 */
package com.wellerix.cmf.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class EventUtil {

  /**
   * A null attribute gives null here rather than failing on name(), so getSafeAttribute and
   * safeGetLongAttribute also tolerate a null attribute.
   */
  private static String getFirstAttributeIfExists(Event e,
      EventAttribute attribute) {
    if (attribute == null) {
      return null;
    }
    return getFirstAttributeIfExists(e, attribute.name());
  }

  public static String getFirstAttributeIfExists(Event event,
      String attributeName) {
    List<String> allValues = getAllValuesForAttribute(event, attributeName);
    if (allValues == null) {
      return null;
    }
    // Indexing 0 is safe because getAllValuesForAttribute turns an empty list into null; for
    // values ["a","b"] the result is "a" and later values are ignored.
    return allValues.get(0);
  }

  // Returns null when the attribute is absent or has no values.
  private static List<String> getAllValuesForAttribute(Event event,
      String attributeName) {
    if (event == null || attributeName == null) {
      return null;
    }
    // The list comes straight from the event's map, so list getters such as getAllHosts return
    // that same list object rather than one copied here.
    List<String> attrs = event.getAttributes().get(attributeName);
    // Folding an empty list into null leaves callers a single absent case to test; list getters
    // like getAllRoles therefore return null and never an empty list, unlike getAllCodes.
    if (attrs == null || attrs.isEmpty()) {
      return null;
    }
    return attrs;
  }

  public static boolean hasAttribute(Event event, EventAttribute attr) {
    Preconditions.checkNotNull(event);
    Preconditions.checkNotNull(attr);
    // Presence here is only a non-null map entry, so an attribute mapped to an empty list counts
    // as present even though getFirstAttributeIfExists returns null for it; a null event or
    // attribute throws NullPointerException from checkNotNull.
    return event.getAttributes().get(attr.name()) != null;
  }

  public static int getAttributeListSize(Event event, EventAttribute attr) {
    Preconditions.checkNotNull(event);
    Preconditions.checkNotNull(attr);
    // An absent attribute and an empty list both give 0, so a size of 0 does not show whether the
    // key exists; hasAttribute tells those apart.
    List<String> values = event.getAttributes().get(attr.name());
    if (values == null) {
      return 0;
    }
    return values.size();
  }

  public static EventCategory getCategory(Event event) {
    // Only the first CATEGORY value is used, and it is null when absent; turning that string into
    // a category is left to EventCategory.safeCategory.
    return EventCategory.safeCategory(getFirstAttributeIfExists(event,
        EventAttribute.CATEGORY));
  }

  public static EventCode getFirstCode(Event event) {
    return EventCode.safeCode(getFirstCodeString(event));
  }

  public static String getFirstCodeString(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.EVENTCODE);
  }

  public static EventSeverity getSeverity(Event event) {
    return EventSeverity.safeSeverity(getFirstAttributeIfExists(event,
        EventAttribute.SEVERITY));
  }

  /**
   * Gives an empty list when there are no codes, otherwise a new list with one EventCode per
   * stored string in the same order, each string passed through EventCode.safeCode.
   */
  public static List<EventCode> getAllCodes(Event event) {
    List<String> attrs = getAllValuesForAttribute(event,
        EventAttribute.EVENTCODE);
    if (attrs == null) {
      return Collections.emptyList();
    }
    List<EventCode> result = Lists.newArrayListWithCapacity(attrs.size());
    for (String eventCode : attrs) {
      result.add(EventCode.safeCode(eventCode));
    }
    return result;
  }

  private static List<String> getAllValuesForAttribute(Event event,
      EventAttribute attribute) {
    // Returning null for a null attribute keeps every list getter from failing on name().
    if (attribute == null) {
      return null;
    }
    return getAllValuesForAttribute(event, attribute.name());
  }

  public static boolean isHBaseEvent(Event event) {
    return EventCategory.HBASE == getCategory(event);
  }

  public static boolean isHealthCheckEvent(Event event) {
    return EventCategory.HEALTH_CHECK == getCategory(event);
  }

  public static boolean isAlert(Event event) {
    // Boolean.parseBoolean yields true only for the text "true" in any letter case, so "TRUE"
    // gives true while "yes", "1" or an absent ALERT value give false.
    return Boolean.parseBoolean(getFirstAttributeIfExists(event,
        EventAttribute.ALERT));
  }

  public static String getAlertSummary(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ALERT_SUMMARY);
  }

  public static String getServiceType(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.SERVICE_TYPE);
  }

  public static String getActivityId(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ACTIVITY_ID);
  }

  public static String getActivityName(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ACTIVITY_NAME);
  }

  public static String getService(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.SERVICE);
  }

  public static String safeGetServiceDisplayName(Event event, String unknown) {
    // Falls back in order to the SERVICE_DISPLAY_NAME value, then the SERVICE value, then the
    // caller's unknown value; an event whose only service value is SERVICE "svc1" gives "svc1".
    String serviceDisplayName =
        getFirstAttributeIfExists(event, EventAttribute.SERVICE_DISPLAY_NAME);
    if (serviceDisplayName != null) {
      return serviceDisplayName;
    }
    String serviceName = getService(event);
    if (serviceName != null) {
      return serviceName;
    }
    return unknown;
  }

  public static String getRoleDisplayName(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ROLE_DISPLAY_NAME);
  }

  public static String getFirstHost(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.HOSTS);
  }

  public static String getFirstHostId(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.HOST_IDS);
  }

  public static String getRole(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ROLE);
  }

  public static List<String> getAllRoles(Event event) {
    // Returns null rather than an empty list when the event has no ROLE values, so callers must
    // check for null before iterating; the same holds for every list getter here except
    // getAllCodes.
    return getAllValuesForAttribute(event, EventAttribute.ROLE);
  }

  public static String getRoleType(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ROLE_TYPE);
  }

  public static String getLogLevel(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.LOG_LEVEL);
  }

  public static Long getRevision(Event event) {
    return safeGetLongAttribute(event, EventAttribute.REVISION);
  }

  public static List<String> getAllHosts(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.HOSTS);
  }

  public static List<String> getAllHostIds(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.HOST_IDS);
  }

  public static List<String> getMessageCodes(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.MESSAGE_CODES);
  }

  public static String getUser(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.USER);
  }

  public static String getUserRole(Event event) {
    return getFirstAttributeIfExists(event,
                                     EventAttribute.USER_ROLE);
  }

  public static String getCluster(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.CLUSTER);
  }

  public static String getClusterDisplayName(Event event) {
    return getFirstAttributeIfExists(event,
                                     EventAttribute.CLUSTER_DISPLAY_NAME);
  }

  public static String getClusterId(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.CLUSTER_ID);
  }

  public static String getCommand(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMMAND);
  }

  public static String getCommandId(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMMAND_ID);
  }

  public static String getCommandArgs(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMMAND_ARGS);
  }

  public static String getCommandResult(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMMAND_RESULT);
  }

  public static String getCommandStatus(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMMAND_STATUS);
  }

  public static String getSafeAttribute(Event event, EventAttribute attribute,
      String defaultValue) {
    // The default is used whenever no first value exists, which includes a null event, a null
    // attribute or an empty value list.
    String result = getFirstAttributeIfExists(event, attribute);
    return (result == null) ? defaultValue : result;
  }
  public static String getHealthTestName(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.HEALTH_TEST_NAME);
  }

  public static String getURL(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.URL);
  }

  public static String getISO8601Timestamp(Event event) {
    // This key is a literal string, not an EventAttribute name, so changes to the attribute
    // constants do not affect it.
    return getFirstAttributeIfExists(event, "iso8601timestamp");
  }

  public static String getNameservice(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.NAMESERVICE);
  }

  public static String getId(Event event) {
    // Looks up the key given by SystemTag.UUID's tag name rather than an EventAttribute constant.
    return getFirstAttributeIfExists(event, SystemTag.UUID.getTagName());
  }

  public static String getPath(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.PATH);
  }

  public static List<String> getAllExceptionTypes(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.EXCEPTION_TYPES);
  }

  public static List<String> getHealthTestResults(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.HEALTH_TEST_RESULTS);
  }

  public static List<String> getCompletePreviousHealthTestResults(Event event) {
    return getAllValuesForAttribute(event
            , EventAttribute.PREVIOUS_COMPLETE_HEALTH_TEST_RESULTS);
  }

  public static String getPreviousHealthSummary(Event event) {
    return getFirstAttributeIfExists(event,
                                     EventAttribute.PREVIOUS_HEALTH_SUMMARY);
  }

  public static List<String> getCompleteCurrentHealthTestResults(Event event) {
    return getAllValuesForAttribute(event
            , EventAttribute.CURRENT_COMPLETE_HEALTH_TEST_RESULTS);
  }

  public static String getCurrentHealthSummary(Event event) {
    return getFirstAttributeIfExists(event,
                                     EventAttribute.CURRENT_HEALTH_SUMMARY);
  }

  public static boolean isRoleEvent(Event event) {
    // Any ROLE value makes this true, and the service and host checks below exclude role events,
    // so role status takes precedence over both.
    return getRole(event) != null;
  }

  public static boolean isServiceEvent(Event event) {
    // An event with SERVICE and HOSTS values but no ROLE is both a service event and a host event,
    // since these two checks do not exclude each other; adding a ROLE value makes both false.
    return getService(event) != null && !isRoleEvent(event);
  }

  public static boolean isHostEvent(Event event) {
    return getFirstHost(event) != null && !isRoleEvent(event);
  }

  private static int getNumTestResults(Event event, EventAttribute attr) {
    String numTestResults = getFirstAttributeIfExists(event, attr);
    // Integer.parseInt throws NumberFormatException for non-numeric text, unlike
    // safeGetLongAttribute, which returns null; "3" gives 3, an absent value gives 0 and "abc"
    // throws.
    return numTestResults == null ? 0 : Integer.parseInt(numTestResults);
  }

  public static int getNumBadTestResults(Event event) {
    return getNumTestResults(event, EventAttribute.BAD_TEST_RESULTS);
  }

  public static int getNumGoodTestResults(Event event) {
    return getNumTestResults(event, EventAttribute.GOOD_TEST_RESULTS);
  }

  public static int getNumConcerningTestResults(Event event) {
    return getNumTestResults(event, EventAttribute.CONCERNING_TEST_RESULTS);
  }

  public static int getNumGoodDisabledResults(Event event) {
    // The count comes from the DISABLED_TEST_RESULTS attribute.
    return getNumTestResults(event, EventAttribute.DISABLED_TEST_RESULTS);
  }

  public static int getNumUnknownTestResults(Event event) {
    return getNumTestResults(event, EventAttribute.UNKNOWN_TEST_RESULTS);
  }

  public static String getTable(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.TABLE);
  }

  public static String getRegion(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.REGION);
  }

  public static String getColumnFamily(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COLUMN_FAMILY);
  }

  public static String getFileCount(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.FILE_COUNT);
  }

  public static String getFileSize(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.FILE_SIZE);
  }

  public static String getFileSizeBytes(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.FILE_SIZE_BYTES);
  }

  public static String getPriority(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.PRIORITY);
  }

  public static String getRequestTimeNanos(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.REQUEST_TIME_NANOS);
  }

  public static String getDuration(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.DURATION);
  }

  public static String getDurationMs(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.DURATION_MS);
  }

  public static String getSequenceId(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.SEQUENCE_ID);
  }

  public static String getCompactionRequested(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.COMPACTION_REQUESTED);
  }

  public static List<String> getDaughterRegions(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.DAUGHTER_REGIONS);
  }

  public static String getHostTemplate(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.HOST_TEMPLATE);
  }

  public static String getExternalAccountName(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.EXTERNAL_ACCOUNT_NAME);
  }

  public static String getExternalAccountType(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.EXTERNAL_ACCOUNT_TYPE);
  }

  public static String getParcelProduct(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.PARCEL_PRODUCT);
  }

  public static String getRoleConfigGroup(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.ROLE_CONFIG_GROUP);
  }

  public static String getParcelVersion(Event event) {
    return getFirstAttributeIfExists(event, EventAttribute.PARCEL_VERSION);
  }

  public static List<String> getFailedUpgradeSteps(Event event) {
    // Keyed by the FAILED_UPGRADE_STEPS system tag name through the string overload of
    // getAllValuesForAttribute.
    return getAllValuesForAttribute(event, SystemTag.FAILED_UPGRADE_STEPS.getTagName());
  }

  // HBase hbck-related fields

  public static List<String> getHBaseHbckErrorCodes(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.HBASE_HBCK_ERROR_CODES);
  }

  public static Long getHBaseHbckRegionErrorCount(Event event) {
    // Null means the value is absent or not a whole number, and the result does not tell these two
    // cases apart.
    return safeGetLongAttribute(event, EventAttribute.HBASE_HBCK_REGION_ERROR_COUNT);
  }

  public static Long getHBaseHbckErrorCount(Event event) {
    return safeGetLongAttribute(event, EventAttribute.HBASE_HBCK_ERROR_COUNT);
  }

  // HBase hbCanary-related fields

  public static List<String> getHBaseCanaryErrors(Event event) {
    return getAllValuesForAttribute(event, EventAttribute.HBASE_CANARY_ERRORS);
  }

  public static Long safeGetHBaseCanaryTotalRegions(Event event) {
    return safeGetLongAttribute(event, EventAttribute.HBASE_CANARY_TOTAL_REGIONS);
  }

  public static Long safeGetHBaseCanaryUnhealthyRegionCount(Event event) {
    return safeGetLongAttribute(event, EventAttribute.HBASE_CANARY_UNHEALTHY_REGION_COUNT);
  }

  /**
   * Returns null both when the attribute is absent and when its first value is not a valid long:
   * "42" gives 42, while "4.2", "12abc" or a number beyond the long range give null instead of
   * throwing.
   */
  protected static Long safeGetLongAttribute(Event event, EventAttribute attribute) {
    String value = getFirstAttributeIfExists(event, attribute);
    if (value == null) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
