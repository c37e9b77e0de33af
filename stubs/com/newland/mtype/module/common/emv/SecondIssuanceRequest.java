/*
 * Stand-in for the Newland ME reader SDK (no reader here): the issuer's answer for the card. The
 * stand-in kernel reads its response code; it runs no issuer authentication or scripts.
 */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    String authorisationResponseCode;

    public void setAuthorisationResponseCode(String code) {
        this.authorisationResponseCode = code;
    }

    public void setIssuerAuthenticationData(byte[] data) {
    }

    public void setIssuerScriptTemplate1(byte[] script) {
    }

    public void setIssuerScriptTemplate2(byte[] script) {
    }
}
