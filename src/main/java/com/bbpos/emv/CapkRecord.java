package com.bbpos.emv;

/**
 * The app's own copy of a reader's CA public key, as ParamConverter converts it to and from the SDK.
 */
public final class CapkRecord {
   public String location;
   public String rid;
   public String index;
   public String exponent;
   public String modulus;
   public String checksum;
   public String size;
}
