/*
 * These tests check the two quota calculations of SupermeQuotaCalculateImpl:
 * quotaCalculateServiceImpl gives results in the line's business and aux units, and
 * quotaCalculateMServiceImpl gives the MS form in base units. Each test builds a quota assignment
 * whose dated entries hold ranked supplier rows (input, entry, sub) and may save supplier terms
 * (terms) in the in-memory DataStore. setUp clears the store before every test, so terms saved by
 * one test never reach another. eq compares BigDecimals by value, so the expected numbers can be
 * written as plain ints.
 */
package kd.scmc.pm.business.service.quotamodel.quotacalculateserviceimpl;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateResultDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsInDetailDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsOutParamterDTO;

class SupermeQuotaCalculateImplTest {

    static final SupermeQuotaCalculateImpl IMPL = new SupermeQuotaCalculateImpl();
    /**
     * Every offset given to terms and entry is counted in milliseconds from T, the start of this
     * day, not in days.
     */
    static final LocalDate DAY = LocalDate.of(2024, 3, 1);
    // midnight of DAY: the requisition time and the MS form's time alike
    static final long T = DAY.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    /**
     * The precision is the number of decimals a unit keeps: PCS keeps none, and BOX and KG keep
     * two.
     */
    static final DynamicObject PCS = obj("bd_measureunits", "id", 1L, "precision", 0),
            BOX = obj("bd_measureunits", "id", 2L, "precision", 2), KG = obj("bd_measureunits", "id", 3L, "precision", 2);

    @BeforeEach
    void setUp() {
        // The conversions are saved under material 100, the master of material 200, which the line
        // and the terms use.
        DataStore.clear();
        // 1 box = 10 pcs = 5 kg
        save(obj("bd_unitconversion", "id", 1L, "material", 100L, "srcunit", BOX, "desunit", PCS, "numerator", 10, "denominator", 1),
                obj("bd_unitconversion", "id", 2L, "material", 100L, "srcunit", BOX, "desunit", KG, "numerator", 5, "denominator", 1));
    }

