package com.app.core.audio;

/**
 * This class provides a table of 2PI values for sin.
 * It is used to reduce the amount of calculations done to build the sine wave values.All values were calculated and then saved in the table.
 */
public class SineTable {
	public static final double TWO_PI = Math.PI * 2.0;
	 public static final int MAX_BYTE_VALUE = 127;
	private static final int TABLE_SIZE = 3000;

	private static final double TABLE_STEP = TWO_PI / TABLE_SIZE;

	private static final double TABLE_SCALE = TABLE_SIZE / TWO_PI;

	public static final double[] sineTable = new double[TABLE_SIZE];
	public static final short[] shortTable = new short[TABLE_SIZE];
	public static final byte[] byteTable = new byte[TABLE_SIZE];

	public static int amplitude = Short.MAX_VALUE;

	static {
		// fill sine values table
		for (int i = 0; i < TABLE_SIZE; i++) {
			sineTable[i] = Math.sin(TABLE_STEP * i);
			shortTable[i] = (short) (sineTable[i] * amplitude);
			byteTable[i] = (byte) (sineTable[i]*MAX_BYTE_VALUE);
		}
	}

	/**
	 * Gets the an int of 2pi and adjusts it to table entry
	 * (wraps count to be below 2PI). If the angle is negative,
	 * the return value is also negative.
	 *
	 * @param angle value between -2PI to +2PI
	 * @return table index based on angle (0..TABLE_SIZE-1)
	 */
	public  static int toTableIndex(double angle) {
		if(angle>=TWO_PI){
			angle = angle - TWO_PI;
		}
	
		return (int) (angle * TABLE_SCALE);
	}
	
	public static void setAmplitude(int amplitude) {
		for (int i = 0; i < TABLE_SIZE; i++) {
			SineTable.amplitude  = amplitude;
			shortTable[i] = (short) (sineTable[i] * SineTable.amplitude);
		}
	}

	
}
