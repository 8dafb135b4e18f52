/*
 * Checks QueryEntityUtil on the query entity hr_qperson and its metadata m_qperson from
 * design-query.json. It covers field names with and without the join's id field, display names
 * from both the runtime type and the designer metadata, and the designer tree. Finally it adds a
 * second join of bos_org through a different foreign key and checks that its field is named after
 * that key.
 */
package kd.bos.ext.hr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.stub.Store;

class QueryEntityUtilTest {

    @Test
    void listsFieldsAndBuildsTheTree() {
        Store.load("../example/data/design-query.json");
        // Without the flag the join's "org.id" is left out; passing true keeps it.
        assertEquals(List.of("number", "name", "org.number", "org.name"), QueryEntityUtil.getFieldNames("hr_qperson"));
        assertEquals(List.of("number", "name", "org.id", "org.number", "org.name"),
                QueryEntityUtil.getFieldNames((QueryEntityType) EntityMetadataCache.getDataEntityType("hr_qperson"), true));
        String display = "[{\"alias\":\"name\",\"displayName\":\"Name\"},{\"alias\":\"number\",\"displayName\":\"Number\"},"
                + "{\"alias\":\"org.name\",\"displayName\":\"Organization.Org name\"},"
                + "{\"alias\":\"org.number\",\"displayName\":\"Organization.Org number\"}]";
        // Display entries come back in alias order (name, number, org.name, org.number), unlike
        // the declared order from getFieldNames. Join fields are labelled "join.field".
        assertEquals(display, JSON.toJSONString(QueryEntityUtil.getDisplayFieldNames("hr_qperson")));
        // Reading the designer metadata m_qperson gives the same list as the runtime type
        // hr_qperson.
        assertEquals(display, JSON.toJSONString(QueryEntityUtil.getDisplayFieldNames4Designer("m_qperson")));
        TreeNode tree = QueryEntityUtil.buildBillTreeNodes(
                (EntityMetadata) MetadataDao.readRuntimeMeta("m_qperson", MetaCategory.Entity), false, null);
        TreeNode head = tree.getChildren().get(0);
        // The root node takes the entity number as its id and the entity name as its text. Its
        // head node "_headNode_" has three children.
        assertEquals("hr_qperson Person query _headNode_ 3", tree.getId() + " " + tree.getText() + " " + head.getId() + " "
                + head.getChildren().size());
        TreeNode org = head.getChildren().get(2);
        // The third head child is the org join. Its children's ids are the full aliases, and each
        // child's text is prefixed with the join's name.
        assertEquals("Organization(org) [org.number, org.name] Organization.Org name(name)", org.getText() + " "
                + org.getChildren().stream().map(TreeNode::getId).toList() + " " + org.getChildren().get(1).getText());
        // a second join of the same entity, through another foreign key
        QueryEntityType type = (QueryEntityType) EntityMetadataCache.getDataEntityType("hr_qperson");
        JoinEntity second = new JoinEntity();
        second.setEntityName("bos_org");
        second.setAlias("bos_org1");
        second.setFKProperty("manager");
        // The added join is aliased "bos_org1" and goes through the foreign key "manager", while
        // the existing org join uses "org".
        type.getJoinEntitys().add(second);
        QuerySelectField field = new QuerySelectField();
        field.setAlias("bos_org1.name");
        type.getSelectFields().add(field);
        // The field "bos_org1.name" is reported as "manager.name": the join alias is replaced by
        // its foreign-key property.
        assertEquals(List.of("number", "name", "org.number", "org.name", "manager.name"), QueryEntityUtil.getFieldNames(type, false));
    }
}
