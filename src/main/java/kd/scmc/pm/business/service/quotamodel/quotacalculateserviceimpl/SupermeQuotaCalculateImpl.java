/*
 * Chooses one supplier for each quota-schema entry that is in effect at a given time. Among the
 * entry's supply lines it first finds the smallest supply rank, then the largest quota rate at
 * that rank, and if lines still tie it takes the first one in list order.
 * quotaCalculateServiceImpl starts from a purchase requisition entry, works out what is left to
 * allocate, and converts the helper's base-unit figures into the entry's business and auxiliary
 * units. quotaCalculateMServiceImpl starts from a snapshot template and an execution date, and
 * returns base-unit results with ids. Both pass the chosen supplier to QuotaCalculImpHelper for
 * the quantities and add at most one result per entry, so the list is empty when no entry is in
 * effect.
 */
package kd.scmc.pm.business.service.quotamodel.quotacalculateserviceimpl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.pm.business.helper.BillQtyAndUnitHelper;
import kd.scmc.pm.business.helper.QuotaCalculImpHelper;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateResultDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsInDetailDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsOutParamterDTO;
import kd.scmc.pm.business.service.quotamodel.quotacalculateservice.QuotaCalculateService;

/**
 * 最高配额计算策略
 * 配额方案按照供应优先级获取最高优先级的物料供应关系的配额策略
 *
 */
public class SupermeQuotaCalculateImpl extends QuotaCalculateService {

    /**
     * Logs the start and end of the requisition calculation, keyed by bill number.
     */
    private static final Log log = LogFactory.getLog(SupermeQuotaCalculateImpl.class);

    private static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * Field key of the requisition number, read only for the log lines.
     */
    private static final String BILLNO = "billno";

    /**
     * Starting rank before any supply line is read; it is overwritten whenever an entry has at
     * least one line.
     */
    private static final int zero = 0;

