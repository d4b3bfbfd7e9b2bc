/*
 * Rolls back or restores the linked base quantity on purchase-order entries when receipt-notice
 * entries are row-closed or row-reopened. For each notice entry sourced from a purchase order,
 * getNoticeReduce takes its unlinked remainder (base quantity minus linked base quantity) and sums
 * it per order and per order entry. buildUpdatePOBills then loads those orders, subtracts the sum
 * on close or adds it on reopen, reconverts the linked quantity to the entry unit, and returns the
 * changed orders for saving. The batch path also collects which notice entries succeeded or failed
 * and writes those flags back to the notices afterwards, while the single-bill path selects rows
 * by zero-based sequence.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.pm.enums.RowCloseStatusEnum;
import kd.scmc.pm.utils.CommonUtils;

/**
 * 单据行关闭、反关闭辅助类
 */
public class BillRowCloseOpHelper {
    /**
     * 收料通知单行关闭反关闭逻辑，变更其上游单据采购订单的关联基本数量<br>
     * 行关闭时扣减上游单据的关联基本数量，行反关闭时增加其关联基本数量 <br>
     *
     * @param noticeBills         收料通知单动态对象
     * @param opType              操作类型
     * @param autoWbOverField     收料通知单分录自动反写失败标记字段
     * @param autoWbSuccessField  收料通知单分录自动反写成功标记字段
     */
    public static void upSrcBillJoinBaseQtyBatch(List<DynamicObject> noticeBills, String opType, String autoWbOverField, String autoWbSuccessField) {
        // Returns at once when no notice bills are given.
        if (CommonUtils.isNull(noticeBills)) {
            return;
        }
        String rowCloseStatus = "";
        String closeORunClose = "";
        // opType audit maps to closing and unaudit to reopening; any other value leaves both
        // markers empty.
        if ("audit".equalsIgnoreCase(opType)) {
            closeORunClose = "rowclose";
            rowCloseStatus = RowCloseStatusEnum.ROWCLOSE.getValue();
        } else if ("unaudit".equalsIgnoreCase(opType)) {
            closeORunClose = "rowunclose";
            rowCloseStatus = RowCloseStatusEnum.UNROWCLOSE.getValue();
        }

        // Order id to order entry id to summed quantity to move, accumulated over every notice
        // bill.
        Map<Object, Map<Object, BigDecimal>> quantityDiffInfoMap = new HashMap<>(4);
        Set<Long> srcBillIds = new HashSet<>(16);
        Set<Long> srcBillEntryIds = new HashSet<>(16);
        // 采购订单分录id -> 收料通知单分录id
        Map<Long, List<Long>> poEntryIdToNoticeEntryId = new HashMap<>(16);
        // Both flag parameters are expected as billentry.<field> paths, and only the part after
        // the dot is used on rows; for example, billentry.abc gives abc. If either path lacks
        // billentry, the method returns before touching anything.
        String entryOverField = null;
        String entrySuccessField = null;
        if (autoWbOverField.contains("billentry")) {
            String[] parts = autoWbOverField.split("\\.");
            entryOverField = parts[1];
        }
        if (autoWbSuccessField.contains("billentry")) {
            String[] parts = autoWbSuccessField.split("\\.");
            entrySuccessField = parts[1];
        }
        if (CommonUtils.isNull(entryOverField) || CommonUtils.isNull(entrySuccessField)) {
            return;
        }

        // On reopen, only rows that were closed earlier with the success flag are reversed, as
        // checked below.
        boolean isRowClose = rowCloseStatus.equals(RowCloseStatusEnum.ROWCLOSE.getValue());
        for (DynamicObject noticeBill : noticeBills) {
            DynamicObjectCollection billEntry = noticeBill.getDynamicObjectCollection("billentry");
            if (CommonUtils.isNull(billEntry)) {
                continue;
            }
            // Effectively final copies so that the lambda below can read them.
            String finalRowCloseStatus = rowCloseStatus;
            // 需要进行行关闭反关闭的行
            String finalEntryField = entryOverField;
            String finalEntrySuccessField = entrySuccessField;
            // takenRows holds this bill's selected rows. They are summed against srcBillEntryIds,
            // which grows across bills, but each row is still counted once because takenRows is
            // per bill; merge then adds notices that share an order entry, for example 6 and 3
            // give 9.
            DynamicObjectCollection takenRows = new DynamicObjectCollection();
            billEntry.forEach(s -> {
                // Only rows whose row-close status already equals the target status are processed.
                if (!(finalRowCloseStatus.equals(s.getString("rowclosestatus")))) {
                    return;
                }
                // 已标记失败的行跳过；行反关闭时只处理已标记成功的行
                if (s.getBoolean(finalEntryField) || (!isRowClose && !s.getBoolean(finalEntrySuccessField))) {
                    return;
                }
                // A purchase-order entry referenced by several notice rows maps to all of them.
                Long poEntryId = s.getLong("srcbillentryid");
                srcBillEntryIds.add(poEntryId);
                poEntryIdToNoticeEntryId.computeIfAbsent(poEntryId, k -> new ArrayList<>()).add(s.getLong("id"));
                takenRows.add(s);
                srcBillIds.add(s.getLong("srcbillid"));
            });

            // Only the rows taken above are summed, matched by source entry id, so an empty row
            // list is passed.
            Map<Object, Map<Object, BigDecimal>> diffInfoMap = getNoticeReduce(takenRows, Collections.emptyList(), srcBillEntryIds);
            // Notices on one order add up per order entry.
            diffInfoMap.forEach((k, v) -> v.forEach((e, q) ->
                    quantityDiffInfoMap.computeIfAbsent(k, x -> new HashMap<>()).merge(e, q, BigDecimal::add)));
        }

        // 待反写标记的收料通知单分录id
        Set<Long> autoWbFailIds = new HashSet<>(8);
        // buildUpdatePOBills fills both sets with notice entry ids; the purchase orders are saved
        // before any flag is written.
        Set<Long> autoWbSuccessIds = new HashSet<>(8);
        List<DynamicObject> srcBillObjList = buildUpdatePOBills(quantityDiffInfoMap,
                new ArrayList<>(srcBillIds),
                new ArrayList<>(srcBillEntryIds),
                closeORunClose,
                poEntryIdToNoticeEntryId, autoWbFailIds, autoWbSuccessIds);

        if (!CommonUtils.isNull(srcBillObjList)) {
            SaveServiceHelper.update(srcBillObjList.toArray(new DynamicObject[0]));
        }
        if (CommonUtils.isNull(autoWbFailIds) && CommonUtils.isNull(autoWbSuccessIds)) {
            return;
        }

        // 如果有需要反写标记的
        Set<Long> allNoticeBillIds = new HashSet<>(autoWbSuccessIds);
        // The notices are found by entry id, loading only the two flag fields.
        allNoticeBillIds.addAll(autoWbFailIds);
        QFilter idQFilter = new QFilter("billentry.id", "in", allNoticeBillIds);
        DynamicObject[] upNoticeBills = BusinessDataServiceHelper.load("pm_receiptnotice", autoWbOverField + "," + autoWbSuccessField, idQFilter.toArray());
        if (upNoticeBills == null || upNoticeBills.length == 0) {
            return;
        }
        // 反写失败/成功标记
        String finalEntryField = entryOverField;
        String finalEntrySuccessField = entrySuccessField;
        Arrays.stream(upNoticeBills).forEach(noticeBill -> {
            DynamicObjectCollection billEntry = noticeBill.getDynamicObjectCollection("billentry");
            if (billEntry == null || billEntry.isEmpty()) {
                return;
            }
            billEntry.stream().forEach(row -> {
                Long billEntryId = row.getLong("id");
                // Flags are only ever set to true here, never cleared.
                if (autoWbFailIds.contains(billEntryId)) {
                    row.set(finalEntryField, Boolean.TRUE);
                }
                if (autoWbSuccessIds.contains(billEntryId)) {
                    row.set(finalEntrySuccessField, Boolean.TRUE);
                }
            });
        });
        // Saves only the flag fields loaded above.
        SaveServiceHelper.update(upNoticeBills);
    }

