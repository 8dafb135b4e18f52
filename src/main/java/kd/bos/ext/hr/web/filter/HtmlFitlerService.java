package kd.bos.ext.hr.web.filter;

/**
 * The target client's page of an html filter: its page, form key, login and url expiry forms, client type.
 */
public interface HtmlFitlerService {

    /**
     * @return the html page, for example /index.html
     */
    String getHtmlPath();

    /**
     * @return the query key that carries the form id
     */
    String getFormKey();

    /**
     * @return the common login form id
     */
    String getCommonLoginFormId();

    /**
     * @return the url expiry form id
     */
    String getUrlExpiryFormId();

    /**
     * @return the client type, web or mobile
     */
    String getClientType();
}
