/*
 * Android implementation of the AudioStream base that records through AudioRecord on a background
 * thread and plays through AudioTrack. Captured buffers go to the sink in one of two ways: a
 * continuous mode starts the recorder once and reads while the capture gate is open, and a gated
 * mode starts and stops the recorder each time the gate toggles. In gated mode with capture mode
 * "1", the recorder is also released each time the gate closes. The volatile recordState,
 * captureGate and playState flags from the base class coordinate the recording thread with
 * callers. With capture mode "1", the gate starts closed and playAudio opens it once a message has
 * been written, so capture follows playback. Each playAudio call builds a track, pads the message
 * with silence, waits roughly for its duration and then releases the track.
 */
package com.dalravik.pipe;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;

import com.dalravik.config.ReaderConfig;
import com.dalravik.io.AudioEndpoint;
import com.b.a.prefs.Logger;

import java.io.IOException;

@SuppressLint("NewApi")
public class AudioPipe extends AudioStream {

	static Logger log = Logger.getLogger(AudioPipe.class);
	
	/*======= silence appended after each message so the track buffer is filled ===*/
	private final static byte[] padding = new byte[49152];
	/** silence written after the message has been played **/
	private final byte[] tail = new byte[48];
	/**
	 * Supplies the capture mode ("1" changes gating and release behaviour) and the extra play
	 * delay read on each playAudio call.
	 */
	private ReaderConfig config;
	/*========= a thread used for recording =========*/
	private Thread recordThread = null;
	private AudioRecord recorder = null;
	private AudioTrack track = null;
	private int trackBufferSize = 0;
	private int channels = 1;
	/**
	 * Frame length in milliseconds used to size the record buffer.
	 */
	private static final int FRAME_MS = 360;
	private int bitsPerSample = 16;
	private int frameSize;
	private int recordBufferSize = 0;
	private byte[] recordBuffer;
	private boolean bassBoostEnabled = false;
	BassBoost bassBoost;
	
	/**
	 * @param input
	 *            the input source stream.
	 * @param output
	 *            the output stream
	 * @param config
	 *            the reader configuration
	 */
	public AudioPipe(AudioEndpoint input, AudioEndpoint output, ReaderConfig config) {
		super(input, output);
		this.config = config;
	}

	/**
	 * Set from the argument of each startRecording call, and read again by stopRecording to decide
	 * which way to move the capture gate.
	 */
	boolean recordMode; /** true：只启动一次录音并连续读取数据， false：每次采集时重新启动录音*/
	int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * Field initializers run after the super constructor returns, so input and output are already
	 * assigned when these rates are read.
	 */
	int sampleRate = input.getSampleRate();//设置采样率
	int playbackRate = output.getSampleRate();
	/** 播放的通道:单声道 **/
	int playChannelMask = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/** 录音的通道:单声道 **/
	int recordChannelMask = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	


