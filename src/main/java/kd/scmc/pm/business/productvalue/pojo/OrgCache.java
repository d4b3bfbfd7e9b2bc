/*
 * Caches organisation lookups for the current thread so that repeated requests within one run
 * query each organisation only once. get() lazily creates one instance per thread in a
 * ThreadLocal, and close() removes it. Callers must call close() when the work ends, as the
 * calculator task does in a finally block, or the instance and its maps stay attached to a reused
 * thread. Two independent maps are kept: corporate-org mappings keyed by view-type combination,
 * and org number/name arguments keyed by org id. Both lookups split the requested ids into cached
 * hits and misses, fetch only the misses, then store what came back.
 */
package kd.scmc.pm.business.productvalue.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.common.args.IndicatBizOrgArgs;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.business.helper.OrgHelper;

public class OrgCache {
	private static final ThreadLocal<OrgCache> ORG_CACHE_LOCAL = new ThreadLocal<>();

	/**
	 * Outer key is fromViewType_toViewType_getDirectOrgType, so mappings resolved under different
	 * view types never mix.
	 */
	private Map<String, Map<Long, Long>> corporateCache = new HashMap<>(16);
	private Map<Long, IndicatBizOrgArgs> orgArgCahce = new HashMap<>(16);

	private OrgCache() {

	}

	public static OrgCache get() {
		if (ORG_CACHE_LOCAL.get() == null) {
			ORG_CACHE_LOCAL.set(new OrgCache());
		}
		return ORG_CACHE_LOCAL.get();
	}

	public Map<Long, Long> getCorporatesFromCache(List<Long> orgIds, String fromViewType, String toViewType,
			String getDirectOrgType) {
		Map<Long, Long> resultMap = new HashMap<>(orgIds.size());
		List<Long> noCacheOrIds = new ArrayList<>(16);
		String key = fromViewType + "_" + toViewType + "_" + getDirectOrgType;
		// Only ids absent from this inner map are sent to OrgHelper; ids the helper does not
		// return stay uncached and are requested again next time.
		Map<Long, Long> corporateMap = corporateCache.computeIfAbsent(key, k -> {
			return new HashMap<>(16);
		});

		for (Long orgId : orgIds) {
			Long companyId = corporateMap.get(orgId);
			if (companyId != null) {
				resultMap.put(orgId, companyId);
			} else {
				noCacheOrIds.add(orgId);
			}
		}
		if (!noCacheOrIds.isEmpty()) {
			Map<Long, Long> org2CompanyMap = OrgHelper.getDefaultCorporateOrg(noCacheOrIds, fromViewType, toViewType,
					getDirectOrgType);
			corporateMap.putAll(org2CompanyMap);
			resultMap.putAll(org2CompanyMap);
		}

		return resultMap;
	}

	public Map<Long, IndicatBizOrgArgs> getBizOrgArgsFromCache(List<Object> orgIds) {

		Map<Long, IndicatBizOrgArgs> resultMap = new HashMap<>(orgIds.size());
		List<Long> noCacheOrIds = new ArrayList<>(16);
		for (Object orgIdObj : orgIds) {
			// Keys may arrive as any object; toString plus parseLong turns them into Long, and a
			// non-numeric value throws NumberFormatException.
			Long orgId = Long.parseLong(orgIdObj.toString());
			IndicatBizOrgArgs indicatBizOrgArgs = orgArgCahce.get(orgId);
			if (indicatBizOrgArgs != null) {
				resultMap.put(orgId, indicatBizOrgArgs);
			} else {
				noCacheOrIds.add(orgId);
			}
		}
		// Queries bos_org only for the misses collected above; ids with no row in bos_org are
		// simply absent from the returned map.
		QFilter idFilter = new QFilter("id", "in", noCacheOrIds);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "bos_org", "id,number,name",
				idFilter.toArray(), "")) {
			for (Row row : dataSet) {
				Long orgId = row.getLong("id");
				// The false flag distinguishes real organisations from the ALL row the task builds
				// with true.
				IndicatBizOrgArgs orgArg = new IndicatBizOrgArgs(row.getString("number"), row.getString("name"), false);
				resultMap.put(orgId, orgArg);
				orgArgCahce.put(orgId, orgArg);
			}
		}
		return resultMap;
	}

	public void close() {
		ORG_CACHE_LOCAL.remove();
	}

}
