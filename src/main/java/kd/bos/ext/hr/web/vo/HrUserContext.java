/*
 * Holds the current HR user per thread, built lazily from the request's YzjAppTicket, a JSON
 * string carrying the global session id and client type. The first get() on a thread parses that
 * JSON and looks the session up in HrUserCacheUtil by account id and session id. It stores the
 * result in a ThreadLocal, where it stays until remove() is called. Each failure path stores and
 * returns an empty HrUserVO, not null.
 */
package kd.bos.ext.hr.web.vo;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.dto.HrUserRequestContextDTO;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class HrUserContext {
    private static final Log LOGGER = LogFactory.getLog(HrUserContext.class);

    /**
     * Filled by create(); a later get() on the same thread returns this value without reading the
     * request or cache again.
     */
    private static ThreadLocal<HrUserVO> CURRENT = new ThreadLocal<>();

    private HrUserContext() {

    }

    /**
     * Parses the ticket on each call and returns an empty string when the ticket is absent or
     * cannot be parsed.
     */
    public static String getGlobalSessionId() {
        String hrUserContextJsonString = RequestContext.get().getYzjAppTicket();
        if (StringUtils.isEmpty(hrUserContextJsonString)) {
            return "";
        }
        HrUserRequestContextDTO hrUserRequestContextDTO;
        try {
            hrUserRequestContextDTO = JSONUtils.cast(hrUserContextJsonString, HrUserRequestContextDTO.class);
        } catch (IOException ex) {
            LOGGER.error("getGlobalSessionIdError:{}", ex.getMessage());
            return "";
        }
        return hrUserRequestContextDTO.getGlobalSessionId();
    }

    public static void remove() {
        CURRENT.remove();
    }

    public static HrUserVO get() {
        HrUserVO hrUserVO = CURRENT.get();
        if (hrUserVO == null) {
            hrUserVO = create();
        }
        return hrUserVO;
    }

    private static HrUserVO create() {
        HrUserVO hrUserVO = new HrUserVO();
        String accountId = RequestContext.get().getAccountId();
        String hrUserContextJsonString = RequestContext.get().getYzjAppTicket();
        if (StringUtils.isEmpty(hrUserContextJsonString)) {
            CURRENT.set(hrUserVO);
            return hrUserVO;
        }
        HrUserRequestContextDTO hrUserRequestContextDTO;
        try {
            hrUserRequestContextDTO = JSONUtils.cast(hrUserContextJsonString, HrUserRequestContextDTO.class);
        } catch (IOException e) {
            LOGGER.error("getHrUserVOError:{}", e.getMessage());
            CURRENT.set(hrUserVO);
            return hrUserVO;
        }
        final String hrUserSessionId = hrUserRequestContextDTO.getGlobalSessionId();
        String sessionCacheValue = HrUserCacheUtil.get(accountId, hrUserSessionId);
        HrUserSessionVO hrUserSessionVO = JSON.parseObject(sessionCacheValue, HrUserSessionVO.class);
        if (hrUserSessionVO == null) {
            CURRENT.set(hrUserVO);
            return hrUserVO;
        }
        // getHrUserVO leaves out currClientType, so the client type comes from the current
        // request, not from the cached login.
        hrUserVO = hrUserSessionVO.getHrUserVO();
        hrUserVO.setCurrClientType(hrUserRequestContextDTO.getCurrentClientType());
        LOGGER.info("Got hrUserVo: {}.", hrUserVO.getRealBizUserId());
        CURRENT.set(hrUserVO);
        return hrUserVO;
    }
}
