/*
 * Converts an amount by an exchange rate into a given precision, and sums a bill's row amounts
 * into three header totals. Both methods are static and keep no state.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 金额计算
 */
public class AmountHelper {

	/**
	 * 原币金额按汇率折算本位币: amount × rate (direct) or amount ÷ rate (indirect), rounded HALF_UP
	 * to precision. A null amount counts as zero; a null or zero rate gives zero, since the rate
	 * lookups default to zero when no rate is found.
	 */
	public static BigDecimal convertByExRate(BigDecimal amount, BigDecimal exchangeRate, boolean isIndirectRate,
			int precision) {
		// Returns zero at the requested scale, so precision 2 yields 0.00 and callers get the same
		// scale as a real result.
		if (amount == null || exchangeRate == null || exchangeRate.signum() == 0) {
			return BigDecimal.ZERO.setScale(precision, RoundingMode.HALF_UP);
		}
		// Example: 100 ÷ 7 at precision 2 gives 14.29. Passing a scale to divide avoids the
		// ArithmeticException a non-terminating quotient would throw.
		if (isIndirectRate) {
			// one rounding straight to the precision
			return amount.divide(exchangeRate, precision, RoundingMode.HALF_UP);
		}
		// Example: 12.345 × 2 = 24.690, which becomes 24.69 at precision 2.
		return amount.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
	}

	/**
	 * 表头金额合计: totalamount, totaltaxamount and totalallamount summed from the billentry rows'
	 * amount, taxamount and amountandtax (null counts as zero).
	 */
	public static Map<String, BigDecimal> calcTotalAmount(DynamicObject bill) {
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal totalTaxAmount = BigDecimal.ZERO;
		BigDecimal totalAllAmount = BigDecimal.ZERO;
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		// With no entry collection, all three totals stay zero.
		if (entries != null) {
			for (DynamicObject entry : entries) {
				totalAmount = totalAmount.add(nvl(entry.getBigDecimal("amount")));
				totalTaxAmount = totalTaxAmount.add(nvl(entry.getBigDecimal("taxamount")));
				totalAllAmount = totalAllAmount.add(nvl(entry.getBigDecimal("amountandtax")));
			}
		}
		// LinkedHashMap keeps the three keys in insertion order.
		Map<String, BigDecimal> result = new LinkedHashMap<>(4);
		result.put("totalamount", totalAmount);
		result.put("totaltaxamount", totalTaxAmount);
		result.put("totalallamount", totalAllAmount);
		return result;
	}

	private static BigDecimal nvl(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}
