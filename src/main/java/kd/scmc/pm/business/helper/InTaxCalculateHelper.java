/*
 * Recalculates purchase-order entry rows with the algorithm configured for the pm_purorderbill
 * entity and its billentry entry in AlgorithmHelper, then re-sums the header totals with
 * AmountHelper. The two form paths, one row or all rows, build a map from row position to entry
 * object and pass it to doCalculate. doCalculate writes results through the data model between
 * beginInit and endInit and then refreshes the view. The background path runs the same calculation
 * but sets values directly on the bill DynamicObject. Both paths return with a warning when the
 * algorithm is not configured.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;

public class InTaxCalculateHelper {

	private static final Log logger = LogFactory.getLog(InTaxCalculateHelper.class);

	private static final String ENTITY_PURORDERBILL = "pm_purorderbill";

	private static final String ENTRY_KEY = "billentry";

	private InTaxCalculateHelper() {
	}

	/**
	 * 采购订单单据上是否启用价内税控制
	 * 
	 * @param bill pm_purorderbill
	 * @return true-已启用，false-未启用
	 */
	public static boolean isInTaxBill(DynamicObject bill) {
		// The property lookup lets bill types without an isintax field return false instead of
		// failing on getBoolean; a null bill is also treated as not in-tax.
		if (bill != null && bill.getDynamicObjectType().getProperty("isintax") != null) {
			return bill.getBoolean("isintax");
		}
		return false;
	}

	/**
	 * propName 是否为采购订单中 价内税字段
	 *
	 * @param propName 字段名称
	 * @return true-是，false-否
	 */
	public static boolean isInTaxField(String propName) {
		if (propName == null) {
			return false;
		}
		// The match is against the map's values, not its keys, so propName must equal one of the
		// field names the algorithm configuration maps to.
		Map<String, String> fields = AlgorithmHelper.getFields(ENTITY_PURORDERBILL, ENTRY_KEY);
		return fields != null && fields.containsValue(propName);
	}

	/**
	 * 是否支持价内税算法
	 * 
	 * @return true-支持，false-不支持
	 */
	public static boolean isAlgorithmSupported() {
		return AlgorithmHelper.isSupport(ENTITY_PURORDERBILL, ENTRY_KEY);
	}

	/**
	 * 调用单据价内税公式，重新计算单据分录（单行）
	 * 
	 * @param model         IDataModel
	 * @param view          IFormView
	 * @param changeProp    触发修改的字段
	 * @param rowIndex      修改的行号
	 */
	public static void recalcEntryByAlgorithm(IDataModel model, IFormView view, String changeProp, int rowIndex) {
		DynamicObject bill = (DynamicObject) model.getDataEntity(true);
		DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY_KEY);
		// Out-of-range rows are ignored; for example, rowIndex 3 on a bill with 3 entries returns
		// without calculating.
		if (rowIndex < 0 || rowIndex >= entries.size()) {
			return;
		}

		Map<Long, DynamicObject> entryMap = new HashMap<>(1);
		// The key is the row position as a Long; results come back under the same keys, and
		// doCalculate turns them back into the int row index for setValue.
		entryMap.put((long) rowIndex, entries.get(rowIndex));

		doCalculate(model, view, changeProp, entryMap);
	}

	/**
	 * 调用单据价内税公式，重新计算单据分录(多行)
	 * 
	 * @param model         IDataModel
	 * @param view          IFormView
	 * @param changeProp    触发修改的字段
	 */
	public static void recalcAllEntriesByAlgorithm(IDataModel model, IFormView view, String changeProp) {
		DynamicObject bill = (DynamicObject) model.getDataEntity(true);
		DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY_KEY);
		// With no rows there is nothing to send; this returns before doCalculate's support check,
		// so no warning is logged for an empty bill.
		if (entries == null || entries.isEmpty()) {
			return;
		}

		Map<Long, DynamicObject> entryMap = new HashMap<>(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			entryMap.put((long) i, entries.get(i));
		}

		doCalculate(model, view, changeProp, entryMap);
	}

	/**
	 * 直接修改单据动态对象, 不反映到前端
	 * 
	 * @param bill       DynamicObject
	 * @param changeProp 触发修改的字段
	 */
	public static void recalcAllEntriesForBackground(DynamicObject bill, String changeProp) {
		if (bill == null) {
			return;
		}
		DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY_KEY);
		if (entries == null || entries.isEmpty()) {
			return;
		}

		// The support check comes before the map is built, so an unconfigured algorithm costs only
		// the warning.
		if (!isAlgorithmSupported()) {
			logger.warn("采购订单未预置价内税金额算法配置，跳过价内税重算。entity=" + ENTITY_PURORDERBILL + ", entry=" + ENTRY_KEY);
			return;
		}

		Map<Long, DynamicObject> entryMap = new HashMap<>(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			entryMap.put((long) i, entries.get(i));
		}
		Map<Long, Map<String, Object>> calResult = AlgorithmHelper
				.batchEntryCalculate(ENTITY_PURORDERBILL, entryMap, changeProp);
		if (calResult == null || calResult.isEmpty()) {
			return;
		}

		for (Map.Entry<Long, Map<String, Object>> rowResult : calResult.entrySet()) {
			// Keys were assigned as positions in entries, so the key indexes straight back into
			// the same collection.
			int rowIndex = rowResult.getKey().intValue();
			Map<String, Object> fieldValues = rowResult.getValue();

			// A row with a null result keeps its current values.
			if (fieldValues == null) {
				continue;
			}
			
			DynamicObject entry = entries.get(rowIndex);
			for (Map.Entry<String, Object> field : fieldValues.entrySet()) {
				// Each returned field is set on the entry object itself, with no data model or
				// view involved.
				entry.set(field.getKey(), field.getValue());
			}
		}

		// 重算表头金额合计
		Map<String, BigDecimal> totalAmount = AmountHelper.calcTotalAmount(bill);
		// Totals are recomputed only after every row has been updated, so they sum the new
		// amounts; each key is written as a header field name.
		for (Map.Entry<String, BigDecimal> total : totalAmount.entrySet()) {
			bill.set(total.getKey(), total.getValue());
		}
	}

	private static void doCalculate(IDataModel model, IFormView view, String changeProp, Map<Long, DynamicObject> entryMap) {
		// Returning here leaves all rows and totals unchanged.
		if (!isAlgorithmSupported()) {
			logger.warn("采购订单未预置价内税金额算法配置，跳过价内税重算。entity=" + ENTITY_PURORDERBILL + ", entry=" + ENTRY_KEY);
			return;
		}

		// The public callers never pass an empty map, but this keeps an empty request from
		// reaching the algorithm.
		if (entryMap.isEmpty()) {
			return;
		}

    	// 触发算法计算
		Map<Long, Map<String, Object>> calResult = AlgorithmHelper
				.batchEntryCalculate(ENTITY_PURORDERBILL, entryMap, changeProp);

		if (calResult == null || calResult.isEmpty()) {
			return;
		}

		// 批量修改
		model.beginInit();
		// endInit sits in finally so it always pairs with beginInit, even if a setValue throws
		// part way through the batch.
		try {
			for (Map.Entry<Long, Map<String, Object>> rowResult : calResult.entrySet()) {
				int rowIndex = rowResult.getKey().intValue();
				Map<String, Object> fieldValues = rowResult.getValue();

				if (fieldValues == null) {
					continue;
				}

				for (Map.Entry<String, Object> field : fieldValues.entrySet()) {
					// setValue with a row index writes the field on that entry row; the key is the
					// field name the algorithm returned.
					model.setValue(field.getKey(), field.getValue(), rowIndex);
				}
			}
		} finally {
			model.endInit();
		}

		// The entity is read again after the writes so the totals are built from the recalculated
		// row values.
		DynamicObject bill = (DynamicObject) model.getDataEntity(true);

		// 重算表头金额合计
		Map<String, BigDecimal> totalAmount = AmountHelper.calcTotalAmount(bill);
		for (Map.Entry<String, BigDecimal> total : totalAmount.entrySet()) {
			// Totals are set after endInit and without a row index, so they go to header fields.
			model.setValue(total.getKey(), total.getValue());
		}

		// 刷新视图
		view.updateView(ENTRY_KEY);
		// Only these three header fields are refreshed here; any other key returned by
		// calcTotalAmount is set in the model but not redrawn by this method.
		view.updateView("totalamount");
		view.updateView("totaltaxamount");
		view.updateView("totalallamount");
	}
}
