/*
 * Marks each application entry closed when its ordered base quantity has reached its base quantity
 * and open otherwise. The header is then closed, with the changer as closer and the current time,
 * only when every entry is closed; otherwise it is reopened and both fields are cleared.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scmc.pm.enums.BizCloseStatusEnum;
import kd.scmc.pm.enums.RowCloseStatusEnum;
import kd.sdk.scmc.pm.extpoint.IXPurApplyCasePlugin;

public class XSPurApplySynApplyStatusImpl implements IXPurApplyCasePlugin {

	/** Description:行关闭联动关闭整单，1.行全部关闭则整单关闭，2.行由关闭变不关闭则整单由关闭变不关闭
	 *@param srcBill 整单
	 *@return boolean true为正常联动,false为没有联动
	 */
	@Override
	public boolean activeSynApplyBillStatus(DynamicObject srcBill) {
		if( srcBill == null ){
			return false;
		}
		DynamicObjectCollection billentrys = srcBill.getDynamicObjectCollection("billentry");
		// A null bill or a bill without entries returns false and changes nothing.
		if( billentrys == null || billentrys.size() ==0 ){
			return false;
		}
		boolean flag =true;
		for (DynamicObject entry : billentrys ){
			BigDecimal orderbaseqty = entry.getBigDecimal("orderbaseqty");
			BigDecimal baseqty = entry.getBigDecimal("baseqty");
			// A null quantity counts as not reached. For example, orderbaseqty 8 against baseqty
			// 10 leaves the row open, while 10 or 12 closes it.
			if( orderbaseqty != null && baseqty != null && orderbaseqty.compareTo(baseqty) >= 0 ){
				entry.set("rowclosestatus",RowCloseStatusEnum.ROWCLOSE.getValue());
			}else {
				entry.set("rowclosestatus",RowCloseStatusEnum.UNROWCLOSE.getValue());
				flag = false;
			}
		}
		if( flag ){
			srcBill.set("closestatus",BizCloseStatusEnum.CLOSE.getValue());
			srcBill.set("closer",srcBill.getDynamicObject("changer"));
			srcBill.set("closedate",TimeServiceHelper.now());
		}else {
			srcBill.set("closestatus",BizCloseStatusEnum.UNCLOSE.getValue());
			srcBill.set("closer",null);
			srcBill.set("closedate",null);
		}
		return true;
	}
}
