/*
 * Checks that MetaDataHelper reads fields, aliases, form settings and operation names from entity
 * metadata. Most tests build a small bill type in memory, with a header, one entry and an entry
 * nested inside that entry, and look up fields at each level. The other tests either seed
 * business-app rows in DataStore or register a type in EntityMetadataCache before querying it. The
 * locale test changes the JVM default locale and restores it in a finally block, so later tests
 * keep their own locale.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.DataStore;

class MetaDataHelperTest {

    // billno, org; entry billentry: qty, sub-entry subentry: lot
    private static MainEntityType billType() {
        // The type is built from the innermost level out: the sub-entry type must exist before the
        // EntryProp that wraps it is added to billentry, and billentry must exist before it is
        // added to the main type.
        EntityType sub = new EntityType("subentry");
        sub.addProperty(new DynamicProperty("lot", "Lot"));
        EntityType entry = new EntityType("billentry");
        entry.addProperty(new DynamicProperty("qty", "Quantity"));
        entry.addProperty(new EntryProp("subentry", sub));
        MainEntityType type = new MainEntityType("w9_bill");
        type.addProperty(new DynamicProperty("billno", "Bill No"));
        type.addProperty(new EntryProp("billentry", entry));
        // org is added after the entry, so the header-only name list must skip the entry property
        // in the middle and still return billno and org in declaration order.
        type.addProperty(new DynamicProperty("org", "Org"));
        return type;
    }

    @Test
    void fieldExistsOnTypeAndEntry() {
        MainEntityType t = billType();
        assertTrue(MetaDataHelper.isExistField(t, "billno"));
        assertFalse(MetaDataHelper.isExistField(t, "none"));
        assertTrue(MetaDataHelper.isExistField(t, "billentry", "qty"));
        // The two-argument form finds lot even though subentry sits inside billentry, so the entry
        // lookup reaches nested entries by their key.
        assertTrue(MetaDataHelper.isExistField(t, "subentry", "lot"));
        // A header field is not reported under an entry key, and an unknown entry key gives false
        // rather than an error.
        assertFalse(MetaDataHelper.isExistField(t, "billentry", "billno"));
        assertFalse(MetaDataHelper.isExistField(t, "noentry", "qty"));
    }

    @Test
    void propertyNamesAndAliasesByLevel() {
        MainEntityType t = billType();
        assertArrayEquals(new String[]{"billno", "org"}, MetaDataHelper.getAllPropertyNameNoEntry(t));
        assertEquals("Org", MetaDataHelper.getPropertyAlias(t, "org"));
        // An entry property gets no alias; only plain fields return one.
        assertNull(MetaDataHelper.getPropertyAlias(t, "billentry"));
        assertArrayEquals(new String[]{"qty"}, MetaDataHelper.getAllPropertyName4Entry(t, "billentry"));
        assertArrayEquals(new String[]{"lot"}, MetaDataHelper.getAllPropertyName4Entry(t, "subentry"));
        assertEquals("Quantity", MetaDataHelper.getEntryPropertyAlias(t, "billentry", "qty"));
        assertEquals("Lot", MetaDataHelper.getEntryPropertyAlias(t, "subentry", "lot"));
        // lot belongs to subentry, so asking for it under billentry yields null.
        assertNull(MetaDataHelper.getEntryPropertyAlias(t, "billentry", "lot"));
    }

    @Test
    void bizAppOfOtherIsvOrNotDeployedIsAbsent() {
        // Clearing the store first keeps rows saved by other tests from changing the result.
        DataStore.clear();
        // Both rows belong to isv "other", and neither counts as existing whether deploystatus is
        // 2 or 1; an id with no row is false as well.
        save(obj("bos_devportal_bizapp", "id", "b", "isv", "other", "deploystatus", "2"),
                obj("bos_devportal_bizapp", "id", "c", "isv", "other", "deploystatus", "1"));
        assertFalse(MetaDataHelper.isBizAppExist("b"));
        assertFalse(MetaDataHelper.isBizAppExist("c"));
        assertFalse(MetaDataHelper.isBizAppExist("none"));
    }

    @Test
    void formConfigMainEntityAndOperationName() {
        MainEntityType t = new MainEntityType("w9_form");
        t.setId("w9formid");
        t.getOperations().put("save", Map.of("name", Map.of("zh_CN", "保存", "en_US", "Save")));
        // Registering the type makes it visible to getFormConfig and getMainEntity under its key.
        EntityMetadataCache.register(t);
        assertEquals("w9_form", MetaDataHelper.getFormConfig("w9_form").getEntityTypeId());
        assertEquals("w9_form", MetaDataHelper.getMainEntity("w9_form").getKey());
        // A key that was never registered gives null rather than throwing.
        assertNull(MetaDataHelper.getMainEntity("w9_none"));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("Save", MetaDataHelper.getOpName("w9_form", "save"));
            // no text in the current language: Chinese
            Locale.setDefault(Locale.FRANCE);
            assertEquals("保存", MetaDataHelper.getOpName("w9_form", "save"));
        } finally {
            Locale.setDefault(saved);
        }
        // An operation with no entry at all gives an empty string, not null.
        assertEquals("", MetaDataHelper.getOpName("w9_form", "audit"));
    }
}
