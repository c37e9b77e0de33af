/* Stand-in for the Newland ME reader SDK (no reader here): a CA public key for the EMV kernel. */
package com.newland.mtype.module.common.emv;

public class CAPublicKey {
    final int index;
    final byte[] modulus, exponent, checkSum;
    final String expirationDate;

    public CAPublicKey(int index, int hashAlgorithm, int publicKeyAlgorithm, byte[] modulus, byte[] exponent,
            byte[] checkSum, String expirationDate) {
        this.index = index;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checkSum = checkSum;
        this.expirationDate = expirationDate;
    }
}
