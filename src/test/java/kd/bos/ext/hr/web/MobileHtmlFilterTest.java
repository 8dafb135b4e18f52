/*
 * Reuses WebFiltersTest's Jetty setup with deprecated set to true, so the old mobile filter
 * answers mobile.html links. It checks the redirect to the login page or business form, the expiry
 * page for an unknown user, the refusal of a disallowed form, and behaviour once the long-link
 * timeout is turned off.
 */
package kd.bos.ext.hr.web;

import static kd.bos.ext.hr.web.WebFiltersTest.GUEST;
import static kd.bos.ext.hr.web.WebFiltersTest.HR;
import static kd.bos.ext.hr.web.WebFiltersTest.location;
import static kd.bos.ext.hr.web.WebFiltersTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.stub.Store;

/** The deprecated MobileHtmlFilter mounted in place of HtmlFacadeFilter. */
class MobileHtmlFilterTest {
    /**
     * The old link carries only the account, login config and business user, without the guest
     * parameters that newer links include.
     */
    static final String OLD_LINK = "/mobile.html?accountId=1001&loginConfigNumber=LC_MOB&bizUserId=u3";
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // start(true) loads web-site.json once and sets WebFiltersTest.url, which send and the
        // expected URLs below both read.
        server = WebFiltersTest.start(true);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void oldLinkToLoginPageOrBusinessForm() throws Exception {
        String url = WebFiltersTest.url;
        String login = url + "/mobile.html?" + GUEST + "&form=hbss_commonlogin&loginConfigNumber=LC_MOB&bizFormId=hrpi_mobportal&bizUserId=u3&language=en_US";
        String biz = url + "/mobile.html?" + GUEST + "&form=hrpi_mobportal&loginConfigNumber=LC_MOB&bizUserId=u3&language=zh_CN";
        // Without an HR session the link goes to the mobile login page for hrpi_mobportal in
        // en_US. With session 1001_mob it goes straight to the business form in zh_CN.
        assertEquals(login, location(send(OLD_LINK, null, null, null)));
        assertEquals(biz, location(send(OLD_LINK, HR + "1001_mob", null, null)));
        // User u9 leads to the expiry page with timeout=true.
        assertTrue(location(send(OLD_LINK.replace("u3", "u9"), null, null, null)).endsWith("form=hbss_safeuriexpiry&timeout=true"));
        // A guest link whose form is bos_user is refused with a plain message body.
        assertEquals("Illegal link parameter", send("/mobile.html?" + GUEST + "&form=bos_user&loginConfigNumber=LC_MOB&bizUserId=u3", null, null, null).body());
        // long link timeout off: no guest context is built by the timeout check
        Store.data.getJSONObject("systemProperties").getJSONObject("hrtenant").put("kd.hr.guest.longurltimeout.enable", "false");
        assertEquals(biz, location(send(OLD_LINK, HR + "1001_mob", null, null)));
        // Session 1001_u2 still redirects to the login page, and its cache entry is gone
        // afterwards.
        assertEquals(login, location(send(OLD_LINK, HR + "1001_u2", null, null)));
        assertNull(HrUserCacheUtil.get("1001", "1001_u2"));
    }
}
