package com.app.core.audio;

import com.b.a.prefs.Logger;
import java.util.Arrays;

/**
 * <h3>The spliced of bytes</h3>
 * Bytearrays with a variable length are appended to a queue, splitting them continuously
 */
public class ByteQueue {
	static Logger LOG = Logger.getLogger(ByteQueue.class);

	private int writeIndex = 0;

	private int readIndex = 0;

	private int blockCount = 0;

	private Capacity capacity = new Capacity(8);

	private int readOffset = 0;

	private int bytesRead = 0;

	private Node head = new Node(0);
	private Node tail = head;

	public static void selfTest(String[] args) {
		ByteQueue bq = new ByteQueue();

		for (int i = 4; i <= 10; i++) {

			byte data[] = new byte[i];

			for (int j = 0; j < data.length; j++) {
				data[j] = (byte) j;
				System.out.print(data[j] + ",");

			}
			System.out.println();
			bq.enqueue(data);
		}

		System.out.println();

		byte[] buffer = new byte[100];

		while (!bq.isEmpty()) {
			int l = bq.readInto(buffer);

			if (l > 0) {
				System.out.println("length:" + l);
				for (int j = 0; j < l; j++) {
					System.out.print(buffer[j] + ",");
				}

				System.out.println();
			}
		}

		System.out.println("end  :" + System.currentTimeMillis());
		System.out.println("================");
	}

	public ByteQueue() {

		initBlocks();
	}

	/**
	 * Initialize the array queue, to preserve multiple data space
	 */
	private void initBlocks() {
		this.head.setPrev(head);
		this.head.setNext(head);

		for (int i = 1; i < this.capacity.size; i++) {
			Node b = new Node(i);
			b.setPrev(head.getPrev());
			b.setNext(head);

			b.getPrev().setNext(b);
			this.head.setPrev(b);
			head = b;
		}

		head = this.head.getPrev();

	}

	/**
	 * An array is actually appended to the queue
	 * 
	 * @param vs
	 */
	public void enqueue(byte[] vs) {
		enqueue(vs, 0, vs.length);
	}

	/**
	 * An array is actually appended to the queue
	 * 
	 * @param vs
	 * @param offset
	 * @param size
	 */
	public void enqueue(byte[] vs, int offset, int size) {

		synchronized (this.capacity) {

			try {

				if (this.readIndex == this.writeIndex && this.blockCount > 0) {
					// Put a new node whose position is the head node in the
					// list, and refresh the head pointer
					this.capacity.size++;
				
					Node b = new Node(this.head, this.head.getNext());
					
					b.store(vs, offset, size);

					b.getNext().setPrev(b);
					this.head.setNext(b);
				} else {
					head.store(vs, offset, size);
					head = this.head.getPrev();

					this.writeIndex = (++this.writeIndex) % this.capacity.size;
				}
				this.blockCount = (++this.blockCount);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetch data from the queue
	 * 
	 * @return the oldest block, or null if the queue is empty
	 */
	public byte[] dequeue() {

		synchronized (this.capacity) {

			try {

				if (this.blockCount <= 0) {
					return null;
				}
				byte[] buffer = new byte[tail.length - readOffset];
				System.arraycopy(tail.getData(), readOffset, buffer, 0, buffer.length);

				this.tail = tail.getPrev();

				this.readIndex = (++this.readIndex) % this.capacity.size;
				this.blockCount = (--this.blockCount);
				this.readOffset = 0;
				return buffer;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	public int readInto(byte[] vs) {
		if (vs == null) {
			return -1;
		} else {
			return readInto(vs, 0, vs.length);
		}
	}

	/**
	 * Fetches a segment of data from the queue to the inputted array
	 * 
	 * @param vs
	 * @param offset
	 * @param size
	 * @return number of bytes read, or -1
	 */
	public int readInto(byte[] vs, int offset, int size) {

		if (vs == null || size > vs.length - offset) {
			return -1;
		}

		int result = -1;

		this.bytesRead = -1;

		int bsRemaining = size;

		synchronized (this.capacity) {

			try {

				while (this.blockCount > 0 && bsRemaining > 0) {

					byte[] bs = this.tail.getData();
					int newBsRemaining = bsRemaining;

					if (this.tail.length - this.readOffset < bsRemaining) {
						bsRemaining = this.tail.length - this.readOffset;
					}

					System.arraycopy(bs, this.readOffset, vs, offset, bsRemaining);
					
					this.readOffset += bsRemaining;

					if (this.readOffset == this.tail.length) {
						this.readOffset = 0;
						this.blockCount = (--this.blockCount);
						this.readIndex = (++this.readIndex) % this.capacity.size;
						this.tail = tail.getPrev();
					}

					bytesRead = (bytesRead < 0 ? 0 : bytesRead) + bsRemaining;
					offset += bsRemaining;
					bsRemaining = newBsRemaining - bsRemaining;
				}
			
				result = bytesRead;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Queue is empty or not
	 */
	public boolean isEmpty() {
		synchronized (this.capacity) {
			return this.blockCount <= 0;
		}
	}

	/**
	 * Queue length
	 */
	public int size() {
		synchronized (this.capacity) {
			return this.blockCount;
		}
	}

	/**
	 * Empty cache, reset pointer
	 */
	public void clear() {
		synchronized (this.capacity) {
			this.blockCount = 0;
			this.writeIndex = 0;
			this.readIndex = 0;
			this.tail = this.head;
			this.readOffset = 0;
		}

	}

	/**
	 * Buffer capacity
	 * 
	 */
	private class Capacity {
		int size = 0;

		public Capacity(int ca) {
			this.size = ca;
		}
	}

	/**
	 * The nodes of a byte queue
	 * 
	 */
	public static class Node {
		private Node prev = null;
		private Node next = null;

		private byte[] data = null;
		private int capacity = 0;
		private int length = 0;

		public Node() {
		}

		public Node(int i) {
			this.capacity = i;
		}

		public Node(Node prev, Node next) {
			this.prev = prev;
			this.next = next;
		}

		public Node(byte[] bs, Node prev, Node next) {
			this.length = bs.length;
			this.data = new byte[this.length];
			System.arraycopy(bs, 0, data, 0, this.length);
			this.prev = prev;
			this.next = next;
		}

		public void setPrev(Node prev) {
			this.prev = prev;
		}

		/**
		 * Put the data in this node
		 * 
		 * @param vs
		 */
		public boolean store(byte[] vs) {
			return store(vs, 0, vs.length);
		}

		/**
		 * The data was placed in the node, and position 0 was not the starting
		 * position of the array.
		 * 
		 * @param vs
		 * @param offset
		 * @param size
		 */
		public boolean store(byte[] vs, int offset, int size) {
			boolean result = false;
			if (vs != null) {

				try {

					if (size <= vs.length - offset) {
						this.length = size;
						if (this.data == null) {// If no data, pass in the
													// array to assign
							this.data = new byte[this.length];
						} else if (this.data.length < this.length) { // The array already contains data and the capacity must be enlarged before it can be asigned a new value.
							this.data = new byte[this.length];

						}
						System.arraycopy(vs, offset, this.data, 0, this.length);
						Arrays.fill(this.data, this.length, this.data.length, (byte) 0);
						result = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return result;

		}

		public byte[] getData() {

			return this.data;
		}

		public Node getPrev() {

			return this.prev;
		}

		public void setNext(Node next) {
			this.next = next;

		}

		public Node getNext() {

			return this.next;
		}
	}
}
