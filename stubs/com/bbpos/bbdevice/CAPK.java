/*
 * Stand-in for the BBPOS BBDevice reader SDK's CA public key record: the fields that
 * com.bbpos.emv.ParamConverter copies.
 */
package com.bbpos.bbdevice;

public class CAPK {
    public String location;
    public String rid;
    public String index;
    public String exponent;
    public String modulus;
    public String checksum;
    public String size;
}
