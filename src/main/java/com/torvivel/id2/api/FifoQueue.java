package com.torvivel.id2.api;

/**
 * First-in first-out queue of audio samples with a fixed capacity, kept in a ring buffer.
 * Extraction inserts each read and deletes the samples again in whole strides.
 */
public class FifoQueue {
	private final short[] buffer;
	private int head = 0;
	private int size = 0;

	public FifoQueue(int capacity) {
		buffer = new short[capacity];
	}

	public void insert(short sample) {
		if (size == buffer.length)
			throw new IllegalStateException("FifoQueue is full");
		buffer[(head + size) % buffer.length] = sample;
		size++;
	}

	/**
	 * Removes and returns the oldest sample.
	 */
	public short delete() {
		if (size == 0)
			throw new IllegalStateException("FifoQueue is empty");
		short sample = buffer[head];
		head = (head + 1) % buffer.length;
		size--;
		return sample;
	}

	public int size() {
		return size;
	}
}
