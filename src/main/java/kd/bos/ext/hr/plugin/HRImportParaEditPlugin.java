/*
 * Edits the custom parameters of an import operation: a plugin list, a custom start page and the
 * property used as the main entity's unique value. afterCreateNewData parses the saved JSON into
 * three model fields and fills the unique-value combo from entity metadata. get writes the same
 * three keys back as JSON, so both sides must agree on key names. The plugin list is edited in a
 * modal form opened by click, and its result returns through closedCallBack.
 */
package kd.bos.ext.hr.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.PrintCountField;
import kd.bos.metadata.entity.businessfield.UserAvatarField;
import kd.bos.metadata.entity.commonfield.AttachmentCountField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IconField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.OperationParameter;

public class HRImportParaEditPlugin extends CustOpParameterPlugin {

  /**
   * Used as the model field key, the clickable control key and the JSON key for the plugin list.
   */
  private static final String PLUGINS = "plugins";
  /**
   * Used as the model field, the combo control and the JSON key; its value is a property name
   * chosen in the combo.
   */
  private static final String FIELD_MAIN_ENTITY_UNIQUE = "mainentityuniqueval";


  public void initialize() {
    addClickListeners(new String[] { PLUGINS });
  }

  public void afterCreateNewData(EventObject e) {
    // The outer custom param is a map whose own "Parameter" entry holds the JSON text; a blank
    // outer map leaves defaults and skips loading the combo.
    Map parameterMap = (Map) this.getView().getFormShowParameter().getCustomParams().get("Parameter");
    if (!StringUtils.isNotBlank(parameterMap)) {
      return;
    }
    IDataModel model = this.getModel();
    // A missing value or the literal "[]" becomes "{}", so parsing yields an empty map and the
    // three fields are set to null instead of parsing an array.
    String parameterJson = parameterMap.get("Parameter") == null || "[]".equals(parameterMap.get("Parameter")) ? "{}"
        : parameterMap.get("Parameter").toString();
    Map map = JSONObject.parseObject(parameterJson, Map.class);
    model.setValue(PLUGINS, map.get(PLUGINS));
    model.setValue("cusstartpage", map.get("cusstartpage"));
    model.setValue(FIELD_MAIN_ENTITY_UNIQUE, map.get(FIELD_MAIN_ENTITY_UNIQUE));
    resetMainEntityUQVal();
  }

