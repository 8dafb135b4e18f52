/*
 * Reference property that links a field to a query entity. When the referenced type has no primary
 * key yet, setComplexType fills it from the query entity's runtime metadata. A per-request counter
 * stops nested loads of the same entity after three levels and falls back to an id-only type read
 * from design metadata. getBindingBasedataValue and getDisplayValue then turn a referenced object
 * into number, name and edit text.
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.servicehelper.QueryServiceHelper;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.prop.QueryProp")
public class QueryProp extends BasedataProp implements IQueryProp {
	private static final Log LOGGER = LogFactory.getLog(QueryProp.class);
	private static final long serialVersionUID = -477548326973244564L;

	private String billFormId;

	/**
	 * Every instance starts marked as not stored in the database.
	 */
	public QueryProp() {
		//查询字段标识为忽略
		setDbIgnore(true);
	}

	@Override
	public void setComplexType(IDataEntityType dataType) {
		// 获取查询实体信息异常时只记录日志，不向外抛出异常
		try {
			RefEntityType refEntityType;
			try {
				// Works on a clone so the type passed in is not changed; if cloning is refused,
				// the original is used instead.
				refEntityType = (RefEntityType) dataType.clone();
			} catch (CloneNotSupportedException e) {	
				LOGGER.error("RefEntityType clone error!");
				refEntityType = (RefEntityType) dataType;
			}
			// 如果查询实体字段为空就创建一个默认的
			if (refEntityType.getPrimaryKey() == null) {
				// Only a type without a primary key still needs its properties filled.
				String parentName = null != this.getParent() ? this.getParent().getName() : "null";
				String traceId = RequestContext.get().getTraceId();
				// The key combines the request trace id and the entity name, so only nested calls
				// for the same entity within one request share the counter.
				String lockKey = "qp_" + traceId + "_" + refEntityType.getName();
				String lockValue = (String) QueryLocalCacheMgr.getCache(lockKey);
				int count = StringUtils.isEmpty(lockValue) ? 0 : Integer.parseInt(lockValue);
				LOGGER.info("parentName:{},propName:{},refEntityType.getName:{},traceId:{},count:{}", parentName,
						this.getName(), refEntityType.getName(), traceId, count);
				// 限制同一请求内对同一查询实体的嵌套加载次数
				if (count < 3) {
					// The counter is raised while the entity's metadata loads and lowered
					// afterwards, so only calls nested inside that load see the higher value.
					// Trace: the outer call reads 0 and stores 1; nested calls read 1 and 2 and
					// store 2 and 3; a fourth nested call reads 3 and takes the fallback branch.
					++count;
					QueryLocalCacheMgr.putCache(lockKey, String.valueOf(count));
					QueryEntityType queryEntityType;
					try {
						queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(refEntityType.getName());
					} finally {
						--count;
						QueryLocalCacheMgr.putCache(lockKey, String.valueOf(count));
					}
					// addProperty skips names already present, so the query entity's properties
					// are merged without duplicates.
					addProperty(refEntityType, queryEntityType);
					LOGGER.info("add all property,parentName:{},propName:{},refEntityType.getName:{},traceId:{},count:{}", parentName,
							this.getName(), refEntityType.getName(), traceId, count);
					if (StringUtils.isEmpty(refEntityType.getAlias())) {
						// 补充查询实体的物理表名
						refEntityType.setAlias(queryEntityType.getAlias());
						// 补充数据库路由
						refEntityType.setDBRouteKey(queryEntityType.getDBRouteKey());
					}
					// Name and number properties are derived from the display property through
					// getNameKey and getNumberKey.
					refEntityType.setNameProperty(getNameKey(queryEntityType, this.getDisplayProp()));
					refEntityType.setNumberProperty(getNumberKey(queryEntityType, this.getDisplayProp()));
				} else {
					// 仅仅默认添加了 id
					LongProp idProp = new LongProp();
					// Fallback: the type gets only an id property, and its table and route come
					// from design metadata looked up by entity number.
					idProp.setName("id");
					addProperty(refEntityType, idProp);
					
					// 补充查询实体的物理表名
					MetadataReader reader = new MetadataReader(false);
					String entityId = reader.loadIdByNumber(refEntityType.getName(), MetaCategory.Entity);
				
					EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
					
					QueryEntity queryEntity = (QueryEntity)entityMetadata.getRootEntity();
					refEntityType.setAlias(this.getTableName(queryEntity.getEntityAlias()));
					refEntityType.setDBRouteKey(queryEntity.getdbRoute());
					refEntityType.setNameProperty(this.getDisplayProp());
					// The number property falls back to the display property when no edit-search
					// property is set.
					refEntityType.setNumberProperty(this.getEditSearchProp() != null ? this.getEditSearchProp() : this.getDisplayProp());
					
					LOGGER.info("only add id,parentName:{},propName:{},refEntityType.getName:{},traceId:{},count:{}", parentName,
							this.getName(), refEntityType.getName(), traceId, count);
				}
			}
			// Runs in every path that reaches it, including when a primary key already existed;
			// any exception above skips this call and is only logged.
			super.setComplexType(refEntityType);
		} catch (Exception e) {
			LOGGER.info("setComplexType:", e);
		}
	}

	private String getTableName(String queryEntityNumber) {
		// Reads the tablename column of the bos_entityobject row whose id equals the argument; if
		// there is no row, it returns an empty string.
		DynamicObject dy = QueryServiceHelper.queryOne("bos_entityobject", "tablename", new QFilter[] {new QFilter("id", "=", queryEntityNumber)});
		if(null != dy) {
			return dy.getString("tablename");
		} else {
			return "";
		}
		
	}

	/**
	 * Synchronized on this property; it ignores null arguments and names already present, so
	 * repeated calls add each property once.
	 */
	@Override
	public synchronized void addProperty(IDataEntityType parent, DynamicProperty property) {
		if (parent == null || parent.getProperties() == null || property == null) {
			return;
		}
		if (parent.getProperties().get(property.getName()) == null) {
			parent.getProperties().add(property);
		}

	}

	/**
	 * 根据数据对象和展示字段获取编码名称编辑值
	 * 
	 * @param val
	 * @param displayProp
	 * @return Object[0]编码值,Object[1]名称值, Object[2]编辑内容
	 */
	public Object getBindingBasedataValue(Object val, String displayProp) {
		// The result is always a three-element array of number, name and edit text, and it stays
		// all empty strings when the display property is empty or the value is not a
		// DynamicObject.
		Object[] arr = { "", "", "" };
		if (StringUtils.isEmpty(displayProp)) {
			return arr;
		}

		if (!(val instanceof DynamicObject)) {
			return arr;
		}
		DynamicObject value = (DynamicObject) val;
		BasedataEntityType dt;
		// Keys are resolved against the value's own type when it is a base-data type, otherwise
		// against this property's complex type.
		if (value.getDataEntityType() instanceof BasedataEntityType) {
			dt = (BasedataEntityType) value.getDataEntityType();
		} else {
			dt = (BasedataEntityType) this.getComplexType();
		}

		String nameKey = this.getNameKey(dt, displayProp);
		String numberKey = this.getNumberKey(dt, displayProp);
		// Each value is read through the type's property when one is found, else by key from the
		// object; a null number or name becomes an empty string, and a localized name becomes its
		// string form.
		IDataEntityProperty numberProp = dt.findProperty(numberKey);
		if (numberProp != null) {
			arr[0] = numberProp.getValueFast(val);
			if(arr[0]==null) {
				arr[0]="";
			}
		} else {
			arr[0] = value.get(numberKey);
		}

		IDataEntityProperty nameProp = dt.findProperty(nameKey);
		if (nameProp != null) {
			arr[1] = nameProp.getValueFast(val);
		} else {
			arr[1] = value.get(nameKey);
		}

		if (arr[1] instanceof ILocaleString) {
			arr[1] = arr[1].toString();
		}

		if(arr[1]==null) {
			arr[1]="";
		}
		// For base entity ids in employees or depEmps, the edit-search template becomes the number
		// key, so the edit text is the number alone; this change stays on the property for later
		// calls.
		if(employees.contains(getBaseEntityId())||depEmps.contains(getBaseEntityId())) {
			this.setEditSearchProp(numberKey);
		}
		if (StringUtils.isNotBlank(this.getEditSearchProp())) {
			String number = StringUtils.isBlank(arr[0]) ? "" : arr[0].toString();
			String name = StringUtils.isBlank(arr[1]) ? "" : arr[1].toString();
			// The edit-search property acts as a template in which the number and name keys are
			// replaced by their values; for example, keys "number" and "name" with template
			// "number-name" and values "A01" and "Sales" give "A01-Sales". Without a template, the
			// edit text is the number.
			arr[2] = StringUtils.replaceEach(this.getEditSearchProp(), new String[] { numberKey, nameKey },
					new String[] { number, name });
		} else {
			arr[2] = arr[0];
		}
		return arr;
	}

	/**
	 * Both overloads pass a null type and leave key resolution to the inherited two-argument
	 * forms.
	 */
	public String getNameKey(String displayProp) {
		return getNameKey(null, displayProp);
	}

	public String getNumberKey(String displayProp) {
		return getNumberKey(null, displayProp);
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}
	
	
	@Override
	public String getDisplayValue(Object basedataObj) {
		if (basedataObj == null)
			return null;
		// 显示属性为下级字段时直接按路径取值
		if (this.getDisplayProp().contains(".")) {
			// A dotted display property is read as a path on the object, bypassing the inherited
			// lookup; a null object has already returned null before this point.
			return ((DynamicObject)basedataObj).getString(this.getDisplayProp()); 
		}
		
		return super.getDisplayValue(basedataObj);
	}

	
}
