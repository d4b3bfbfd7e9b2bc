/*
 * Checks how BackCalculationHelper recalculates purchase order rows after one field changes: tax,
 * net and gross amounts, base-currency amounts, unit prices, discounts and header totals, plus the
 * discount rate checks. The bill fixture converts at 2 direct or 0.5 indirect, which both double
 * amounts into base currency. Every header total starts at 100, so each expected total shows
 * whether a method rebuilds it from the rows or moves it by the row's difference. Rows hold qty 10
 * at 13 % tax, so a gross of 113 splits into 100 net and 13 tax.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillDataModel;
import kd.scmc.pm.enums.DiscountTypeEnum;
import kd.scmc.pm.enums.ExchangeTypeEnum;

class BackCalculationHelperTest {

    private static final String RATE = DiscountTypeEnum.DISRATE.getValue();
    private static final String UNIT = DiscountTypeEnum.UNITDIS.getValue();
    private static final String FIXED = DiscountTypeEnum.FIXEDDIS.getValue();

    // Amounts in 2 decimals; rate 2 direct or 0.5 indirect, both double; header totals 100 each.
    private static DynamicObject bill(boolean istax, boolean indirect, DynamicObject... lines) {
        ExchangeTypeEnum type = indirect ? ExchangeTypeEnum.INDIRECT : ExchangeTypeEnum.DIRECT;
        // Indirect 0.5 and direct 2 both turn 100 into 200 in base currency, since 100 / 0.5 = 200
        // and 100 * 2 = 200.
        return obj("pm_purorderbill", "istax", istax, "exchangerate", n(indirect ? 0.5 : 2),
                "exchangetype", type.getValue(), "settlecurrency", obj("bd_currency", "amtprecision", 2),
                "currency", obj("bd_currency", "amtprecision", 2), "totalamount", n(100),
                "totaltaxamount", n(100), "totalallamount", n(100), "billentry", rows(lines));
    }

    // A row of qty 10 at 13 % tax, amounts zero unless given; numbers become BigDecimal.
    private static DynamicObject line(Object... pairs) {
        // Amounts start at zero, so a total moved by difference grows by the full new row value.
        DynamicObject r = row("qty", n(10), "taxrate", n(13), "amount", n(0), "taxamount", n(0),
                "amountandtax", n(0));
        for (int i = 0; i < pairs.length; i += 2) {
            // Only Number values become BigDecimal; strings such as "100.00" and booleans are set
            // as given.
            r.set((String) pairs[i], pairs[i + 1] instanceof Number ? n(pairs[i + 1]) : pairs[i + 1]);
        }
        return r;
    }

    private static BigDecimal n(Object v) {
        // Going through toString keeps 11.3 as exactly 11.3, whereas new BigDecimal(11.3) would
        // carry the double's binary error.
        return new BigDecimal(v.toString());
    }

    private static DynamicObject at(DynamicObject bill, int i) {
        return bill.getDynamicObjectCollection("billentry").get(i);
    }

    // Each named number equals the expected value.
    private static void is(DynamicObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            BigDecimal v = o.getBigDecimal((String) pairs[i]);
            // compareTo ignores scale, so 100 matches 100.00. A null field fails with the field
            // name in the message.
            assertTrue(v != null && v.compareTo(n(pairs[i + 1])) == 0, pairs[i] + " = " + v);
        }
    }

    @Test
    void grossEntryGivesTaxNetBaseAmountsPricesAndMovesTotals() {
        // A gross of 113 at 13 % splits into 100 net and 13 tax. Doubled, that gives 226, 26 and
        // 200 in base currency, and the prices are 113 / 10 = 11.3 and 100 / 10 = 10.
        DynamicObject bill = bill(true, false, line("amountandtax", 113));
        BackCalculationHelper.backCalculation(bill, new int[]{0}, "amountandtax", new BillDataModel(bill));
        is(at(bill, 0), "taxamount", 13, "amount", 100, "curamountandtax", 226, "curtaxamount", 26,
                "curamount", 200, "priceandtax", 11.3, "price", 10, "discountamount", 0);
        // The net and tax totals move by the row change, to 100 + 100 and 100 + 13, while the
        // gross total stays at 100.
        is(bill, "totalamount", 200, "totaltaxamount", 113, "totalallamount", 100);
    }

    @Test
    void netEntryAtIndirectRateMovesTaxAndGrossTotals() {
        // A net of 100 gives 13 tax and 113 gross, with base 100 / 0.5 = 200. The old gross of 50
        // makes the gross total move by 63.
        DynamicObject bill = bill(false, true, line("amount", 100, "amountandtax", 50), line("amount", 50));
        BackCalculationHelper.backCalculation(bill, new int[]{0}, "amount", null);
        is(at(bill, 0), "taxamount", 13, "amountandtax", 113, "curamount", 200, "curtaxamount", 26,
                "curamountandtax", 226, "price", 10, "priceandtax", 11.3);
        // The net total stays 100, the tax total becomes 100 + 13 = 113, and the gross total
        // becomes 100 + (113 - 50) = 163.
        is(bill, "totalamount", 100, "totaltaxamount", 113, "totalallamount", 163);
        // through a model
        BackCalculationHelper.backCalculation(bill, new int[]{1}, "amount", new BillDataModel(bill));
        // Row 2's net of 50 adds 6.5 tax and 56.5 gross, giving 113 + 6.5 and 163 + 56.5.
        is(bill, "totaltaxamount", 119.5, "totalallamount", 219.5);
    }

    @Test
    void editedTaxMovesOnlyTheNetAmount() {
        // With tax edited to 14, net becomes 113 - 14 = 99, base tax becomes 14 * 2 = 28 and base
        // net becomes 226 - 28 = 198, while the gross stays.
        DynamicObject bill = bill(true, false,
                line("amountandtax", 113, "curamountandtax", 226, "amount", 100, "taxamount", 14));
        BackCalculationHelper.backCalculationByTaxAmount(bill, new int[]{0});
        is(at(bill, 0), "amount", 99, "curtaxamount", 28, "curamount", 198, "amountandtax", 113);
        // The net total moves by 99 - 100 = -1, and the tax total stays at 100.
        is(bill, "totalamount", 99, "totaltaxamount", 100);
    }

    @Test
    void pricesAndDiscountsByType() {
        for (boolean tax : new boolean[]{true, false}) {
            String f = tax ? "amountandtax" : "amount";
            Object d = tax ? 10 : 11.3;
            // Three rows at 90 reach the same list prices: 10 % off, 1 off per unit, or a fixed
            // discount d. d is 10 for the tax bill and 11.3 for the net bill.
            DynamicObject bill = bill(tax, false, line(f, 90, "discounttype", RATE, "discountrate", 10),
                    line(f, 90, "discounttype", UNIT, "discountrate", 1),
                    line(f, 90, "discounttype", FIXED, "discountrate", 5, "discountamount", d));
            BackCalculationHelper.backCalculationPrice(bill, new int[]{0, 1, 2}, true);
            for (int i = 0; i < 3; i++) {
                // On the tax bill, 90 / 0.9 / 10 gives 10 gross per unit and 10 / 1.13 =
                // 8.8495575221 net; on the net bill, the price is 10 net and 11.3 gross.
                is(at(bill, i), "priceandtax", tax ? 10 : 11.3, "price", tax ? 8.8495575221 : 10,
                        "discountamount", d);
            }
            // a fixed discount is spread back over the quantity
            is(at(bill, 2), "discountrate", 1);
        }
        // without recalculation a fixed discount counts per unit
        DynamicObject bill = bill(true, false, line("amountandtax", 90, "discounttype", FIXED, "discountrate", 5));
        // Without the recalculation flag, the fixed 5 counts per unit: (90 + 5 * 10) / 10 = 14,
        // with a discount of 50.
        BackCalculationHelper.backCalculationPrice(bill, new int[]{0});
        is(at(bill, 0), "priceandtax", 14, "discountamount", 50);
    }

    @Test
    void taxRateChangeAddsEachRowBalanceOnce() {
        DynamicObject bill = bill(false, false,
                line("amount", 100, "amountandtax", 100, "price", 10, "curamount", 200, "discounttype", RATE,
                        "discountrate", 10),
                line("amount", 100, "amountandtax", 100, "price", 10, "curamount", 200));
        // Both rows get 13 tax on 100 net and 113 gross, so the tax and gross totals each move by
        // 13 per row to 100 + 26 = 126. The old gross of 100 is replaced, not added to.
        BackCalculationHelper.backCalculationTaxRate(bill, new int[]{0, 1}, new BillDataModel(bill));
        is(at(bill, 0), "taxamount", 13, "amountandtax", 113, "curtaxamount", 26, "curamountandtax", 226,
                "priceandtax", 11.3, "discountamount", 11.3);
        is(bill, "totaltaxamount", 126, "totalallamount", 126);
    }

    @Test
    void taxRateChangeOnGrossBillKeepsGross() {
        DynamicObject bill = bill(true, false,
                line("amountandtax", 113, "amount", 113, "priceandtax", 11.3, "curamountandtax", 226));
        // On a gross bill the 113 gross is kept, the old net of 113 becomes 100, and the price
        // becomes 100 / 10 = 10.
        BackCalculationHelper.backCalculationTaxRate(bill, new int[]{0}, null);
        is(at(bill, 0), "taxamount", 13, "amount", 100, "curtaxamount", 26, "curamount", 200, "price", 10,
                "amountandtax", 113);
        // The net total moves by 100 - 113 = -13 to 87, and the tax total moves by +13 to 113.
        is(bill, "totalamount", 87, "totaltaxamount", 113);
    }

    @Test
    void wholeBillRecalculationsSetHeaderTotals() {
        // every total rebuilt from the rows
        DynamicObject bill = bill(false, false, line("amount", 100), line("amount", 50));
        // Nets of 100 and 50 at 13 % give 13 and 6.5 tax and 113 and 56.5 gross. The totals are
        // rebuilt, not added to the starting 100.
        BackCalculationHelper.backCalculationWholeBillIsTax(bill, false, null);
        is(at(bill, 1), "amountandtax", 56.5);
        is(bill, "totalamount", 150, "totaltaxamount", 19.5, "totalallamount", 169.5);
        // gross total rebuilt, net and tax totals moved by difference
        bill = bill(true, false, line("amountandtax", 113), line("amountandtax", 226));
        BillDataModel model = new BillDataModel(bill);
        // Here the gross total is rebuilt to 113 + 226 = 339, while the net and tax totals add the
        // rows' 300 and 39 to 100.
        BackCalculationHelper.backCalculsettlecurrencyIstax(bill, "amountandtax", model);
        is(bill, "totalamount", 400, "totaltaxamount", 139, "totalallamount", 339);
        // This method rebuilds all three totals from the rows.
        BackCalculationHelper.backCalculsettlecurrency(bill, "amountandtax", model);
        is(bill, "totalamount", 300, "totaltaxamount", 39, "totalallamount", 339);
        // the flag picks the gross amount as the source
        at(bill, 1).set("amountandtax", n(339));
        // With the flag true, the gross of 339 is the source: row 2's net becomes 300, the net
        // total 100 + 300 = 400, and the gross total 113 + 339 = 452.
        BackCalculationHelper.backCalculationWholeBillIsTax(bill, true, model);
        is(bill, "totalamount", 400, "totalallamount", 452);
    }

    @Test
    void exchangeRateChangeRebuildsBaseAmountsFromTheEntrySide() {
        // tax bill from gross at 0.5 indirect, net bill from net at 2 direct
        for (boolean tax : new boolean[]{true, false}) {
            // 100 + 13 differs from 120, so the results show which side each bill converts.
            DynamicObject bill = bill(tax, tax, line("amount", 100, "taxamount", 13, "amountandtax", 120));
            BackCalculationHelper.backCalculationWholeBillExchangeRate(bill);
            // The tax bill at 0.5 indirect gives 120 / 0.5 = 240 gross, 26 tax and 240 - 26 = 214
            // net. The net bill at 2 direct gives 200 net, 26 tax and 226 gross. The row amount
            // itself stays 100.
            is(at(bill, 0), "curtaxamount", 26, "curamount", tax ? 214 : 200, "curamountandtax", tax ? 240 : 226,
                    "amount", 100);
        }
    }

    @Test
    void discountRatesOfHundredOrMoreAreRejected() {
        DynamicObject bill = bill(true, false, line("discounttype", UNIT, "discountrate", 150),
                line("discounttype", RATE, "discountrate", 99.99));
        BillDataModel model = new BillDataModel(bill);
        // A unit discount of 150 passes, so the hundred limit applies to rate rows, and 99.99 is
        // under it.
        assertTrue(BackCalculationHelper.cheackDiscountRateToEntry(bill));
        assertTrue(BackCalculationHelper.checkDiscountRateToOther(new int[]{0, 1}, model));
        at(bill, 1).set("discountrate", n("100"));
        assertFalse(BackCalculationHelper.cheackDiscountRateToEntry(bill));
        // A rate of exactly 100 fails both checks, whatever the order of the indexes.
        assertFalse(BackCalculationHelper.checkDiscountRateToOther(new int[]{1, 0}, model));
        at(bill, 1).set("discountrate", null);
        // A row with no rate passes.
        assertTrue(BackCalculationHelper.checkDiscountRateToOther(new int[]{1}, model));
    }

    @Test
    void fullDiscountRateIsClearedOnAmountInput() {
        // The rate "100.00" is a string with scale 2 and still counts as a full rate.
        DynamicObject bill = bill(true, false, line("discounttype", RATE, "discountrate", "100.00"),
                line("discounttype", RATE, "discountrate", 100, "ispresent", true),
                line("discounttype", RATE, "discountrate", 99));
        // Without the inputamount flag, nothing changes.
        BackCalculationHelper.defBackDiscountRate(bill);
        assertEquals(RATE, at(bill, 0).getString("discounttype"));
        bill.set("inputamount", true);
        BackCalculationHelper.defBackDiscountRate(bill);
        assertEquals(DiscountTypeEnum.NULL.getValue(), at(bill, 0).getString("discounttype"));
        is(at(bill, 0), "discountrate", 0);
        // Row 2 is flagged ispresent and keeps its 100, and row 3's 99 is under 100 and kept.
        is(at(bill, 1), "discountrate", 100);
        is(at(bill, 2), "discountrate", 99);
    }
}
