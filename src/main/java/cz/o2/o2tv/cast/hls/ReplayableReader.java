package cz.o2.o2tv.cast.hls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * Records the lines read until replaying starts, then serves them again before reading further.
 */
public final class ReplayableReader extends BufferedReader {
	private boolean replaying;
	private final LinkedList<String> bufferedLines = new LinkedList<>();

	public ReplayableReader(Reader reader) {
		super(reader);
	}

	/**
	 * Switches to replaying; returns false if it was already replaying.
	 */
	public final boolean startReplaying() {
		if (!replaying) {
			replaying = true;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		bufferedLines.clear();
		// Setting replaying here stops any later read from being recorded after the buffer is
		// cleared.
		replaying = true;
		super.close();
	}

	@Override
	public String readLine() throws IOException {
		String line;

		if (replaying && !bufferedLines.isEmpty()) {
			line = bufferedLines.removeFirst();
		} else {
			line = super.readLine();
			// The end-of-stream null is recorded too, so a replay returns null at that point.
			if (!replaying) bufferedLines.addLast(line);
		}

		return line;
	}
}
