/*
 * Turns bytes into 16-bit little-endian PCM audio by frequency-shift keying: each symbol is a sine
 * burst at one of two frequencies lasting sampleRate/baudRate samples, with the fractional
 * remainder carried into the next symbol. render builds a lead-in of alternating space/mark tones
 * followed by marks, then saves the phase and carry. encodeFrame restores that saved state,
 * optionally wraps the payload in an 'M'/length/XOR frame, and sends each byte as a start bit,
 * eight data bits and a stop bit. Rates and frequencies are static, so all instances share the
 * last configured values.
 */
package com.app.core.audio;

import com.b.a.prefs.Logger;
import cn.albeza.android.yfbplugin.util.HexUtil;
import java.util.ArrayList;

/**
 * Convert bytes to tone
 * 
 */
public class ToneEncoder {
	public static final int SPACE_SYMBOL = 0;

	public static final int MARK_SYMBOL = 1;
	private static double lastPhase = 0;

	private static int sampleRate = 16000;

	private static int baudRate = 1200;

	private static int oneFrequency = 1200;

	private static int zeroFrequency = 2200;

	Logger LOG = Logger.getLogger(ToneEncoder.class);

	private ToneConfig config = null;

	private boolean addHeader = false;

	private byte lastBit = 0;

	/**
	 * Fractional sample left over after the last symbol, in [0,1); adding it to the next symbol
	 * keeps the average symbol length at exactly sampleRate/baudRate.
	 */
	private double sampleCarry = 0;

	private double phaseAccum = 0;

	private int sampleCount = 0;

	/**
	 * Snapshot of sampleCarry and phaseAccum taken at the end of render; encodeFrame restarts from
	 * it so the frame continues the lead-in waveform without a phase jump.
	 */
	private double savedSampleCarry = 0;

	private double savedPhase = 0;

	ArrayList<short[]> symbols = new ArrayList<short[]>();

	private int minPreamble = 80;

	private int trailerSymbols = 80;

	private int preambleCount = 0;

	private int guardCount = 0;

	private int trailerTriples = 0;
    
	public ToneEncoder(ToneConfig config, boolean addHeader, int preambleLength) {
		this.config = config;
		this.addHeader = addHeader;
		ToneEncoder.sampleRate = this.config.getSampleRate();
		ToneEncoder.baudRate = this.config.getBaudRate();
		ToneEncoder.oneFrequency = this.config.getOneFrequency();
		ToneEncoder.zeroFrequency = this.config.getZeroFrequency();
		// With baudRate 1200 this is 1200*50/3000 = 20 triples, i.e. 60 mark symbols.
		this.trailerTriples = (baudRate * 50)/ 3000;// number of mark triples appended after a frame

		// Preamble pairs scale with baudRate*preambleLength/2000 but never fall below minPreamble;
		// at 1200 baud, 200 gives 120 pairs, while 100 gives 60 and is raised to 80.
		if(((baudRate * preambleLength) / 2000) < minPreamble){
			this.preambleCount = minPreamble;
		}else{
			this.preambleCount = (baudRate * preambleLength) / 2000;
		}
	}
	
	/**
	 * Builds 'M', a two-byte big-endian payload length, the payload, then the XOR of all preceding
	 * bytes, so the XOR of all count+4 bytes is zero; e.g. count 300 gives length bytes 1 and 44.
	 */
	private byte[] wrapFrame(byte[] buffer, int offset, int count) {

		byte[] encBuffer = new byte[count + 3 + 1];
		System.arraycopy(buffer, offset, encBuffer, 3, count);

		encBuffer[0] = 'M';
		encBuffer[1] = (byte) ((encBuffer.length - 4) / 256);
		encBuffer[2] = (byte) ((encBuffer.length - 4) % 256);
		encBuffer[encBuffer.length - 1] = (byte) checksum(encBuffer, 0,encBuffer.length - 1);
		return encBuffer;
	}

	// xor = checksum(0,n+3)；length：n+4；
	// checksum:xor
	int checksum(byte[] buffer, int offset, int count) {
		int cs = 0;
		for (int i = offset; i < offset + count; i++) {
			// Bytes are sign-extended into the int, but only the low eight bits survive once
			// wrapFrame casts the result back to byte.
			cs ^= buffer[i];
		}
		return cs;
	}

	public EncodedBuffer encode(byte[] buffer) {
		return encodeFrame(buffer, 0, buffer.length);
	}
	
	/**
	 * Same setup as the constructor, keeping addHeader; since the settings are static, this also
	 * changes the rates every other ToneEncoder uses.
	 */
	public void configure(ToneConfig config, int preambleLength) {
		this.config = config;
		ToneEncoder.sampleRate = this.config.getSampleRate();
		ToneEncoder.baudRate = this.config.getBaudRate();
		ToneEncoder.oneFrequency = this.config.getOneFrequency();
		ToneEncoder.zeroFrequency = this.config.getZeroFrequency();
		this.trailerTriples = (baudRate * 50)/ 3000;// number of mark triples appended after a frame
		
		if(((baudRate * preambleLength) / 2000) < minPreamble){
			this.preambleCount = minPreamble;
		}else{
			this.preambleCount = (baudRate * preambleLength) / 2000;
		}
	}
	
