/*
 * Tests the currency helper. An org's base currency and rate table come from the org record, and
 * rates are found in a table by source and target currency at a date. Equal currencies give one
 * and a missing argument gives zero. The map form returns the rate together with its quote type.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

class CurrencyHelperTest {

    // currencies: 1 CNY, 2 USD, 3 JPY; rate table 9
    private final Date now = new Date();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        save(obj("bd_currency", "id", 1L), obj("bd_exratetable", "id", 9L));
        // Org 100 has both a currency and a table, while org 200 has neither, unlike org 300,
        // which is not stored at all.
        save(obj("bos_org", "id", 100L, "basecurrency", obj("bd_currency", "id", 1L),
                "exratetable", obj("bd_exratetable", "id", 9L)), obj("bos_org", "id", 200L));
        // USD quoted directly, JPY indirectly (0.05 CNY per JPY, quoted as 20)
        save(obj("bd_exrate", "id", 1L, "exratetable", 9L, "sourcecurrency", 2L, "targetcurrency", 1L,
                "exrate", new BigDecimal("7.1"), "indirect", false),
                obj("bd_exrate", "id", 2L, "exratetable", 9L, "sourcecurrency", 3L, "targetcurrency", 1L,
                "exrate", new BigDecimal("0.05"), "indirect", true));
    }

    @Test
    void orgCurrencyTableAndRate() {
        // The ids found here are fed back into the rate lookup, so the whole chain from org to
        // rate is checked.
        Long cur = (Long) CurrencyHelper.getCurrency(100L).getPkValue();
        Long table = (Long) CurrencyHelper.getExRateTable(100L).getPkValue();
        assertEquals(1L, cur);
        assertEquals(9L, table);
        assertEquals(new BigDecimal("7.1"), CurrencyHelper.getExChangeRate(2L, cur, table, now));
    }

    @Test
    void orgWithoutCurrencyGivesNull() {
        assertNull(CurrencyHelper.getCurrency(0L));
        assertNull(CurrencyHelper.getCurrency(200L));
        assertNull(CurrencyHelper.getCurrency(300L));
        assertNull(CurrencyHelper.getExRateTable(null));
        assertNull(CurrencyHelper.getExRateTable(300L));
    }

    @Test
    void sameCurrencyIsOneAndMissingArgumentZero() {
        // Equal ids give one even though currency 5 has no rates at all.
        assertEquals(BigDecimal.ONE, CurrencyHelper.getExChangeRate(5L, 5L, 9L, now));
        assertEquals(BigDecimal.ONE, CurrencyHelper.getExRate(5L, 5L, 9L, now, "A"));
        assertEquals(BigDecimal.ZERO, CurrencyHelper.getExChangeRate(2L, 1L, null, now));
        assertEquals(BigDecimal.ZERO, CurrencyHelper.getExRate(2L, 1L, 9L, now, null));
        assertEquals(Map.of("exchangerate", BigDecimal.ZERO, "exchangetype", "A"),
                CurrencyHelper.getExRateMap(null, 1L, 9L, now));
        // no rate in force keeps the defaults
        assertEquals(Map.of("exchangerate", BigDecimal.ZERO, "exchangetype", "A"),
                CurrencyHelper.getExRateMap(4L, 1L, 9L, now));
    }

    @Test
    void directAndIndirectQuotes() {
        assertEquals(new BigDecimal("7.1"), CurrencyHelper.getExRate(2L, 1L, 9L, now, "A"));
        // "B" asks for the indirect quote
        assertEquals(BaseDataServiceHelper.getExchangeRateByQuoteType(9L, 2L, 1L, now, true),
                CurrencyHelper.getExRate(2L, 1L, 9L, now, "B"));
        assertEquals(Map.of("exchangerate", new BigDecimal("7.1"), "exchangetype", "A"),
                CurrencyHelper.getExRateMap(2L, 1L, 9L, now));
        // The JPY rate is stored with indirect true, so the map reports type B instead of the
        // default A.
        assertEquals("B", CurrencyHelper.getExRateMap(3L, 1L, 9L, now).get("exchangetype"));
    }
}
