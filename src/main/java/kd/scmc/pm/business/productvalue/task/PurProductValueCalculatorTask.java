/*
 * Scheduled job that computes purchasing metrics for every period the indicator service reports as
 * pending and pushes the results back. For each metric number and each distinct period, a
 * calculator from MetricsCalculatorFactory produces values keyed by org id, buildDataAndUpload
 * turns them into IndicatBizArgs, and pushIndicatData sends them with up to four attempts. Periods
 * that pushed successfully are then cleared from the pending range per metric. The schedule is
 * disabled only when every calculation, push and clean succeeded. A single thread-local OrgCache
 * is shared across all metrics and periods and is released in a finally block.
 */
package kd.scmc.pm.business.productvalue.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.core.common.args.IndicatBizArgs;
import kd.bd.gbs.core.common.args.IndicatBizOrgArgs;
import kd.bd.gbs.servicehelper.indicat.IndicatBizServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.scmc.pm.business.productvalue.calculator.IProductValueMetricsCalculator;
import kd.scmc.pm.business.productvalue.factory.MetricsCalculatorFactory;
import kd.scmc.pm.business.productvalue.pojo.OrgCache;

public class PurProductValueCalculatorTask extends AbstractTask {

	private static final Log logger = LogFactory.getLog(PurProductValueCalculatorTask.class);
	/**
	 * Used both to ask which periods are pending and, after a fully successful run, to disable the
	 * schedule for the same metrics.
	 */
	private static final String[] METRIC_NUMBERS = { "sm_pur_leadtime_y","sm_pur_leadtime_m", "sm_reqpur_leadtime_y", "sm_reqpur_leadtime_m","docs_add_purrequest_y",
			"docs_add_purrequest_m", "docs_add_purorder_y", "docs_add_purorder_m", "docs_cr_purorder_y","docs_cr_purorder_m",
			"approval_timeliness_purrequest_y","approval_timeliness_purrequest_m","approval_timeliness_purorder_y","approval_timeliness_purorder_m", "docs_timeliness_sq_purrequest_y",
			"docs_timeliness_sq_purrequest_m", "docs_timeliness_purrequest_y", "docs_timeliness_purrequest_m",
			"docs_timeliness_suptime_purrequest_y", "docs_timeliness_suptime_purrequest_m", "docs_timeliness_sq_purorder_y",
			"docs_timeliness_sq_purorder_m", "docs_timeliness_purorder_y", "docs_timeliness_purorder_m",
			"docs_timeliness_suptime_purorder_y", "docs_timeliness_suptime_purorder_m" };

