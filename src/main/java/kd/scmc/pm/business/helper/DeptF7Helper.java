/*
 * Restricts a department lookup list to the departments allowed by the org relation passed in its
 * custom parameters. beforeDept reads that relation and gathers ids from three places: the
 * business-relation org service, the org itself when it is administrative, and a user's
 * departments chosen by bill type and field. It then sets an id-in filter on the list and removes
 * the orgRelation parameter. getEntityTypeSet lets the bill checks also match bills whose parent
 * entity is one of the named types, and getOperatorDept supplies the operator-based departments.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 部门基础资料过滤
 */
public class DeptF7Helper {
    private static final Log logger = LogFactory.getLog(DeptF7Helper.class);
    /**
     * 部门基础资料过滤
     * @param showParameter
     * @param dataEntity
     * @param fieldKey
     */
    public static void beforeDept(ListShowParameter showParameter, DynamicObject dataEntity, String fieldKey) {
        // Without an orgRelation entry in the custom parameters, the list is left unfiltered.
        Map<String, Object> customParams = showParameter.getCustomParams();
        Map<String, Object> orgRelation = (Map<String, Object>) customParams.get("orgRelation");
        if (orgRelation == null) {
            return;
        }
        String bizOrgFiled =(String)orgRelation.get("orgnumber");
        Long orgPkId = (Long) orgRelation.get("orgpkid");
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id, fisadministrative",
                new QFilter[]{new QFilter("id", "=", orgPkId)});
        // An org id of 0, or an id with no bos_org record, stops here and leaves the list
        // unfiltered.
        if (orgPkId == 0L || org == null) {
            return;
        }
        Set<Long> orgSet = new HashSet<>();
        String relationTypeNumber = String.valueOf(orgRelation.get("number"));
        String directType = String.valueOf(orgRelation.get("directtype"));
        String fromType = String.valueOf(orgRelation.get("fromtype"));
        String toType = String.valueOf(orgRelation.get("totype"));
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(orgPkId);
        param.setNumber(relationTypeNumber);
        param.setToViewType(toType);
        param.setFromViewType(fromType);
        param.setDirectViewType(directType);
        List<Long> subDeptIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
        // Pairs each department field with the org field it depends on: dept and recdept go with
        // org, and receivedept goes with receiveorg.
        Map<String,String> relationField = new HashMap<>(8);
        relationField.put("dept", "org");
        relationField.put("receivedept", "receiveorg");
        relationField.put("recdept", "org");
        String entityName = dataEntity.getDataEntityType().getName();
        Set<String> entityTypeSet = getEntityTypeSet(entityName);
        if (CollectionUtils.isEmpty(subDeptIds)) {
            logger.info("beforeDept subDeptIds isEmpty");
        	// With no related orgs, filtering goes on only when the relation's orgnumber is the
        	// org field paired with this department field. For example, fieldKey receivedept
        	// continues only if orgnumber is receiveorg; otherwise the list is left unfiltered.
        	if (!bizOrgFiled.equals(relationField.get(fieldKey))) {
                return;
            }
        } else {
            logger.info("beforeDept subDeptIds isNotEmpty");
            orgSet.addAll(subDeptIds);
        }
        // An administrative org is itself a valid department, so its id is allowed.
        boolean isAdministrative = org.getBoolean("fisadministrative");
        if (isAdministrative) {
            orgSet.add(org.getLong("id"));
        }
        // For the dept field, purchase apply and plan bills, or bills inheriting from them, add
        // the main org of the bill's bizuser. Every other bill adds the departments of its
        // operator through getOperatorDept.
        if (entityTypeSet.contains("pm_purapplybill") || entityTypeSet.contains("pm_purplanbill")) {
            if ("dept".equals(fieldKey)) {
                DynamicObject user = dataEntity.getDynamicObject("bizuser");
                if (user != null) {
                    Long userId = (Long) user.getPkValue();
                    Long deptId = UserServiceHelper.getUserMainOrgId(userId);
                    orgSet.add(deptId);
                }
            }
        } else {
            List<Long> operatorDeptList = getOperatorDept(dataEntity,entityTypeSet,fieldKey);
            if (CollectionUtils.isNotEmpty(operatorDeptList)) {
                logger.info("beforeDept operatorDeptList isNotEmpty");
                orgSet.addAll(operatorDeptList);
            }
        }
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgSet));
        // Because orgRelation is removed, a later call with the same show parameter finds nothing
        // and returns at the first check.
        customParams.remove("orgRelation");
    }

    /**
     * 获取操作人所在部门
     * @param dataEntity
     * @param entityTypeSet
     * @param fieldKey
     * @return
     */
    private static List<Long> getOperatorDept(DynamicObject dataEntity, Set<String> entityTypeSet, String fieldKey) {
        // userId stays 0 unless the field key, the bill type and a filled operator field all
        // match; in that case no department lookup runs and the list is empty. Templates and
        // receipt notices hold the user under operatorid of their operator field, while acceptance
        // bills hold it directly in recoperator.
        Long userId = 0L;
        List<Long> operatorDeptList = new ArrayList<>(8);
        if ("dept".equals(fieldKey)) {
            if (entityTypeSet.contains("pm_billtpl")) {
                DynamicObject operator = dataEntity.getDynamicObject("operator");
                if (operator != null) {
                    userId = (Long) operator.getDynamicObject("operatorid").getPkValue();
                }
            }
        } else if ("receivedept".equals(fieldKey)) {
            if (entityTypeSet.contains("pm_receiptnotice")) {
                DynamicObject operator = dataEntity.getDynamicObject("receiveclerk");
                if (operator != null) {
                    userId = (Long) operator.getDynamicObject("operatorid").getPkValue();
                }
            }
        }else if ("recdept".equals(fieldKey)) {
            if (entityTypeSet.contains("pm_puracceptbill")) {
                DynamicObject operator = dataEntity.getDynamicObject("recoperator");
                if (operator != null) {
                    userId = (Long) operator.getPkValue();
                }
            }
        }
        if (userId != 0L) {
            operatorDeptList.addAll(UserServiceHelper.getUserDepartments(userId, false, false));
        }
        return operatorDeptList;
    }

    /**
     * 获取实体自身及所有父实体编码
     * @param entityKey
     * @return
     */
    private static Set<String> getEntityTypeSet(String entityKey) {
        Set<String> entityTypeSet = new HashSet<>(4);
        entityTypeSet.add(entityKey);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        if (null != mainEntityType) {
            String inheritPath = mainEntityType.getInheritPath();
            if (StringUtils.isNotBlank(inheritPath)) {
                String[] parentEntityTypes = StringUtils.split(inheritPath, ",");
                // The inherit path is a comma-separated list of entity ids. Each parent is added
                // by name, except those whose name starts with bos_. The entity's own name is
                // always included, even when it has no metadata.
                for (int i = parentEntityTypes.length - 1; i >= 0; i--) {
                    String parentEntityTypeId = parentEntityTypes[i];
                    MainEntityType parentType = EntityMetadataCache.getDataEntityTypeById(parentEntityTypeId);
                    if(!parentType.getName().startsWith("bos_")){
                        entityTypeSet.add(parentType.getName());
                    }
                }
            }
        }
        return entityTypeSet;
    }

}