	public byte[] render() {

		this.sampleCount = 0;
		this.symbols.clear();

		
		if (this.preambleCount != 0) {
			for (int i = 0; i < this.preambleCount; i++) {
				symbols.add(generateTone(SPACE_SYMBOL));
				symbols.add(generateTone(MARK_SYMBOL));
			}
		}

				
		// Trailer Header
		if(this.trailerSymbols!=0){
			for(int i = 0;i<this.trailerSymbols;i++){
				symbols.add(generateTone(MARK_SYMBOL));
			}
		}
		
		byte[] byteBuffer = new byte[this.sampleCount * 2];

		int pos = 0;

		for (int i = 0; i < symbols.size(); i++) {
			for (int j = 0; j < symbols.get(i).length; j++) {
				// Each sample is stored low byte first, giving little-endian 16-bit PCM of
				// sampleCount*2 bytes.
				byteBuffer[pos * 2] = (byte) symbols.get(i)[j];
				byteBuffer[pos * 2 + 1] = (byte) (symbols.get(i)[j] >> 8);

				pos++;
			}

		}

		// Saved so the next encodeFrame continues from where this waveform ends.
		this.savedSampleCarry = this.sampleCarry;
		this.savedPhase = this.phaseAccum;

		return byteBuffer;

	}

	
	public short[] generateTone(int symbol) {

		double carry = this.sampleCarry;

		// Symbol length is the carry plus sampleRate/baudRate, truncated; at 16000 and 1200 the
		// first symbol gets 13 samples and leaves carry 1/3, the next gets 13 and leaves 2/3.
		int samples = (int) (this.sampleCarry + sampleRate
				* 1.0 / baudRate);
		this.sampleCarry = this.sampleCarry + sampleRate * 1.0
				/ baudRate - samples;

		short[] sineSamples = new short[samples];

		this.sampleCount += samples;

		int freq = ToneEncoder.zeroFrequency;

		if (symbol == MARK_SYMBOL) {
			freq = ToneEncoder.oneFrequency;
		}

		for (int i = 0; i < samples; i++) {
			// the first sample only advances by the part of the step left over from the previous symbol
			double targetPhase = freq * Math.PI * 2.0 * (1.0 - carry)
					/ sampleRate;
			carry = 0;

			this.phaseAccum += targetPhase;

			// 32760 keeps the peak just inside the short range.
			sineSamples[i] = (short) (32760 * Math.sin(phaseAccum));

		}

		// Advances phase by the leftover fraction of a sample, which the next symbol's shortened
		// first step complements.
		this.phaseAccum += freq * Math.PI * 2.0 * this.sampleCarry
				/ sampleRate;

		return sineSamples;
	}

	/**
	 * Encode frame
	 * 
	 * @param buffer
	 */
	public EncodedBuffer encodeFrame(byte[] buffer, int offset, int count) {
		//Wrap frame and add frame header and tail
		if (this.addHeader) {
			byte[] encBuffer = wrapFrame(buffer, offset, count);

			// Output is the count+4 framed bytes plus eight zero bytes; the other branch likewise
			// appends eight zero bytes to the raw payload.
			byte[] encBufferFinal = new byte[count + 4 + 8];
			System.arraycopy(encBuffer, 0, encBufferFinal, 0,encBuffer.length);
			buffer = encBufferFinal;

		} else {
			byte[] encBuffer = new byte[count + 8];
			System.arraycopy(buffer, offset, encBuffer, 0, count);
			buffer = encBuffer;
		}
		LOG.debug("" + HexUtil.toHexString(buffer, 0, buffer.length));
		
		this.sampleCount = 0;
		this.symbols.clear();

		// encodeFrame never saves its own end state, so consecutive frames each start from the
		// phase left by the last render.
		this.sampleCarry = this.savedSampleCarry;
		this.phaseAccum = this.savedPhase;

		if (buffer.length != 0) {

			for (int i = 0; i < buffer.length; i++) {

				// One start bit, eight data bits (LSB first) and one stop bit
				symbols.add(generateTone(SPACE_SYMBOL));

				for (int bit = 0; bit < 8; bit++) {
					// Bits go out least significant first, a 1 as a mark at oneFrequency and a 0
					// as a space at zeroFrequency.
					if (((buffer[i] >> bit) & 1) == 1) {
						this.symbols.add(generateTone(MARK_SYMBOL));
					} else {
						this.symbols.add(generateTone(SPACE_SYMBOL));
					}
				}
				
				symbols.add(generateTone(MARK_SYMBOL));
			
			}// end of Byte loop

		}

		// Append Trailer Symbols
		for(int i = 0;i<this.trailerTriples;i++){
			symbols.add(generateTone(MARK_SYMBOL));
			symbols.add(generateTone(MARK_SYMBOL));
			symbols.add(generateTone(MARK_SYMBOL));	
		}

		// Build Buffer from the symbols

		byte[] byteBuffer = new byte[this.sampleCount * 2];

		int pos = 0;

		for (int i = 0; i < symbols.size(); i++) {
			for (int j = 0; j < symbols.get(i).length; j++) {
				// Since byteBuffer is byte array and not 16 bit Integer we
				// split the Values to LSB and MSB

				byteBuffer[pos * 2] = (byte) symbols.get(i)[j];
				byteBuffer[pos * 2 + 1] = (byte) (symbols.get(i)[j] >> 8);

				pos++;
			}

		}

		EncodedBuffer eb = new EncodedBuffer();
		eb.data = byteBuffer;
		// Position equals the data length, so the buffer reads as completely filled.
		eb.position = this.sampleCount * 2;
		return eb;
	}
	
}