	@Override
	protected void startRecording(final Boolean continuous) {
		recordMode = continuous;
		// At 44100 Hz: frameSize = 44100*4*360/16000 = 3969, and recordBufferSize = 3969*2*16*1/8
		// = 15876 bytes, unless the platform minimum is larger.
		frameSize = sampleRate * 4 * FRAME_MS / 16000;
		recordBufferSize = frameSize * 2 * bitsPerSample * channels / 8;
		if (recordBufferSize < AudioRecord.getMinBufferSize(sampleRate,
				recordChannelMask, audioFormat)) {
			recordBufferSize = AudioRecord.getMinBufferSize(sampleRate,
					recordChannelMask, audioFormat);
			// Set frame size to the minimum buffer size
			frameSize = recordBufferSize / (sampleRate * 2 * channels / 8);
		}
		// The input endpoint is given twice the record buffer size.
		input.setBufferSize(recordBufferSize * 2);
		recordBuffer = new byte[recordBufferSize];

		try{
		// Any recorder left from a previous session is stopped and released first, so the new one
		// is created with the current rate and buffer size.
		if (recorder != null) {
			log.info("创建之前audioRecorder不为空");
			recorder.stop();
			recorder.release();
			recorder.getState();
			recorder = null;
			
		}
		}catch (Exception e) {
			
		}
		if (recorder == null) {
		recorder = new AudioRecord(audioSource, sampleRate,
				recordChannelMask, audioFormat, recordBufferSize);
		}
		released= false;

		// The gate opens by default; capture mode "1" keeps it closed until playAudio opens it.
		captureGate.enabled = true;
		if (config.getCaptureMode().equals("1")) {
			captureGate.enabled = false;
		}
		/* recording thread */
		Runnable recorderTask = new Runnable() {
			public void run() {
					// Continuous mode: the recorder starts once and the loop runs until
					// recordState is cleared, reading only while the gate is open and otherwise
					// looping without reading.
					if(continuous) {
						try {
							recorder.startRecording();
						} catch (Exception e) {
							log.error("启动录音失败");
							e.printStackTrace();
						}
						while (recordState.enabled) {
							/* Only if gate enabled, then capture */
							if (captureGate.enabled) {
								int dataLen = recorder.read(recordBuffer, 0, recordBuffer.length);
								if( dataLen > 0){
									// The whole shared recordBuffer is passed on each read and
									// overwritten by the next read, so a sink that keeps the data
									// must copy it.
									sink.onAudioData(recordBuffer);
								}
							}
						}
						
						
						// After recording ends, the recorder is stopped and released and released
						// is set so isReleased reports true.
						try {
							recorder.stop();
							recorder.release();
							
							recorder.getState();
							recorder = null;
							released= true;
						} catch (Exception e) {
							if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
								recorder.stop();
							}
							recorder.release();
							e.printStackTrace();
							recorder = null;
							released= true;
						}
					} else {
						// Gated mode: the outer loop lives as long as recordState, and the inner
						// loop reads only while the gate is open, creating the recorder lazily and
						// starting it if it is stopped.
						try {

						while (recordState.enabled) {

							while (captureGate.enabled) {
								
							if (recorder == null) {
								recorder = new AudioRecord(audioSource, sampleRate,
										recordChannelMask, audioFormat, recordBufferSize);
								
							}
							if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
								try {
									recorder.startRecording();
								} catch (Exception e) {
									log.error("启动录音失败");
									e.printStackTrace();
								}
							}
							int dataLen = recorder.read(recordBuffer, 0, recordBuffer.length);
							if( dataLen > 0){
							sink.onAudioData(recordBuffer);
							}
							}
							// When the gate closes, the recorder is stopped; under capture mode
							// "1" it is also released and rebuilt on the next opening.
							recorder.stop();
							if (config.getCaptureMode().equals("1")) {
								recorder.release();
								log.info(" audioRecorder.release() ");
								recorder = null;
								released= true;
							}
							// Spins until the gate reopens or recording ends.
							while(!captureGate.enabled && recordState.enabled) {} // 只要调用了停止录音才有可能运行到这里

						}
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure in the gated loops ends recording through stopRecording
							// before the final release below.
							stopRecording();
						}

						
						try {
							if (recorder != null) {
								recorder.release();
								log.info("audioRecorder.getState()" + recorder.getState());
								recorder.getState();
								
							}
							recorder = null;
							released= true;
						} catch (Exception e) {
							if (recorder != null) {
								recorder.stop();
								recorder.release();
							}
							e.printStackTrace();
							recorder = null;
							released= true;
						}
					}
			}
		};
		this.recordThread = new Thread(recorderTask);
		recordThread.setName("recording thread");
		recordThread.start();
	}
	
	@Override
	protected void stopRecording() {
		// The lock is the thread object, so startRecording must have run first.
		synchronized (this.recordThread) {
			this.recordState.enabled = false;
			// Continuous mode opens the gate and gated mode closes it, so the gated inner loop
			// exits; clearing recordState ends the outer loops in both modes.
			if (recordMode) {
				captureGate.enabled = true;
			} else {
				captureGate.enabled = false;
			}
			this.recordThread.interrupt();
		}
	}

	@Override
	protected void cleanup() {
	}

	@Override
	public void playAudio(byte[] data, int len) throws IOException {
		// beginPlayback must have set playState first; after stopPlayback or endPlayback, every
		// call fails here.
		if (!this.playState.enabled) {
			throw new IOException("play Audio is closed");
		}

		try {
			// The track is released at the end of every call, so each message normally builds a
			// fresh one through startPlayback.
			if (track == null) {
				startPlayback(this.bassBoostEnabled);
			}
			track.play();
			track.write(data, 0, len);
			/* fill the rest of the padding size with silence */
			if (padding.length - len > 0) {
				track.write(padding, 0, padding.length - len);
			}
			// Opening the gate here starts capture as soon as the message has been handed to the
			// track.
			if(config.getCaptureMode().equals("1")) {
				captureGate.enabled = true;
			}
			track.flush();
			// The wait is 70 ms, plus playDelay when it parses as an integer, plus
			// len*1000/(playbackRate*2), with 2 bytes per 16-bit mono sample; for len 8820 at
			// 44100 Hz that is 70 + 100 = 170 ms plus the delay.
			int extraWaitMs = 70;
			try{
				extraWaitMs+= Integer.valueOf(config.getPlayDelay());
			}catch (Exception e) {

			}
			/* wait until the written audio has been played out */
			Thread.sleep( extraWaitMs+(len*1000)/(playbackRate*2));
			// A short 48-byte block of silence ends the output before the track is stopped and
			// discarded.
			track.write(tail, 0, tail.length);
			track.flush();
			Thread.sleep(10);
			track.stop();
			track.release();
			track = null;
		} catch (Exception e) {
			
			// Any failure, including an interrupted sleep, is rethrown as an IOException carrying
			// only the message text.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void stopPlayback() {
		// Locks the same flag as beginPlayback/endPlayback, so the state change and the teardown
		// are not interleaved with a start.
		synchronized (this.playState) {
			this.playState.enabled = false;

			try {
				if (bassBoostEnabled) {
					if (bassBoost != null) {
						bassBoost.release();
					}
				}
				if (track != null) {
					track.stop();
					track.release();
					track = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	@Override
	protected void startPlayback(Boolean isBassBoostEnabled) {
		bassBoostEnabled = isBassBoostEnabled;
		try {
			// Min buffer size for the audio session
			this.trackBufferSize = AudioTrack.getMinBufferSize(playbackRate,
					playChannelMask, audioFormat);

			// The buffer is at least padding.length/2 = 24576 bytes and is then doubled, so it
			// holds at least one full padded message of 49152 bytes; a platform minimum of 4096
			// also gives 49152.
			if (this.trackBufferSize < AudioPipe.padding.length / 2) {
				this.trackBufferSize = AudioPipe.padding.length / 2;
			}
			// Double minimum size
			this.trackBufferSize *= 2;
			try {
				// A track left from an earlier start is stopped and released before it is
				// replaced.
				if (track != null) {
					track.stop();
					track.release();
				}
			} catch (Exception e) {
			}
			track = new AudioTrack(AudioManager.STREAM_MUSIC, playbackRate,
					playChannelMask, audioFormat, trackBufferSize,
					AudioTrack.MODE_STREAM);
			if (bassBoostEnabled) {
				try {
					if (bassBoost != null) {
						bassBoost.release();
					}
					// The bass boost is attached to this track's audio session at strength 1000,
					// the top of the BassBoost range, and is rebuilt with every new track.
					bassBoost = new BassBoost(0,
							track.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception e) {
				}
			}
			track.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	 
	 
}