    /**
     * 收料通知单行关闭反关闭逻辑，变更其上游单据采购订单的关联基本数量<br>
     * 行关闭时扣减上游单据的关联基本数量，行反关闭时增加其关联基本数量 <br>
     *
     * @param noticeBillDynamic 收料通知单动态对象
     * @param rows              分录行号集合，从0开始
     * @param closeORunClose    rowclose、rowunclose, 后者行反关闭
     * @return boolean 操作结果
     */
    public static boolean upSrcBillJoinBaseQty(DynamicObject noticeBillDynamic, List<String> rows, String closeORunClose) {

        // Returns false when an input is missing or no order changed; it returns true only after
        // saving the changed orders.
        if (CommonUtils.isNull(noticeBillDynamic) ||
                CommonUtils.isNull(rows) ||
                CommonUtils.isNull(closeORunClose)) {
            return false;
        }

        DynamicObjectCollection noticeBillEntryDys = noticeBillDynamic.getDynamicObjectCollection("billentry");

        // rows holds zero-based sequence strings, and the empty id set means only row numbers
        // select entries.
        Map<Object, Map<Object, BigDecimal>> quantityDiffInfoMap = getNoticeReduce(noticeBillEntryDys, rows, Collections.emptySet());

        // Order and entry ids come from the same rows and narrow the order load.
        List<Object> srcBillIDs = getBillFieldValue(noticeBillEntryDys, "srcbillid", rows);

        List<Object> srcBillEntryIDs = getBillFieldValue(noticeBillEntryDys, "srcbillentryid", rows);

        // The empty map and sets mean that a reopen exceeding the receive limit cannot be flagged
        // per notice entry and goes to the exception branch instead.
        List<DynamicObject> srcBillObjList = buildUpdatePOBills(quantityDiffInfoMap, srcBillIDs, srcBillEntryIDs, closeORunClose, Collections.emptyMap(), Collections.emptySet(), Collections.emptySet());
        if (!CommonUtils.isNull(srcBillObjList)) {
            SaveServiceHelper.update(srcBillObjList.toArray(new DynamicObject[0]));
            return true;
        }
        return false;
    }

