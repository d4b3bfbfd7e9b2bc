/*
 * Answers metadata questions used by purchase code: whether a field exists, which header or entry
 * fields an entity has, their display names, whether a business app is deployed, and form, entity
 * and operation lookups. The entry walks reach at most two levels. A name can match a top-level
 * entry, or a sub-entry with that name inside any top-level entry. The four app-existence checks
 * all delegate to isBizAppExist, which reads the app record from the bos_devportal_bizapp cache
 * and swallows lookup errors.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class MetaDataHelper {
	private static final Log LOGGER = LogFactory.getLog(MetaDataHelper.class);

	/**
	 * @param entityType     实体类型
	 * @param propertyName   字段名
	 * @return boolean true-字段存在; false-字段不存在
	 */
	public static boolean isExistField(IDataEntityType entityType, String propertyName) {

		boolean isExist = false;

		// 动态获取DynamicProperty-实现IDataEntityProperty
		IDataEntityProperty dataEntiryProperty = ((EntityType) entityType).findProperty(propertyName);
		if (dataEntiryProperty != null) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * 
	 * @param entityType
	 * @param entryName
	 * @param propertyName
	 * @return
	 */
	public static boolean isExistField(IDataEntityType entityType, String entryName, String propertyName) {

		boolean isExist = false;

		// 获得指定分录的实体类型
		Map<String, EntityType> types = ((MainEntityType) entityType).getAllEntities();
		EntityType type = types.get(entryName);
		if (type != null) {
			Map<String, IDataEntityProperty> map = type.getFields();
			// The scan is a key comparison; propertyName must not be null because equals is called
			// on it.
			for (Map.Entry<String, IDataEntityProperty> field : map.entrySet()) {
				if (propertyName.equals(field.getKey())) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * @param dt             实体类型
	 * @return String[] 获取所有字段，但是不包含分录字段
	 */
	@SdkDeprecated
	public static String[] getAllPropertyNameNoEntry(IDataEntityType dt) {
		// The cast assumes the type's properties are a DynamicPropertyCollection.
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		ArrayList<String> arPropName = new ArrayList<>();

		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = (it).next();
			// EntryProp items are entry collections, not fields, so skipping them leaves header
			// field names only.
			if (!(dataEntityProp instanceof EntryProp)) {
				arPropName.add(dataEntityProp.getName());
			}
		}

		return arPropName.toArray(new String[0]);
	}

	/**
	 * @param dt             实体类型
	 * @param propertyName   字段名
	 * @return String 表头字段的显示名称，不存在时返回null
	 */
	public static String getPropertyAlias(IDataEntityType dt, String propertyName) {
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();

		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = (it).next();
			// Entries are skipped so an entry named like propertyName is never returned; the first
			// matching header field wins.
			if (!(dataEntityProp instanceof EntryProp)) {
				if (dataEntityProp.getName().equals(propertyName)) {
					return dataEntityProp.getDisplayName().toString();
				}
			}
		}

		return null;
	}

	/**
	 * @param dt
	 * @Description 获取指定分录中的所有字段（不含下级分录）
	 */
	@SdkDeprecated
	public static String[] getAllPropertyName4Entry(IDataEntityType dt, String entryName) {
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		ArrayList<String> arPropName = new ArrayList<>();
		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = it.next();
			// A top-level entry with this name contributes its own fields but not its sub-entries.
			if ((dataEntityProp instanceof EntryProp && dataEntityProp.getName().equals(entryName))) {// 和第1级同名
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					if (!(dataEntityPropEntry instanceof EntryProp)) {// 去除所有第2级分录
						arPropName.add(dataEntityPropEntry.getName());
					}
				}
			} else if (dataEntityProp instanceof EntryProp) {
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					if (dataEntityPropEntry instanceof EntryProp && dataEntityPropEntry.getName().equals(entryName)) {// 和第2级同名
						DataEntityPropertyCollection subEntry = ((EntryProp) dataEntityPropEntry)
								.getDynamicCollectionItemPropertyType().getProperties();
						Iterator<IDataEntityProperty> itSubEntry = subEntry.iterator();
						while (itSubEntry.hasNext()) {
							IDataEntityProperty dataEntityPropSubEntry = itSubEntry.next();
							if (!(dataEntityPropSubEntry instanceof EntryProp)) {// 去除所有第3级分录
								arPropName.add(dataEntityPropSubEntry.getName());
							}
						}
					}
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/**
	 * @param dt
	 * @Description 获取分录字段的显示名称，不存在时返回null
	 */
	public static String getEntryPropertyAlias(IDataEntityType dt, String entryName, String propertyName) {
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = it.next();
			if ((dataEntityProp instanceof EntryProp && dataEntityProp.getName().equals(entryName))) {// 和第1级同名
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					// There is no EntryProp filter here, so a sub-entry whose name equals
					// propertyName also matches; the first match in iteration order is returned.
					if ((dataEntityPropEntry.getName().equals(propertyName))) {
						return dataEntityPropEntry.getDisplayName().toString();
					}
				}
			} else if (dataEntityProp instanceof EntryProp) {
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					// This is the same second-level search as in getAllPropertyName4Entry,
					// returning as soon as the field is found.
					if (dataEntityPropEntry instanceof EntryProp && dataEntityPropEntry.getName().equals(entryName)) {// 和第2级同名
						DataEntityPropertyCollection subEntry = ((EntryProp) dataEntityPropEntry)
								.getDynamicCollectionItemPropertyType().getProperties();
						Iterator<IDataEntityProperty> itSubEntry = subEntry.iterator();
						while (itSubEntry.hasNext()) {
							IDataEntityProperty dataEntityPropSubEntry = itSubEntry.next();
							if ((dataEntityPropSubEntry.getName().equals(propertyName))) {
								return dataEntityPropSubEntry.getDisplayName().toString();
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断业务插件是否存在，当前只判断发布了的元数据，不判断是否启用
	 * 
	 * @param bizAppId 业务插件id标识
	 * @return true-存在，false-不存在
	 */
	public static boolean isBizAppExist(String bizAppId) {
		try {
			// visible is loaded but not checked below; only isv and deploystatus decide the
			// result.
			String selectProperties = "isv,deploystatus,visible";
			DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, "bos_devportal_bizapp",
					selectProperties);
			if (obj == null) {
				return false;
			}

			String isv = obj.getString("isv");
			String deploystatus = obj.getString("deploystatus");
			// 标准ISV且已发布
			if ("kingdee".equals(isv) && "2".equals(deploystatus)) {
				return true;
			}
			// 其他ISV视为不存在
			else if (!"kingdee".equals(isv) && "2".equals(deploystatus)) {
				return false;
			}
		} catch (Exception e) {
			LOGGER.warn(e);
			return false;
		}
		return false;
	}

	/**
	 * 成本管理是否存在
	 * 
	 * @return true-存在，false-不存在
	 */
	public static boolean isBizAppExistCal() {
		// Each of the four wrappers passes one fixed app id to isBizAppExist, so all share its
		// deploy-status rule.
		String bizAppId = "/KIUHEXROK3D";
		return isBizAppExist(bizAppId);
	}

	/**
	 * 应付管理是否存在
	 * 
	 * @return true-存在，false-不存在
	 */
	public static boolean isBizAppExistAp() {
		String bizAppId = "+HKZHSKFXOX";
		return isBizAppExist(bizAppId);
	}

	/**
	 * 应收管理是否存在
	 * 
	 * @return true-存在，false-不存在
	 */
	public static boolean isBizAppExistAr() {
		String bizAppId = "/BBRH+122=39";
		return isBizAppExist(bizAppId);
	}

	/**
	 * 出纳管理是否存在
	 * 
	 * @return true-存在，false-不存在
	 */
	public static boolean isBizAppExistCas() {
		String bizAppId = "d2bb1733000000ac";
		return isBizAppExist(bizAppId);
	}

	public static FormConfig getFormConfig(String formid) {
		return FormMetadataCache.getFormConfig(formid);
	}

	public static MainEntity getMainEntity(String formId) {
		// The form number is resolved to a metadata id before the entity metadata is read; the
		// root entity is cast to MainEntity.
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);

		EntityMetadata meta = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);

		if (meta == null)
			return null;

		return (MainEntity) meta.getRootEntity();
	}

	/*
	 * 获取操作名称：优先取当前语言，否则取zh_CN
	 */
	public static String getOpName(String entityName, String operationKey) {

		String operationName = "";
		// The operation map's "name" entry is expected to be a map from language code to text.
		Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityName, operationKey);

		if (dataEntityOperate != null) {
			Map<String, Object> opName = (Map<String, Object>) dataEntityOperate.get("name");

			if (opName != null) {
				// The current language is preferred; otherwise zh_CN is used, which yields null if
				// that key is absent too. The empty string is returned only when the operation or
				// its name map is missing.
				if (opName.containsKey(ResManager.getLanguage())) {
					operationName = (String) opName.get(ResManager.getLanguage());

				} else {
					operationName = (String) opName.get("zh_CN");
				}
			}
			return operationName;

		} else {
			return operationName;
		}

	}
}
