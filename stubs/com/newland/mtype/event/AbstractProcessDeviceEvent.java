/* Stand-in for the Newland ME reader SDK (no reader here): outcome of a reader process. */
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    public static final int SUCCESS = 0, FAILED = 1, USER_CANCELED = 2;
    private final int state;
    private final Throwable exception;

    protected AbstractProcessDeviceEvent(int state, Throwable exception) {
        this.state = state;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isFailed() {
        return state == FAILED;
    }

    public boolean isUserCanceled() {
        return state == USER_CANCELED;
    }

    public Throwable getException() {
        return exception;
    }
}
