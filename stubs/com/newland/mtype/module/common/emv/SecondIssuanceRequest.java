/* Stand-in for the Newland ME reader SDK (no reader here): the issuer's answer for the card. */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    String authorisationResponseCode;
    byte[] issuerAuthenticationData, issuerScriptTemplate1, issuerScriptTemplate2;

    public void setAuthorisationResponseCode(String code) {
        this.authorisationResponseCode = code;
    }

    public void setIssuerAuthenticationData(byte[] data) {
        this.issuerAuthenticationData = data;
    }

    public void setIssuerScriptTemplate1(byte[] script) {
        this.issuerScriptTemplate1 = script;
    }

    public void setIssuerScriptTemplate2(byte[] script) {
        this.issuerScriptTemplate2 = script;
    }
}
