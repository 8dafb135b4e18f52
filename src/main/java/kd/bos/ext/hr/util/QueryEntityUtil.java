/*
 * Turns a query entity's select fields and joins into field-name lists and an object-browser tree.
 * getFieldNames and handerFieldNames rewrite each joined field's alias so that its join-alias
 * prefix becomes the foreign-key property name on the main entity. For joined entities, they keep
 * only the name and number subfields. The two display-list methods read a JSON list from a shared
 * app cache. On a miss they rebuild it from metadata, sort it by alias and store it back.
 * buildBillTreeNodes passes the rewritten names into a recursive walk over the entity's fields, so
 * only listed fields and listed basedata subfields become tree nodes.
 */
package kd.bos.ext.hr.util;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.util.CollectionUtils;

public class QueryEntityUtil {

        /**
         * Shared app cache holding the display field lists as JSON strings, one entry per entity
         * id and method prefix; nothing in this class removes or refreshes an entry once it is
         * stored.
         */
        private static final IAppCache iAppCache = AppCache.get("bos-ext-hr");

        /**
         * 获取自定义实体别名
         *
         * @param baseEntityId 自定义实体标识
         * @return
         */
        public static List<String> getFieldNames(String baseEntityId) {
            // The cast assumes the id names a query entity; any other entity type fails here with
            // a ClassCastException.
            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(baseEntityId);
            return getFieldNames(queryEntityType, false);
        }

        /**
         * 获取列名
         * @param queryEntityType
         * @param isShowId
         * @return
         */
        public static List<String> getFieldNames(QueryEntityType queryEntityType, boolean isShowId) {
            // 处理字段，将关联实体的别名前缀替换为外键属性名
            List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();
            // Maps each join alias to its join; if two joins share an alias, the later one wins
            // through the merge function.
            Map<String, JoinEntity> joinEntityMap = joinEntitys.stream().collect(Collectors.toMap(JoinEntity::getAlias, Function.identity(),
                    (x, y) -> y));
            List<String> fieldNames = Lists.newArrayListWithExpectedSize(queryEntityType.getSelectFields().size());
            for (QuerySelectField querySelectField : queryEntityType.getSelectFields()) {
                // The limit of 2 splits only at the first dot, so "org.parent.name" gives ["org",
                // "parent.name"] and deeper paths stay in the second part.
                String[] aliasParts = querySelectField.getAlias().split("\\.", 2);
                JoinEntity joinEntity = joinEntityMap.get(aliasParts[0]);
                // A joined field is kept only as its name or number subfield, with the prefix
                // swapped for the FK property; for example, join alias "org" with FK "adminorg"
                // turns "org.name" into "adminorg.name".
                if (null != joinEntity) {
                    // 处理id时可能出现重复，因此这里需要去重
                    if(isShowId && !fieldNames.contains(joinEntity.getFKProperty() + ".id")){
                        fieldNames.add(joinEntity.getFKProperty() + ".id");
                    }
                    if ("name".equalsIgnoreCase(aliasParts[1]) || "number".equalsIgnoreCase(aliasParts[1])) {
                        fieldNames.add(querySelectField.getAlias().replaceFirst(aliasParts[0], joinEntity.getFKProperty()));
                    }
                } else {
                    // Fields whose prefix matches no join alias pass through with their alias
                    // unchanged.
                    fieldNames.add(querySelectField.getAlias());
                }
            }
            return fieldNames;
        }

