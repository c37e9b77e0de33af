/* Stand-in for the Newland ME reader SDK (no reader here): audio-jack link parameters. */
package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

public class AudioPortV100ConnParams extends DeviceConnParams {
    @Override
    public DeviceConnType getConnectType() {
        return DeviceConnType.AUDIOV100;
    }
}