    /**
     * 构建待更新的采购订单对象
     *
     * @param quantityDiffInfoMap 收料通知单即将计算到源单关联数量的数量信息<单据ID，分录ID，关闭数量>
     * @param srcBillIDs          上游单据订单ID集合
     * @param srcBillEntryIDs     上游单据订单分录ID集合
     * @param closeORunClose      行关闭标识
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    private static List<DynamicObject> buildUpdatePOBills(
            Map<Object, Map<Object, BigDecimal>> quantityDiffInfoMap, List<Object> srcBillIDs,
            List<Object> srcBillEntryIDs, String closeORunClose, Map<Long, List<Long>> poEntryIdToNoticeEntryId,
            Set<Long> autoWbFailIds, Set<Long> autoWbSuccessIds) {
        // An empty list comes back when there is nothing to apply or no order matches.
        List<DynamicObject> srcBillObjList = new ArrayList<>();
        if (quantityDiffInfoMap.size() == 0 || srcBillIDs.size() == 0 || srcBillEntryIDs.size() == 0) {
            return srcBillObjList;
        }

        QFilter srcBillIDFilter = new QFilter("id", "in", srcBillIDs);
        QFilter srcBillEntryIDFilter = new QFilter("billentry.id", "in", srcBillEntryIDs);
        // Loads orders matching both the order ids and the entry ids, selecting only the quantity,
        // unit and material fields read or written below.
        DynamicObject[] srcBillDynamics = BusinessDataServiceHelper.load("pm_purorderbill",
                "id,billentry.joinbaseqty,billentry.baseunit,billentry.unit,billentry.material,billentry.joinqty,billentry.id,billentry.receiptnoticbaseqty,billentry.receivebaseqtyup",
                new QFilter[]{srcBillIDFilter, srcBillEntryIDFilter});
        if (CommonUtils.isNull(srcBillDynamics)) {
            return srcBillObjList;
        }

        for (DynamicObject srcBillDynamic : srcBillDynamics) {
            // 按采购订单id取分录数量差
            Map<Object, BigDecimal> srcBillEntryMap = quantityDiffInfoMap.get(srcBillDynamic.getPkValue());
            // Orders with no summed quantity are left out of the result.
            if (CommonUtils.isNull(srcBillEntryMap)) {
                continue;
            }

            DynamicObjectCollection srcOrderBillEntryDys = srcBillDynamic.getDynamicObjectCollection("billentry");
            for (DynamicObject srcBillEyDyObj : srcOrderBillEntryDys) {
                // 按采购订单分录id取数量差
                BigDecimal bigDecimals = srcBillEntryMap.get(srcBillEyDyObj.getPkValue());
                // Order entries that no notice row refers to are left unchanged.
                if (CommonUtils.isNull(bigDecimals)) {
                    continue;
                }
                BigDecimal srcJoinBaseQty = srcBillEyDyObj.getBigDecimal("joinbaseqty");
                boolean isRowClose = "rowclose".equals(closeORunClose);

                if (isRowClose) {
                    // Example: a linked base quantity of 20 with a summed 9 gives 11 on close and
                    // 29 on reopen.
                    srcJoinBaseQty = srcJoinBaseQty.subtract(bigDecimals);
                } else {
                    srcJoinBaseQty = srcJoinBaseQty.add(bigDecimals);
                }
                BigDecimal receiveQtyUp = srcBillEyDyObj.getBigDecimal("receivebaseqtyup");
                // On reopen, the restored quantity may not exceed receivebaseqtyup; for example, a
                // limit of 25 against 29 rejects the entry, and its linked quantity stays as it
                // was.
                if ("rowunclose".equals(closeORunClose) && receiveQtyUp.compareTo(srcJoinBaseQty) < 0) {
                    // When CommonUtils.isNull holds for the map, the whole call fails with a
                    // business exception. Otherwise the mapped notice entries are recorded as
                    // failed and the next order entry is tried.
                    if (CommonUtils.isNull(poEntryIdToNoticeEntryId)) {
                        throw new KDBizException(ResManager.loadKDString("上游采购订单分录未发生数量无法满足回退要求，不能进行行反关闭。", "BillRowCloseOpHelper_0", "scmc-pm-business"));
                    }
                    // 记录自动反写失败的收料通知单分录
                    autoWbFailIds.addAll(poEntryIdToNoticeEntryId.get(srcBillEyDyObj.getPkValue()));
                    continue;
                }
                // 行关闭时记录自动反写成功的收料通知单分录
                if (isRowClose && !CommonUtils.isNull(poEntryIdToNoticeEntryId.get(srcBillEyDyObj.getPkValue()))) {
                    autoWbSuccessIds.addAll(poEntryIdToNoticeEntryId.get(srcBillEyDyObj.getPkValue()));
                }
                // joinqty is recomputed from the new base quantity by converting from baseunit to
                // the entry unit through the material master.
                srcBillEyDyObj.set("joinbaseqty", srcJoinBaseQty);
                DynamicObject baseunit = (DynamicObject) srcBillEyDyObj.get("baseunit");
                DynamicObject unit = (DynamicObject) srcBillEyDyObj.get("unit");
                DynamicObject material = (DynamicObject) srcBillEyDyObj.get("material");
                DynamicObject masterid = material.getDynamicObject("masterid");
                Long materialmasterid = (Long) masterid.getPkValue();
                BigDecimal newJoinQty = BillQtyAndUnitHelper.getDesQtyConv(materialmasterid, baseunit, srcJoinBaseQty, unit);
                srcBillEyDyObj.set("joinqty", newJoinQty);
            }
            // The order is added even if all of its entries were skipped.
            srcBillObjList.add(srcBillDynamic);
        }
        return srcBillObjList;
    }

    /**
     * 获取指定行的分录字段值
     *
     * @param billDyobjs   单据对象
     * @param propertyName 属性名称
     * @param rows         分录集合
     * @return java.util.List<java.lang.Object>
     */
    private static List<Object> getBillFieldValue(DynamicObjectCollection billDyobjs, String propertyName, List<String> rows) {

        List<Object> billIDs = new ArrayList<>();
        if (CommonUtils.isNull(billDyobjs) || CommonUtils.isNull(propertyName) || CommonUtils.isNull(rows)) {
            return billIDs;
        }

        // seq is one-based, so seq 1 matches row "0".
        for (DynamicObject billDyobj : billDyobjs) {
            int seq = billDyobj.getInt("seq");
            String rowSeq = String.valueOf(seq - 1);
            if (rows.contains(rowSeq)) {
                // Values follow entry order and can repeat when several rows share a source.
                billIDs.add(billDyobj.get(propertyName));
            }
        }
        return billIDs;
    }

