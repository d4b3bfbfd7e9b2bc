// Stands in for the host platform's base-data service so the module runs here.
// Store entity bd_exrate: exratetable, sourcecurrency, targetcurrency, effectdate, exrate (target per
// one source) and indirect (Boolean: the pair is quoted indirectly). Base data is visible to the org
// that created it (createorg).
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurId, Long tarCurId, Date date) {
        return getExchangeRateByQuoteType(exRateTableId, srcCurId, tarCurId, date, false);
    }

    /**
     * The direct rate, or its inverse when an indirect quote is asked for; null when none is in force.
     */
    public static BigDecimal getExchangeRateByQuoteType(Long exRateTableId, Long srcCurId, Long tarCurId, Date date,
            boolean isIndirect) {
        DynamicObject rate = findRate(exRateTableId, srcCurId, tarCurId, date);
        if (rate == null) {
            return null;
        }
        return isIndirect ? invert(rate.getBigDecimal("exrate")) : rate.getBigDecimal("exrate");
    }

    /**
     * "exchangeRate" as the pair is quoted and "quoteType" (true: indirect); empty when none is in force.
     */
    public static Map<String, Object> getExchangeRateMap(Long srcCurId, Long tarCurId, Long exRateTableId, Date date) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject rate = findRate(exRateTableId, srcCurId, tarCurId, date);
        if (rate != null) {
            boolean indirect = rate.getBoolean("indirect");
            result.put("quoteType", indirect);
            result.put("exchangeRate", indirect ? invert(rate.getBigDecimal("exrate")) : rate.getBigDecimal("exrate"));
        }
        return result;
    }

    /**
     * Only the creating org is matched and entityName is ignored here, unlike the platform, which
     * builds this filter from the entity's base-data control strategy, so data shared or assigned
     * to other orgs is found there but not in this stub.
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /**
     * The latest rate of the pair that took effect on or before the date.
     */
    private static DynamicObject findRate(Long exRateTableId, Long srcCurId, Long tarCurId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("sourcecurrency", "=", srcCurId)
                .and("targetcurrency", "=", tarCurId);
        DynamicObject found = null;
        for (DynamicObject rate : BusinessDataServiceHelper.load("bd_exrate", null, filter.toArray(), "effectdate")) {
            if (rate.getDate("effectdate") == null || !rate.getDate("effectdate").after(date)) {
                found = rate;
            }
        }
        return found;
    }

    private static BigDecimal invert(BigDecimal rate) {
        return BigDecimal.ONE.divide(rate, 10, RoundingMode.HALF_UP);
    }
}