        /**
         * 主要用于展示，因此这里的字段名称需要增加一些处理
         *
         * @param baseEntityId
         * @return
         */
        public static List<QuerySelectField> getDisplayFieldNames(String baseEntityId) {
            // 缓存中获取实体字段列表数据
            String cache = iAppCache.get("displayFieldNames_" + baseEntityId, String.class);
            // An empty or missing cache string, or one that deserializes to an empty list, falls
            // through to a full rebuild.
            if (StringUtils.isNotEmpty(cache)) {
                List<QuerySelectField> displayFieldNamesCache = SerializationUtils.fromJsonStringToList(cache, QuerySelectField.class);
                if (CollectionUtils.isNotEmpty(displayFieldNamesCache)) {
                    return displayFieldNamesCache;
                }
            }
            // The list is built from the entity type cached for the runtime entity, unlike the
            // designer variant, which reads stored runtime metadata.
            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(baseEntityId);
            List<QuerySelectField> fieldNames = Lists.newArrayListWithExpectedSize(queryEntityType.getSelectFields().size());
            // 处理字段，转化后进行缓存，下次使用就不用转化了
            Map<String, JoinEntity> joinEntityMap = queryEntityType.getJoinEntitys().stream().collect(Collectors.toMap(JoinEntity::getAlias, Function.identity(), (x, y) -> y));
            // Fills fieldNames in place; only top-level name/number fields and joined name/number
            // subfields come out of it.
            handerFieldNames(queryEntityType.getSelectFields(), fieldNames, joinEntityMap, queryEntityType.getEntityName());
            // 获取完字段后按别名排序
            fieldNames.sort(Comparator.comparing(QuerySelectField::getAlias));
            // 缓存该数据
            iAppCache.put("displayFieldNames_" + baseEntityId, SerializationUtils.toJsonString(fieldNames));
            return fieldNames;
        }

        /**
         * 获取显示的字段别名 在设计时，即实体已在开发阶段
         *
         * @param baseEntityId
         * @return
         */
        public static  List<QuerySelectField> getDisplayFieldNames4Designer(String baseEntityId) {
            // 缓存中获取实体字段列表数据
            String cache = iAppCache.get("displayFieldNames4Designer_" + baseEntityId, String.class);
            if (StringUtils.isNotEmpty(cache)) {
                List<QuerySelectField> displayFieldNamesCache = SerializationUtils.fromJsonStringToList(cache, QuerySelectField.class);
                if (CollectionUtils.isNotEmpty(displayFieldNamesCache)) {
                    return displayFieldNamesCache;
                }
            }
            // 从运行时元数据读取查询实体
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
            // Assumes the query entity is the first item of the metadata; the cast fails if
            // another item comes first.
            QueryEntity queryEntity = (QueryEntity) entityMetadata.getItems().get(0);
            List<QuerySelectField> fieldNames = Lists.newArrayListWithExpectedSize(queryEntity.getSelectFields().size());
            // 处理字段，转化后进行缓存，下次使用就不用转化了
            Map<String, JoinEntity> joinEntityMap = queryEntity.getJoinEntitys().stream().collect(Collectors.toMap(JoinEntity::getAlias, Function.identity(), (x, y) -> y));
            handerFieldNames(queryEntity.getSelectFields(), fieldNames, joinEntityMap, queryEntity.getEntityName());
            // 获取完字段后按别名排序
            fieldNames.sort(Comparator.comparing(QuerySelectField::getAlias));
            // 缓存该数据
            iAppCache.put("displayFieldNames4Designer_" + baseEntityId, SerializationUtils.toJsonString(fieldNames));
            return fieldNames;
        }