	/**
	 * Total calls, not extra retries: the service is called at most four times, with no pause
	 * between attempts.
	 */
	private static final int MAX_ATTEMPTS = 4;
	/**
	 * Result key for a row not tied to any organisation; it is sent as IndicatBizOrgArgs(ALL, ALL,
	 * true).
	 */
	private static final String ALL = "ALL";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		logger.info("PurProductValueCalculatorTask start");
		Map<String, String[]> metericPeriodMap = IndicatBizServiceHelper.getIndicatPeriodRange(METRIC_NUMBERS);
		// Returning here happens before OrgCache.get(), so no thread-local is created that would
		// need closing.
		if(metericPeriodMap == null || metericPeriodMap.isEmpty()) {
			return;
		}
		OrgCache orgCache = OrgCache.get();
		try {
			boolean allSuccess = true;
			for (Entry<String, String[]> entry : metericPeriodMap.entrySet()) {
				String metricNumber = entry.getKey();
				String[] periodArr = entry.getValue();
				// The set drops duplicate period strings so each period is calculated and pushed
				// once.
				Set<String> periodSet = new HashSet<>(Arrays.asList(periodArr));

				List<String> successPeriodList = new ArrayList<>();
				for (String period : periodSet) {
					try {
						IProductValueMetricsCalculator calculator = MetricsCalculatorFactory
								.getMetricsCalculator(metricNumber, period, orgCache);
						Map<Object, BigDecimal> resultMap = calculator.calculate();
						if (resultMap == null) {
							resultMap = new HashMap<>(1);
						}
						// An empty result still yields one zero row so the period is pushed and
						// then cleaned; with a calculator scale of 2 the value sent is 0.00.
						if (resultMap.isEmpty()) {
							logger.info("指标编码{}，期间{}没有数据", metricNumber, period);
							resultMap.put(ALL,
									BigDecimal.ZERO.setScale(calculator.getScale(), RoundingMode.HALF_UP));
						}

						if (buildDataAndUpload(resultMap, metricNumber, period, orgCache)) {
							successPeriodList.add(period);
						} else {
							allSuccess = false;
						}
					} catch (Exception e) {
						allSuccess = false;
						logger.error("指标计算异常,指标编码{},计算期间{}",metricNumber, period,e);
					}
				}
				// Only periods whose push returned true are passed to the clean call; a failed
				// clean also counts as a failure for the whole run.
				if(!successPeriodList.isEmpty() && !cleanIndicatPeriodRange(metricNumber, successPeriodList.toArray(new String[] {}))) {
					allSuccess = false;
				}
			}
			if (allSuccess) {
				IndicatBizServiceHelper.disableSchedule(METRIC_NUMBERS);
			}
		} finally {
			orgCache.close();
		}
		logger.info("PurProductValueCalculatorTask end");
	}

	private boolean buildDataAndUpload(Map<Object, BigDecimal> indicatDataMap, String metricNumber, String period,
			OrgCache orgCache) {
		boolean pushSuccess = false;
		if (!indicatDataMap.isEmpty()) {
			Set<Object> orgIdSetObj = indicatDataMap.keySet();
			List<IndicatBizArgs> indicatBizArgList = new ArrayList<>(orgIdSetObj.size());
			// Only Long keys are looked up as organisations; the ALL string key is filtered out
			// here and handled in the loop below.
			Set<Long> orgIdSet = orgIdSetObj.stream().filter(Long.class::isInstance).map(Long.class::cast)
					.collect(Collectors.toSet());
			Map<Long, IndicatBizOrgArgs> cachedOrgs = orgCache
					.getBizOrgArgsFromCache(new ArrayList<>(orgIdSet));

			for (Entry<Object, BigDecimal> result : indicatDataMap.entrySet()) {
				// A null value is sent as "0", and toPlainString avoids exponent form, so 1E+3 is
				// sent as "1000".
				String resultStr = (result.getValue() != null) ? result.getValue().toPlainString() : "0";
				Object orgId = result.getKey();
				IndicatBizOrgArgs indicatBizOrgArgs;
				if (orgId.equals(ALL)) {
					indicatBizOrgArgs = new IndicatBizOrgArgs(ALL, ALL, true);
				} else {
					indicatBizOrgArgs = cachedOrgs.get(orgId);
				}
				IndicatBizArgs indicatBizArgs = new IndicatBizArgs(metricNumber, period, indicatBizOrgArgs,
						resultStr);
				indicatBizArgList.add(indicatBizArgs);
			}
			// Every map entry adds one argument, so this holds whenever the map was non-empty; an
			// empty map returns false without pushing.
			if (!indicatBizArgList.isEmpty()) {
				pushSuccess = pushIndicatData(indicatBizArgList, metricNumber, period);
			}
		}
		return pushSuccess;
	}

	private boolean pushIndicatData(List<IndicatBizArgs> indicatBizArgsList, String number, String period) {
		if (indicatBizArgsList == null || indicatBizArgsList.isEmpty()) {
			return false;
		}
		// A false return and a thrown exception both use up one attempt; the exception is logged
		// with its attempt number, counting from 1.
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				if (IndicatBizServiceHelper.pushIndicatData(indicatBizArgsList)) {
					return true;
				}
			} catch (Exception e) {
				logger.error("指标编码{}，期间{}数据推送第{}次失败，失败原因{}", number, period, i + 1, e);
			}
		}
		logger.error("推送指标数据重试{}次后仍然失败，指标编码{}，期间{}", MAX_ATTEMPTS, number, period);
		return false;
	}

	private boolean cleanIndicatPeriodRange(String number, String[] periods) {
		if(number == null || periods == null || periods.length == 0 ) {
			return false;
		}
		Map<String, String[]> indicatPeriodMap = new HashMap<>(16);
		indicatPeriodMap.put(number, periods);
		// Same attempt policy as pushIndicatData, applied to removing the given periods of one
		// metric from the pending range.
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				if (IndicatBizServiceHelper.cleanIndicatPeriodRange(indicatPeriodMap)) {
					return true;
				}
			} catch (Exception e) {
				logger.error("清除指标期间范围数据第{}次失败，指标编码{}，期间{}，失败原因：{}", i + 1, number, periods, e);
			}
		}
		logger.error("清除指标期间范围数据重试{}次后仍然失败，指标编码{}，期间{}", MAX_ATTEMPTS, number, periods);
		return false;
	}
}
