/* Stand-in for the Newland ME reader SDK (no reader here): one AID's parameters for the EMV kernel. */
package com.newland.mtype.module.common.emv;

import java.util.HashMap;
import java.util.Map;

public class AIDConfig {
    final Map<String, Object> values = new HashMap<String, Object>();

    public void setAid(byte[] v) { values.put("aid", v); }
    public void setAppSelectIndicator(int v) { values.put("appSelectIndicator", v); }
    public void setAppVersionNumberTerminal(byte[] v) { values.put("appVersionNumberTerminal", v); }
    public void setTacDefault(byte[] v) { values.put("tacDefault", v); }
    public void setTacOnLine(byte[] v) { values.put("tacOnLine", v); }
    public void setTacDenial(byte[] v) { values.put("tacDenial", v); }
    public void setTerminalFloorLimit(byte[] v) { values.put("terminalFloorLimit", v); }
    public void setThresholdValueForBiasedRandomSelection(byte[] v) { values.put("threshold", v); }
    public void setMaxTargetPercentageForBiasedRandomSelection(int v) { values.put("maxTargetPercentage", v); }
    public void setTargetPercentageForRandomSelection(int v) { values.put("targetPercentage", v); }
    public void setDefaultDDOL(byte[] v) { values.put("defaultDDOL", v); }
    public void setOnLinePinCapability(int v) { values.put("onLinePinCapability", v); }
    public void setEcTransLimit(byte[] v) { values.put("ecTransLimit", v); }
    public void setNciccOffLineFloorLimit(byte[] v) { values.put("nciccOffLineFloorLimit", v); }
    public void setNciccTransLimit(byte[] v) { values.put("nciccTransLimit", v); }
    public void setNciccCVMLimit(byte[] v) { values.put("nciccCVMLimit", v); }
    public void setEcCapability(int v) { values.put("ecCapability", v); }
    public void setCoreConfigType(int v) { values.put("coreConfigType", v); }
}
