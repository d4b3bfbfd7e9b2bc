/*
 * Describes the purchase-order change bill for the change framework it extends. getXBillEntryAndOp
 * returns three entry configs: the main entry, the pay-plan entry and the delivery-plan entry.
 * Each config is keyed by its entity identifier and names the entry's toolbar, its add, delete and
 * modify buttons, and its change-type and source-id fields. getXBillEnablePropertyList reads the
 * header's tax and input-amount flags. From them it decides which single price or amount field on
 * the entry stays editable. The other hook overrides are left empty.
 */
package kd.scmc.pm.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;
import kd.scmc.pm.business.helper.BillParameterHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * <p>
 * 补实现抽象类 XBillChangeService 
 */
public class XPurOrderBillChangeService extends XBillChangeService {
    /**
     *
     * 获取需要变更的单据体标识及对应的操作栏定义
     * @return Map<String, Map<String, String>>
     */
    @SdkDeprecated
	@Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>();
        // 单据体标识
        Map<String, String> billEntry = new HashMap<>();
        billEntry.put("entity", "billentry");
        // Positions 0, 1 and 2 of this list become the add, delete and modify buttons below, so
        // the order of these adds matters.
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
        // The main-entry map is put into the result before the "rowcancel" check. Because the
        // result holds the same map object, a flag added afterwards still appears in the returned
        // config.
        result.put(billEntry.get("entity"), billEntry);
        
        //是否勾选【能删除分录行】
        Boolean cancelDelete = BillParameterHelper.getIsEnableDeleteLine("pm_xspurorderbill");
        // The parameter is read for "pm_xspurorderbill". Only a TRUE result adds "rowcancel"; null
        // or FALSE leaves the key absent. The flag applies to the main entry only, and the
        // pay-plan and delivery-plan entries never get it.
        if (cancelDelete != null && cancelDelete){
        	billEntry.put("rowcancel", "false");
        }
        
        // 付款计划单据体标识
        Map<String, String> payEntry = new HashMap<>();
        // The pay-plan entry uses its own toolbar, button keys and change-type and source-id
        // fields, all with a "_pay" or "pay" affix. This keeps it separate from the main entry.
        payEntry.put("entity", "purbillentry_pay");
        payEntry.put("entry_toolbar","toolbar_pay");
        payEntry.put("btn_add","addrow_pay");
        payEntry.put("btn_delete","deleterow_pay");
        payEntry.put("btn_modify","modifyrow_pay");
        // 单据体变更类型字段
        payEntry.put("changetype", "payentrychangetype");
        // 单据体源头内码字段（变更明细关联的成功前单据分录）
        payEntry.put("srcid", "payentrysrcid");
        // As with the other entries, the config is stored under its own "entity" value, here
        // "purbillentry_pay".
        result.put(payEntry.get("entity"), payEntry);
        // 交货计划单据体标识
        Map<String, String> deliverEntry = new HashMap<>();
        // The delivery-plan entry follows the same layout with "_deliver" and "del" affixed keys.
        deliverEntry.put("entity", "purbillentry_deliver");
        deliverEntry.put("entry_toolbar","toolbar_deliver");
        deliverEntry.put("btn_add","addrow_deliver");
        deliverEntry.put("btn_delete","deleterow_deliver");
        deliverEntry.put("btn_modify","modifyrow_deliver");
        // 单据体变更类型字段
        deliverEntry.put("changetype", "delentrychangetype");
        // 单据体源头内码字段（变更明细关联的成功前单据分录）
        deliverEntry.put("srcid", "delentrysrcid");
        // After this put the result holds three entries, keyed "billentry", "purbillentry_pay" and
        // "purbillentry_deliver".
        result.put(deliverEntry.get("entity"), deliverEntry);
        return result;
    }

    /**
     * 变更源单（变更明细值写入源单前调用）
     * @param srcBill 源单
     */
    @Override
    public void beforeSrcBillChange(DynamicObject srcBill) {
    }

    /**
     * 变更源单（变更明细写入源单后调用，可分别获取srcBill/xBill的变更后的数据）
     * @param xBill 变更单
     */
    @Override
    public void afterSrcBillChange(DynamicObject xBill) {
    }

    /**
     * 变更单业务校验（前）
     * @param xBill 变更单
     */
    @Override
    public void beforeXBillBizValid(DynamicObject xBill) {
    }

    /**
     * 变更单业务校验（后）
     * @param xBill 变更单
     */
    @Override
    public void afterXBillBizValid(DynamicObject xBill) {
    }

    /**
     * 变更单提交（前）
     * @param xBill 变更单
     */
    @Override
    public void beforeXBillSubmit(DynamicObject xBill) {
    }

    /**
     * 变更单审核（前）
     * @param xBill 变更单
     */
    @Override
    public void beforeXBillAudit(DynamicObject xBill) {
    }

    /**
     * 获取变更单可编辑字段（根据含税与录入金额控制单据体可编辑字段）
     * 
     * @param xBill 变更单 readonly
     * @return enable : 可编辑的字段；unenable : 不可编辑的字段
     */
    @Override
    public Map<String, Set<String>> getXBillEnablePropertyList(DynamicObject xBill) {
        // The result always holds two keys, "enable" and "unenable", each mapped to a set of field
        // identifiers.
        Map<String, Set<String>> result = new HashMap<>(2);
        
        
        // 设置单据体enable属性property
        Set<String> billEnableFieldList = new HashSet<>(16);
        Set<String> billUnEnableFieldList = new HashSet<>(16);
        
        // These two header flags together pick one of the four branches below. The four branches
        // cover every true/false combination, so exactly one of them runs.
        Boolean inputAmount = xBill.getBoolean("inputamount");
        Boolean isTax = xBill.getBoolean("istax");
        
        // 含税 + 录入金额
        if(isTax && inputAmount) {
            // 业务字段标识
            billEnableFieldList.add("amountandtax");
            // In each branch, exactly one of the four fields (price, priceandtax, amount,
            // amountandtax) is editable and the other three are not. For example, istax true and
            // inputamount false gives enable {priceandtax} and unenable {amount, price,
            // amountandtax}.
            billUnEnableFieldList.add("priceandtax");
            billUnEnableFieldList.add("price");
            billUnEnableFieldList.add("amount");
        }else if(isTax && !inputAmount) {
            // 含税 + 录入单价
            billEnableFieldList.add("priceandtax");
            billUnEnableFieldList.add("amount");
            billUnEnableFieldList.add("price");
            billUnEnableFieldList.add("amountandtax");
        }else if(!isTax && inputAmount) {
            // 未含税 + 录入金额
            billEnableFieldList.add("amount");
            billUnEnableFieldList.add("price");
            billUnEnableFieldList.add("priceandtax");
            billUnEnableFieldList.add("amountandtax");
        }else if(!isTax && !inputAmount) {
            // 未含税录入单价
            billEnableFieldList.add("price");
            billUnEnableFieldList.add("amountandtax");
            billUnEnableFieldList.add("amount");
            billUnEnableFieldList.add("priceandtax");
        }

        // 可编辑字段
        result.put("enable", billEnableFieldList);
        // 不可编辑字段
        result.put("unenable", billUnEnableFieldList);
        // Callers get both sets even though each branch fills them with fixed values; a set is
        // never empty once a branch has run.
        return result;
    }

}