    /**
     * 按 行列、分录编号包装收料通知单行扣减数量信息
     *
     * @param billDyObjs KD动态对象
     * @param rows       封装的分录编号数组, 分录编号从 0开始
     * @param entryIds   封装的分录Id集合
     * @return java.util.Map<java.lang.Object, java.util.Map < java.lang.Object, java.math.BigDecimal>>
     */
    private static Map<Object, Map<Object, BigDecimal>> getNoticeReduce(DynamicObjectCollection billDyObjs, List<String> rows, Set<Long> entryIds) {
        Map<Object, Map<Object, BigDecimal>> quantityDiffInfoMap = new HashMap<>(billDyObjs.size());
        if (CommonUtils.isNull(billDyObjs) || (CommonUtils.isNull(rows) && CommonUtils.isNull(entryIds))) {
            return quantityDiffInfoMap;
        }

        // Only entries whose source entity is pm_purorderbill count.
        for (DynamicObject billDyObj : billDyObjs) {
            int seq = billDyObj.getInt("seq");
            String srcBillEntity = billDyObj.getString("srcbillentity");
            if (!"pm_purorderbill".equals(srcBillEntity)) {
                continue;
            }
            //获得分录序号
            String rowSeq = String.valueOf(seq - 1);
            Object srcBillEntryID = billDyObj.get("srcbillentryid");
            // An entry is taken if its zero-based row is listed or its source entry id is in
            // entryIds; each caller fills only one of the two.
            boolean isContainsFlag = rows.contains(rowSeq) || entryIds.contains(srcBillEntryID);
            if (!isContainsFlag) {
                continue;
            }
            //获取源单id和源单分录id
            Object srcBillID = billDyObj.get("srcbillid");
            if (CommonUtils.isNull(srcBillID) || CommonUtils.isNull(srcBillEntryID)) {
                continue;
            }

            //获取基本数量
            BigDecimal baseQty = billDyObj.getBigDecimal("baseqty");
            //获取关联基本数量
            BigDecimal joinBaseQty = billDyObj.getBigDecimal("joinbaseqty");
            // Entries without a source id, a source entry id or either quantity are skipped.
            if (CommonUtils.isNull(baseQty) || CommonUtils.isNull(joinBaseQty)) {
                continue;
            }
            //源单信息
            Map<Object, BigDecimal> srcBillEntryMap = quantityDiffInfoMap.get(srcBillID);
            if (CommonUtils.isNull(srcBillEntryMap)) {
                srcBillEntryMap = new HashMap<>();
            }
            BigDecimal bigDecimals = srcBillEntryMap.get(srcBillEntryID);
            if (CommonUtils.isNull(bigDecimals)) {
                bigDecimals = new BigDecimal(0);
            }
            // Adds the unlinked remainder: baseqty 10 and joinbaseqty 4 add 6, and a second row on
            // the same order entry with 5 and 2 raises the total to 9.
            bigDecimals = bigDecimals.add(baseQty.subtract(joinBaseQty));
            srcBillEntryMap.put(srcBillEntryID, bigDecimals);
            quantityDiffInfoMap.put(srcBillID, srcBillEntryMap);
        }
        return quantityDiffInfoMap;
    }
}
