/* Stand-in for the Newland ME reader SDK (no reader here): the EMV kernel's questions and outcome. */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {

    void onError(EmvTransController controller, Exception e);

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;
}