    /**
     * 聚焦调用，获取最高配额值代表的供应
     *
     * @param quotaCalculateRawdata 执行分配的参数
     * @return 返回配额计算结果
     * @throws KDBizException
     */
    @Override
    public List<QuotaCalculateResultDTO> quotaCalculateServiceImpl(QuotaCalculateDTO quotaCalculateRawdata) throws KDBizException {

        // 配额计算汇总对象
        List<QuotaCalculateResultDTO> calculateResult;
        // 从传参中获取生成的采购申请单
        log.info("采购申请单:" + quotaCalculateRawdata.getPurApplyEntry().getString(BILLNO) + ",开始按照最高配额进行计算.");
        // The requisition entry holds both header fields (id, org) and "billentry."-prefixed row
        // fields, so all later reads come from this one object.
        DynamicObject purApplyEntry = quotaCalculateRawdata.getPurApplyEntry();
        DynamicObject quotaAssign = quotaCalculateRawdata.getQuotaAssign();
        DynamicObject quotaSchema = quotaAssign.getDynamicObject("quota");
        // 从快照中获取单位
        Map<Object, DynamicObject> units = quotaCalculateRawdata.getUnits();
        // 从快照中获取分配时间
        Date bizTime = quotaCalculateRawdata.getBizTime();
        // 生成的采购申请单ID
        Long billId = purApplyEntry.getLong("id");
        // 生成的采购申请单分录ID
        Long entryId = purApplyEntry.getLong("billentry.id");
        // 采购组织id
        Long orgid = purApplyEntry.getLong("org");
        //物料id
        Long materialId = purApplyEntry.getLong("billentry.material");
        //配额物料
        DynamicObject material = quotaAssign.getDynamicObject("material");
        // 获取物料主数据
        DynamicObject masterid = material.getDynamicObject("masterid");
        // The primary key is cast to Long, so a master record with any other key type fails here
        // with ClassCastException.
        Long materialmasterid = (Long) masterid.getPkValue();
        // 业务单位id
        Long unitId = purApplyEntry.getLong("billentry.unit");
        // 基本单位id
        Long baseUnitId = purApplyEntry.getLong("billentry.baseunit");
        // 辅单位id
        Long auxUnitId = purApplyEntry.getLong("billentry.auxunit");
        // 业务单位
        DynamicObject resultUnit = units.get(unitId);
        // 基本单位
        DynamicObject baseUnit = units.get(baseUnitId);
        // Stays null when the auxiliary unit id is null or 0, and that null then reaches the
        // precision lookups and the result builder.
        DynamicObject auxUnit = null;
        // pm_purapplybill--采购申请单
        // billentry--子体_单据明细&billentry.material--子体_明细.物料编码
        // 辅单位
        if (auxUnitId != null && auxUnitId != 0L) {
            auxUnit = units.get(auxUnitId);
        }
        // 业务数量
        BigDecimal qty = purApplyEntry.getBigDecimal("billentry.qty");
        // 已分配数量--字段值:拆分数量
        BigDecimal joinQty = purApplyEntry.getBigDecimal("billentry.joinqty");
        // 剩余数量=需求数量 - 已分配数量
        BigDecimal remainQty = qty.subtract(joinQty);
        // 基本数量
        BigDecimal baseQty = purApplyEntry.getBigDecimal("billentry.baseqty");
        // 已分配基本数量
        BigDecimal baseJoinQty = purApplyEntry.getBigDecimal("billentry.joinbaseqty");
        // 剩余基本数量 = 基本数量 - 已分配基本数量
        BigDecimal baseRemainQty = baseQty.subtract(baseJoinQty);
        // 辅助数量
        BigDecimal auxQty = purApplyEntry.getBigDecimal("billentry.auxqty");
        //转换辅单位的剩余数量
        BigDecimal remainAuxQty = auxQty.multiply(baseRemainQty).divide(baseQty, BillQtyAndUnitHelper.getPrecision(auxUnit), BillQtyAndUnitHelper.getPrecisionType(auxUnit));
        // 配额方案中子体分录
        DynamicObjectCollection entries = quotaSchema.getDynamicObjectCollection("entryentity");
        // The capacity 16 is only an initial size; the list grows by at most one result per
        // effective entry.
        calculateResult = new ArrayList<>(16);
        for (DynamicObject entry : entries) {
            // An entry is used only when effectdate ≤ bizTime ≤ expirydate; both bounds are
            // inclusive because before and after are strict comparisons.
            if (bizTime.before(entry.getDate("effectdate")) || bizTime.after(entry.getDate("expirydate"))) {
                continue;
            }
            // 供应优先级，数字越小优先级越高
            int rank = zero;
            // The first pass finds the smallest supplyrank, so ranks 3, 1, 1 give rank 1. An empty
            // collection leaves rank at 0, and the later loops then add nothing for this entry.
            DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
            //获取最小的数字（最高的优先级）
            for (int i = 0; i < subEntries.size(); i++) {
                DynamicObject subEntry = subEntries.get(i);
                if (i == 0) {
                    rank = subEntry.getInt("supplyrank");
                } else {
                    if (rank > subEntry.getInt("supplyrank")) {
                        rank = subEntry.getInt("supplyrank");
                    }

                }
            }
            //数据保存方式为按照供应优先级进行获取配额单，那么对于相同的优先级数据，则获取到最高数据的供应商
            {
                //进行判断，存在相同的数字，但是配额分配比例肯定是最大的，那么取比例最大的
                BigDecimal maxRate = ZERO;
                // The second pass takes the largest quotarate among lines at that rank; ranks 3,
                // 1, 1 with rates 20, 50, 30 yield 50. The i == 0 reset fires only when the first
                // line has the best rank; otherwise the maximum is folded in starting from zero.
                for (int i = 0; i < subEntries.size(); i++) {
                    DynamicObject subEntry = subEntries.get(i);
                    if (subEntry.getInt("supplyrank") == rank) {
                        if (i == 0) {
                            maxRate = subEntry.getBigDecimal("quotarate");
                        } else {
                            maxRate = maxRate.max(subEntry.getBigDecimal("quotarate"));
                        }
                    }
                }
                //保存第一个优先级最高且配额比例最大的供应商的配额结果
                int j = 0;
                // The third pass keeps the first line that matches both rank and rate, which in
                // the example is the second line. The j counter then stops the loop, so two lines
                // tied on both rank and rate never produce two results.
                for (int i = 0; i < subEntries.size(); i++) {
                    DynamicObject subEntry = subEntries.get(i);
                    // 只取一条结果
                    if (j != 0) {
                        break;
                    }
                    // Rates are compared with compareTo, so 50 and 50.00 count as equal even
                    // though their scales differ.
                    if (subEntry.getInt("supplyrank") == rank && subEntry.getBigDecimal("quotarate").compareTo(maxRate) == 0) {
                        DynamicObject supplier = subEntry.getDynamicObject("supplier");
                        //供应商id
                        Long supplierid = (Long)supplier.getPkValue();
                        // The helper receives the remaining quantity in the base unit and returns
                        // the supplier's quota base quantity, max and min bill quantity, package
                        // batch quantity and lead days.
                        QuotaCalculateDTO sourceDTO = QuotaCalculImpHelper.calculateQuotaQty(supplierid, orgid, materialId, baseRemainQty, baseUnit, materialmasterid);
                            BigDecimal quotaBaseQty = sourceDTO.getQuotaBaseQty();
                            BigDecimal maxbillqty=sourceDTO.getMaxbillqty();
                            BigDecimal minbillqty = sourceDTO.getMinbillqty();
                            BigDecimal packagebatchqty = sourceDTO.getPackagebatchqty();
                            BigDecimal leadDay = sourceDTO.getLeadDay();
                            // Quota, max and min quantities are converted from the base unit to
                            // the requisition's business unit through the material master; package
                            // batch quantity and lead days are passed on unconverted.
                            BigDecimal quotaQty = BillQtyAndUnitHelper.getDesQtyConv(materialmasterid, baseUnit,  quotaBaseQty, resultUnit);
                            //本次配额最大基本数量
                            maxbillqty=BillQtyAndUnitHelper.getDesQtyConv(materialmasterid, baseUnit,  maxbillqty, resultUnit);

                            //本次配额最小基本数量
                            minbillqty=BillQtyAndUnitHelper.getDesQtyConv(materialmasterid, baseUnit,  minbillqty, resultUnit);
                            // 计算辅助单位数量
                            BigDecimal quotaAuxQty = remainAuxQty;
                            // remainAuxQty was scaled as auxQty × remaining base ÷ total base,
                            // e.g. 10 × 60 ÷ 100 = 6. A zero total base makes that division throw
                            // ArithmeticException. When the scaled value is positive, it is
                            // replaced by a fresh conversion of quotaQty; otherwise the scaled
                            // value is kept as is.
                            if (remainAuxQty.compareTo(ZERO) > 0) {
                                quotaAuxQty = QuotaCalculImpHelper.changeAuxQty(material, auxUnit, resultUnit, quotaQty);
                            }
                            Integer supplyrank = (Integer) subEntry.get("supplyrank");
                            // allotQty is the remaining business-unit quantity before this
                            // allocation, while quotaQty is the part given to this supplier. The
                            // whole schema object is passed as the source bill.
                            final QuotaCalculateResultDTO acceptGenerateResult = new QuotaCalculateResultDTO.Builder().material(material).supplier(supplier).quotaQty(quotaQty).resultUnit(resultUnit).auxQty(quotaAuxQty).auxUnit(auxUnit).quotaSrcBillNo(quotaSchema).quotaRate(subEntry.getBigDecimal("quotarate")).supplyRank(supplyrank).allotQty(remainQty).srcBillId(billId).srcBillEntryId(entryId).baseQty(quotaBaseQty).maxBillQty(maxbillqty).minBillQty(minbillqty).packageBatchQty(packagebatchqty).baseUnit(baseUnit).leadDay(leadDay).build();
                            calculateResult.add(acceptGenerateResult);
                            j++;
                    }
                }
            }
        }
        log.info("采购申请单:" + quotaCalculateRawdata.getPurApplyEntry().getString(BILLNO) + ",结束最高配额进行计算。");
        // Empty when no schema entry is in effect at bizTime or when none of the effective entries
        // has supply lines.
        return calculateResult;
    }

