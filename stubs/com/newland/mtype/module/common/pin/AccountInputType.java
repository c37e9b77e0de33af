/* Stand-in for the Newland ME reader SDK (no reader here): how the account enters a PIN block. */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCT_HASH
}
