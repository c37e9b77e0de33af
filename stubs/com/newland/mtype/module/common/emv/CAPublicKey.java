/* Stand-in for the Newland ME reader SDK (no reader here): a CA public key for the EMV kernel (the stand-in kernel keeps none). */
package com.newland.mtype.module.common.emv;

public class CAPublicKey {

    public CAPublicKey(int index, int hashAlgorithm, int publicKeyAlgorithm, byte[] modulus, byte[] exponent,
            byte[] checkSum, String expirationDate) {
    }
}
