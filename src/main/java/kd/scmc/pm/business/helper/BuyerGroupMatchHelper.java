/*
 * Finds the operator and operator group assigned to a material's group for one org, and falls back
 * to the nearest ancestor group that has an assignment. Both public entry points read the
 * material's group and turn its long number into a list of group ids, ordered from the group
 * itself up to the root, through parseGroupHierarchy. They then load the assignments for all those
 * ids with one queryMaterGroupCtrl call. The first id in each list that has an assignment decides
 * the result. The batch method collects every material's ids into one set first, so the assignment
 * table is read once for all materials.
 */
package kd.scmc.pm.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BuyerGroupMatchHelper {

  private static final Log log = LogFactory.getLog(BuyerGroupMatchHelper.class);

  private static final String MATERIAL_GROUP_ENTITY = "bd_materialgroup";
  private static final String PUROPER_MATER_CTRL_ENTITY = "msbd_puropermaterctrl";
  private static final String DIMENSION_OPER_MATERGRP = "OPER_MATERGRP";
  private static final String LONGNUMBER_SEPARATOR = "!";

  private BuyerGroupMatchHelper() {}

  /**
   * Returns null rather than an empty map on every failure path: null input, no group, a group id
   * that is null or 0, no resolvable hierarchy, or no assignment at any level. A hit is a map with
   * the keys operator and operatorgroup.
   */
  public static Map<String, Object> matchByMaterialGroup(Long orgId, DynamicObject master) {
    if (orgId == null || master == null) {
      return null;
    }
    DynamicObject group = master.getDynamicObject("group");
    if (group == null) {
      log.info("物料分组为空，跳过分组匹配，orgId={}", orgId);
      return null;
    }

    Long groupId = (Long) group.getPkValue();
    if (groupId == null || groupId.equals(0L)) {
      log.info("物料分组ID无效，跳过分组匹配，orgId={}", orgId);
      return null;
    }

    LinkedList<Long> hierarchyIds = parseGroupHierarchy(group);
    if (hierarchyIds == null || hierarchyIds.isEmpty()) {
      log.info("物料分组层级解析结果为空，orgId={}，groupId={}", orgId, groupId);
      return null;
    }

    Set<Long> allGroupIds = new HashSet<>(hierarchyIds);
    Map<Long, Map<String, Object>> groupMatchMap = queryMaterGroupCtrl(orgId, allGroupIds);
    if (groupMatchMap == null || groupMatchMap.isEmpty()) {
      return null;
    }

    // hierarchyIds runs from the material's own group toward the root, so a direct assignment
    // beats one on a parent. For example, ids [leaf, parent, root] with assignments on parent and
    // root yield the parent's assignment.
    for (Long levelGroupId : hierarchyIds) {
      Map<String, Object> matchResult = groupMatchMap.get(levelGroupId);
      if (matchResult != null) {
        return matchResult;
      }
    }

    return null;
  }

  /**
   * The result's keys are keys of masters. Materials that are null, have no usable group or find
   * no assignment are left out, so a missing key means no match. Materials that resolve to the
   * same group receive the same map instance.
   */
  public static Map<Long, Map<String, Object>> batchMatchByMaterialGroup(
      Long orgId, Map<Long, DynamicObject> masters) {
    Map<Long, Map<String, Object>> resultMap = new HashMap<>(16);

    if (orgId == null || masters == null || masters.isEmpty()) {
      return resultMap;
    }

    Map<Long, LinkedList<Long>> materialHierarchyMap = new HashMap<>(masters.size());
    Set<Long> allGroupIds = new HashSet<>(64);

    for (Map.Entry<Long, DynamicObject> entry : masters.entrySet()) {
      Long masterid = entry.getKey();
      DynamicObject master = entry.getValue();

      if (master == null) continue;

      DynamicObject group = master.getDynamicObject("group");
      if (group == null) continue;

      Long groupId = (Long) group.getPkValue();
      if (groupId == null || groupId.equals(0L)) continue;

      LinkedList<Long> hierarchyIds = parseGroupHierarchy(group);
      if (hierarchyIds != null && !hierarchyIds.isEmpty()) {
        materialHierarchyMap.put(masterid, hierarchyIds);
        allGroupIds.addAll(hierarchyIds);
      }
    }

    if (allGroupIds.isEmpty()) {
      return resultMap;
    }

    Map<Long, Map<String, Object>> groupMatchMap = queryMaterGroupCtrl(orgId, allGroupIds);
    if (groupMatchMap == null || groupMatchMap.isEmpty()) {
      return resultMap;
    }

    for (Map.Entry<Long, LinkedList<Long>> entry : materialHierarchyMap.entrySet()) {
      Long masterid = entry.getKey();
      LinkedList<Long> hierarchyIds = entry.getValue();

      for (Long levelGroupId : hierarchyIds) {
        Map<String, Object> matchResult = groupMatchMap.get(levelGroupId);
        if (matchResult != null) {
          resultMap.put(masterid, matchResult);
          break;
        }
      }
    }

    return resultMap;
  }

  /**
   * Splits the long number on "!" and reverses it, so the long number 01!0102!010203 yields the
   * ids of 010203, 0102 and 01 in that order. A blank long number falls back to the group's own id
   * alone. Numbers with no matching group record are dropped, so the list can be shorter than the
   * path. Never returns null.
   */
  static LinkedList<Long> parseGroupHierarchy(DynamicObject group) {
    LinkedList<Long> result = new LinkedList<>();

    if (group == null) {
      return result;
    }

    String longnumber = group.getString("longnumber");
    if (StringUtils.isBlank(longnumber)) {
      Long groupId = (Long) group.getPkValue();
      if (groupId != null && !groupId.equals(0L)) {
        result.add(groupId);
      }
      return result;
    }

    String[] numbers = longnumber.split(LONGNUMBER_SEPARATOR);
    if (numbers.length == 0) {
      return result;
    }

    LinkedList<String> orderedNumbers = new LinkedList<>();
    Set<String> allNumbers = new HashSet<>(numbers.length);

    // Walking backwards puts the deepest level first. allNumbers only feeds the query, while
    // orderedNumbers keeps the order that the HashSet would lose.
    for (int i = numbers.length - 1; i >= 0; i--) {
      String num = numbers[i].trim();
      if (StringUtils.isNotBlank(num)) {
        orderedNumbers.add(num);
        allNumbers.add(num);
      }
    }

    if (allNumbers.isEmpty()) {
      return result;
    }

    Map<String, Long> numberToIdMap = queryGroupIdsByNumbers(allNumbers);
    if (numberToIdMap.isEmpty()) {
      return result;
    }

    for (String number : orderedNumbers) {
      Long id = numberToIdMap.get(number);
      if (id != null) {
        result.add(id);
      }
    }

    return result;
  }

  /**
   * Looks the numbers up in bd_materialgroup in one query and maps each number to its id. A number
   * found on several rows keeps the id of the last row read.
   */
  private static Map<String, Long> queryGroupIdsByNumbers(Set<String> numbers) {
    Map<String, Long> numberToIdMap = new HashMap<>(numbers.size());

    if (numbers == null || numbers.isEmpty()) {
      return numberToIdMap;
    }

    QFilter qFilter = new QFilter("number", "in", numbers);

    String selectFields = "id,number";

    try (DataSet dataSet =
        QueryServiceHelper.queryDataSet(
            "BuyerGroupMatchHelper.queryGroupIds",
            MATERIAL_GROUP_ENTITY,
            selectFields,
            new QFilter[] {qFilter},
            null)) {

      for (Row row : dataSet) {
        String number = row.getString("number");
        Long id = row.getLong("id");
        if (StringUtils.isNotBlank(number) && id != null) {
          numberToIdMap.put(number, id);
        }
      }
    }

    return numberToIdMap;
  }

  /**
   * Reads the OPER_MATERGRP assignment rows for the org that are ALLOW, enabled and status C, and
   * whose entry material group is in groupIdSet. It skips entries whose operator group enable flag
   * is 0 or whose operator is invalid. Newest-modified documents come first, and within one
   * document the lower entry seq comes first, so the first usable row for each group wins.
   */
  private static Map<Long, Map<String, Object>> queryMaterGroupCtrl(
      Long orgId, Set<Long> groupIdSet) {
    Map<Long, Map<String, Object>> resultMap = new HashMap<>(groupIdSet.size());

    if (orgId == null || groupIdSet == null || groupIdSet.isEmpty()) {
      return resultMap;
    }

    QFilter qFilterDimension = new QFilter("controldimension", "=", DIMENSION_OPER_MATERGRP);
    QFilter qFilterOrg = new QFilter("org", "=", orgId);
    QFilter qFilterControlType = new QFilter("controltype", "=", "ALLOW");
    QFilter qFilterEnable = new QFilter("enable", "=", "1");
    QFilter qFilterStatus = new QFilter("status", "=", "C");
    QFilter qFilterGroup = new QFilter("entryentity.materialgroup", "in", groupIdSet);
    QFilter qFilterOperatorGroup = new QFilter("entryentity.operatorgroup.enable", "!=", "0");
    QFilter qFilterOperator = new QFilter("entryentity.operator.invalid", "!=", Boolean.TRUE);

    String selectFields =
        "id,org,entryentity.seq,entryentity.materialgroup,entryentity.operator,entryentity.operatorgroup";

    QFilter[] qFilters = new QFilter[] {
      qFilterDimension, qFilterOrg, qFilterEnable, qFilterStatus, 
      qFilterControlType, qFilterGroup, qFilterOperatorGroup, qFilterOperator
    };
    String orderBy = "modifytime desc,entryentity.seq asc";

    try (DataSet dataSet =
        QueryServiceHelper.queryDataSet(
            "BuyerGroupMatchHelper.queryMaterGroupCtrl",
            PUROPER_MATER_CTRL_ENTITY,
            selectFields,
            qFilters,
            orderBy)) {

      for (Row row : dataSet) {
        Long groupId = row.getLong("entryentity.materialgroup");
        // A group already in resultMap is skipped, which keeps the earlier row. A row without an
        // operator is not stored, so a later row for the same group can still claim it.
        if (groupId == null || groupId.equals(0L) || resultMap.containsKey(groupId)) {
          continue;
        }

        Long operatorId = row.getLong("entryentity.operator");
        Long operatorGroupId = row.getLong("entryentity.operatorgroup");

        if (operatorId != null && !operatorId.equals(0L)) {
          Map<String, Object> matchResult = new HashMap<>(4);
          matchResult.put("operator", operatorId);
          matchResult.put("operatorgroup", operatorGroupId);
          resultMap.put(groupId, matchResult);
        }
      }
    }

    return resultMap;
  }
}
