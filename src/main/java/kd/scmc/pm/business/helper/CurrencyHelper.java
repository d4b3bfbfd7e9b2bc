/*
 * Resolves an organization's base currency and exchange-rate table, and returns exchange rates
 * between two currencies. getCurrency and getExRateTable both read ids from the map returned by
 * getCurrencyAndExRateTable and load the matching record. The three rate methods share a rule: a
 * null input gives zero, and equal source and target currencies give one without a table lookup.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.pm.enums.ExchangeTypeEnum;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 币别工具类
 */
public class CurrencyHelper {
    private static final Log logger = LogFactory.getLog(CurrencyHelper.class);
    /**
     * 基础币别
     */
    private final static String CURRENCY_DT = "bd_currency";
    /**
     * 汇率表单
     */
    private final static String EXRATETABLE_DT = "bd_exratetable";
    private static final String BASECURRRENCY = "baseCurrencyID";// 基本币
    private static final String EXRATETABLE = "exchangeRateTableID";// 汇率表

    /**
     * 功能：财务组织上的基本币别-通过财务组织ID
     * 基础资料-基础币别
     *
     * @param orgId
     * @return
     */
    public static DynamicObject getCurrency(Long orgId) {
        // A null or 0 id gives null. So does an org whose base currency is missing or 0.
        if (orgId != null && orgId != 0L) {
            // The map carries the base currency under baseCurrencyID and the rate table under
            // exchangeRateTableID.
            Map<String, Long> map = CurrencyHelper.getCurrencyAndExRateTable(orgId);
            if (map != null) {
                Long currencyId = map.get(BASECURRRENCY);
                if (currencyId != null && currencyId != 0L) {
                    return BusinessDataServiceHelper.loadSingle(currencyId, CURRENCY_DT);
                }
            }
        }
        return null;
    }

    /**
     * 功能：财务组织上的汇率表-通过财务组织ID
     * 基础资料-汇率表
     *
     * @param orgId
     * @return
     */
    public static DynamicObject getExRateTable(Long orgId) {
        // Only a null org id short-circuits to null here; an id of 0 still goes on to the lookup.
        if (orgId != null) {
            Map<String, Long> map = CurrencyHelper.getCurrencyAndExRateTable(orgId);
            if (map != null) {
                return BusinessDataServiceHelper
                        .loadSingle(map.get(EXRATETABLE), EXRATETABLE_DT);
            }
        }
        return null;
    }

    /**
     * 币别、汇率表
     * @param orgId
     * @return
     * @deprecated
     */
    @SdkDeprecated
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId){
        // Delegates to the msbd helper of the same name and returns its map unchanged.
        return kd.mpscmm.msbd.business.helper.CurrencyHelper.getCurrencyAndExRateTable(orgId);
    }

    /**
     * 获取汇率
     * 基础资料-汇率表
     *
     * @param srcCurId
     * @param tarCurId
     * @param exRateTableId
     * @param date
     * @return
     */
    @SdkDeprecated
    public static BigDecimal getExChangeRate(Long srcCurId, Long tarCurId, Long exRateTableId,
            Date date) {
        // Returns zero when any argument is null and one when both currency ids are equal.
        // Otherwise it returns the rate the base-data service finds in the given table for that
        // date.
        BigDecimal exchangeRate = BigDecimal.ZERO;
        if (srcCurId == null || tarCurId == null || exRateTableId == null || date == null) {
            return exchangeRate;
        }
        if (srcCurId.equals(tarCurId)) {
            exchangeRate = BigDecimal.ONE;
        } else {
            exchangeRate =
                    BaseDataServiceHelper.getExchangeRate(exRateTableId, srcCurId, tarCurId, date);
        }

        return exchangeRate;
    }

    
    /**
     * 根据取值参数获取汇率
     */
    public static BigDecimal getExRate(Long srcCurId, Long tarCurId, Long exRateTableId, Date date, String exchangeType) {
    	// 默认值
    	BigDecimal exchangeRate = BigDecimal.ZERO;
    	
    	// 取值失败条件
    	if (srcCurId == null || tarCurId == null || exRateTableId == null || date == null || exchangeType == null)
    		return exchangeRate;
    	
    	// 取值处理
    	if (srcCurId.equals(tarCurId))
    		exchangeRate = BigDecimal.ONE;
        else {
        	// exchangeType chooses the quote direction. When ExchangeTypeEnum treats it as
        	// indirect, the service is asked for the indirect quote of the pair instead of the
        	// direct one.
        	boolean isIndirect = ExchangeTypeEnum.isIndirectRate(exchangeType);
        	exchangeRate = BaseDataServiceHelper.getExchangeRateByQuoteType(exRateTableId, srcCurId, tarCurId, date, isIndirect);
        }

    	return exchangeRate;
    }
    
    /**
     * 获取币别汇率map值
     * @param srcCurId 源币别
     * @param tarCurId 目标币别
     * @param exRateTableId 汇率表
     * @param date 业务时间
     * @return exchangerate 汇率，exchangetype 汇率类型（直接/间接）
     */
    public static Map<String, Object> getExRateMap(Long srcCurId, Long tarCurId, Long exRateTableId, Date date) {
        // The result always holds both exchangerate and exchangetype, starting from zero and
        // direct. Callers can therefore read both keys even when inputs are missing or no rate is
        // found.
        BigDecimal exchangeRate = BigDecimal.ZERO;
        String exchangeType = ExchangeTypeEnum.DIRECT.getValue();// 默认直接汇率
        Map<String, Object> exRateMap = new HashMap<String,Object>(4);
        
        if (srcCurId == null || tarCurId == null || exRateTableId == null||date == null)
        {
        	exRateMap.put("exchangerate", exchangeRate);
        	exRateMap.put("exchangetype", exchangeType);
            return exRateMap;
        }

        Map<String, Object> exchangeRateMap = BaseDataServiceHelper.getExchangeRateMap(srcCurId, tarCurId, exRateTableId, date);

        // 汇率类型：间接汇率时取间接类型
        Boolean isIndirectRate = (Boolean)exchangeRateMap.get("quoteType");
        // The service reports the quote direction as a Boolean under quoteType. Only an explicit
        // true switches the type to indirect, so a missing flag leaves it direct.
        if( isIndirectRate != null && isIndirectRate) {
        	exchangeType = ExchangeTypeEnum.INDIRECT.getValue();
        }
       
        // 汇率（未找到时保留默认值）
        BigDecimal exRate = (BigDecimal)exchangeRateMap.get("exchangeRate");
        if(exRate != null) {
        	exchangeRate = exRate;
        }
        
        // The keys are written in lower case, unlike the service's exchangeRate and quoteType keys
        // they are copied from.
        exRateMap.put("exchangerate", exchangeRate);
        exRateMap.put("exchangetype", exchangeType);
        
        return exRateMap;
    }

}
