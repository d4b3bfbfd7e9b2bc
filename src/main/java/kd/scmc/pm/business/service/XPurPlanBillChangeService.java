/*
 * Builds the change-bill configuration for the single entry "billentry" under a purchase-plan
 * bill. The config gives the entry's toolbar, its add, delete and modify buttons, and its
 * change-type and source-id fields. A "rowcancel" flag is added only when the bill parameter for
 * "pm_xpurplanbill" is on.
 */
package kd.scmc.pm.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;
import kd.scmc.pm.business.helper.BillParameterHelper;

/**
 * <p>
 * 补实现抽象类 XBillChangeService 
 */
public class XPurPlanBillChangeService extends XBillChangeService {
    /**
     *
     * 获取需要变更的单据体标识及对应的操作栏定义
     * @return Map<String, Map<String, String>>
     */
    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>();
        // 单据体标识
        Map<String, String> billEntry = new HashMap<>();
        billEntry.put("entity", "billentry");
        // Buttons are assigned from this list by position, so changing the add order swaps which
        // operation each button maps to.
        List<String> keys = new ArrayList<>();
        keys.add("addrow");
        keys.add("deleterow");
        keys.add("modifyrow");
        billEntry.put("entry_toolbar","tbmainentry");
        billEntry.put("btn_add",keys.get(0));
        billEntry.put("btn_delete",keys.get(1));
        billEntry.put("btn_modify",keys.get(2));
        // 单据体变更类型字段
        billEntry.put("changetype", "entrychangetype");
        // 单据体源头内码字段（变更明细关联的成功前单据分录）
        billEntry.put("srcid", "entrysrcid");
        
        //是否勾选【能删除分录行】
        Boolean cancelDelete = BillParameterHelper.getIsEnableDeleteLine("pm_xpurplanbill");
        // A null result from the helper counts as off, and the key is then left out of the map
        // entirely.
        if (cancelDelete != null && cancelDelete){
        	billEntry.put("rowcancel", "false");
        }
        
        // The returned map holds one entry, stored under the value of "entity", which is
        // "billentry".
        result.put(billEntry.get("entity"), billEntry);
        return result;
    }
}