        /**
         * 字段获取处理方法
         *
         * @param selectFields 查询列表的字段
         * @param fieldNames 得到的数据集合
         * @param joinEntityMap 表头表体数据信息
         * @param entityName 实体标识
         */
        private static  void handerFieldNames(List<QuerySelectField> selectFields, List<QuerySelectField> fieldNames, Map<String, JoinEntity> joinEntityMap, String entityName) {
            for (QuerySelectField querySelectField : selectFields) {
                String alias = querySelectField.getAlias();
                // A top-level name or number field is copied with only its alias and display name;
                // every other property of the original is dropped.
                if ("name".equalsIgnoreCase(alias) || "number".equalsIgnoreCase(alias)) {
                    QuerySelectField field = new QuerySelectField();
                    field.setAlias(querySelectField.getAlias());
                    field.setDisplayName(querySelectField.getDisplayName());
                    fieldNames.add(field);
                } else {
                    String[] aliasParts = querySelectField.getAlias().split("\\.", 2);
                    JoinEntity joinEntity = joinEntityMap.get(aliasParts[0]);
                    // Fields with no matching join, and joined fields other than name or number,
                    // add nothing to the result.
                    if (null != joinEntity) {
                        if ("name".equalsIgnoreCase(aliasParts[1]) || "number".equalsIgnoreCase(aliasParts[1])) {
                            // Looks up the FK property on the main entity; if that entity has no
                            // such property, the field is skipped instead of failing.
                            DynamicProperty dynamicProperty = EntityMetadataCache.getDataEntityType(entityName).getProperty(joinEntity.getFKProperty());
                            if(dynamicProperty == null){
                                continue;
                            }
                            // Falls back to the property's internal name when it has no display
                            // name.
                            String displayName = null == dynamicProperty.getDisplayName() ? dynamicProperty.getName() : dynamicProperty.getDisplayName().getLocaleValue();
                            QuerySelectField field = new QuerySelectField();
                            field.setAlias(querySelectField.getAlias().replaceFirst(aliasParts[0], joinEntity.getFKProperty()));
                            // Pattern.quote and Matcher.quoteReplacement make the swap literal;
                            // for example, join display "Org" and FK display "Admin org" turn
                            // "Org.Name" into "Admin org.Name".
                            field.setDisplayName(querySelectField.getDisplayName().replaceFirst(Pattern.quote(joinEntity.getDisplayName()), Matcher.quoteReplacement(displayName)));
                            fieldNames.add(field);
                        }
                    }
                }
            }
        }

        /**
         * 构建动态下的TreeNode，最后呈现在对象浏览器的Tree上
         *
         * @param entityMetadata 实体的元数据信息
         * @param isShowId 是否显示id
         * @param extra 现在没有用到该参数
         * @return
         **/
        public static TreeNode buildBillTreeNodes(EntityMetadata entityMetadata, boolean isShowId, String extra) { // NOSONAR
            // The extra argument is dropped; the result is the same as the two-argument overload.
            return buildBillTreeNodes(entityMetadata, isShowId);
        }

