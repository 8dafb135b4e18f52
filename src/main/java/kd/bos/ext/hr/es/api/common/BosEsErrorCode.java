/*
 * Holds the es error code, whose %s message is just the text passed in.
 */
package kd.bos.ext.hr.es.api.common;

import kd.bos.exception.ErrorCode;

/**
 * es错误码
 */
public class BosEsErrorCode {

    private BosEsErrorCode() {
    }

    public static final ErrorCode esException = new ErrorCode("bos.ext.hr.es.esException", "%s");
}
