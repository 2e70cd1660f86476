// Stands in for sun.audio.AudioPlayer, which the JDK dropped in Java 9. Like the old
// player, start() plays a stream in the background (a sound file javax.sound.sampled
// can read, else raw 8 kHz mono u-law as in headerless .au data) and stop() cuts it off.
// Only the members the game calls are here.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	/** The line each playing stream is written to. */
	private final Hashtable lines = new Hashtable();

	private AudioPlayer() {
	}

	/** Plays the stream from where it stands, on a thread of its own. */
	public void start(final InputStream in) {
		// Here each stream gets its own daemon thread and audio line, whereas the JDK's player was
		// a single thread that mixed every stream started on it.
		Thread thread = new Thread("AudioPlayer") {
			public void run() {
				play(in);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops playing the stream. */
	public void stop(InputStream in) {
		SourceDataLine line = (SourceDataLine) lines.remove(in);
		if (line != null) {
			line.stop();
			line.flush();
			line.close();
		}
	}

	private void play(InputStream in) {
		SourceDataLine line = null;
		try {
			BufferedInputStream data = new BufferedInputStream(in);
			data.mark(1);
			if (data.read() < 0) return;
			data.reset();
			AudioInputStream audio;
			try {
				audio = AudioSystem.getAudioInputStream(data);
			}
			catch (UnsupportedAudioFileException e) {
				audio = new AudioInputStream(data, new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, true), AudioSystem.NOT_SPECIFIED);
			}
			AudioFormat format = audio.getFormat();
			if (!AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) && !AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding())) {
				format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
				audio = AudioSystem.getAudioInputStream(format, audio);
			}
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			lines.put(in, line);
			byte[] buffer = new byte[4096];
			int frame = format.getFrameSize();
			int kept = 0;
			int n;
			while (line.isOpen() && (n = audio.read(buffer, kept, buffer.length - kept)) > 0) {
				n += kept;
				kept = n % frame;
				line.write(buffer, 0, n - kept);
				System.arraycopy(buffer, n - kept, buffer, 0, kept);
			}
			if (line.isOpen()) line.drain();
		}
		catch (Exception e) {
			// no sound device, or data that cannot be read: the sound is skipped
		}
		finally {
			if (line != null) {
				if (lines.get(in) == line) lines.remove(in);
				line.close();
			}
		}
	}
}
