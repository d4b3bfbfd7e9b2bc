/*
 * Finds the purchase groups visible to an organisation and the current user's purchaser record
 * within them. getOperatorGroupDynamicObjectMap loads enabled purchase-type groups allowed for the
 * organisation by the base-data filter. getDefaultOperatorAndGroupByOrg uses that map's keys to
 * find a valid bd_operator row for the user and returns it with its group. The two
 * getOperatorGroupByOrg variants return only group ids, one for the purchase type and one for a
 * caller-given type.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.pm.enums.EnableStatusEnum;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;
import kd.scmc.pm.utils.CommonUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 采购组帮助类
 *
 */
public class OperatorGroupHelper {
	private static final Log log = LogFactory.getLog(OperatorGroupHelper.class);

	/**
	 * 根据组织获取当前人员所在的采购组和采购员
	 *
	 * @param orgId  组织id
	 * @param userId 当前操作人员id
	 * @return
	 */
	public static Map<String, DynamicObject> getDefaultOperatorAndGroupByOrg(Long orgId, Long userId) {
		Map<Object, DynamicObject> operatorGroupDynamicObjectMap = getOperatorGroupDynamicObjectMap(orgId);
		Map<String, DynamicObject> defaultOperatorAndGroup = new HashMap<String, DynamicObject>(4);
		// No groups means no purchaser; an empty map is returned, never null.
		if (Objects.isNull(operatorGroupDynamicObjectMap) || operatorGroupDynamicObjectMap.size() == 0) {
			return defaultOperatorAndGroup;
		}
		// The group map's keys are the group primary keys, so they serve directly as the "in"
		// list.
		QFilter qFilter01 = new QFilter("operatorgrpid", "in", operatorGroupDynamicObjectMap.keySet());
		QFilter qFilter02 = new QFilter("opergrptype", "=", OperatorGrpTypeEnum.PURCHASEGRP.getValue());/** 采购 */
		QFilter qFilter03 = new QFilter("operatorid", "=", userId);/** 当前操作人员 */
		QFilter qFilter04 = new QFilter("invalid", "=", Boolean.FALSE);
		Map<Object, DynamicObject> operatorMap = BusinessDataServiceHelper.loadFromCache("bd_operator",
				"operatorid,operatornumber,operatorname,operatorgrpid,opergrpnumber,opergrpname,opergrptype,invalid",
				new QFilter[] { qFilter01, qFilter02, qFilter03, qFilter04 });
		if (operatorMap == null || operatorMap.isEmpty()) {
			return defaultOperatorAndGroup;
		}
		// Only the first non-null operator in the map's iteration order is used; a user in several
		// groups gets only one of them.
		for (DynamicObject operator : operatorMap.values()) {
			if (Objects.nonNull(operator)) {/** 取满足条件的第一条记录 */
				defaultOperatorAndGroup.put("operator", operator);
				defaultOperatorAndGroup.put("operatorgroup",
						operatorGroupDynamicObjectMap.get(operator.get("operatorgrpid")));
				break;
			}
		}
		log.info("orgId=" + orgId + "，userId=" + userId + "，业务员：");

		return defaultOperatorAndGroup;

	}

	/**
	 * 根据组织获取组织下的采购组
	 *
	 * @param orgId  组织id
	 * @return 返回采购组id集合
	 */
	@SdkDeprecated
	public static List<Long> getOperatorGroupByOrg(Long orgId) {
		List<Long> operatorGroupList = new ArrayList<>();
		Map<Object, DynamicObject> map = getOperatorGroupDynamicObjectMap(orgId);
		// Each primary key is cast to Long, so group ids must be Long.
		if (!CommonUtils.isNull(map)) {
			ArrayList<DynamicObject> list = new ArrayList(map.values());
			for (DynamicObject dynamicObject : list) {
				operatorGroupList.add((Long) dynamicObject.getPkValue());
			}
		}
		return operatorGroupList;
	}

	/**
	 * 根据组织获取组织下的采购组对象集合
	 *
	 * @param orgId
	 * @return
	 */
	public static Map<Object, DynamicObject> getOperatorGroupDynamicObjectMap(Long orgId) {
		// The base-data filter limits the groups to those the organisation is allowed to use.
		QFilter qFilter1 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		QFilter qFilter2 = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.PURCHASEGRP.getValue());/** 采购 */
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		return BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
				new QFilter[] { qFilter1, qFilter2, qFilter3 });
	}

	/**
	 * 根据组织及采购组类型获取组织下的采购组
	 * 
	 * @param orgId
	 * @param grpType 采购组类型
	 * @return
	 */
	public static List<Long> getOperatorGroupByOrg(Long orgId, String grpType) {
		List<Long> operatorGroupList = new ArrayList<>();
		QFilter qFilter1 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		// grpType is compared as given, so a caller can ask for group types other than purchase.
		QFilter qFilter2 = new QFilter("operatorgrouptype", "=", grpType);
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
				new QFilter[] { qFilter1, qFilter2, qFilter3 });

		if (!CommonUtils.isNull(map)) {
			ArrayList<DynamicObject> list = new ArrayList(map.values());
			for (DynamicObject dynamicObject : list) {
				operatorGroupList.add((Long) dynamicObject.getPkValue());
			}
		}
		return operatorGroupList;
	}

}