    /**
     * Makes the same selection as quotaCalculateServiceImpl, but the inputs come from the snapshot
     * template and the execution date, and every quantity stays in the base unit.
     */
    @Override
    public List<QuotamsOutParamterDTO> quotaCalculateMServiceImpl(QuotaCalculateDTO quotaMSCalculate) throws KDBizException {

        // 配额计算汇总对象
        List<QuotamsOutParamterDTO> calculateResult;
        DynamicObject quotaAssign = quotaMSCalculate.getQuotaAssign();
        DynamicObject quotaSchema = quotaAssign.getDynamicObject("quota");
        //配额物料
        DynamicObject material = quotaAssign.getDynamicObject("material");
        // 获取物料主数据
        DynamicObject masterid = material.getDynamicObject("masterid");
        Long materialmasterid = (Long) masterid.getPkValue();
        //组装快照
        QuotamsInDetailDTO quotaMSTemplate = quotaMSCalculate.getQuotaMSTemplate();
        // 生成的采购申请单ID
        Long srcBillId = quotaMSTemplate.getSrcBillId();
        // 生成的采购申请单分录ID
        Long srcBillEntryId = quotaMSTemplate.getSrcBillEntryId();

        //物料id
        Long materialId = quotaMSTemplate.getMaterialId();

        //获取快照剩余基本数量
        BigDecimal remainBaseQty = quotaMSTemplate.getSurplusBaseQty();

        //获取执行时间
        LocalDate quotaTime = quotaMSCalculate.getQuotaTime();

        // bizTime is midnight of the execution date in the JVM's default time zone, so the
        // effective-window check compares against the start of that day.
        LocalDateTime todaystart = LocalDateTime.of(quotaTime, LocalTime.MIN);
        // 分配时间取执行日期当天零点
        Date bizTime = Date.from(todaystart.atZone(ZoneId.systemDefault()).toInstant());

        // 配额方案中子体分录
        DynamicObjectCollection entries = quotaSchema.getDynamicObjectCollection("entryentity");

        //采购组织
        Long orgId= quotaMSCalculate.getOrgId();

        DynamicObject baseUnit = quotaMSCalculate.getBaseUnit();
        calculateResult = new ArrayList<>(16);
        // The unit id, schema id and the schema's quotatype are read once before the loop because
        // every result shares them.
        Long baseUnitId = (Long)baseUnit.getPkValue();
        Long quotaId = (Long) quotaSchema.getPkValue();
        String quotaPattern = quotaSchema.getString("quotatype");
        for (DynamicObject entry : entries) {
            // Uses the same inclusive effectdate to expirydate window as the requisition path.
            if (bizTime.before(entry.getDate("effectdate")) || bizTime.after(entry.getDate("expirydate"))) {
                continue;
            }
            // 供应优先级，数字越小优先级越高
            int rank = zero;
            // Runs the same three passes as the requisition path: smallest rank, then largest rate
            // at that rank, then the first line matching both.
            DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
            //获取最小的数字（最高的优先级）
            for (int i = 0; i < subEntries.size(); i++) {
                DynamicObject subEntry = subEntries.get(i);
                if (i == 0) {
                    rank = subEntry.getInt("supplyrank");
                } else {
                    if (rank > subEntry.getInt("supplyrank")) {
                        rank = subEntry.getInt("supplyrank");
                    }

                }
            }
            //数据保存方式为按照供应优先级进行获取配额单，那么对于相同的优先级数据，则获取到最高数据的供应商
            {
                //进行判断，存在相同的数字，但是配额分配比例肯定是最大的，那么取比例最大的
                BigDecimal maxRate = ZERO;
                for (int i = 0; i < subEntries.size(); i++) {
                    DynamicObject subEntry = subEntries.get(i);
                    if (subEntry.getInt("supplyrank") == rank) {
                        if (i == 0) {
                            maxRate = subEntry.getBigDecimal("quotarate");
                        } else {
                            maxRate = maxRate.max(subEntry.getBigDecimal("quotarate"));
                        }
                    }
                }
                //保存第一个优先级最高且配额比例最大的供应商的配额结果
                int j = 0;
                for (int i = 0; i < subEntries.size(); i++) {
                    DynamicObject subEntry = subEntries.get(i);
                    // 只取一条结果
                    if (j != 0) {
                        break;
                    }
                    if (subEntry.getInt("supplyrank") == rank && subEntry.getBigDecimal("quotarate").compareTo(maxRate) == 0) {
                        DynamicObject supplier = subEntry.getDynamicObject("supplier");
                        //供应商id
                        Long supplierid = (Long)supplier.getPkValue();
                        //配额分配比例
                        BigDecimal quotaPercentage = subEntry.getBigDecimal("quotarate");
                        // Unlike calculateQuotaQty, this helper also receives bizTime. The
                        // quantities come back in the base unit and are stored without conversion.
                        QuotaCalculateDTO sourceDTO = QuotaCalculImpHelper.calculateMSQuotaQty(supplierid, orgId, materialId, remainBaseQty, baseUnit,  bizTime, materialmasterid);

                        BigDecimal quotaBaseQty = sourceDTO.getQuotaBaseQty();
                        BigDecimal maxbillqty=sourceDTO.getMaxbillqty();
                        BigDecimal minbillqty = sourceDTO.getMinbillqty();
                        BigDecimal packagebatchqty = sourceDTO.getPackagebatchqty();
                        BigDecimal leadDay = sourceDTO.getLeadDay();

                        // alloctBaseQty records the snapshot's whole remaining base quantity,
                        // while the supplier's share goes into quotaBaseQty.
                        QuotamsOutParamterDTO acceptResult = new QuotamsOutParamterDTO.Builder().supplierId(supplierid).purchaseOrgId(orgId).materialId(materialId).srcBillId(srcBillId).srcBillEntryId(srcBillEntryId).quotaBaseQty(quotaBaseQty).basetUnitId(baseUnitId).alloctBaseQty(remainBaseQty)
                                .quotaId(quotaId).quotaPattern(quotaPattern)
                                .quotaPercentage(quotaPercentage)
                                .maxbillqty(maxbillqty)
                                .minbillqty(minbillqty)
                                .packagebatchqty(packagebatchqty)
                                .leadDay(leadDay).build();
                        calculateResult.add(acceptResult);
                        // Stops the scan after this single result for the entry.
                        j++;
                    }
                }
            }
        }
        // Holds one result per effective entry that has supply lines, and is empty otherwise.
        return calculateResult;
    }
}