    /**
     * compareTo ignores scale, so 9 matches 9.00. expected is parsed from its text, so ints, longs
     * and strings all work.
     */
    static void eq(Object expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected.toString()).compareTo(actual), expected + " vs " + actual);
    }

    /**
     * Terms always belong to supplier 301, org 7 and material 200 with a lead time of 3. Any of
     * min, batch or max may be null to leave that limit unset.
     */
    static void terms(long id, Object min, Object batch, Object max, long from, long to) {
        save(obj("pm_supplierterms", "id", id, "supplier", 301L, "org", 7L, "material", 200L, "minbillqty", min,
                "packagebatchqty", batch, "maxbillqty", max, "leadday", 3, "effectdate", new Date(T + from), "expirydate", new Date(T + to)));
    }

    /**
     * rate becomes the row's quotarate and rank becomes its supplyrank. The supplier is an object
     * that holds only its id.
     */
    static DynamicObject sub(long supplier, int rank, int rate) {
        return row("supplyrank", rank, "quotarate", BigDecimal.valueOf(rate), "supplier", obj("bd_supplier", "id", supplier));
    }

    /**
     * The sub-rows become the entry's subentryentity. An entry built with none still counts as a
     * row of the quota.
     */
    static DynamicObject entry(long from, long to, DynamicObject... subs) {
        return row("effectdate", new Date(T + from), "expirydate", new Date(T + to), "subentryentity", rows(subs));
    }

    // line: 8 of 10 boxes left = 80 of 100 pcs, 40 of 50 kg
    static QuotaCalculateDTO input(DynamicObject... entries) {
        QuotaCalculateDTO in = new QuotaCalculateDTO();
        // Quota type "1" is asserted back later as the MS form's quota pattern, and quota id 50 as
        // its quota id.
        in.setQuotaAssign(obj("pm_quotaassign", "material", obj("bd_material", "id", 200L, "masterid", obj("bd_material", "id", 100L)),
                "quota", obj("pm_quota", "id", 50L, "quotatype", "1", "entryentity", rows(entries))));
        // The bill line lives on one object under flattened billentry.* keys. Its unit ids are 2
        // (BOX) for business, 1 (PCS) for base and 3 (KG) for aux.
        in.setPurApplyEntry(obj("pm_purapplybill", "id", 10L, "billno", "PA1", "org", 7L, "billentry.id", 11L,
                "billentry.material", 200L, "billentry.unit", 2L, "billentry.baseunit", 1L, "billentry.auxunit", 3L,
                "billentry.qty", 10, "billentry.joinqty", 2, "billentry.baseqty", 100, "billentry.joinbaseqty", 20, "billentry.auxqty", 50));
        // This map turns the line's unit ids into unit objects. A test that changes a unit id has
        // to replace the map as well.
        in.setUnits(Map.of(1L, PCS, 2L, BOX, 3L, KG));
        in.setBizTime(new Date(T));
        in.setQuotaTime(DAY);
        in.setOrgId(7L);
        in.setBaseUnit(PCS);
        QuotamsInDetailDTO ms = new QuotamsInDetailDTO();
        ms.setSrcBillId(10L);
        ms.setSrcBillEntryId(11L);
        ms.setMaterialId(200L);
        // 80 matches the line's base quantity: 100 minus the 20 already joined.
        ms.setSurplusBaseQty(BigDecimal.valueOf(80));
        in.setQuotaMSTemplate(ms);
        return in;
    }

    // The requisition line's quota for the top supplier, in business and aux units
    @Test
    void requisitionGetsTopSupplierQuota() {
        // Offsets 0 and 0 put the terms in force only at the instant T, which is exactly the
        // requisition time.
        terms(1, 50, 30, 200, 0, 0);
        List<QuotaCalculateResultDTO> r = IMPL.quotaCalculateServiceImpl(input(entry(0, 9, sub(301, 1, 100))));
        assertEquals(1, r.size());
        QuotaCalculateResultDTO q = r.get(0);
        // 80 pcs in whole batches of 30 = 90 pcs = 9 boxes = 45 kg
        eq(9, q.getQuotaqty());
        eq(45, q.getAuxqty());
        // The limits come back in boxes: max 200 pcs / 10 = 20 and min 50 pcs / 10 = 5.
        eq(20, q.getMaxbillqty());
        eq(5, q.getMinbillqty());
        eq(90, q.getBaseqty());
        eq(30, q.getPackagebatchqty());
        // 8 is the boxes still open on the line, 10 ordered minus 2 joined.
        eq(8, q.getAllotqty());
        eq(3, q.getLeadDay());
        assertEquals(List.of(301L, 10L, 11L, 1), List.of(q.getSupplier().getPkValue(), q.getSrcbillid(), q.getSrcbillentryid(), q.getSupplyrank()));
    }

    // each supplier's aux qty comes from its own quota: 4 boxes = 0 pallets, then 8 boxes = 1 pallet
    @Test
    void eachResultGetsTheAuxQtyOfItsOwnQuota() {
        DynamicObject pallet = obj("bd_measureunits", "id", 4L, "precision", 0);
        // 1 pallet = 10 boxes, so 4 boxes is 0.4 pallet and 8 boxes is 0.8 pallet.
        save(obj("bd_unitconversion", "id", 3L, "material", 100L, "srcunit", pallet, "desunit", BOX, "numerator", 10, "denominator", 1));
        // Terms exist only for supplier 301. Its 80 pcs are capped at 40 pcs = 4 boxes, while 302
        // has no terms and keeps 80 pcs = 8 boxes.
        terms(1, null, null, 40, 0, 0);
        QuotaCalculateDTO in = input(entry(0, 9, sub(301, 1, 100)), entry(0, 9, sub(302, 1, 100)));
        // The map is replaced so that aux unit id 4 resolves to the pallet.
        in.setUnits(Map.of(1L, PCS, 2L, BOX, 4L, pallet));
        in.getPurApplyEntry().set("billentry.auxunit", 4L);
        in.getPurApplyEntry().set("billentry.auxqty", 1);
        List<QuotaCalculateResultDTO> r = IMPL.quotaCalculateServiceImpl(in);
        eq(4, r.get(0).getQuotaqty());
        // 0.4 pallet at precision 0 is expected as 0 and 0.8 is expected as 1, which is rounding
        // to the nearest whole pallet rather than down.
        eq(0, r.get(0).getAuxqty());
        eq(8, r.get(1).getQuotaqty());
        eq(1, r.get(1).getAuxqty());
    }

    // lowest rank, then highest rate, then first in order, in both forms; no terms, no aux unit
    @Test
    void picksLowestRankThenHighestRateThenFirst() {
        // 301 loses on rank 2 despite its 90. Among the rank-1 rows, 303 and 304 tie at 70, ahead
        // of 302's 30, and 303 comes first. The second entry has no rows and yields no result.
        QuotaCalculateDTO in = input(entry(0, 9, sub(301, 2, 90), sub(302, 1, 30), sub(303, 1, 70), sub(304, 1, 70)), entry(0, 9));
        // Aux unit id 0 stands for no aux unit on the line, and the result is expected to have a
        // null aux unit and aux qty 0.
        in.getPurApplyEntry().set("billentry.auxunit", 0L);
        in.getPurApplyEntry().set("billentry.auxqty", 0);
        List<QuotaCalculateResultDTO> r = IMPL.quotaCalculateServiceImpl(in);
        assertEquals(1, r.size());
        assertEquals(List.of(303L, 1), List.of(r.get(0).getSupplier().getPkValue(), r.get(0).getSupplyrank()));
        eq(70, r.get(0).getQuotarate());
        // No terms are saved and the rate of 70 does not scale the quantity: the 80 pcs stay
        // whole, as 8 boxes.
        eq(8, r.get(0).getQuotaqty());
        eq(0, r.get(0).getAuxqty());
        assertNull(r.get(0).getAuxunit());
        List<QuotamsOutParamterDTO> ms = IMPL.quotaCalculateMServiceImpl(in);
        assertEquals(List.of(303L), ms.stream().map(QuotamsOutParamterDTO::getSupplierId).toList());
        eq(70, ms.get(0).getQuotaPercentage());
    }

    // one result per entry in force, both ends inclusive; none in force gives an empty list
    @Test
    void onlyEntriesInForceCount() {
        // The entries run to 1 ms before T (out), around T (in), up to exactly T (in, since the
        // end counts) and from 1 ms after T (out).
        QuotaCalculateDTO in = input(entry(-9, -1, sub(301, 1, 1)), entry(0, 9, sub(302, 1, 1)),
                entry(-9, 0, sub(303, 1, 1)), entry(1, 9, sub(304, 1, 1)));
        assertEquals(List.of(302L, 303L), IMPL.quotaCalculateServiceImpl(in).stream().map(q -> q.getSupplier().getPkValue()).toList());
        assertEquals(List.of(302L, 303L), IMPL.quotaCalculateMServiceImpl(in).stream().map(QuotamsOutParamterDTO::getSupplierId).toList());
        // Both times move, to T + 10 ms and the next day, so that no entry is in force whichever
        // time the implementation reads. Entry (0, 9) ends 1 ms before T + 10.
        in.setBizTime(new Date(T + 10));
        in.setQuotaTime(DAY.plusDays(1));
        assertEquals(List.of(), IMPL.quotaCalculateServiceImpl(in));
        assertEquals(List.of(), IMPL.quotaCalculateMServiceImpl(in));
    }

    // MS form: base units, only terms in force; 80 raised to min 100, batches of 30 = 120, capped at 110
    @Test
    void msFormKeepsBaseUnitsAndAppliesTermsInForce() {
        // These terms ended 1 ms before T. If they counted, their min of 500 would raise the
        // quantity past the expected 110.
        terms(1, 500, null, null, -9, -1);
        terms(2, 100, 30, 110, 0, 9);
        QuotamsOutParamterDTO q = IMPL.quotaCalculateMServiceImpl(input(entry(0, 9, sub(301, 1, 60)))).get(0);
        eq(110, q.getQuotaBaseQty());
        eq(110, q.getMaxbillqty());
        eq(100, q.getMinbillqty());
        eq(30, q.getPackagebatchqty());
        // The allotted base quantity is the MS template's surplus of 80, even though the quota
        // quantity became 110.
        eq(80, q.getAlloctBaseQty());
        eq(3, q.getLeadDay());
        // Base unit id 1 is the line's PCS. Quota id 50 and pattern "1" come from the quota object
        // built in input.
        assertEquals(List.of(301L, 7L, 200L, 10L, 11L, 1L, 50L, "1"), List.of(q.getSupplierId(), q.getPurchaseOrgId(),
                q.getMaterialId(), q.getSrcBillId(), q.getSrcBillEntryId(), q.getBasetUnitId(), q.getQuotaId(), q.getQuotaPattern()));
    }
}
