/*
 * Base for metric calculators that produce one value per organization for a period. calculate
 * turns the period string into a date range, passes it to the subclass's innerCalculate and logs
 * before and after. Subclasses use orgConvert to move each row to its corporate organization and
 * addRootOrgTotalValue to add an "ALL" total. The constructor fixes the metric number, period and
 * OrgCache, and the total's scale is 2 unless getScale is overridden.
 */
package kd.scmc.pm.business.productvalue.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.pm.business.productvalue.pojo.DateRange;
import kd.scmc.pm.business.productvalue.pojo.OrgCache;
import kd.scmc.pm.business.productvalue.pojo.OrgMetricValue;

public abstract class AbstractProductValueMetricsCalculator implements IProductValueMetricsCalculator {


    private static Log logger = LogFactory.getLog(AbstractProductValueMetricsCalculator.class);


    protected String valueMetricNumber;
    protected String period;
    protected OrgCache orgCache;
    /**
     * Package-private default precision read through getScale; subclasses override getScale rather
     * than change this field.
     */
    int scale = 2;



    public AbstractProductValueMetricsCalculator(String valueMetricNumber,String period,OrgCache orgCache){
        this.valueMetricNumber=valueMetricNumber;
        this.period=period;
        this.orgCache=orgCache;
    }

    public String getValueMetricNumber() {
        return valueMetricNumber;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * 内部计算数据处理
     * @param dateRange
     * @return
     */
    public abstract Map<Object, BigDecimal> innerCalculate(DateRange dateRange);


    /**
     * 按期间计算指标值
     */
    @Override
    public Map<Object, BigDecimal> calculate() {


        logger.info("开始计算业务指标,指标编码{}，期间{}", valueMetricNumber, period);

        // Parsing happens before innerCalculate, so a blank or malformed period fails with
        // IllegalArgumentException before any query runs.
        DateRange dateRange=getDateRange(period);
        Map<Object, BigDecimal> result=this.innerCalculate(dateRange);
        logger.info("业务指标计算完成,指标编码{}，期间{}", valueMetricNumber, period);
        return result;
    }





    private DateRange getDateRange(String period) {
        if (period == null || period.trim().isEmpty()) {
            throw new IllegalArgumentException("The period parameter cannot be empty");
        }
        LocalDateTime startLocalTime;
        LocalDateTime endLocalTime;
        // 统一转换为LocalDateTime
        try {
            // A hyphen selects month mode, with a range from the month's first instant to the
            // first instant of the next month; otherwise the text is parsed as a year and the
            // range ends at the next year's first instant. Parse failures are rethrown as
            // IllegalArgumentException with the cause kept.
            if (period.contains("-")) {
                // 处理"YYYY-MM"格式
                YearMonth yearMonth = YearMonth.parse(period);
                startLocalTime=yearMonth.atDay(1).atStartOfDay();
                endLocalTime=yearMonth.plusMonths(1).atDay(1).atStartOfDay();
            } else {
                // 处理"YYYY"格式
                Year year = Year.parse(period);
                startLocalTime = year.atDay(1).atStartOfDay();
                endLocalTime = year.plusYears(1).atDay(1).atStartOfDay();

            }
        } catch (NumberFormatException | DateTimeException e) {
            // 如果解析失败,抛出异常
            throw new IllegalArgumentException("Invalid period format: " + period +
                    ". Please use 'YYYY' or 'YYYY-MM' format.", e);
        }

        return new DateRange(startLocalTime, endLocalTime);

    }



    /*
    * 将来源组织转换为对应的法人组织，无对应时保留来源组织
    */
    protected void orgConvert(List<OrgMetricValue> sourceList) {
        // Distinct source ids are collected so each organization is looked up once; a row with no
        // corporate mapping keeps its own source id as target.
        Set<Long> orgIds = sourceList.stream()
                .map(OrgMetricValue::getSourceOrgId)
                .collect(Collectors.toSet());
        Map<Long, Long> accountOrgMap=orgCache.getCorporatesFromCache(new ArrayList<Long>(orgIds),"02","10","toorg");

        for (OrgMetricValue metricValue : sourceList) {
            metricValue.setTargetId(accountOrgMap.getOrDefault(metricValue.getSourceOrgId(), metricValue.getSourceOrgId()));
        }
    }






    /**
     * 添加根组织的总体数值到结果Map中
     *
     * @param map 要添加根组织总体值的Map
     * @return 更新后的Map
     */
    protected  Map<Object, BigDecimal>  addRootOrgTotalValue(Map<Object, BigDecimal> map) {
        if (map!=null && !map.isEmpty()) {
            BigDecimal totalValue = map.values().stream()
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The total is added only when positive, rounded HALF_UP to getScale; for example,
            // 1.234 + 2.1 gives 3.33 at scale 2. The map passed in is mutated and returned.
            if (totalValue.compareTo(BigDecimal.ZERO) > 0) {
                totalValue = totalValue.setScale(getScale(), RoundingMode.HALF_UP);
                map.put("ALL", totalValue);
            }
            return map;
        }
        return map;
    }




    @Override
    public int getScale() {
        return scale;
    }


}
