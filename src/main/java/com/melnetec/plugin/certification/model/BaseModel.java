package com.melnetec.plugin.certification.model;

import java.io.Serializable;

/**
 * Common part of every gateway answer: respCode and status ("00" on success) and respMsg.
 */
public class BaseModel implements Serializable {

    private String respCode;
    private String respMsg;
    private String status;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getStatus() {
        return status;
    }
}