  public void click(EventObject evt) {
    switch (((Control) evt.getSource()).getKey()) {
      case PLUGINS:
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_plugins");
        Object plugins = getModel().getValue(PLUGINS);
        // A null or blank plugin value opens the form with an empty list; otherwise the stored
        // JSON is parsed into a list of maps.
        parameter.setCustomParam("value",
            plugins == null || StringUtils.isBlank(plugins.toString()) ? new ArrayList<>()
                : SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class));
        parameter.setCustomParam("formId", getView().getFormShowParameter().getCustomParam("formId"));
        parameter.setCustomParam("showeventtab", Boolean.FALSE);
        // The action id must match the one checked in closedCallBack, where the edited list comes
        // back.
        parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
        this.getView().showForm(parameter);
        break;
    }
  }

  public void closedCallBack(ClosedCallBackEvent evt) {
    // A null result leaves the stored plugins untouched.
    if (evt.getReturnData() == null) {
      return;
    }

    String actionId = evt.getActionId();
    if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
      Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
      List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
      // Stored as a JSON string, the same form that click parses and get writes out.
      getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
    }
  }

  /**
   * Writes the three model values under the keys afterCreateNewData reads, serialized as one JSON
   * object string.
   */
  public OperationParameter get() {
    CustOperationParameter parameter = new CustOperationParameter();
    String pluginsJSON = (String) getModel().getValue(PLUGINS);
    Map<String, Object> map = new HashMap(6);
    map.put(PLUGINS, pluginsJSON);
    map.put("cusstartpage", getModel().getValue("cusstartpage"));
    map.put(FIELD_MAIN_ENTITY_UNIQUE, getModel().getValue(FIELD_MAIN_ENTITY_UNIQUE));
    parameter.setParameter(JSONObject.toJSONString(map));
    return parameter;
  }

  private void resetMainEntityUQVal() {
    String entityNumber = getMainEntity().getKey();
    ComboEdit combo = (ComboEdit) getControl(FIELD_MAIN_ENTITY_UNIQUE);
    // Clearing first matters because loadImportField4Combo sets items only when it finds some, so
    // with no match the combo ends up empty instead of keeping old items.
    combo.setComboItems(Collections.emptyList());

    loadImportField4Combo(entityNumber, combo);
  }

  public void loadImportField4Combo(String billFormId, ComboEdit combo) {
    List<ComboItem> keyFieldItems = Lists.newArrayListWithCapacity(16);
    // When the main entity's metadata has a master id, the master entity's key replaces billFormId
    // and its fields are listed instead.
    AbstractMetadata readMeta = MetadataDao.readMeta(getMainEntity().getId(), MetaCategory.Entity);
    if (StringUtils.isNotEmpty(readMeta.getMasterId())) {
      EntityMetadata metadata =
          (EntityMetadata) MetadataDao.readMeta(readMeta.getMasterId(), MetaCategory.Entity);
      billFormId = metadata.getKey();
    }
    MainEntityType entityType = EntityMetadataCache.getDataEntityType(billFormId);
    EntityMetadata entityMetadata = (EntityMetadata) MetadataDao
        .readRuntimeMeta(MetadataDao.getIdByNumber(billFormId, MetaCategory.Entity), MetaCategory.Entity);
    List<EntityItem<?>> entityItems = entityMetadata.getItems();

    // Only Field items passing isValid are kept; their keys decide which runtime properties count
    // as importable.
    List<EntityItem<?>> newItems = entityItems.stream().filter(item -> {
      boolean valid = item instanceof Field;
      if (valid)
        valid = isValid((Field) item);
      return valid;
    }).collect(Collectors.toList());


    // Walks the runtime properties, skipping those ignoreUniqueValField rejects, and adds a
    // (display name, property name) item for each one matching a kept field; when the iterator is
    // exhausted the items are sorted and set only if the list is not empty.
    Iterator propIterator = entityType.getProperties().iterator();

    while (true) {
      IDataEntityProperty prop;
      do {
        if (!propIterator.hasNext()) {
          if (!keyFieldItems.isEmpty()) {
            sortKeyFieldItems(keyFieldItems, entityType);
            combo.setComboItems(keyFieldItems);
          }
          return;
        }
        prop = (IDataEntityProperty) propIterator.next();
      } while (ignoreUniqueValField(prop));

      if (isPropertyImport(newItems, prop))
        keyFieldItems.add(new ComboItem(prop.getDisplayName(), prop.getName()));
    }
  }

  /**
   * A field qualifies only with a non-empty field name, the importable feature, and none of the
   * listed status, check box, radio, modifier, avatar, print count, picture, icon, attachment or
   * master id kinds.
   */
  public static boolean isValid(Field field) {
    return StringUtils.isNotEmpty(field.getFieldName()) && field.getFeatures().isImportable()
        && !(field instanceof BillStatusField) && !(field instanceof CheckBoxField)
        && !(field instanceof RadioField) && !(field instanceof RadioGroupField)
        && !(field instanceof ModifierField) && !(field instanceof UserAvatarField)
        && !(field instanceof PrintCountField) && !(field instanceof PictureField)
        && !(field instanceof IconField) && !(field instanceof AttachmentCountField)
        && !(field instanceof AttachmentField) && !(field instanceof MasterIdField);
  }

  /**
   * Linear search: a property matches when its name equals an item key, or when a date range item
   * names it as its start or end date key, so both halves of a range can be chosen.
   */
  public static boolean isPropertyImport(List<EntityItem<?>> newItems, IDataEntityProperty prop) {
    Iterator newItemIterator = newItems.iterator();

    while (true) {
      EntityItem entityItem;
      do {
        if (!newItemIterator.hasNext())
          return false;
        entityItem = (EntityItem) newItemIterator.next();
        if (entityItem instanceof DateRangeField) {
          DateRangeField field = (DateRangeField) entityItem;
          if (StringUtils.equals(field.getStartDateFieldKey(), prop.getName())
              || StringUtils.equals(field.getEndDateFieldKey(), prop.getName()))
            return true;
        }
      } while (!StringUtils.equals(prop.getName(), entityItem.getKey()));
      return true;
    }
  }

  /**
   * Moves the main org item to index 1 and billno right after it (index 2, or 1 without an org),
   * leaving index 0 in place; each move inserts a copy and then removes the original, whose index
   * shifts when the copy lands before it.
   */
  private static void sortKeyFieldItems(List<ComboItem> keyFieldItems, MainEntityType entityType) {
    String orgKey = "";
    if (entityType != null && entityType.getMainOrg() != null) {
      orgKey = entityType.getMainOrg();
    }
    int orgIndex = 0, billNoIndex = 0;
    boolean hasOrg = false, hasBillNo = false;
    ComboItem comboItem;
    for (int i = 0; i < keyFieldItems.size(); i++) {
      comboItem = keyFieldItems.get(i);
      if (StringUtils.isNotEmpty(orgKey) && StringUtils.equals(orgKey, comboItem.getValue())) {
        orgIndex = i;
        hasOrg = true;
      } else if (StringUtils.equals("billno", comboItem.getValue())) {
        billNoIndex = i;
        hasBillNo = true;
      }
    }
    if (hasOrg) {
      // Example: [a, b, org, billno] with orgIndex 2 becomes [a, org, b, org, billno]; removing
      // index 3 gives [a, org, b, billno].
      keyFieldItems.add(1, keyFieldItems.get(orgIndex));
      keyFieldItems.remove(orgIndex + 1);
    }
    if (hasBillNo) {
      // Moving the org to index 1 pushes a billno that sat between 1 and orgIndex right by one.
      // Example: [a, billno, b, org] becomes [a, org, billno, b], so billNoIndex goes from 1 to 2;
      // inserting at 2 and removing index 3 leaves [a, org, billno, b].
      billNoIndex += hasOrg && billNoIndex >= 1 && billNoIndex < orgIndex ? 1 : 0;
      keyFieldItems.add(hasOrg ? 2 : 1, keyFieldItems.get(billNoIndex));
      keyFieldItems.remove(billNoIndex < (hasOrg ? 2 : 1) ? billNoIndex : billNoIndex + 1);
    }
  }

  private boolean ignoreUniqueValField(IDataEntityProperty prop) {
    // Integer, big-integer and date properties are checked first and kept; otherwise multi-value,
    // decimal, time, date-time, item-class, admin division and referenced-bill properties are left
    // out and all other types stay.
    if (!(prop instanceof BigIntProp) && !(prop instanceof IntegerProp) && !(prop instanceof DateProp)) {
      return prop instanceof MulBasedataProp || prop instanceof MulQueryProp || prop instanceof MulComboProp
          || prop instanceof BigDecimal || prop instanceof DecimalProp || prop instanceof TimeProp
          || prop instanceof DateTimeProp || prop instanceof ItemClassProp || prop instanceof ItemClassTypeProp
          || prop instanceof AdminDivisionProp || prop instanceof RefBillProp;
    } else {
      return false;
    }
  }
}
