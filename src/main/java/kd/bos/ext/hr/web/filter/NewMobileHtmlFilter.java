/*
 * Mobile-client counterpart of IndexHtmlFilter, getter for getter: each returns the mobile
 * constant from HrLoginConstants for the page path, the form id query key, the common login and
 * url expiry form ids, and the client type.
 */
package kd.bos.ext.hr.web.filter;

import kd.bos.ext.hr.web.constant.HrLoginConstants;

/**
 * Guest entry of the mobile client (mobile.html).
 */
public class NewMobileHtmlFilter extends AbstractHtmlFilter {

    @Override
    public String getHtmlPath() {
        return HrLoginConstants.HTMLPATH_MOBILE;
    }

    @Override
    public String getFormKey() {
        return HrLoginConstants.FORMID_KEY_MOBILE;
    }

    @Override
    public String getCommonLoginFormId() {
        return HrLoginConstants.COMMONLOGIN_FORMID_MOBILE;
    }

    @Override
    public String getUrlExpiryFormId() {
        return HrLoginConstants.URLEXPIRY_FORMID_MOBILE;
    }

    @Override
    public String getClientType() {
        return HrLoginConstants.CLIENTTYPE_MOBILE;
    }
}
