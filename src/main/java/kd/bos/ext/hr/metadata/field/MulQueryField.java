/*
 * Defines a multi-select field that points at a query entity rather than ordinary base data. The
 * designer sets options on the field: display and edit-search properties, list model, tree and
 * bill form ids, and controller plugins. createServerEditor and setServerEditorProperties copy
 * these onto the server editor, and setDynamicProperty and registerProperties copy them onto the
 * runtime property. Build checks report problems through addBuildError instead of throwing, so one
 * build can collect several errors.
 */
package kd.bos.ext.hr.metadata.field;

import com.google.common.collect.Lists;

import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.edit.MulQueryEdit;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

public class MulQueryField extends MulBasedataField implements IQueryField  {
	

	String editSearchProp;
	
	String displayProp;
	
	/**
	 * Defaults to "list"; only this exact value lets preciseSearch reach the editor.
	 */
	String listModel = "list";
	
	boolean preciseSearch = false;

	String treeFormId;
	
	String billFormId;
	
	/**
	 * Starts empty with room for four items; the setter replaces the list, and createServerEditor
	 * hands this same list object to the editor.
	 */
	List<Plugin> basedataControllers = Lists.newArrayListWithExpectedSize(4);

	private static final long serialVersionUID = -2421227170858625971L;

	@SimplePropertyAttribute(name = "EditSearchProp")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}
	
	@SimplePropertyAttribute(name = "DisplayProp")
	public String getDisplayProp() {
		return displayProp;
	}
	
	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}
	
	@SimplePropertyAttribute(name = "listModel")
	public String getListModel() {
		return this.listModel;
	}
	
	public void setListModel(String listModel) {
		this.listModel = listModel;
	}	

	@SimplePropertyAttribute(name = "preciseSearch")
	public boolean isPreciseSearch() {
		return this.preciseSearch;
	}
	
	public void setPreciseSearch(boolean preciseSearch) {
		this.preciseSearch = preciseSearch;
	}
	
	
	@SimplePropertyAttribute(name = "treeFormId")
	public String getTreeFormId() {
		return this.treeFormId;
	}
	
	public void setTreeFormId(String treeFormId) {
		this.treeFormId = treeFormId;
	}	
	
	@SimplePropertyAttribute(name = "billFormId")
	public String getBillFormId() {
		return this.billFormId;
	}
	
	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}
	
	@CollectionPropertyAttribute(name="BasedataControllers",collectionItemPropertyType=Plugin.class)
	public List<Plugin> getBasedataControllers() {
		return basedataControllers;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}
	
	protected FieldEdit createServerEditor() {
		
		MulQueryEdit mulQueryEdit = new  MulQueryEdit();
		mulQueryEdit.setListModel(this.listModel);
		mulQueryEdit.setTreeFormId(this.treeFormId);
		mulQueryEdit.setBillFormId(this.billFormId);
		mulQueryEdit.setDisplayProp(this.displayProp);
		mulQueryEdit.setEditSearchProp(this.editSearchProp);
		// Precise search is only passed through when the list model is exactly "list"; with
		// "tree", for example, the editor gets false whatever preciseSearch holds.
		mulQueryEdit.setPreciseSearch("list".equals(this.listModel)?this.preciseSearch:false);
		mulQueryEdit.setBasedataControllers(basedataControllers);

		return mulQueryEdit;
	}	

	@Override
	public Map<String, Object> createEditor() {
		
		Map<String, Object> ctlRet =super.createEditor();
		// Builds the inherited editor map first, then lets createQueryEditor add the query-entity
		// settings from the base entity id, display property and edit-search property.
		return createQueryEditor(getBaseEntityId(), ctlRet, getDisplayProp(),getEditSearchProp());
	}	

	/**
	 * 根据字段元数据信息初始化基础资料字段动态属性中的实例变量
	 */
	private void fieldSetDynamicProperty(MulBasedataProp prop) {
		// Copies name, display name, alias and features from the field; a null or blank field name
		// gives an empty alias and marks the property as not stored in the database.
		prop.setName(getKey());
		prop.setDisplayName(getName());
		prop.setAlias(getFieldName() == null ? "" : getFieldName());
		prop.setDbIgnore(StringUtils.isBlank(getFieldName()));
		((IFieldHandle)prop).setFeatures(getFeatures().getValue());//基础属性
		((IFieldHandle)prop).setGroupControl(this.isGroupControl());
		((ICompareTypeConfig)prop).setCompareTypeConfig(getCompareTypeConfig());
	}



	@Override
	protected void setDynamicProperty(MulBasedataProp prop) {
		fieldSetDynamicProperty(prop);
		// The table name replaces the field-name alias set just above, so whether the property is
		// stored depends on the table name, not the field name.
		prop.setAlias(getTableName());
		prop.setDbIgnore(StringUtils.isBlank((getTableName())));
		
		// The default-language display name fills every build-error message below.
		String name = (String) prop.getDisplayName().getDefaultItem();
		prop.setOrgFunc(getOrgFuncs());
		if(this.getBaseEntityId()!=null) {
			// Resolves the entity id to its number; a missing entity only records an error, and
			// the returned number is still set on the property.
			String number = MetadataDao.getEntityNumberById(this.getBaseEntityId());
			if(number == null)
				addBuildError(2, "BaseEntityId", String.format(Locale.ROOT,ResManager.loadKDString("“%s”关联的“查询实体”不存在","MulQueryField_0","bos-ext-hr"), name));
			prop.setBaseEntityId(number);
			prop.setMustInput(isMustInput());
			
			// A null display property is an error; the edit-search property is only copied when a
			// display property exists.
			if(this.getDisplayProp()==null) {
				addBuildError(2, "BaseEntityId", String.format(Locale.ROOT,ResManager.loadKDString("“%s”显示属性不能为空","MulQueryField_2","bos-ext-hr"), name));
			} else  {
				prop.setDisplayProp(this.getDisplayProp()); 
				prop.setEditSearchProp(this.getEditSearchProp());
			}
			
			// Runs with the resolved number so that a list form can be compared against the same
			// query entity.
			checkBillFormId(name, number);
		}else {
			
			baseEntityIdNonTip(name);
		}
		
		if (!StringUtils.isBlank(getOrgFieldId())) {
			
			// The org property is stored as the lowercased key of the field found by id; an
			// unknown id leaves it unset.
			Field<?> field = this.entityMetadata.getFieldById(this.getOrgFieldId());
			if (field != null)
				prop.setOrgProp(field.getKey().toLowerCase());
		}
		prop.setShowUsed(isShowUsed());
		
	}
	
	/**
	 * Skipped when no bill form id is set; a lookup that throws and one that returns null both
	 * give the same "list not found" error and end the check.
	 */
	protected void checkBillFormId(String name, String number) {
		if(StringUtils.isNotEmpty(this.getBillFormId())) {
			FormConfig formConfig;
			try {
				
				formConfig = FormMetadataCache.getFormConfig(this.billFormId);
			} catch(Exception e) {
				addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("“%s”查询列表不存在!","MulQueryField_3","bos-ext-hr"), name));	
				return;
			} 
			if(null==formConfig) {
				addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("“%s”查询列表不存在!","MulQueryField_3","bos-ext-hr"), name));	
				return;
			}
			
			
			// Only forms of model type "list" are compared, and their entity type id must equal
			// the query entity number; for example, a list form over entity "a" on a field bound
			// to "b" is an error.
			if((formConfig.getModelType().equals("list"))&&(!formConfig.getEntityTypeId().equals(number))) {
				
				addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("“%s”查询列表关联实体与查询实体不一致!","MulQueryField_4","bos-ext-hr"), name));	
			}			
		}
	}
	
	
	/**
	 *报baseEntityId空提示
	 */	
	protected void baseEntityIdNonTip(String fieldName) {
		addBuildError(2, "BaseEntityId", String.format(Locale.ROOT,ResManager.loadKDString("“%s”关联的“查询实体”不能为空","MulQueryField_1","bos-ext-hr"), fieldName));
	}
	
	protected void setServerEditorProperties(FieldEdit editor) {

		editor.setFieldKey(this.getKey());
		// The cast expects the editor built by createServerEditor.
		MulQueryEdit be = (MulQueryEdit) editor;
		
		be.setDisplayProp(this.getDisplayProp());
		// Report filter and report form models, compared without case, always hide used items;
		// other models follow isShowUsed.
		if ("ReportFilterModel".equalsIgnoreCase(entityMetadata.getModelType()) || "ReportFormModel".equalsIgnoreCase(entityMetadata.getModelType()))
			be.setShowUsed(false);
		else
			be.setShowUsed(isShowUsed());
		
		be.setShowFrequent(isShowFrequent());

	}
	
	@Override
	protected MulQueryProp createDynamicProperty() {
		// Builds the row type for the multi-select entry: it is named by the field key and mapped
		// to the field's table, and it uses the owning entity's route key only when a table name
		// exists.
		DynamicObjectType pt = new DynamicObjectType(this.getKey());
		pt.setAlias(this.getTableName());
		pt.setDbIgnore(StringUtils.isBlank(this.getTableName()));

		pt.setDBRouteKey(StringUtils.isNotBlank(this.getTableName()) ? entityMetadata.getDBRouteKey(): "");
		registerProperties(pt);
		MulQueryProp p = new MulQueryProp(this.getKey(), pt);
		p.setMustInput(isMustInput());
		return p;
	}
	
	/**
	 * Each row gets a Long primary key pkid in column Fpkid and, when a base entity is set, a
	 * fbasedataid reference that carries the display and edit-search properties.
	 */
	protected void registerProperties(DynamicObjectType pt){
		String pkName = "pkid";
		DynamicSimpleProperty pkProp = new LongProp();
		pkProp.setName(pkName);
		pkProp.setPrimaryKey(true);
		pkProp.setAlias("F" + pkName);
		pt.registerSimpleProperty(pkProp);

		if(this.getBaseEntityId() != null){
			QueryProp baseProp = new  QueryProp();
			String number = MetadataDao.getEntityNumberById(this.getBaseEntityId());
			baseProp.setBaseEntityId(number);
			baseProp.setAlias("FBasedataId");
			baseProp.setName("fbasedataid");
			baseProp.setDisplayProp(this.getDisplayProp());
			baseProp.setEditSearchProp(this.getEditSearchProp());
			// The reference is not persisted on its own; QueryProp's constructor also marks itself
			// ignored.
			baseProp.setDbIgnore(true);

			pt.addProperty(baseProp);
		}
	}

	/**
	 * Reads the base entity's design metadata and takes the column type from the first bill or
	 * query entity found; if neither is present the result stays 0.
	 */
	public int getFieldDBType() {
		// 使用查询实体的主键字段类型：主键类型为0时返回12(VARCHAR)，否则返回-5(BIGINT)
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(this.getBaseEntityId(), MetaCategory.Entity);
		int pkType=0;
		
		for(Entity<?,?> entity:entityMetadata.getEntitys()) {
			if (entity instanceof BillEntity) {
				
				pkType = ((BillEntity) entity).getPkType()==0? Types.VARCHAR : Types.BIGINT;
				break;
			}
			if (entity instanceof QueryEntity) {
				
				pkType = ((QueryEntity) entity).getPkType()==0? Types.VARCHAR : Types.BIGINT;
				break;
			}
		}
		
		return pkType;		
	}
}
