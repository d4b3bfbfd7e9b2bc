/*
 * Recomputes the money fields of a bill's "billentry" rows after one of them changes, then keeps
 * the header totals in step. Public entry points pick rows, either by index or all of them, and a
 * driving field. They route each row through calculationAmount, calculationAmountByTaxAmount or
 * calPriceAndDiscountamount, which derive net, tax and gross amounts, their base-currency copies,
 * unit prices and discounts from the field that was entered. Header totals are kept either by
 * adding the difference between a row's new and stored value, which needs the stored value still
 * in place, or by re-summing every row afterwards. Totals go through the IDataModel when one is
 * given, otherwise straight onto the bill.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.scmc.pm.enums.DiscountTypeEnum;
import kd.scmc.pm.enums.ExchangeTypeEnum;

/**
 * Stateless holder of static helpers; every method works only on the bill, rows and model passed
 * in.
 */
public class BackCalculationHelper {

	/**
	 * Fallback amount scale when a bill has no currency set. It is also the scale kept by
	 * intermediate divisions such as taxrate/100 and amount/qty, so rounding to the currency scale
	 * happens only on final figures.
	 */
	public static final int PRECISION = 10;// 金额精度

	/**
	 * 根据源单的单据体行索引逆向计算整单数据
	 * 
	 * @param bill
	 * @param rowIndexs
	 * @param propName
	 * @param model
	 */
	public static void backCalculation(DynamicObject bill, int[] rowIndexs, String propName, IDataModel model) {

		// Recomputes only the listed rows from propName. Header totals are moved by difference
		// inside calculationAmount rather than re-summed, so rows not listed keep their stored
		// contribution.
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		for (int rowindex : rowIndexs) {
			DynamicObject entry = entries.get(rowindex);
			// 计算金额
			calculationAmount(bill, entry, propName, model);
		}
	}

	/**
	 * Used when the tax amount itself was entered: each listed row keeps its gross amount and
	 * takes a new net amount.
	 */
	public static void backCalculationByTaxAmount(DynamicObject bill, int[] rowIndexs) {
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		for (int rowindex : rowIndexs) {
			DynamicObject entry = entries.get(rowindex);
			// 计算金额
			calculationAmountByTaxAmount(bill, entry);
		}
	}

