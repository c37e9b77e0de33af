package com.app.core.audio;

import com.b.a.prefs.ByteUtils;
import com.b.a.prefs.Logger;

/**
 * Lightweight frame decoder，The original data can be decoded without attaching the encapsulated protocol header. to some extent it can decode out the complete data
/**Encapsulation of protocol：
/** Frame_header:   1Byte    "M"
/** Frame_length:   2Byte    数据的字节数（不包含Header及xor校验字段）
/** Frame_ID        1Byte    数据识别字节，表示数据是什么类型的数据
/** FRAME_DATA      nByte    数据帧的字节数据
/** xor:            1Byte    从Frame_header到FRAME_DATA的异或校验
 */

public class FrameDecoder {
	public static final int FRAME_NONE = 0xFFFF0000;       // 没有数据帧
	public static final int MAX_SEQ = 0x0000FFFE;          // 数据帧中序列号的最大值
	
	// 解码器所处于的状态
	public static final int STATE_IDLE         = 0;     // 空闲状态
	public static final int STATE_ACTIVE       = 1;     // 激活状态
	public static final int STATE_DONE         = 2;     // 完成状态

	public static  final int READ_TIMEOUT_MS     = 1000;  // 读数据的超时时长(单位：ms)
	public static  final int WATCHDOG_STEP_MS    = 100;	 // 检查间隔时间(单位：ms)
	
	/**Logger */
	static Logger LOG = Logger.getLogger(FrameDecoder.class); 

	/** 是否是多线程的 */
	private boolean threaded = false;
	
	/**Is running */
	private boolean running = true;

	/**Bytes queue */
	protected ByteQueue buffer = null;

	/**Bytecache */
	protected byte[] frameBytes = null;

	/**Bytecount */       
	protected Counter counter = new Counter();
     
	 /**Length */
	protected int length;

	/**Whether gap synchronization is required or not */
	protected boolean syncEnabled = true;
	
	/**
	 * 读字超时看门狗，在多线程中启用
	 */
	private TimeoutWatchdog watchdog = null;

	/** Protocol header field length */
	private int headerSize = 4;
	/** Expected valid body length */
	private int expectedLength = 0;
	
	/** Whether the body is valid or not*/
	private boolean invalid = false;
	
	/** Packet header historical data */
	private byte[]  history = new byte[5];
	
	/** Index used while scanning the history */
	private int index = 0;
	
	/** Remaining time before the read timeout (ms) */
	private Integer timeoutCounter = READ_TIMEOUT_MS;
	
	/**
	 * Instantiates a new frame decoder.
	 *
	 * @param threaded whether is start a new thread to read data.
	 */
	public FrameDecoder(boolean threaded)
	{
		this(threaded, true);
	}
	
	/**
	 * Instantiates a new frame decoder.
	 *
	 * @param threaded whether is start a new thread to read data.
	 * @param syncEnabled whether filter the special characters or not.
	 */
	public FrameDecoder(boolean threaded, boolean syncEnabled)
	{
		this.threaded = threaded;
		this.buffer = new ByteQueue();
		this.syncEnabled = syncEnabled;
		
		// 如果是多线程的，就启动一个TimeoutWatchdog
		if (threaded)
		{
			watchdog = new TimeoutWatchdog();
			watchdog.setName("input read timeout");
			watchdog.start();
		}
	}
	
	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Get one byte from the inputstream.
	 *
	 * @param v the byte which gotten from the inputstream.
	 */
	public void feed(byte v)
	{
		if (this.threaded)
			processByte(v);
		else
			pushByte(v);
	}

	/**
	 * Sets the length.
	 *
	 * @param length the new length
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Sets the running.
	 *
	 * @param running the new running
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Get bytes from the inputstream.
	 *
	 * @param vs the byte array to store the byte which read from the inputstream.
	 * @param offset the read offset
	 * @param count the read count
	 */
	public void feedRange(byte[] vs, int offset, int count)
	{
		if (this.threaded)
			processBytes(vs, offset, count);
		else
			pushBytes(vs, offset, count);
	}

	/**
	 * Get the info of the count.
	 *
	 * @return the count
	 */
	public int getCount() {
		synchronized (counter) {
			return counter.value;
		}
	}

	/**
	 * Push one byte to the bytecache.
	 *
	 * @param  v the byte which read from the inputstream.
	 */
	public void pushByte(byte v)
	{
		synchronized (buffer) {
			if (frameBytes == null)
				frameBytes = new byte[1];
			frameBytes[0] = v;
			buffer.enqueue(frameBytes);
		}
	}
	
	/**
	 * Sets the syncEnabled.
	 *
	 * @param syncEnabled the new syncEnabled
	 */
	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	/**
	 * Push byte array to the bytecache
	 *
	 * @param  vs the byte array which read from the inputstream.
	 * @param  offset the offset
	 * @param  count the count
	 */
	public void pushBytes(byte[] vs, int offset, int count)
	{
		if ((vs != null) && (vs.length >= offset + count)) {
			synchronized (counter) {
				this.buffer.enqueue(vs, offset, count);
			}
		}
	}

