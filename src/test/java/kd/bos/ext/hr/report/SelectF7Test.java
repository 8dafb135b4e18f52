/*
 * Builds both SelectF7 controls of m_report from design-report.json, checks the designer schema of
 * the first, and binds each one to record what reaches the client. The first control sends its
 * entity settings with a random number ahead of the data, while the second sends only the data.
 */
package kd.bos.ext.hr.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.form.BindingContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.stub.Store;

class SelectF7Test {

    @Test
    void buildsBindsAndSetsTheReportF7() {
        Store.load("../example/data/design-report.json");
        List<ControlAp> aps = ((FormMetadata) MetadataDao.readRuntimeMeta("m_report", MetaCategory.Form)).getItems();
        // isvId varies, so a regex matches it instead of a fixed string.
        assertTrue(JSON.toJSONString(aps.get(0).createControl()).matches("\\{\"id\":\"orgf7\",\"custom\":\\{\"isvId\":\"\\w+\","
                + "\"moduleId\":\"hr\",\"schemaId\":\"SelectF7\",\"schemaName\":\"报表基础资料下拉列表\"}}"));
        String[] sent = new String[2];
        for (int i = 0; i < 2; i++) {
            SelectF7 control = (SelectF7) aps.get(i).createRuntimeControl();
            ClientViewProxy proxy = new ClientViewProxy();
            control.setKey(aps.get(i).getKey());
            control.setClientViewProxy(proxy);
            control.bindData(new BindingContext());
            // Both controls get the same ids value, so their data lines differ only by key.
            control.setControlValue(Map.of("ids", List.of(1)));
            sent[i] = String.join("\n", proxy.sent);
        }
        // The random value changes on each run and is matched as digits.
        assertTrue(sent[0].matches("field property orgf7.v = \\{\"entity\":\"bos_org\",\"multi\":true,\"random\":\\d+}\n"
                + "property orgf7.data = \\{\"ids\":\\[1]}"), sent[0]);
        assertEquals("property plainf7.data = {\"ids\":[1]}", sent[1]);
    }
}