	/**
	 * Recomputes every row, then sums the three stored row amounts into the header. The sums
	 * overwrite whatever calculationAmount wrote to the header through its difference updates, so
	 * the final totals come from the rows alone.
	 */
	private static void calculWholeBill(DynamicObjectCollection entries, DynamicObject bill, String propName,
			IDataModel model) {
		// 单据级金额累计
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal totalAllAmount = BigDecimal.ZERO;
		BigDecimal totalTaxAmount = BigDecimal.ZERO;
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			// 计算金额
			calculationAmount(bill, entry, propName, model);
			// 计算单据级字段，含税金额
			totalAllAmount = totalAllAmount.add(entry.getBigDecimal("amountandtax"));
			// 计算单据级字段，无税金额
			totalAmount = totalAmount.add(entry.getBigDecimal("amount"));
			// 计算单据级字段，税额
			totalTaxAmount = totalTaxAmount.add(entry.getBigDecimal("taxamount"));

		}
		// 赋值单据级金额
		if (model != null) {
			// With a model the totals go through setValue, so the form model sees the change;
			// without one they are written onto the bill object.
			model.setValue("totalallamount", totalAllAmount);
			model.setValue("totalamount", totalAmount);
			model.setValue("totaltaxamount", totalTaxAmount);
		} else {
			bill.set("totalallamount", totalAllAmount);
			bill.set("totalamount", totalAmount);
			bill.set("totaltaxamount", totalTaxAmount);
		}
	}

	/**
	 * Recomputes all rows but re-sums only the gross total; the net and tax header totals are left
	 * to the difference updates done inside calculationAmount.
	 */
	public static void backCalculsettlecurrencyIstax(DynamicObject bill, String propName, IDataModel model) {
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		BigDecimal totalAllAmount = BigDecimal.ZERO;
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			// 计算金额
			calculationAmount(bill, entry, propName, model);
			BigDecimal amountAndTax = entry.getBigDecimal("amountandtax");
			totalAllAmount = totalAllAmount.add(amountAndTax);

		}
		if (model != null) {
			model.setValue("totalallamount", totalAllAmount);
		} else {
			bill.set("totalallamount", totalAllAmount);
		}
	}

	/**
	 * Recomputes all rows and rebuilds all three header totals from the row sums.
	 */
	public static void backCalculsettlecurrency(DynamicObject bill, String propName, IDataModel model) {
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		calculWholeBill(entries, bill, propName, model);
	}

	/**
	 * 计算金额
	 * 
	 * @param bill
	 * @param entry
	 * @param propName
	 * @param model
	 */
	private static void calculationAmount(DynamicObject bill, DynamicObject entry, String propName, IDataModel model) {

		// 是否含税
		Boolean istax = (Boolean) bill.get("istax");

		// The rate is stored as a percentage, so 13 becomes 0.1300000000 before it is used as a
		// factor.
		BigDecimal taxRate = entry.getBigDecimal("taxrate");
		taxRate = taxRate.divide(new BigDecimal(100), PRECISION, RoundingMode.HALF_UP);

		// 精度
		int precision = getPrecision(bill);
		// 本位币精度
		int currencyPrecision = getCurrencyPrecision(bill);

		// Starts at zero for each call, so the header adjustment made below equals this row's
		// change alone.
		BigDecimal totalBalance = BigDecimal.ZERO;

		BigDecimal amountAndTax = BigDecimal.ZERO;
		BigDecimal curAmountAndTax = BigDecimal.ZERO;
		BigDecimal taxAmout = BigDecimal.ZERO;
		BigDecimal curTaxAmount = BigDecimal.ZERO;
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal curamount = BigDecimal.ZERO;
		BigDecimal priceAndTax = BigDecimal.ZERO;
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal discountamount = BigDecimal.ZERO;
		// 汇率
		BigDecimal exChangeRate = bill.getBigDecimal("exchangerate");
		// Chosen from the bill's exchangetype and handed, with the rate, to
		// AmountHelper.convertByExRate for every base-currency figure.
		boolean isIndirectRate = ExchangeTypeEnum.isIndirectRate(bill.getString("exchangetype"));

		// Gross-driven path, taken only for tax-inclusive bills. Example with rate 13 and
		// precision 2: amountandtax 113 gives tax 113/1.13*0.13 = 13.00 and net 100.00.
		if (istax && "amountandtax".equals(propName)) {
			// 含税金额
			amountAndTax = entry.getBigDecimal("amountandtax");
			// The entered gross is rounded to the settlement scale first, so tax and net are split
			// from the value as it will be stored.
			amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);
			// 计算本位币含税金额
			curAmountAndTax = AmountHelper.convertByExRate(amountAndTax, exChangeRate, isIndirectRate,
					currencyPrecision);
			// 税额
			taxAmout = amountAndTax.divide(BigDecimal.ONE.add(taxRate), PRECISION, RoundingMode.HALF_UP)
					.multiply(taxRate);
			// Tax is rounded before net is derived from it, so net plus tax equals the rounded
			// gross exactly at that scale.
			taxAmout = taxAmout.setScale(precision, RoundingMode.HALF_UP);
			// 计算本位币税额
			curTaxAmount = AmountHelper.convertByExRate(taxAmout, exChangeRate, isIndirectRate, currencyPrecision);
			// 无税金额
			amount = amountAndTax.subtract(taxAmout);
			amount = amount.setScale(precision, RoundingMode.HALF_UP);
			// 本位币无税金额
			curamount = curAmountAndTax.subtract(curTaxAmount);
			// The base-currency net is taken as base gross minus base tax rather than converted on
			// its own, so the three base-currency figures still add up after each is rounded.
			curamount = curamount.setScale(currencyPrecision, RoundingMode.HALF_UP);
			// 计算单价和折扣额
			Map<String, BigDecimal> result = calPriceAndDiscountamount(bill, entry, Boolean.FALSE);

			priceAndTax = result.get("priceandtax");
			price = result.get("price");
			discountamount = result.get("discountamount");

			// These move the header totals by difference, so they must stay ahead of the entry.set
			// calls below. The gross total is not adjusted here because amountandtax is the value
			// being entered.
			changeTotalAmount(bill, entry, taxAmout, "taxamount", "totaltaxamount");
			changeTotalAmount(bill, entry, amount, "amount", "totalamount");

		} else if ("amount".equals(propName)) {
			// 无税金额
			amount = entry.getBigDecimal("amount");
			// Net-driven path, taken for any bill when propName is "amount", whatever istax holds.
			// Example with rate 13 and precision 2: amount 100 gives tax 13.00 and amountandtax
			// 113.00.
			amount = amount.setScale(precision, RoundingMode.HALF_UP);
			// 本位币无税金额
			curamount = AmountHelper.convertByExRate(amount, exChangeRate, isIndirectRate, currencyPrecision);
			// 税额
			taxAmout = amount.multiply(taxRate);
			taxAmout = taxAmout.setScale(precision, RoundingMode.HALF_UP);
			// 本位币税额
			curTaxAmount = AmountHelper.convertByExRate(taxAmout, exChangeRate, isIndirectRate, currencyPrecision);

			amountAndTax = amount.add(taxAmout);
			amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);

			// 本位币含税金额
			curAmountAndTax = curamount.add(curTaxAmount);
			// Base gross is built from the base net and base tax, as in the gross path, so the
			// three base figures stay consistent after rounding.
			curAmountAndTax = curAmountAndTax.setScale(currencyPrecision, RoundingMode.HALF_UP);

			// 计算单价和折扣额
			Map<String, BigDecimal> result = calPriceAndDiscountamount(bill, entry, Boolean.FALSE);
			// calPriceAndDiscountamount picks gross or net by the bill's istax flag and reads it
			// from the row before the writes below.
			priceAndTax = result.get("priceandtax");
			price = result.get("price");
			discountamount = result.get("discountamount");

			// The tax total moves by difference here and the gross total just after. The net total
			// is not touched because amount is the entered value.
			changeTotalAmount(bill, entry, taxAmout, "taxamount", "totaltaxamount");

			// Difference between the new gross and the row's stored gross, read before the row is
			// overwritten; for example, stored 100 and new 113 add 13 to totalallamount.
			BigDecimal balance = calcTotalBalance(entry, amountAndTax, "amountandtax");
			totalBalance = totalBalance.add(balance);

			// The adjusted gross total goes through the model when one is present, otherwise onto
			// the bill; the tax total above is always written onto the bill.
			if (model != null) {
				model.setValue("totalallamount",
						bill.getBigDecimal("totalallamount").add(totalBalance));
			} else {
				bill.set("totalallamount", bill.getBigDecimal("totalallamount").add(totalBalance));
			}
		}

		// Row fields are written last, after every difference update has read the old values.
		entry.set("amount", amount);
		entry.set("curamount", curamount);
		entry.set("taxamount", taxAmout);
		entry.set("curtaxamount", curTaxAmount);
		entry.set("amountandtax", amountAndTax);
		entry.set("curamountandtax", curAmountAndTax);

		// Only prices and discount amount are written here; the discount rate returned by
		// calPriceAndDiscountamount is dropped, so the row keeps its own.
		entry.set("price", price);
		entry.set("priceandtax", priceAndTax);
		entry.set("discountamount", discountamount);
	}

	/**
	 * Handles an entered tax amount: gross stays as stored and net becomes gross minus tax.
	 * Example: amountandtax 113 with an entered tax of 12 gives amount 101.00 at precision 2.
	 */
	private static void calculationAmountByTaxAmount(DynamicObject bill, DynamicObject entry) {
		// 是否含税
		Boolean istax = (Boolean) bill.get("istax");

		// 精度
		int precision = getPrecision(bill);
		// 本位币精度
		int currencyPrecision = getCurrencyPrecision(bill);

		// 含税金额
		BigDecimal amountAndTax = BigDecimal.ZERO;
		// 本位币含税金额
		BigDecimal curAmountAndTax = BigDecimal.ZERO;
		// 税额
		BigDecimal taxAmount = BigDecimal.ZERO;
		// 本位币税额
		BigDecimal curTaxAmount = BigDecimal.ZERO;
		// 未税金额
		BigDecimal amount = BigDecimal.ZERO;
		// 本位币未税金额
		BigDecimal curamount = BigDecimal.ZERO;

		// 汇率
		BigDecimal exChangeRate = bill.getBigDecimal("exchangerate");
		boolean isIndirectRate = ExchangeTypeEnum.isIndirectRate(bill.getString("exchangetype"));

		// The check tolerates a null istax; only a true flag runs the recalculation.
		if (istax != null && istax) {
			// 税额
			taxAmount = entry.getBigDecimal("taxamount");
			taxAmount = taxAmount.setScale(precision, RoundingMode.HALF_UP);
			// 本位币税额
			curTaxAmount = AmountHelper.convertByExRate(taxAmount, exChangeRate, isIndirectRate, currencyPrecision);

			// 含税金额 原币、本位币不变
			amountAndTax = entry.getBigDecimal("amountandtax");
			// The base-currency gross is kept as stored, not reconverted, so only the base tax is
			// converted with the current rate and the base net is what remains.
			curAmountAndTax = entry.getBigDecimal("curamountandtax");

			// 未税金额
			amount = amountAndTax.subtract(taxAmount);
			amount = amount.setScale(precision, RoundingMode.HALF_UP);
			// 本位币未税金额
			curamount = curAmountAndTax.subtract(curTaxAmount);
			curamount = curamount.setScale(currencyPrecision, RoundingMode.HALF_UP);

			// Only the net header total is moved by difference; the gross total needs no change
			// since the row's gross is kept.
			changeTotalAmount(bill, entry, amount, "amount", "totalamount");
		}

		entry.set("amount", amount);
		entry.set("curamount", curamount);
		entry.set("taxamount", taxAmount);
		entry.set("curtaxamount", curTaxAmount);
		entry.set("amountandtax", amountAndTax);
		entry.set("curamountandtax", curAmountAndTax);
	}

	/**
	 * 根据源单金额逆向计算单价、折扣额和折扣率
	 *
	 * @param bill
	 * @param rowIndexs
	 */
	public static void backCalculationPrice(DynamicObject bill, int[] rowIndexs) {
		// Recalculating the discount rate is off here, so fixed-discount rows keep their stored
		// per-unit discount.
		backCalculationPrice(bill, rowIndexs, Boolean.FALSE);
	}

	/**
	 * Rewrites only prices, discount amount and discount rate; amounts and header totals are not
	 * touched. The rate written back includes the value derived for fixed discounts when
	 * isCalDiscountRate is true.
	 */
	public static void backCalculationPrice(DynamicObject bill, int[] rowIndexs, Boolean isCalDiscountRate) {
		for (int rowindex : rowIndexs) {
			DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
			DynamicObject entry = entries.get(rowindex);

			// 计算单价和折扣额
			Map<String, BigDecimal> result = calPriceAndDiscountamount(bill, entry, isCalDiscountRate);
			BigDecimal priceAndTax = result.get("priceandtax");
			BigDecimal price = result.get("price");
			BigDecimal discountamount = result.get("discountamount");
			BigDecimal discountrate = result.get("discountrate");

			entry.set("priceandtax", priceAndTax);
			entry.set("price", price);
			entry.set("discountamount", discountamount);
			entry.set("discountrate", discountrate);
		}
	}

	/**
	 * 根据源单金额逆向计算税率和单价、整单数据(源单金额 一起变的情况)
	 *
	 * @param bill
	 * @param rowIndexs
	 * @param model
	 */
	public static void backCalculationTaxRate(DynamicObject bill, int[] rowIndexs, IDataModel model) {

		// 是否含税
		Boolean istax = (Boolean) bill.get("istax");

		for (int rowindex : rowIndexs) {
			// Reset for each row, so each row adds only its own gross change to the header.
			BigDecimal totalBalance = BigDecimal.ZERO;
			DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
			DynamicObject entry = entries.get(rowindex);

			// Tax-inclusive rows keep their gross, base gross and unit gross price. Other rows
			// keep their net, base net and unit net price, and the remaining figures follow the
			// row's tax rate.
			BigDecimal taxRate = entry.getBigDecimal("taxrate");// 税率
			taxRate = taxRate.divide(new BigDecimal(100), PRECISION, RoundingMode.HALF_UP);

			// 汇率
			BigDecimal exChangeRate = bill.getBigDecimal("exchangerate");
			boolean isIndirectRate = ExchangeTypeEnum.isIndirectRate(bill.getString("exchangetype"));

			// 精度
			int precision = getPrecision(bill);
			// 本位币精度
			int currencyPrecision = getCurrencyPrecision(bill);

			// 含税
			if (istax) {
				// 本位币含税金额
				BigDecimal curAmountAndTax = entry.getBigDecimal("curamountandtax");
				// 含税金额
				BigDecimal amountAndTax = entry.getBigDecimal("amountandtax");
				// 含税单价
				BigDecimal priceAndTax = entry.getBigDecimal("priceandtax");
				// 税额
				BigDecimal taxAmout = amountAndTax.divide(BigDecimal.ONE.add(taxRate), PRECISION, RoundingMode.HALF_UP)
						.multiply(taxRate);
				// Example at rate 13 and precision 2: stored gross 226 gives tax 26.00 and net
				// 200.00, while gross and base gross stay as stored.
				taxAmout = taxAmout.setScale(precision, RoundingMode.HALF_UP);
				// 本位币税额
				BigDecimal curTaxAmount = AmountHelper.convertByExRate(taxAmout, exChangeRate, isIndirectRate,
						currencyPrecision);
				// 未税金额
				BigDecimal amount = amountAndTax.subtract(taxAmout);
				amount = amount.setScale(precision, RoundingMode.HALF_UP);
				// 本位币未税金额
				BigDecimal curamount = curAmountAndTax.subtract(curTaxAmount);
				curamount = curamount.setScale(currencyPrecision, RoundingMode.HALF_UP);
				// 未税单价
				BigDecimal price = priceAndTax.divide(BigDecimal.ONE.add(taxRate), PRECISION, RoundingMode.HALF_UP);

				// Both adjustments read the row's old tax and net, so they must stay ahead of the
				// entry writes below. The gross total needs no change since gross is kept.
				changeTotalAmount(bill, entry, taxAmout, "taxamount", "totaltaxamount");
				changeTotalAmount(bill, entry, amount, "amount", "totalamount");

				entry.set("taxamount", taxAmout);
				entry.set("curtaxamount", curTaxAmount);
				entry.set("amount", amount);
				entry.set("curamount", curamount);
				// Only the net price is rederived and the gross price stays; for example, 11.30 at
				// rate 13 gives 10.0000000000.
				entry.set("price", price);
			} else {
				// 未税金额
				BigDecimal amount = entry.getBigDecimal("amount");
				// 未税单价
				BigDecimal price = entry.getBigDecimal("price");
				// 本位币未税金额
				BigDecimal curamount = entry.getBigDecimal("curamount");
				// 折扣方式
				String discountType = entry.getString("discounttype");
				// 折扣值、折扣率、折让
				BigDecimal discountrate =entry.getBigDecimal("discountrate");
				// 税额
				BigDecimal taxAmout = amount.multiply(taxRate);
				// Example at rate 13 and precision 2: stored net 200 gives tax 26.00 and gross
				// 226.00.
				taxAmout = taxAmout.setScale(precision, RoundingMode.HALF_UP);
				// 本位币税额
				BigDecimal curTaxAmount = AmountHelper.convertByExRate(taxAmout, exChangeRate, isIndirectRate,
						currencyPrecision);

				// 含税金额
				BigDecimal amountAndTax = amount.add(taxAmout);
				amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);

				// 本位币含税金额
				BigDecimal curAmountAndTax = curamount.add(curTaxAmount);
				curAmountAndTax = curAmountAndTax.setScale(currencyPrecision, RoundingMode.HALF_UP);

				// 含税单价
				BigDecimal priceAndTax = price.multiply(BigDecimal.ONE.add(taxRate));

				// 折扣额
				BigDecimal discountamount = BigDecimal.ZERO;

				// The discount amount is rebuilt from the stored discount value and the new gross
				// price, using the same rules as the non-tax path of calPriceAndDiscountamount.
				BigDecimal qty = entry.getBigDecimal("qty");
				if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
					// Percentage discount: gross price 11.30, qty 10 and rate 10 give 11.30*10*0.1
					// = 11.30.
					discountrate = discountrate.divide(new BigDecimal(100), PRECISION, RoundingMode.HALF_UP);
					discountamount = priceAndTax.multiply(qty).multiply(discountrate);
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)
						|| DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType)) {
					// Per-unit and fixed discounts hold a net per-unit value, so it is grossed up:
					// 1 per unit, qty 10 and rate 13 give 11.30.
					discountamount = discountrate.multiply(qty).multiply(BigDecimal.ONE.add(taxRate));
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				}
				// Tax and gross header totals move by the difference from the row's stored values,
				// so these steps run before the row is overwritten.
				changeTotalAmount(bill, entry, taxAmout, "taxamount", "totaltaxamount");

				BigDecimal balance = calcTotalBalance(entry, amountAndTax, "amountandtax");
				totalBalance = totalBalance.add(balance);

				// This path needs a non-null model; the gross total is always set through it.
				model.setValue("totalallamount",
						bill.getBigDecimal("totalallamount").add(totalBalance));
				// 赋值金额相关字段
				entry.set("taxamount", taxAmout);
				entry.set("curtaxamount", curTaxAmount);
				entry.set("amountandtax", amountAndTax);
				entry.set("curamountandtax", curAmountAndTax);
				entry.set("priceandtax", priceAndTax);
				entry.set("discountamount", discountamount);
			}
		}

	}

	/**
	 * 单据头的金额反算
	 *
	 * @param bill
	 * @param istax
	 * @param model
	 */
	public static void backCalculationWholeBillIsTax(DynamicObject bill, Boolean istax, IDataModel model) {

		// 获取整单单据体对象
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		// istax picks the driving field: tax-inclusive bills treat each row's gross as entered,
		// and other bills treat its net as entered. calculWholeBill then rebuilds every row and
		// all three header totals.
		String propName = "";
		// 是否含税
		if (istax) {

			// 逆向计算不含税单据行
			propName = "amountandtax";

		} else {
			// 逆向计算含税单据行
			propName = "amount";

		}
		calculWholeBill(entries, bill, propName, model);
	}

	/**
	 * 汇率变更
	 * @param bill
	 */
	public static void backCalculationWholeBillExchangeRate(DynamicObject bill) {
		// Reconverts every row's base-currency amounts after the exchange rate changes;
		// original-currency amounts, prices and header fields are not touched.
		Boolean istax = (Boolean) bill.get("istax");// 含税
		// 本位币精度
		int currencyPrecision = getCurrencyPrecision(bill);
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		BigDecimal exchangerate = bill.getBigDecimal("exchangerate");
		boolean isIndirectRate = ExchangeTypeEnum.isIndirectRate(bill.getString("exchangetype"));
		// Tax-inclusive bills convert gross and tax and take base net as their difference. Other
		// bills convert net and tax and add them for base gross, so the two converted figures and
		// the derived one balance.
		if (istax) {
			BigDecimal curTotalAllAmount = BigDecimal.ZERO;
			BigDecimal curTotalAmount = BigDecimal.ZERO;
			for (int i = 0; i < entries.size(); i++) {
				DynamicObject entry = entries.get(i);
				// 获取原币 含税金额
				BigDecimal amountAndTax = entry.getBigDecimal("amountandtax");
				// 获取原币 税额
				BigDecimal taxamount = entry.getBigDecimal("taxamount");
				// 汇率转化本位币 含税金额
				BigDecimal curAmountAndTax = AmountHelper.convertByExRate(amountAndTax, exchangerate, isIndirectRate,
						currencyPrecision);
				// 汇率转化本位币 税额
				BigDecimal curtaxamount = AmountHelper.convertByExRate(taxamount, exchangerate, isIndirectRate,currencyPrecision);
				// 本位币 无税金额
				BigDecimal curamount = curAmountAndTax.subtract(curtaxamount);
				curamount = curamount.setScale(currencyPrecision, RoundingMode.HALF_UP);
				// 本位币金额设置
				entry.set("curamount", curamount);
				entry.set("curtaxamount", curtaxamount);
				entry.set("curamountandtax", curAmountAndTax);
				// 本币含税金额累计
				curamount = curamount.setScale(currencyPrecision, RoundingMode.HALF_UP);
				curTotalAllAmount = curTotalAllAmount.add(curAmountAndTax);
				curTotalAmount = curTotalAmount.add(curamount);
			}
		} else {
			BigDecimal curTotalAllAmount = BigDecimal.ZERO;
			BigDecimal curTotalAmount = BigDecimal.ZERO;
			for (int i = 0; i < entries.size(); i++) {
				DynamicObject entry = entries.get(i);
				// 获取原币 无税金额
				BigDecimal entryAmount = entry.getBigDecimal("amount");
				// 获取原币 税额
				BigDecimal entryTaxAmount = entry.getBigDecimal("taxamount");
				// 汇率转化本位币 无税金额
				BigDecimal curamount = AmountHelper.convertByExRate(entryAmount, exchangerate, isIndirectRate,currencyPrecision);
				// 汇率转化本位币 税额
				BigDecimal curtaxamount = AmountHelper.convertByExRate(entryTaxAmount, exchangerate, isIndirectRate,currencyPrecision);
				// 本位币 含税金额
				BigDecimal curAmountAndTax = curamount.add(curtaxamount);
				curAmountAndTax = curAmountAndTax.setScale(currencyPrecision, RoundingMode.HALF_UP);
				// 本位币金额设置
				entry.set("curamount", curamount);
				entry.set("curtaxamount", curtaxamount);
				entry.set("curamountandtax", curAmountAndTax);
				// 本位币金额累计
				curTotalAllAmount = curTotalAllAmount.add(curAmountAndTax);
				curTotalAmount = curTotalAmount.add(curamount);
			}
		}
	}

	/**
	 * 计算单据级总金额，更新差额
	 *
	 * @param bill
	 * @param entryInfo
	 * @param amount
	 * @param entryAmountField
	 * @param headAmountField
	 */
	private static void changeTotalAmount(DynamicObject bill, DynamicObject entryInfo, BigDecimal amount,
			String entryAmountField, String headAmountField) {

		// Moves a header total by the row's change: a header of 500, a stored row value of 90 and
		// a new value of 100 give 510. The row must still hold its old value when this runs, and
		// the result is written onto the bill directly, not through a model.
		BigDecimal balance = amount.subtract(entryInfo.getBigDecimal(entryAmountField));
		bill.set(headAmountField, bill.getBigDecimal(headAmountField).add(balance));
	}

	// 计算新金额与分录原金额的差额
	private static BigDecimal calcTotalBalance(DynamicObject entryInfo, BigDecimal amount, String entryAmountField) {
		// Same difference as changeTotalAmount, but returned, so the caller chooses how to write
		// the header.
		return amount.subtract(entryInfo.getBigDecimal(entryAmountField));
	}

	/**
	 * 获取当前精度，默认为10
	 *
	 * @param bill
	 * @return
	 */
	private static int getPrecision(DynamicObject bill) {

		// The scale for original-currency amounts comes from the settlement currency's
		// amtprecision; without one it falls back to PRECISION.
		int precision = PRECISION;
		DynamicObject currency = bill.getDynamicObject("settlecurrency");
		if (currency != null) {
			precision = currency.getInt("amtprecision");
		}
		return precision;
	}
	/**
	 * The scale for base-currency amounts is read from the bill's currency field in the same way,
	 * also falling back to PRECISION.
	 */
	private static int getCurrencyPrecision(DynamicObject bill) {

		DynamicObject currencyObj = bill.getDynamicObject("currency");
		// 本位币精度
		int currencyPrecision = PRECISION;
		if (currencyObj != null) {
			currencyPrecision = currencyObj.getInt("amtprecision");
		}
		return currencyPrecision;
	}
	/**
	 * Derives unit gross price, unit net price, discount amount and discount value from the row's
	 * stored amount and quantity, without writing the row; callers decide which keys to store.
	 * Tax-inclusive bills start from amountandtax and others from amount, and the discount type
	 * picks the formula.
	 */
	private static Map<String, BigDecimal> calPriceAndDiscountamount(DynamicObject bill, DynamicObject entry,
			Boolean isCalDiscountRate) {

		// 含税单价
		BigDecimal priceAndTax = BigDecimal.ZERO;
		// 折扣额
		BigDecimal discountamount = BigDecimal.ZERO;
		// 单价
		BigDecimal price = BigDecimal.ZERO;
		// 是否含税
		Boolean istax = (Boolean) bill.get("istax");

		// 折扣方式
		String discountType = entry.getString("discounttype");
		// 折扣值、折扣率、折让
		BigDecimal discountrate =entry.getBigDecimal("discountrate");

		if (isCalDiscountRate == null) {
			isCalDiscountRate = Boolean.FALSE;
		}
		// 固定单价 并且要重新计算的情况
		if (DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType) && isCalDiscountRate) {
			// For a fixed discount being recalculated, the stored discount amount is the input and
			// the per-unit value is derived from it further down.
			discountrate = BigDecimal.ZERO;
			discountamount = entry.getBigDecimal("discountamount");
		}
	    // 是否为赠品
		Boolean isPresent = entry.getBoolean("ispresent");
		// Gift rows start from their stored prices; the percentage-discount formulas below use
		// these instead of dividing the amount.
		if (isPresent) {
			priceAndTax = entry.getBigDecimal("priceandtax");
			price = entry.getBigDecimal("price");
		}
		// 数量
		BigDecimal qty = entry.getBigDecimal("qty");
		// With zero or negative quantity no division happens. The result then holds zeros, except
		// for the stored prices on gift rows and the stored discount amount in the fixed-discount
		// recalculation case.
		if (qty.compareTo(BigDecimal.ZERO) > 0) {

			BigDecimal taxRate = entry.getBigDecimal("taxrate");
			taxRate = taxRate.divide(new BigDecimal(100), PRECISION, RoundingMode.HALF_UP);

			// 精度
			int precision = getPrecision(bill);

			if (istax) {// 含税

				// 含税金额
				BigDecimal amountAndTax = entry.getBigDecimal("amountandtax");
				amountAndTax = amountAndTax.setScale(precision, RoundingMode.HALF_UP);

				if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
					BigDecimal dividedDiscountRate = discountrate.divide(new BigDecimal(100), PRECISION,
							RoundingMode.HALF_UP);
					if (!isPresent) {
						// The discounted amount over qty is undiscounted: gross 90, qty 10 and
						// rate 10 give 9/0.9 = 10 per unit, and a discount of 10*10*0.1 = 10.00.
						// cheackDiscountRateToEntry and checkDiscountRateToOther flag rates of 100
						// or more, which would make this divisor zero or negative.
						priceAndTax = amountAndTax.divide(qty, PRECISION, RoundingMode.HALF_UP)
								.divide(BigDecimal.ONE.subtract(dividedDiscountRate), PRECISION, RoundingMode.HALF_UP);
					} else {
						priceAndTax = priceAndTax.setScale(PRECISION, RoundingMode.HALF_UP);
					}
					discountamount = priceAndTax.multiply(qty).multiply(dividedDiscountRate);
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)
						|| (DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType) && !isCalDiscountRate)) {
					// The per-unit discount is added back: gross 90, qty 10 and a discount of 1
					// give a price of 10 and a discount amount of 10.00. The fixed type lands here
					// when the rate is not being recalculated, and its value is treated as
					// per-unit.
					priceAndTax = amountAndTax.divide(qty, PRECISION, RoundingMode.HALF_UP).add(discountrate);
					discountamount = discountrate.multiply(qty);
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				} else if (DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType) && isCalDiscountRate) {
					// The per-unit discount comes from the stored total: discount 20, gross 80 and
					// qty 10 give 2 per unit and a price of (80+20)/10 = 10.
					discountrate = discountamount.divide(qty, PRECISION, RoundingMode.HALF_UP);
					priceAndTax = amountAndTax.add(discountamount).divide(qty, PRECISION, RoundingMode.HALF_UP);
				} else {
					// With no recognised discount type the price is simply gross over qty.
					priceAndTax = amountAndTax.divide(qty, PRECISION, RoundingMode.HALF_UP);

				}
				// On tax-inclusive bills the net price always follows from the gross price.
				price = priceAndTax.divide(BigDecimal.ONE.add(taxRate), PRECISION, RoundingMode.HALF_UP);
			} else {// 未税

				BigDecimal amount = entry.getBigDecimal("amount");
				amount = amount.setScale(precision, RoundingMode.HALF_UP);

				if (DiscountTypeEnum.DISRATE.getValue().equals(discountType)) {
					BigDecimal dividedDiscountRate = discountrate.divide(new BigDecimal(100), PRECISION,
							RoundingMode.HALF_UP);

					if (!isPresent) {
						// Same undiscounting as the gross path, but on net: net 90, qty 10 and
						// rate 10 give a net price of 10. The discount amount is then taken on the
						// gross price, so at tax 13 it is 11.30*10*0.1 = 11.30.
						price = amount.divide(qty, PRECISION, RoundingMode.HALF_UP)
								.divide(BigDecimal.ONE.subtract(dividedDiscountRate), PRECISION, RoundingMode.HALF_UP);
					} else {
						price = price.setScale(PRECISION, RoundingMode.HALF_UP);
					}
					priceAndTax = price.multiply(BigDecimal.ONE.add(taxRate)).setScale(PRECISION, RoundingMode.HALF_UP);

					discountamount = priceAndTax.multiply(qty).multiply(dividedDiscountRate);
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				} else if (DiscountTypeEnum.UNITDIS.getValue().equals(discountType)
						|| (DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType) && !isCalDiscountRate)) {
					price = amount.divide(qty, PRECISION, RoundingMode.HALF_UP).add(discountrate);
					priceAndTax = price.multiply(BigDecimal.ONE.add(taxRate)).setScale(PRECISION, RoundingMode.HALF_UP);
					// The per-unit value is net here, so the discount amount is grossed up: 1 per
					// unit, qty 10 and rate 13 give 11.30.
					discountamount = discountrate.multiply(qty).multiply(BigDecimal.ONE.add(taxRate));
					discountamount = discountamount.setScale(precision, RoundingMode.HALF_UP);
				} else if (DiscountTypeEnum.FIXEDDIS.getValue().equals(discountType) && isCalDiscountRate) {
					// The stored discount amount is gross, so the per-unit value is divided by
					// 1+rate to bring it to net: 22.60 over qty 10 at rate 13 gives 2.
					discountrate = discountamount.divide(qty, PRECISION, RoundingMode.HALF_UP).divide(BigDecimal.ONE.add(taxRate),
							PRECISION, RoundingMode.HALF_UP);
					price = amount.divide(qty, PRECISION, RoundingMode.HALF_UP).add(discountrate);
					priceAndTax = price.multiply(BigDecimal.ONE.add(taxRate)).setScale(PRECISION, RoundingMode.HALF_UP);
				} else {
					// With no recognised discount type, net over qty is grossed up by the tax
					// rate.
					price = amount.divide(qty, PRECISION, RoundingMode.HALF_UP);
					priceAndTax = price.multiply(BigDecimal.ONE.add(taxRate));
					priceAndTax = priceAndTax.setScale(PRECISION, RoundingMode.HALF_UP);
				}

			}
		}


		// Keys match the row field names, so callers copy them straight across; discountrate is
		// the stored value unless it was derived above.
		Map<String, BigDecimal> result = new HashMap<>();
		result.put("priceandtax", priceAndTax);
		result.put("price", price);
		result.put("discountamount", discountamount);
		result.put("discountrate", discountrate);

		return result;
	}

	// 检查单据体的折扣率
	public static Boolean cheackDiscountRateToEntry(DynamicObject bill) {
		// Returns FALSE at the first percentage-discount row whose rate is 100 or more; other
		// discount types are not checked.
		BigDecimal discountrate = BigDecimal.ZERO;
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
		Boolean result = Boolean.TRUE;
		for (int j = 0; j < entrys.size(); j++) {
			DynamicObject entry = entrys.get(j);
			discountrate = (BigDecimal) entry.get("discountrate");
			String discounttype = (String) entry.get("discounttype");
			if ((discountrate.compareTo(new BigDecimal("100")) > 0
					|| discountrate.compareTo(new BigDecimal("100")) == 0)
					&& DiscountTypeEnum.DISRATE.getValue().equals(discounttype)) {
				result = Boolean.FALSE;
				break;
			}
		}
		return result;
	}

	// 校验其他字段的折扣率的合法性
	public static Boolean checkDiscountRateToOther(int[] rowIndexs, IDataModel model) {
		// Reads from the form model by row index and skips rows without a rate; unlike the
		// bill-level check, it keeps scanning all given rows.
		Boolean result = Boolean.TRUE;
		for (int i = 0; i < rowIndexs.length; i++) {
			int rowIndex = rowIndexs[i];
			BigDecimal discountrate = BigDecimal.ZERO;
			discountrate = (BigDecimal) model.getValue("discountrate", rowIndex);
			String discounttype = (String) model.getValue("discounttype", rowIndex);
			if (discountrate != null &&(discountrate.compareTo(new BigDecimal("100")) > 0||discountrate.compareTo(new BigDecimal("100")) == 0) && DiscountTypeEnum.DISRATE.getValue().equals(discounttype)){
				result = Boolean.FALSE;
			}
		}
		return result;
	}

	// 输入类型反算折扣率
	public static void defBackDiscountRate(DynamicObject bill) {

		// For bills flagged inputamount, a non-gift row with a percentage discount of exactly 100
		// is reset to no discount type and a zero rate; compareTo makes 100.00 count as 100. Rows
		// with other rates are left as they are.
		Boolean inputAmount = bill.getBoolean("inputamount");
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			String discountType = entry.getString("discounttype");
			BigDecimal discountRate = entry.getBigDecimal("discountrate");
			Boolean isPresent = entry.getBoolean("ispresent");
			if (inputAmount && !isPresent && DiscountTypeEnum.DISRATE.getValue().equals(discountType)
					&& discountRate != null && BigDecimalUtil.HUNDRED.compareTo(discountRate) == 0) {
				entry.set("discounttype", DiscountTypeEnum.NULL.getValue());
				entry.set("discountrate", BigDecimalUtil.ZERO);
			}
		}

	}

}
