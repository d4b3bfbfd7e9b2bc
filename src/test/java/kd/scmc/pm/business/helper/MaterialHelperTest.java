/*
 * Tests the material helper in two areas. The default tax rate is taken from the material, else
 * from the supplier, and is reloaded by id. The filters for a material list depend on the business
 * type, a first argument such as FARM, and the line type. The last flag routes the filter
 * properties through masterid.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static kd.scmc.pm.pre.BizTypePreConst.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

class MaterialHelperTest {

    /**
     * Passed as the first argument of the line-type filter, where the expected ids show it adds
     * the farm-product condition.
     */
    private static final long FARM = 1436821757829877760L;

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    private static DynamicObject material(Object taxRate) {
        return obj("bd_materialpurchaseinfo", "masterid", obj("bd_material", "taxrate", taxRate));
    }

    @Test
    void materialRateBeforeSupplierRate() {
        save(obj("bd_taxrate", "id", 13L, "taxrate", new BigDecimal("13")),
                obj("bd_taxrate", "id", 6L, "taxrate", new BigDecimal("6")));
        DynamicObject supplier = obj("bd_supplier", "taxrate", obj("bd_taxrate", "id", 6L));
        // the references carry only the id; the rate is reloaded
        DynamicObject rate = MaterialHelper.getDefaultTaxRate(supplier, material(obj("bd_taxrate", "id", 13L)));
        assertEquals(new BigDecimal("13"), rate.getBigDecimal("taxrate"));
        // No material rate, or no material at all, falls back to the supplier's rate 6; with
        // neither a material rate nor a supplier rate the result is null.
        assertEquals(new BigDecimal("6"), MaterialHelper.getDefaultTaxRate(supplier, material(null)).getBigDecimal("taxrate"));
        assertEquals(new BigDecimal("6"), MaterialHelper.getDefaultTaxRate(supplier, null).getBigDecimal("taxrate"));
        assertNull(MaterialHelper.getDefaultTaxRate(obj("bd_supplier"), material(null)));
    }

    private static List<Object> ids(List<QFilter> filters) {
        return Arrays.stream(BusinessDataServiceHelper.load("bd_material", "id", filters.toArray(new QFilter[0])))
                .map(DynamicObject::getPkValue).toList();
    }

    @Test
    void vmiAndFarmProductFilters() {
        save(obj("bd_material", "id", 1L, "enablevmi", true, "farmproducts", true),
                obj("bd_material", "id", 2L, "enablevmi", true), obj("bd_material", "id", 3L, "farmproducts", true),
                obj("bd_material", "id", 4L));
        // A VMI purchase type with first argument 1 keeps the VMI-enabled materials 1 and 2. FARM
        // with VMI return applies both conditions, leaving 1, and FARM alone keeps farm products 1
        // and 3.
        assertEquals(List.of(1L, 2L), ids(MaterialHelper.getQFilterByLineType(1L, BIZTYPE_VMI_PUR_ID, 10L, "f", false)));
        assertEquals(List.of(1L), ids(MaterialHelper.getQFilterByLineType(FARM, BIZTYPE_VMI_PURRETURN_ID, 10L, "f", false)));
        assertEquals(List.of(1L, 3L), ids(MaterialHelper.getQFilterByLineType(FARM, 1L, 10L, "f", false)));
        // When no condition applies the list is empty, but a null first argument gives null
        // instead.
        assertEquals(List.of(), MaterialHelper.getQFilterByLineType(1L, 1L, 10L, "f", false));
        // through the material master
        assertEquals("masterid.enablevmi",
                MaterialHelper.getQFilterByLineType(1L, BIZTYPE_VMI_PUR_ID, 10L, "f", true).get(0).getProperty());
        assertNull(MaterialHelper.getQFilterByLineType(null, 1L, 10L, "f", false));
    }

    @Test
    void serviceAttributeJoinOnlyForValueOtherThanOne() {
        save(obj("bd_linetype", "id", 10L, "serviceattribute", 1), obj("bd_linetype", "id", 11L, "serviceattribute", 2));
        // Line type 10 has service attribute 1 and adds nothing. Line type 11 has 2, so together
        // with FARM it gives the farm filter plus a second filter on bd_materialpurchaseinfo.
        assertEquals(List.of(), MaterialHelper.getQFilterByLineType(1L, 1L, 10L, "f", false));
        List<QFilter> filters = MaterialHelper.getQFilterByLineType(FARM, 1L, 11L, "f", false);
        assertEquals(2, filters.size());
        assertEquals("bd_materialpurchaseinfo", filters.get(1).getProperty());
    }
}
