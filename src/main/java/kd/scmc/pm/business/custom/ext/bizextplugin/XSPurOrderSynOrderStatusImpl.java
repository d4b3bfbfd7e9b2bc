/*
 * Recomputes each order entry's row close status and then the header close state. For four listed
 * line type numbers, a row closes when a performed quantity or amount has reached its target;
 * other line types keep their stored status. The header closes only when no row ends up open. The
 * bill must be non-null with a billentry collection, and every entry must carry a line type.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scmc.pm.enums.RowCloseStatusEnum;
import kd.sdk.scmc.pm.extpoint.IXPurOrderCasePlugin;

public class XSPurOrderSynOrderStatusImpl implements IXPurOrderCasePlugin {
    private static final Log logger = LogFactory.getLog(XSPurOrderSynOrderStatusImpl.class);

    /**
     *
     * @param srcBill 销售订单实体实例
     * @return 是否成功
     */
    @Override
    public boolean activeSynOrderBillStatus(DynamicObject srcBill) {

        //从单据实例中获取表体行数据
        DynamicObjectCollection billEntry = srcBill
                .getDynamicObjectCollection("billentry");
        //定义整单行关闭状态为true
        boolean flag = true;
        //遍历当前行数据
        int size = billEntry.size();
        for (int i = 0; i < size; i++) {
            // 循环获取当前行对象
            DynamicObject row = billEntry.get(i);

            //需要由行的类型决定
            DynamicObject lineType = row.getDynamicObject("linetype");
            String number = lineType.getString("number");
            // Field pairs by line type: "010" compares invbaseqty to receivebaseqtydown, "030" and
            // "040" compare receivebaseqty to it, and "020-2" compares performamount to
            // amountandtax.
            if ("010".equals(number)||"030".equals(number)||"020-2".equals(number)||"040".equals(number)) {
                BigDecimal qtyDown = null;
                BigDecimal qty = null;
                if("010".equals(number)) {
                     qtyDown = row.getBigDecimal("receivebaseqtydown");
                     qty = row.getBigDecimal("invbaseqty");
                }else if("030".equals(number)||"040".equals(number)) {
                    qtyDown = row.getBigDecimal("receivebaseqtydown");
                    qty = row.getBigDecimal("receivebaseqty");
                }else if("020-2".equals(number)) {
                    qtyDown = row.getBigDecimal("amountandtax");
                    qty = row.getBigDecimal("performamount");
                }
                // A row with either value null is skipped, keeping its status and not holding the
                // header open.
                if(qty == null || qtyDown == null) {
                    continue;
                }
                //返回1,x大于y，返回0，x等于y,返回-1，x小于y
                if (qty.compareTo(qtyDown)>=0) {
                    row.set("rowclosestatus", RowCloseStatusEnum.ROWCLOSE.getValue());

                }else {
                    row.set("rowclosestatus",RowCloseStatusEnum.UNROWCLOSE.getValue());
                    flag = false;
                }
            } else {
                //其他行类型沿用已有的行关闭状态
                String rowCloseStatus = row.getString("rowclosestatus");
                // Only the explicit open value keeps the header open; any other stored status,
                // null included, counts as closed.
                if (RowCloseStatusEnum.UNROWCLOSE.getValue().equals(rowCloseStatus)) {
                    flag = false;
                }
            }
        }

        //整单取决于所有行是否完全执行完毕（所有行都是执行完的）
        logger.info("整单是否完全关闭:{}", flag);

        // An empty entry list leaves flag true and closes the header. Closing takes the changer as
        // closer, and the method returns true in every case.
        if (flag) {
            //所有行关闭则整单关闭
            srcBill.set("closestatus", "B");
            srcBill.set("closer", srcBill.getDynamicObject("changer"));
            srcBill.set("closedate", TimeServiceHelper.now());
        }else {
            srcBill.set("closestatus", "A");
            srcBill.set("closer", null);
            srcBill.set("closedate", null);
        }
        return true;
    }

}
