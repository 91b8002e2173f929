/*
 * Records microphone audio at 8000 Hz, mono, 16-bit, and streams it into a native feature
 * extractor while recording is switched on. run() blocks until setRecording(true) wakes it. It
 * then loops: read samples, push them into a FifoQueue, and feed them to the native code in fixed
 * strides. After setRecording(false) it collects the encoded features, frees the native state and
 * releases the recorder. Every outcome sends the same empty Handler message; the receiver tells
 * them apart through getError().
 */
package com.torvivel.id2.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

public class Extraction implements Runnable {
	private final int frequency = 8000;
	private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/**
	 * Lock and wait/notify object that hands the isRecording change from setRecording to the
	 * thread running run().
	 */
	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private volatile boolean isPaused = false;
	private int pointer;
	private String Error = "";
	private Handler myHandler;
	/**
	 * Stays null until the recording loop ends and getFeatureData fills it.
	 */
	private byte[] codedExtractionResults;

	static {
		// Runs once when the class loads, so the native methods below resolve before any instance
		// calls them.
		System.loadLibrary("torviVel");
	}

	public Extraction(Handler myHandler) {
		this.myHandler=myHandler;		
	}

	public String getError() {
		return Error;
	}

	public byte[] getFeatureDataResults() {
		return codedExtractionResults;
	}

	public void run() {
		// Waits until isRecording is true. An interrupt reports "Recording Error" and then waits
		// again.
		synchronized (mutex) {
			while (!this.isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					Error = "Recording Error";
					myHandler.sendMessage(myHandler.obtainMessage());
				}
			}
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int bufferRead = 0;
		// This value is used both as the recorder buffer size and as the length of the short array
		// filled by each read.
		final int bufferSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, getAudioEncoding());
		AudioRecord recordInstance = new AudioRecord(
				MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, getAudioEncoding(), bufferSize);

		short[] tempBuffer = new short[bufferSize];
		recordInstance.startRecording();
		// The integer handle to the native extractor state, passed to every extr call and released
		// by DeleteCExLoop.
		pointer = CExLoopInit(frequency);

		final int EXTRACTION_STRIDE = 160;

		FifoQueue fifo;
		// The queue must hold a leftover shorter than one stride plus a full read. For example,
		// bufferSize 640 gives capacity 1280; bufferSize 100 gives 260.
		if (bufferSize > EXTRACTION_STRIDE) {
			fifo = new FifoQueue(bufferSize*2);
		} else {
			fifo = new FifoQueue(bufferSize + EXTRACTION_STRIDE);
		}

		while (this.isRecording) {
			// Pause if requested
			synchronized (mutex) {
				if (this.isPaused) {
					try {
						mutex.wait(250);
					} catch (InterruptedException e) {
						Error = "Recording Error";
						myHandler.sendMessage(myHandler.obtainMessage());
					}
					continue;
				}
			}

			// read returns the number of shorts read, or a negative error code; with a negative
			// count the copy loop below inserts nothing.
			bufferRead = recordInstance.read(tempBuffer, 0, bufferSize);

			if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
				Error = "Recording Error";
				myHandler.sendMessage(myHandler.obtainMessage());
			} else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
				Error = "Recording Error";
				myHandler.sendMessage(myHandler.obtainMessage());
			} else if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
				Error = "Recording Error";
				myHandler.sendMessage(myHandler.obtainMessage());
			}

			for (int idxBuffer = 0; idxBuffer < bufferRead; idxBuffer++) {
				fifo.insert(tempBuffer[idxBuffer]);
			}

			// An extraction failure is reported, but recording continues.
			if (Extract(fifo, false, EXTRACTION_STRIDE) != 0) {
				Error = "Extraction error";
				myHandler.sendMessage(myHandler.obtainMessage());
			}
		}
		// Features are fetched before the native state is deleted, because the handle is no longer
		// usable afterwards.
		codedExtractionResults = getFeatureData(pointer);
		DeleteCExLoop(pointer);

		recordInstance.stop();
		recordInstance.release();
		Error = "Recording Finished";
		myHandler.sendMessage(myHandler.obtainMessage());
	}

	private int Extract(final FifoQueue fifoQueue, final boolean afterRecord,
			final int EXTRACTION_STRIDE) {
		// Only whole strides are consumed. For example, 500 queued samples give 3 loops that use
		// 480 samples, and 20 stay for the next pass.
		int loops = fifoQueue.size() / EXTRACTION_STRIDE;
		float tempBuff[] = new float[EXTRACTION_STRIDE];
		if (!afterRecord) {
			for (int i = 0; i < loops; i++) {
				for (int j = 0; j < EXTRACTION_STRIDE; j++)
					tempBuff[j] = fifoQueue.delete()/ 32767.0f;
				int res = extr(EXTRACTION_STRIDE, tempBuff, this.pointer);
				if (res != 0)
					return 1;
				
			}
		}
		return 0;
	}

	private int getAudioEncoding() {
		return AudioFormat.ENCODING_PCM_16BIT;
	}

	/**
	 * Setting false ends the loop after its current pass; only true needs notify, to wake the
	 * initial wait.
	 */
	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (this.isRecording) {
				mutex.notify();
			}
		}
	}

	private native int CExLoopInit(int sample_rate);

	private native int extr(int size_audio, float[] audio, int pointer);

	public native byte[] getFeatureData(int pointer);

	private native void DeleteCExLoop(int pointer);

}