        public static TreeNode buildBillTreeNodes(EntityMetadata entityMetadata, boolean isShowId) {
            QueryEntity queryEntity = (QueryEntity) entityMetadata.getRootEntity();
            List<QueryEntityTreeNode> queryEntityList = getQueryEntityConditionRelation(queryEntity);
            // Looks up the runtime entity type by the query entity's key; the private overload
            // later casts it to QueryEntityType.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(queryEntity.getKey());
            QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainEntityType, queryEntityList);
            // Marks the primary key field to be included in the build parameter.
            parameter.setIncludePKField(true);
            return buildBillTreeNodes(parameter, isShowId);
        }

        private static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean isShowId) {
            // 实体信息
            QueryEntityType queryEntityType = (QueryEntityType) parameter.getMainType();
            // These rewritten names, such as "adminorg.name", are the filter that decides which
            // fields become nodes below.
            List<String> fieldNames = getFieldNames(queryEntityType, isShowId);
            // 全局树节点
            TreeNode billNode = new TreeNode("", queryEntityType.getName(), queryEntityType.getDisplayName().toString());
            billNode.setIsOpened(true);
            TreeNode entityNode = new TreeNode(queryEntityType.getName(), "_headNode_", ResManager.loadKDString("单据头", "QueryEntityUtil_0", "bos-ext-hr", new Object[0]));
            entityNode.setIsOpened(false);
            if(isShowId) {
                TreeNode idNode = new TreeNode(queryEntityType.getName(), "id", ResManager.loadKDString("内码(id)", "QueryEntityUtil_1", "bos-ext-hr", new Object[0]));
                entityNode.addChild(idNode);
            }
            // billNode, not entityNode, is passed as the parent, so top-level field nodes carry
            // the root's id as their parent id while being added under the head node.
            List<TreeNode> refNodes = buildBDFldRefPropNodes(queryEntityType, isShowId, null, null, billNode, null,parameter.isDynamicText(),fieldNames);
            entityNode.addChildren(refNodes);
            billNode.addChild(entityNode);
            return billNode;
        }

        /**
         * 构建实体字段及基础资料引用属性的树节点
         *
         * @param bdType 当前实体类型
         * @param isShowId 是否显示id信息
         * @param matchedProperty  用于匹配类型的属性
         * @param matchedClassType 用于匹配的属性类型
         * @param bdFldNode 上一级树节点
         * @param prefix 前缀 主要是用于存取属性的层级
         * @param isDynamicText  是否是动态文本项 是 -> {当前ID} 否 -> 当前ID
         * @param displayFieldNames 需要显示的字段名称
         * @return
         */
        private static List<TreeNode> buildBDFldRefPropNodes(MainEntityType bdType, boolean isShowId, IDataEntityProperty matchedProperty, Class<?> matchedClassType, TreeNode bdFldNode, String prefix, boolean isDynamicText, List displayFieldNames) {
            List<TreeNode> refNodes = Lists.newArrayListWithExpectedSize(16);
            // Recursion depth is bounded by the dotted names in displayFieldNames, because a
            // nested level only admits properties whose full "prefix.name" path is listed.
            for (IDataEntityProperty property : bdType.getFields().values()) {
                // 只处理需要显示的字段
                boolean notDisplayed;
                if (bdType instanceof QueryEntityType) {
                    // At the query-entity level, a basedata property is shown if its bare name or
                    // its ".name" or ".number" form was listed, matching what getFieldNames
                    // produces for joins.
                    if (property instanceof BasedataProp) {
                        notDisplayed = !displayFieldNames.contains(property.getName()) && !displayFieldNames.contains(property.getName() + ".name") && !displayFieldNames.contains(property.getName() + ".number");
                    } else {
                        notDisplayed = !displayFieldNames.contains(property.getName());
                    }
                } else {
                    // At a nested basedata level, a property needs its full path; with prefix
                    // "adminorg" only "adminorg.name" admits property "name".
                    notDisplayed = !displayFieldNames.contains(prefix + "." + property.getName());
                }
                // System fields, properties with a blank alias, entry collections, multi-select
                // basedata and anything that is not an IFieldHandle are skipped even if listed.
                if (notDisplayed || !(property instanceof IFieldHandle) || ((IFieldHandle)property).isSysField() //NOSONAR
                        || StringUtils.isBlank(property.getAlias())
                        || property instanceof EntryProp || property instanceof MulBasedataProp) {
                    continue;
                }

                TreeNode fldNode = buildFldTreeNode(property, matchedProperty, matchedClassType, bdFldNode, prefix, isDynamicText);
                if (property instanceof BasedataProp) {
                    // When the type match fails, a basedata property still gets a node built
                    // without match constraints, so it can hold matching subfields.
                    if (fldNode == null) {
                        fldNode = buildFldTreeNode(property, null, null, bdFldNode, prefix, isDynamicText);
                    }

                    BasedataProp bdProp2 = (BasedataProp)property;
                    // The referenced entity type drives the recursion; a basedata property with no
                    // complex type adds no node at all.
                    MainEntityType bdType2 = (MainEntityType)bdProp2.getComplexType();
                    if (bdType2 != null) {
                        // Extends the dotted path one level, for example from null to "adminorg",
                        // then from "adminorg" to "adminorg.parent".
                        String prefix2 = StringUtils.isBlank(prefix) ? property.getName() : prefix + '.' + property.getName();
                        if(isShowId) {
                            // The id child uses "<prop>.id" as its node id and the property's
                            // display name as the text prefix.
                            TreeNode idNode = new TreeNode(bdProp2.getName(), bdProp2.getName() + ".id", String.format(ResManager.loadKDString("%s.内码(id)", "QueryEntityUtil_2", "bos-ext-hr", new Object[0]), bdProp2.getDisplayName().getLocaleValue()));
                            fldNode.addChild(idNode);
                        }
                        List<TreeNode> refNodes2 = buildBDFldRefPropNodes(bdType2, isShowId, matchedProperty, matchedClassType, fldNode, prefix2, isDynamicText, displayFieldNames);
                        // Adds children only when the nested walk found something, so a basedata
                        // node may end up with no children.
                        if (refNodes2.size() > 0) {
                            fldNode.addChildren(refNodes2);
                        }

                        refNodes.add(fldNode);
                    }
                } else if (fldNode != null) {
                    refNodes.add(fldNode);
                }
            }
            return refNodes;
        }


        /**
         * 构建字段树节点
         *
         * @param fldProperty 字段属性描述信息
         * @param matchedProperty  用于匹配类型的属性
         * @param matchedClassType 用于匹配的属性类型
         * @param parentNode  最后附在父Node的信息，以作为全局信息的一部分
         * @param prefix
         * @param isDynamicText
         * @return
         */
        private static TreeNode buildFldTreeNode(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType, TreeNode parentNode, String prefix, boolean isDynamicText) {
            TreeNode fldNode = null;
            boolean isMatch = isMatchType(fldProperty, matchedProperty, matchedClassType);
            DynamicProperty prop = (DynamicProperty)fldProperty;
            if (isMatch && prop != null) {
                // The node id is the full dotted path, wrapped in braces as "{adminorg.name}" when
                // dynamic text is requested.
                String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() : prefix + '.' + prop.getName();
                String fldNodeId = fullPropName;
                if (isDynamicText) {
                    fldNodeId = "{" + fullPropName + "}";
                }
                String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
                // 动态里面的fldNodeId是可用于参数设置的信息
                // 定义动态参数 fldNodeName 定义对象浏览器展示信息
                if(fldNodeId.contains(".")){
                    String parentNodeText = parentNode.getText();
                    // Relies on the parent's text containing "(", which every field node built
                    // here has.
                    String parentNodeName = parentNodeText.substring(0, parentNodeText.indexOf("("));
                    fldNodeName = parentNodeName + "." + fldNodeName + "(" + prop.getName() + ")";
                }else{
                    fldNodeName = fldNodeName + "(" + prop.getName() + ")";
                }
                fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
                fldNode.setIsOpened(false);
            }

            return fldNode;
        }


        /**
         * With no class type and no property to match, every field matches; each supplied
         * constraint can only turn the result to false.
         */
        private static boolean isMatchType(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType) {
            boolean isMatch = true;
            if (matchedClassType != null && !matchedClassType.isInstance(fldProperty)) {
                isMatch = false;
            }

            if (matchedProperty != null) {
                if (matchedProperty instanceof BasedataProp) {
                    // A basedata property compares by its own sample-master rule instead of by the
                    // Java class of the property.
                    if (!((BasedataProp)matchedProperty).isFromSampleMaster(fldProperty)) {
                        isMatch = false;
                    }
                } else if (!matchedProperty.getClass().isInstance(fldProperty)) {
                    isMatch = false;
                }
            }

            return isMatch;
        }


        /**
         * 使用：buildBillTreeNodes
         */
        private static List<QueryEntityTreeNode> getQueryEntityConditionRelation(QueryEntity queryEntity) {

            // 构建主实体节点
            QueryEntityTreeNode mainEntityNode = new QueryEntityTreeNode();
            mainEntityNode.setEntityAlias(queryEntity.getEntityAlias());
            mainEntityNode.setEntityNumber(queryEntity.getEntityName());
            List<QueryEntityTreeNode> list = Lists.newArrayListWithExpectedSize(16);
            list.add(mainEntityNode);
            List<JoinEntity> joinEntityList = queryEntity.getJoinEntitys();
            // Each join becomes a direct child of the main node, so the relation tree is one level
            // deep and the returned list holds only the main node.
            for (JoinEntity joinEntity : joinEntityList) {
                // 构造相应实体的关联关系的主结构树
                addChildQueryEntityToParentQuery(joinEntity, mainEntityNode);
            }
            return list;
        }


        /**
         * 使用：buildBillTreeNodes
         */
        private static void addChildQueryEntityToParentQuery(JoinEntity joinEntity, QueryEntityTreeNode parentNode) {
            QueryEntityTreeNode childNode = new QueryEntityTreeNode();
            childNode.setEntityAlias(joinEntity.getAlias());
            childNode.setEntityNumber(joinEntity.getEntityName());
            childNode.setParent(parentNode);
            // The child list is created lazily on the first join, so a parent with no joins keeps
            // its child list as it was.
            if (parentNode.getChildList() == null) {
                List<QueryEntityTreeNode> childList = Lists.newArrayListWithExpectedSize(16);
                parentNode.setChildList(childList);
            }

            parentNode.getChildList().add(childNode);
        }
}
