/*
 * Checks ActivityWFDesignerExtendPlugin.getActivityIds against the designer fixture, which is
 * reloaded before each test. A scheme code and version joined by $$ yields the ids of its
 * activities as strings, and null yields an empty set. A text without $$, or one naming a code and
 * version the store lacks, is refused with a KDBizException whose message is compared exactly.
 */
package kd.bos.ext.hr.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.wf.plugin.ActivityWFDesignerExtendPlugin;
import kd.bos.stub.Store;

class ActivityWFDesignerExtendPluginTest {
    private final ActivityWFDesignerExtendPlugin plugin = new ActivityWFDesignerExtendPlugin();

    @BeforeEach
    void load() {
        Store.load("../example/data/wf-designer.json");
    }

    @Test
    void activityIdsOfSchemeVersion() {
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), plugin.getActivityIds("SCH-ONBOARD$$1.0"));
    }

    @Test
    void emptyBadAndUnknownSchemes() {
        assertEquals(0, plugin.getActivityIds(null).size());
        assertEquals("活动方案格式填写错误。", assertThrows(KDBizException.class, () -> plugin.getActivityIds("SCH-ONBOARD")).getMessage());
        assertEquals("编码为SCH-LEAVE版本为1.0的活动方案不存在。",
                assertThrows(KDBizException.class, () -> plugin.getActivityIds("SCH-LEAVE$$1.0")).getMessage());
    }
}