	/**
	 * Handling single entry data
	 * @param data received data，When a complete data is taken out, it is put into the bytecache	 
	 */
	public void processByte(byte data){
		synchronized (counter) {
			// 单帧前面的字节丢弃
			if (counter.value == 0) {
				if (syncEnabled) {
					updateHistory(data);
					if (invalid) {//以中有无效字节
						return;
					}
				}
			}

			// 如果当前帧字节缓冲区没有分配，需要分配一些
			if (frameBytes == null){
				frameBytes = new byte[512];
				counter.value = 0;
			}
			// 缓冲区长度不够,需要更多地
			else if (counter.value >= frameBytes.length) {
				byte[] newBytes = frameBytes;

				frameBytes = new byte[counter.value + 256];
				System.arraycopy(newBytes, 0, frameBytes, 0, counter.value);
			}

			frameBytes[counter.value] = data;// 加入缓冲区
			counter.value += 1;			
			
			// 重置检测超时的计数器
			synchronized (timeoutCounter) {
				timeoutCounter = READ_TIMEOUT_MS;
			}

			if(counter.value == 3){
				// 解析长度
				expectedLength = ByteUtils.bytesToInt(frameBytes, 1) + headerSize;
			}

			// 当前有效数据大于头的长度，且数据长度达到了预期值，就生成一帧数据
			if ((counter.value >= headerSize) && (expectedLength == counter.value)) {
				
				// 如果校验失败，就清空重新等待
				if (xorChecksum(frameBytes, 0, counter.value) != 0) {
					counter.value = 0;
					expectedLength = 0;
				} else {
					// 保存生成一帧数据了，就将其存入bytes队列等待后续处理
					if (counter.value > headerSize){
						synchronized (this.buffer) {
							this.buffer.enqueue(frameBytes,3,counter.value - headerSize);
						}
					}
					
					// 将当前计数器清0，准备从下一个字节开始解析数据
					counter.value = 0;
					expectedLength = 0;
				}
			}
					
		}

	}
	
	/**
	 * Read byte from the bytearray and process.
	 *
	 * @param  vs the byte array which read from the inputstream.
	 * @param  offset the offset
	 * @param  count the count
	 */
	public void processBytes(byte[] vs, int offset, int count)
	{
		synchronized (counter) {
			if ((vs != null) && (vs.length >= offset + count)) {
				for (int i = offset; i < offset + count; i++)
					feed(vs[i]);
			}
		}
	}

	/**
	 * Drain byte cache
	 *
	 * @return byte array
	 */
	public byte[] drain()
	{
		synchronized (this.buffer) {
			return this.buffer.dequeue();
		}
	}

	/**
	 * Calculate check
	 *
	 * @param  buffer byte array to calculate
	 * @param  startPos start position
	 * @param  len calculate length
	 * @return check value
	 */
	public byte xorChecksum(byte[] buffer, int startPos, int len) {
		byte b = 0;
		for (int i = startPos; i < startPos + len; i++)
			b ^= buffer[i];

		return b;
	}

	/**
	 * Gets valid number of bytes.
	 *
	 * @return valid number
	 */
	public int available()
	{
		return this.buffer.size();
	}
	
	/**
	 * Get rid of invalid packet header data
	 * @param data byte data
	 */
	public void updateHistory(byte data){
		// Detect whether there is an invalid byte.
		// A header 'M' must follow 0x55 bytes; only the latest one may also be 0xD5, 0xF5, 0xFD or 0xFF.
		invalid = false;
		if(data == (byte)0x4D){
			for( index = 0; index < history.length; index++){
				switch(history[index]){
				case (byte)0xD5:
				case (byte)0xF5:
				case (byte)0xFD:
				case (byte)0xFF:invalid = invalid | (index > 0); break;
				case (byte)0x55:break;
				default:invalid = true; break;
				}
			}
		} else{
			invalid = true;
		}
		
		for( index = history.length - 1; index > 0; index--){
			history[index] = history[index - 1];
		}
		history[0] = data;
	}
	
	/**
	 * Read out the bytes.
	 *
	 * @param  buffer byte array to read
	 * @param  offset the offset
	 * @param  size the size
	 * @return valid number
	 */
	public int read(byte[] buffer, int offset, int size)
	{
		synchronized (this.buffer) {
			return this.buffer.readInto(buffer, offset, size);
		}
	}
	
	/**
	 * Checks if is threaded.
	 *
	 * @return whether the app is threaded or not.
	 */
	public boolean isThreaded() {
		return threaded;
	}

	
	/**
	 * 记数器
	 */
	private class Counter
	{
		/** The value. */
		int value = 0;
	}

	/**
	 * 读字超时看门狗
	 */
	public class TimeoutWatchdog extends Thread {
		@Override
		public void run() {
			while (running) {

				synchronized (counter) {
					timeoutCounter -= WATCHDOG_STEP_MS;
					if (timeoutCounter <= 0) {
						// 超时强制还原计数器, 并还原缓冲区指针
						if (counter.value > 0) {
							buffer.enqueue(frameBytes, 0, counter.value);
						}
						//Go to the reset value to receive new data for later use.
						counter.value = 0;
					}
				}

				try {
					Thread.sleep(WATCHDOG_STEP_MS);
				} catch (Exception e) {
				}
			}
		}
		

	}
}
