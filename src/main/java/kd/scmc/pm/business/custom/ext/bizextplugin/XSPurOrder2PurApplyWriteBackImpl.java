/*
 * Writes quantity changes on changed orders back to the purchase application entries behind them.
 * activeSynBillInfo accepts only the two order entities and hands off to baseqtyWriteBackPurApply,
 * which queries the changed entries and follows entrysrcid to pm_purorderbill entries sourced from
 * pm_purapplybill. calculatedDifference then builds a map from application bill id to application
 * entry id to base quantity differences. Each loaded application bill gets its summed differences
 * added to joinbaseqty and orderbaseqty, its unit quantities reconverted and its row and header
 * close state recomputed. Over-quantity messages for organizations with the change-quantity
 * control parameter on abort the whole batch before any save.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scmc.pm.utils.CommonUtils;
import kd.scmc.pm.business.helper.BillQtyAndUnitHelper;
import kd.sdk.scmc.pm.extpoint.IXPurOrderCasePlugin;

public class XSPurOrder2PurApplyWriteBackImpl implements IXPurOrderCasePlugin {

    @Override
    public boolean activeSynBillInfo(List<Long> changeBillIds, String changeBillEntity) {
        if (CommonUtils.isNull(changeBillEntity) || CommonUtils.isNull(changeBillIds)) {
            return false;
        }
        if (!changeBillEntity.equals("pm_xpurorderbill") && !changeBillEntity.equals("pm_xspurorderbill")) {
            return false;
        }
        return baseqtyWriteBackPurApply(changeBillIds, changeBillEntity);
    }

    /**
     * Each step returns false as soon as its query or derived collection is empty, so nothing is
     * saved. Any collected over-quantity message throws KDBizException before the save, so no
     * application bill of the batch is written in that case.
     */
    private static boolean baseqtyWriteBackPurApply(List<Long> xSPurOrderID, String billEntity) {
        //1.入参校验
        if (CommonUtils.isNull(xSPurOrderID) || CommonUtils.isNull(billEntity)) {
            return false;
        }
        //2.获取需要进一步计算的销售订单数据
        QFilter qFilter1 = new QFilter("id", "in", xSPurOrderID);//查询出的销售订单ID
        // These two filters keep only changed orders with a source bill and entries with a nonzero
        // entrysrcid, the field later matched against purchase order entry ids.
        QFilter qFilter7 = new QFilter("sourcebillid", "!=", 0L);
        QFilter qFilter = new QFilter("billentry.entrysrcid", "!=", 0L);
        // The query returns one flat row per entry, with header id and org repeated on each row.
        // Later helpers read these aliases: entrysrcid, entrychangetype, baseqty, seq,
        // srcbillentryid and org.
        String selectFields = "id,sourcebillid,billentry.id as entryid,billentry.entrysrcid as entrysrcid," +
                "billentry.entrychangetype as entrychangetype,billentry.baseqty as baseqty," +
                "billentry.seq as seq,billentry.srcbillentryid as srcbillentryid,org";
        DynamicObjectCollection xSPurOrderDyobjs = QueryServiceHelper.query(
                billEntity, selectFields, new QFilter[]{qFilter1, qFilter, qFilter7});

        if (CommonUtils.isNull(xSPurOrderDyobjs)) {
            return false;
        }
        //2.1获取销售订单的序号,避免后期循环查找
        Map<Long, List<String>> xSPurOderSeqMap = getXSPurOderSeq(xSPurOrderDyobjs);
        if (CommonUtils.isNull(xSPurOderSeqMap)) {
            return false;
        }
        //3.获得需要进一步计算的采购订单分录ID
        List<Object> purEntryIDs = getBillFieldValue(
                xSPurOrderDyobjs, "entrysrcid");
        //4.获取下游采购计量需要的信息
        if (CommonUtils.isNull(purEntryIDs)) {
            return false;
        }
        // Only purchase order entries whose source entity is pm_purapplybill and whose source bill
        // id is nonzero are read, so changed entries tied to other sources yield no difference.
        QFilter qFilter2 = new QFilter("billentry.id", "in", purEntryIDs);
        QFilter qFilter3 = new QFilter("billentry.srcbillid", "!=", 0L);
        QFilter qFilter4 = new QFilter("billentry.srcbillentity", "=", "pm_purapplybill");
        //"pm_purapplybill"为采购订单表体中上游单据分录的单据实体
        selectFields = "billentry.id as entryid,billentry.srcbillid as srcbillid,billentry.srcbillentity " +
                "as srcbillentity " +
                ",billentry.srcbillnumber as srcbillnumber,billentry.srcbillentryid as srcbillentryid," +
                "billentry.seq as seq,billentry.baseqty as baseqty";
        DynamicObjectCollection purBillEntryObjs = QueryServiceHelper.query(
                "pm_purorderbill", selectFields, new QFilter[]{qFilter2, qFilter3, qFilter4});
        if (CommonUtils.isNull(purBillEntryObjs)) {
            return false;
        }
        //5.计算销售订单与采购订单表体基本数量的差
        Map<Object, Map<Object, List<BigDecimal>>> quantityDiffInfoMap = calculatedDifference(
                xSPurOrderDyobjs, purBillEntryObjs, "entrysrcid");
        if (CommonUtils.isNull(quantityDiffInfoMap)) {
            return false;
        }
        //6.获取采购申请单
        List<Object> srcBillIDs = getBillFieldValue(purBillEntryObjs, "srcbillid");
        //采购申请单数据的筛选
        QFilter billIDFilter = new QFilter("id", "in", srcBillIDs);
        selectFields = "id,closestatus, entryid, rowclosestatus,qty , orderqty " +
                ",closer,closedate, " +
                "rowclosestatus , baseunit, unit, orderbaseqty,material," +
                "joinbaseqty, joinqty,baseqty," +
                "billno,org";
        DynamicObject[] srcOrderDyobs = BusinessDataServiceHelper.load(
                "pm_purapplybill", selectFields, new QFilter[]{billIDFilter});
        //7.提取需要保存的采购申请单数据，并将数据保存起来
        List<DynamicObject> objectList = new ArrayList<>();

        // The parameter is read for the changed orders' organizations, and the over-quantity check
        // below tests the application bill's own org against this set.
        List<Long> allOrgs = getQtyCtrlOrgs(xSPurOrderDyobjs);//获取所有的销售订单的业务组织
        Set<Long> ctrlOrgs = getChangeQtyCtrl(allOrgs);//获取启用“订单变更超申请数量控制”参数为“是”的业务组织ID
        List<String> msgList = new ArrayList<>(2);
        for (DynamicObject srcOrderDyobj : srcOrderDyobs) {
            Object pkValue = srcOrderDyobj.getPkValue();
            // Application bills with no recorded difference are skipped and are neither changed
            // nor saved.
            Map<Object, List<BigDecimal>> entryQuantityMap = quantityDiffInfoMap.get(pkValue);
            if (CommonUtils.isNull(entryQuantityMap)) {
                continue;
            }
            DynamicObjectCollection srcBillEntrys = srcOrderDyobj.getDynamicObjectCollection("billentry");
            if (CommonUtils.isNull(srcBillEntrys)) {
                continue;
            }
            boolean closeBill = true;
            for (int i = 0; i < srcBillEntrys.size(); i++) {
                DynamicObject srcBillEntry = srcBillEntrys.get(i);
                Object billEntryID = srcBillEntry.getPkValue();
                // Several downstream entries can point at one application entry, so their
                // differences are summed; for example, +3 and -1 give 2.
                List<BigDecimal> entryQuantityList = entryQuantityMap.get(billEntryID);//将表体中所有的计量数量加起来（可能存在多个下游）
                BigDecimal entryQuantity = new BigDecimal(0);
                if (!CommonUtils.isNull(entryQuantityList)) {
                    for (BigDecimal bigDecimal : entryQuantityList) {
                        entryQuantity = (bigDecimal).add(entryQuantity);
                    }
                }
                String rowCloseStatus = (String) srcBillEntry.get("rowclosestatus");
                // A zero total leaves the row untouched. A row still at "A" keeps the header open,
                // while rows at any other status do not block closing.
                if (entryQuantity.compareTo(new BigDecimal(0)) == 0) {
                    //数量无变化时，未关闭的行使整单保持打开
                    if (rowCloseStatus.equals("A")) {
                        closeBill = false;
                    }
                    continue;
                }
                BigDecimal baseQty = (BigDecimal) srcBillEntry.get("baseqty");
                //8.1设置计量数量字段
                DynamicObject baseunit = (DynamicObject) srcBillEntry.get("baseunit");
                DynamicObject unit = (DynamicObject) srcBillEntry.get("unit");
                DynamicObject material = (DynamicObject) srcBillEntry.get("material");
                // Both recomputed unit quantities come from BillQtyAndUnitHelper.getDesQtyConv,
                // given the material's master id, the base unit, the new base quantity and the
                // entry unit.
                DynamicObject masterid = material.getDynamicObject("masterid");
                Long materialmasterid = (Long) masterid.getPkValue();
                BigDecimal joinBaseQty = (BigDecimal) srcBillEntry.get("joinbaseqty");
                // The difference is applied to both joinbaseqty and orderbaseqty. For example,
                // joinbaseqty 5 and orderbaseqty 5 with a total of 2 both become 7, and a negative
                // total lowers them.
                joinBaseQty = joinBaseQty.add(entryQuantity);//增加本次计量的数量
                srcBillEntry.set("joinbaseqty", joinBaseQty);
                BigDecimal newJoinQty = BillQtyAndUnitHelper.
                        getDesQtyConv(materialmasterid, baseunit, joinBaseQty, unit);
                srcBillEntry.set("joinqty", newJoinQty);
                //8.2 设置已转数量字段
                BigDecimal orderBaseQty = (BigDecimal) srcBillEntry.get("orderbaseqty");
                orderBaseQty = orderBaseQty.add(entryQuantity);
                srcBillEntry.set("orderbaseqty", orderBaseQty);
                BigDecimal newOrderQty = BillQtyAndUnitHelper.
                        getDesQtyConv(materialmasterid, baseunit, orderBaseQty, unit);
                srcBillEntry.set("orderqty", newOrderQty);
                //8.3 设置行关闭状态
                if (orderBaseQty.compareTo(baseQty) < 0) {
                    srcBillEntry.set("rowclosestatus", "A");
                    closeBill = false;
                } else {
                    srcBillEntry.set("rowclosestatus", "B");
                }
                //9.提示处理 关联数量超过申请数量且组织启用“订单变更超申请数量控制”参数时提示
                if (joinBaseQty.compareTo(baseQty) > 0) {
                    DynamicObject org = (DynamicObject) srcOrderDyobj.get("org");
                    Long orgId = org.getLong("id");
                    if (ctrlOrgs.contains(orgId)) {
                        // Sequence numbers of the changed entries are looked up by this
                        // application entry id and joined with commas; for example, ["2", "5"]
                        // gives "2,5".
                        List<String> xSPurOderSeq = xSPurOderSeqMap.get((Long) billEntryID);
                        StringBuilder seqStr = new StringBuilder();
                        for (int j = 0; j < xSPurOderSeq.size(); j++) {
                            if (j == 0) {
                                seqStr.append(xSPurOderSeq.get(j));
                            } else {
                                seqStr.append(",");
                                seqStr.append(xSPurOderSeq.get(j));
                            }
                        }
                        String purApplyBillNo = srcOrderDyobj.getString("billno");
                        // A newline element is inserted before every message after the first, so
                        // the concatenated text has one message per line.
                        if (msgList.size() > 0) {
                            msgList.add("\n");
                        }
                        // The placeholders take the joined order sequences, the application bill
                        // number and i + 1, which is the 1-based position of the entry in the
                        // loaded collection.
                        msgList.add(ResManager.loadKDString(
                                "系统参数“订单变更超申请数量控制”为“是”，变更后物料明细第%1$s行上游的采购申请单“%2$s”" +
                                        "物料明细第%3$s行关联数量超过核准数量，请修改。",
                                "XSPurOrder2PurApplyWriteBackImpl_0",
                                "scmc-pm-business",
                                seqStr.toString(), purApplyBillNo, i + 1));
                    }
                }
            }
            // Header close state is recomputed for every bill reaching this point. Closing sets
            // closer to 1L and the current date; reopening clears both.
            if (closeBill) {
                srcOrderDyobj.set("closestatus", "B");
                srcOrderDyobj.set("closer", 1L);
                srcOrderDyobj.set("closedate", new Date());
            } else {
                srcOrderDyobj.set("closestatus", "A");
                srcOrderDyobj.set("closer", null);
                srcOrderDyobj.set("closedate", null);
            }
            // The bill is queued even when none of its rows changed.
            objectList.add(srcOrderDyobj);
        }
        // Throwing here, after all bills are processed, reports every message at once and skips
        // the save.
        if (msgList.size() > 0) {
            StringBuilder msgStr = new StringBuilder();
            for (String msg : msgList) {
                msgStr.append(msg);
            }
            throw new KDBizException(msgStr.toString());
        }
        if (!CommonUtils.isNull(objectList)) {
            // All modified application bills are saved together in one update call.
            SaveServiceHelper.update(objectList.toArray(new DynamicObject[0]));
            return true;
        }
        return false;
    }

    /***
     * @return 各行指定字段的值
     * @Param DynamicObjectCollection purOrderDyobjs 单据数据
     * @Param propertyName 查找单据的字段名
     */
    private static List<Object> getBillFieldValue(DynamicObjectCollection purOrderDyobjs, String propertyName) {
        // Returns an empty list for empty input. Otherwise it returns one value per row in row
        // order, keeping duplicates and nulls.
        List<Object> billIDs = new ArrayList<>();
        if (CommonUtils.isNull(purOrderDyobjs) || CommonUtils.isNull(propertyName)) {
            return billIDs;
        }
        for (DynamicObject purOrderDyobj : purOrderDyobjs) {
            billIDs.add(purOrderDyobj.get(propertyName));
        }
        return billIDs;
    }

    /***
     * @return 销售订单和下游采购订单基本数量的差集结构
     * {srcBillID:{srcBillEntryID:[差集]}}
     * @Param DynamicObjectCollection xSPurOrderDyobjs 所有销售订单
     * @Param DynamicObjectCollection purBillEntryObjs 所有采购订单
     * @Param entrySrcId 源头ID字段名
     */
    private static Map<Object, Map<Object, List<BigDecimal>>> calculatedDifference(
            DynamicObjectCollection xSPurOrderDyobjs,
            DynamicObjectCollection purBillEntryObjs, String entrySrcId) {
        // Only changed entries whose change type is set and not "A", and that carry a source id,
        // are considered. Each is matched to the first purchase order entry with the same entry
        // id, and the break limits it to at most one difference.
        Map<Object, Map<Object, List<BigDecimal>>> quantityDiffInfoMap = new HashMap<>(purBillEntryObjs.size());
        for (DynamicObject xSPurOrderDyobj : xSPurOrderDyobjs) {
            //获取销售订单源头（待计量）的表体ID
            Object srcEntryID = xSPurOrderDyobj.get(entrySrcId);
            //获取变更类型
            String changeType = (String) xSPurOrderDyobj.get("entrychangetype");
            if (CommonUtils.isNull(changeType) || changeType.equals("A") || CommonUtils.isNull(srcEntryID)) {
                continue;//无需计量
            }
            for (DynamicObject purBillEntry : purBillEntryObjs) {
                Object purBillEntryID = purBillEntry.get("entryid");
                if (!srcEntryID.equals(purBillEntryID)) {//过滤
                    continue;
                }
                Object srcBillID = purBillEntry.get("srcbillid");
                // A matched entry without a source bill id, or with a zero difference, records
                // nothing for that changed entry.
                if (CommonUtils.isNull(srcBillID)) {
                    break;
                }
                BigDecimal xs_baseqty = (BigDecimal) xSPurOrderDyobj.get("baseqty");
                BigDecimal pur_baseqty = (BigDecimal) purBillEntry.get("baseqty");
                BigDecimal quantityDiff;
                //变更类型为“C”则差值取下游数量的负值
                if (changeType.equals("C")) {
                    quantityDiff = pur_baseqty.negate();
                } else {//其他变更类型取本身与下游数量之差
                    quantityDiff = xs_baseqty.subtract(pur_baseqty);
                }
                //业务数量相等或为0则无需计量
                if (quantityDiff.compareTo(new BigDecimal(0)) == 0) {
                    break;
                }
                //若上游采购申请单尚未计量则实例化一个集合来存储计量数据
                Map<Object, List<BigDecimal>> entryQuantityDiffMap = quantityDiffInfoMap.get(srcBillID);
                if (CommonUtils.isNull(entryQuantityDiffMap)) {
                    entryQuantityDiffMap = new HashMap<>();//装载表体数据
                }
                //若表体和数量尚未装载则装载
                List<BigDecimal> quantityDiffList = entryQuantityDiffMap.get(purBillEntry.get("srcbillentryid"));
                if (CommonUtils.isNull(quantityDiffList)) {
                    quantityDiffList = new ArrayList<>();
                }
                //计量之间的差值
                quantityDiffList.add(quantityDiff);
                //将表体和数量存入需要计量的数量汇中
                entryQuantityDiffMap.put(purBillEntry.get("srcbillentryid"), quantityDiffList);
                //将表体信息汇集合与单据集合汇集合唯一关联起来
                quantityDiffInfoMap.put(srcBillID, entryQuantityDiffMap);
                break;//若存在数据则跳出
            }
        }
        return quantityDiffInfoMap;
    }

    /**
     * statement：按源单分录ID归集销售订单表体的序号
     *
     * @param XSPurOrderDyobjs x销售订单
     * @return 源单分录ID，相关联的销售订单表体各自的序号
     */
    private static Map<Long, List<String>> getXSPurOderSeq(DynamicObjectCollection XSPurOrderDyobjs) {
        // Groups seq strings by srcbillentryid in query row order, skipping rows without one. The
        // caller looks these lists up by application entry id when building messages.
        Map<Long, List<String>> xSPurOrderSeqMap = new HashMap<>(2);
        for (DynamicObject xSPurOrderDyobj : XSPurOrderDyobjs) {
            Long srcbillentryid = xSPurOrderDyobj.getLong("srcbillentryid");
            if (CommonUtils.isNull(srcbillentryid)) {
                continue;
            }
            List<String> seqList = xSPurOrderSeqMap.get(srcbillentryid);
            if (CommonUtils.isNull(seqList)) {
                seqList = new ArrayList<>(2);
                seqList.add(xSPurOrderDyobj.getString("seq"));
            } else {
                seqList.add(xSPurOrderDyobj.getString("seq"));
            }
            xSPurOrderSeqMap.put(srcbillentryid, seqList);
        }
        return xSPurOrderSeqMap;
    }

    /**
     * 获取所有销售订单的业务组织
     *
     * @return 所有销售订单的业务组织
     */
    private static List<Long> getQtyCtrlOrgs(DynamicObjectCollection XSPurOrderDyobjs) {
        // Returns one org id per changed row, duplicates included; the whole list is passed to the
        // parameter lookup.
        List<Long> allOrg = new ArrayList<>(2);
        for (DynamicObject xSPurOrderDyobj : XSPurOrderDyobjs) {
            Long orgId = xSPurOrderDyobj.getLong("org");
            allOrg.add(orgId);
        }
        return allOrg;
    }

    /**
     * statement:获取启用该参数的业务组织
     *
     * @param allOrg 所有的业务组织
     * @return 启用“订单变更超申请数量控制”的业务组织
     */
    private static Set<Long> getChangeQtyCtrl(List<Long> allOrg) {
        // Loads the pm app parameters of the given organizations from cache with account book 0
        // and view type "02". It keeps organizations whose fchangeoverqtyctrl value prints as
        // "true"; a missing value prints as "null" and is excluded. Keys are parsed back into Long
        // ids.
        String appId = BizAppServiceHelp.getAppIdByAppNumber("pm");
        AppParam appParam = new AppParam();
        appParam.setActBookId(0L);
        appParam.setAppId(appId);
        appParam.setViewType("02");
        Map<String, Map<String, Object>> map = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, allOrg);
        HashMap<String, Object> purControlMap = new HashMap<>();
        map.entrySet()
                .stream()
                .forEach(e -> {
                    Map<String, Object> value = e.getValue();
                    purControlMap.put(e.getKey(), value.get("fchangeoverqtyctrl"));
                });
        //筛选参数为“是”的业务组织
        return purControlMap
                .entrySet()
                .stream()
                .filter(e -> "true".equals(String.valueOf(e.getValue())))
                .map(org -> Long.valueOf(org.getKey()))
                .collect(Collectors.toSet());
    }
}
