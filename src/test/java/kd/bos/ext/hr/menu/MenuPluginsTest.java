/*
 * Checks which menu ids each app menu plugin hides, reading the settings rows put into Store after
 * menu.json is reloaded. hidden asks a plugin about a single app and returns that app's set of
 * ids. Each test sets a settings table's rows with setRows and compares the hidden set before and
 * after the change.
 */
package kd.bos.ext.hr.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.stub.Store;

class MenuPluginsTest {

    @BeforeEach
    void load() {
        Store.load("../example/data/menu.json");
    }

    private static Set<String> hidden(IPortalAppMenuExtService plugin, String app) {
        Map<String, Set<String>> result = plugin.getHideMenuIdsByBizAppIds(1L,
                Collections.singletonMap(app, Collections.singleton("x")));
        // Null comes back when the plugin returns no map or when the map has no entry for the app.
        return result == null ? null : result.get(app);
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(java.util.Arrays.asList(ids));
    }

    private static Set<String> salaryMenus(String param) {
        // Sets the hsbs_salaryparam rows to the given JSON before asking the salary plugin.
        Store.setRows("hsbs_salaryparam", JSONArray.parseArray(param));
        return hidden(new HSASAppMenuExtPlugin(), "/UHMBBGZQ65X");
    }

    @Test
    void salaryMenusFollowTheAttendanceScheme() {
        String all = "1500026618150800384,1979806501509919744,1979807352383206400,1939303182404536320";
        // Scheme 1 with integration on hides nothing, scheme 2 hides one menu and scheme 3 the
        // other three; integration off or no parameter row hides all four.
        assertEquals(set(), salaryMenus("[{id:1629883639565276160,enablewtcinte:true,scheme:1}]"));
        assertEquals(set("1500026618150800384"), salaryMenus("[{id:1629883639565276160,enablewtcinte:true,scheme:2}]"));
        assertEquals(set("1979806501509919744", "1979807352383206400", "1939303182404536320"),
                salaryMenus("[{id:1629883639565276160,enablewtcinte:true,scheme:3}]"));
        assertEquals(set(all.split(",")), salaryMenus("[{id:1629883639565276160,enablewtcinte:false,scheme:1}]"));
        assertEquals(set(all.split(",")), salaryMenus("[]"));
        // An empty request gives an empty map rather than null.
        assertEquals(0, new HSASAppMenuExtPlugin().getHideMenuIdsByBizAppIds(1L, Collections.emptyMap()).size());
    }

    @Test
    void letterMenusHiddenWhileSihcIsOff() {
        assertEquals(set("m1", "m2", "1747248125443061760"), hidden(new HTMAppMenuPlugin(), "1WTT6K3V3TD/"));
        // Turning enablesihc on empties the hidden set.
        Store.setRows("soecs_sysconfig", JSONArray.parseArray("[{id:1,enablesihc:true}]"));
        assertEquals(set(), hidden(new HTMAppMenuPlugin(), "1WTT6K3V3TD/"));
        // An app the plugin does not handle gets no entry.
        assertNull(hidden(new HTMAppMenuPlugin(), "other"));
    }

    @Test
    void motionMenusFollowTheMotionConfig() {
        assertEquals(set("s1", "s2", "sp1", "s5"), hidden(new SOECADMMenuPlugin(), "3CUZVOXOG9E8"));
        // motionmanage '2' with movepool on flips which of the menus are hidden.
        Store.setRows("soebs_paramconfig", JSONArray.parseArray("[{id:1,motionmanage:'2',movepool:true,rembakapproval:false}]"));
        assertEquals(set("s3", "s4", "sp2", "s6"), hidden(new SOECADMMenuPlugin(), "3CUZVOXOG9E8"));
    }
}
