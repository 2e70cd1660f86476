/*
 * Pooled base for statistics reports. reuse() creates the log buffer and the report queue, so it
 * must run before any logging or reporting. Subclasses implement sendReport(), which queues its
 * report through enqueue(); appendExtra() adds the common context to a report. flush() prints the
 * queue, and recycle() deletes any reports that were never printed.
 */
package neat.sync;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import neat.pool.CharBuilder;
import neat.pool.ObjectQueue;
import neat.pool.PooledString;
import neat.system.PoolableObject;

/// Base of the pooled statistics reports. Collects log lines and queues reports, each a
/// title and a body; the queued reports are handed on to the error stream, at once while
/// flushing is enabled, else when the worker is closed.

public abstract class UploadWorker implements PoolableObject {

	private URL documentBase = null;
	private String parameter = null;
	private boolean flushEnabled = false;

	/// Log lines collected since the last report.
	private CharBuilder lines = null;

	/// Queued reports: title and body in turn.
	private ObjectQueue reports = null;

	/// Number of changes signalled through step(int), and the kind of the last one.
	private int changes;
	private int lastChange;

	public void setDocumentBase(URL base) {
		documentBase = base;
	}

	public void setParameter(String value) {
		parameter = value;
	}

	public void setFlushEnabled(boolean on) {
		flushEnabled = on;
		// Turning flushing on prints the queue at once, so reports queued while it was off come
		// out now rather than waiting for close().
		if (on) flush();
	}

	/// Adds a line to the log.
	public void appendLine(String line) {
		lines.append(line);
		endLine();
	}

	/// Ends the current log line.
	public void endLine() {
		lines.append('\n');
	}

	/// Signals a change of the given kind to the statistics.
	public void step(int kind) {
		changes++;
		lastChange = kind;
	}

	/// Appends the document base, the parameter, the changes and the log lines to a report.
	protected void appendExtra(CharBuilder builder) {
		if (documentBase != null) {
			builder.append(documentBase.toString());
			builder.append('\n');
		}
		if (parameter != null) {
			builder.append(parameter);
			builder.append('\n');
		}
		// The changes take one line, as the count and then the last kind: three steps ending with
		// step(7) give 3 7.
		builder.append(changes);
		builder.append(' ');
		builder.append(lastChange);
		builder.append('\n');
		builder.append(lines.toString());
	}

	/// Builds a report and queues it through enqueue().
	public abstract void sendReport();

	/// Queues a report; title and body are copied. The log lines are reported with it.
	protected void enqueue(PooledString title, PooledString body) {
		reports.enqueue(title.duplicate());
		reports.enqueue(body.duplicate());
		// Clearing the log here means the next report starts with an empty log.
		lines.setLength(0);
		if (flushEnabled) flush();
	}

	/// Hands the queued reports on to the error stream.
	private void flush() {
		PooledString text;
		// Title and body come out in the order they were queued, each on its own line of
		// System.err, and each is deleted once printed.
		while ((text = (PooledString) reports.dequeue()) != null) {
			System.err.println(text.toString());
			text.delete();
		}
	}

	/// Logs a message and the stack trace of an error, and sends a report.
	public void logError(String message, Throwable error) {
		appendLine(message);
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		appendLine(trace.toString());
		sendReport();
	}

	public void reportErrorMessage(String message, Throwable error) {
		logError(message, error);
	}

	/// Sends a last report and hands on all queued reports.
	public void close() {
		sendReport();
		// Prints the queue even when flushing is disabled, so nothing queued is lost at close.
		flush();
	}

	public void reuse() {
		documentBase = null;
		parameter = null;
		flushEnabled = false;
		changes = 0;
		lastChange = 0;
		lines = CharBuilder.obtain();
		reports = ObjectQueue.obtain();
	}

	public void recycle() {
		PooledString text;
		// Reports still in the queue are deleted without being printed.
		while ((text = (PooledString) reports.dequeue()) != null) {
			text.delete();
		}
		reports.delete();
		reports = null;
		lines.delete();
		lines = null;
	}
}
