/*
 * Web-client settings for an AbstractHtmlFilter subclass: each getter returns a fixed constant
 * from HrLoginConstants for the index page, the query key that carries the form id, the common
 * login and url expiry form ids, and the web client type.
 */
package kd.bos.ext.hr.web.filter;

import kd.bos.ext.hr.web.constant.HrLoginConstants;

/**
 * Guest entry of the web client (index.html).
 */
public class IndexHtmlFilter extends AbstractHtmlFilter {

    @Override
    public String getHtmlPath() {
        return HrLoginConstants.HTMLPATH_INDEX;
    }

    @Override
    public String getFormKey() {
        return HrLoginConstants.FORMID_KEY_WEB;
    }

    @Override
    public String getCommonLoginFormId() {
        return HrLoginConstants.COMMONLOGIN_FORMID_WEB;
    }

    @Override
    public String getUrlExpiryFormId() {
        return HrLoginConstants.URLEXPIRY_FORMID_WEB;
    }

    @Override
    public String getClientType() {
        return HrLoginConstants.CLIENTTYPE_WEB;
    }
}
