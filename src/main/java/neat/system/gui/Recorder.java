/*
 * Records and replays a stream of numbered values in time-sliced segments, and is pooled and
 * attached to a parent component. Callers request a mode by setting a pending state index; tick()
 * and other entry points apply it through applyRequest(), which closes the streams of the old
 * mode, enters the new one and pushes the new state to every registered EventSink. While
 * recording, writeEntry() appends tagged records to a zipped object stream in the head segment,
 * and a countdown driven by receiveEvent() starts a fresh segment every interval events. Playback
 * reopens each segment, reads back the serialized Recorder through a static handoff slot, then
 * readValue() returns records in order.
 */
package neat.system.gui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import neat.pool.Cursor;
import neat.pool.IndexedSlotList;
import neat.pool.PooledHashMap;
import neat.system.ComponentBase;
import neat.system.Copyable;
import neat.system.ManagedPool;
import neat.system.TaskAbortException;
import neat.system.Validatable;
import neat.system.event2.FrameScheduler;
import neat.system.event2.SpanEvent;

public class Recorder
  extends ComponentBase
implements EventSink, Validatable
{
  /**
   * Shared pool behind create() and delete(); instances come back through reuse() and leave
   * through recycle().
   */
  private static ManagedPool pool = new ManagedPool(Recorder.class);
  public static final Object emptyToken = Recorder.class;
  /**
   * Sentinel for no sink index: onDetached() stores it, and removeSinkAt() and writeEntry() reject
   * it as an argument.
   */
  private static final int NONE = -1;
  private static final int IDLE = 0;
  private static final int RECORDING = 1;
  /**
   * Written as the first int of every segment stream and checked by openReadStream(); readValue()
   * rejects a record tag equal to it.
   */
  private static final int STREAM_MAGIC = 2335;
  private static final int PAUSED = 3;
  /**
   * Starting value of interval: the number of received events between segment starts while not
   * idle.
   */
  private static final int DEFAULT_INTERVAL = 150;
  /**
   * Stored in valueMap in place of null so that the key still has an entry; getValue() turns it
   * back into null.
   */
  private static final Object NULL_VALUE = new Object();
  /**
   * Handoff slot for openReadStream(): it holds the live StreamRecord while a Recorder is being
   * deserialized, and validateObject() takes it and clears it again.
   */
  private static StreamRecord pendingState = null;
  public static final Object MARKER = new Object();
  private int index;
  /**
   * All mutable recording state (current and requested mode, segment list, streams, value map);
   * transient, so default serialization of the recorder leaves it out.
   */
  private transient StreamRecord state = null;
  /**
   * Registered sinks, indexed by the slot positions returned from getIndexOf().
   */
  private IndexedSlotList registry2 = null;
  private int interval = DEFAULT_INTERVAL;
  /**
   * Decremented per received event while not idle; tick() starts a new segment when it reaches
   * zero or less.
   */
  private int countdown;
  private long currentTime;
  /**
   * Sum of event spans since the last event whose timestamp was zero.
   */
  private long elapsed;
  private static Class recorderClass;
  private static Class stateClass;

  public static final int getNoValue()
  {
    return NONE;
  }

  public void attachSink(EventSink paramEventSink)
  {
    // Registers the sink if needed and tells it its slot index; attaching the same sink twice
    // reports the same index.
    paramEventSink.onAttached(this, getIndexOf(paramEventSink));
  }

  public void detachSink(EventSink paramEventSink)
  {
    // Fails when the sink was never registered; otherwise frees its slot before calling
    // onDetached() so the sink stores NONE.
    int i = this.registry2.indexOf(paramEventSink);
    if (i < 0) {
      throw new RuntimeException(decryptString("") + paramEventSink + decryptString(""));
    }

    removeSinkAt(i);
    paramEventSink.onDetached();
  }

  /**
   * Returns an existing slot for the sink or adds it; only a newly added sink is told the current
   * mode.
   */
  int getIndexOf(EventSink paramEventSink)
  {
    int i = this.registry2.indexOf(paramEventSink);
    if (i >= 0)
      return i;
    int j = this.registry2.add(paramEventSink);
    paramEventSink.setState(this.state.readIndex);

    return j;
  }

  void removeSinkAt(int paramInt)
  {
    // NONE is the value a detached sink holds, so it is rejected before touching the registry.
    if (paramInt == NONE) {
      throw new IllegalArgumentException(decryptString(""));
    }
    if (this.registry2.removeAt(paramInt) == null)
      throw new IllegalArgumentException(decryptString("") + paramInt + decryptString(""));
  }

  /**
   * Maps the four mode indices 0 to 3 to names used in error messages; any other value throws.
   */
  private String stateName(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      return decryptString("");
    case 1:
      return decryptString("");
    case 2:
      return decryptString("");
    case 3:
      return decryptString("");
    }

    throw new IllegalArgumentException(decryptString("") + paramInt + decryptString(""));
  }

  /**
   * Only records the request; the mode changes when applyRequest() runs.
   */
  public void requestIdle()
  {
    this.state.writeIndex = 0;
  }

  /**
   * The interval may only change while idle, so a running countdown is never measured against a
   * different interval.
   */
  public void setInterval(int paramInt)
  {
    if (this.state.readIndex != 0)
      throw new RuntimeException(decryptString("") + stateName(0) + decryptString("") + stateName(this.state.readIndex) + "");
    this.interval = paramInt;
  }

  public int getInterval()
  {
    return this.interval;
  }

  public void requestRecording()
  {
    this.state.writeIndex = 1;
  }

  /**
   * Closes the current segment, makes sure a segment list exists, and leaves head on an empty
   * segment that prepareNext() can open for writing.
   */
  private void startRecording()
  {
    if (this.state.readIndex != 1) {
      throw new RuntimeException(decryptString("") + stateName(1) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    finishRecording();
    if (this.state.tail == null) {
      this.state.tail = PendingEvent.acquire();
      this.state.pending = this.state.tail;
    }
    if (this.state.head == null) {
      this.state.head = this.state.tail;
    }

    // Moves head forward across empty segments so that a new one is not stacked on top of unused
    // ones.
    while ((this.state.head.next != null) && (this.state.head.next.length == 0)) {
      this.state.head = this.state.head.next;
    }

    while (this.state.head.length != 0) {
      if (this.state.head.previous != null)
        continue;
      // A head that already holds data and has nothing before it gets a fresh empty segment linked
      // in front, which becomes the new head and receives the next writes.
      this.state.head.previous = PendingEvent.acquire();
      this.state.head.previous.next = this.state.head;
      this.state.head = this.state.head.previous;
      break;
    }

    while (this.state.head.previous != null) {
      this.state.head.previous = this.state.head.previous.previous;
      this.state.head.previous.delete();
    }
    // pending tracks head during recording; finishRecording() and prepareNext() insist that they
    // match.
    this.state.pending = this.state.head;
  }

  /**
   * Deletes the segments from head along previous links, then clears the list ends and restarts
   * the countdown, so recording always begins with an empty list.
   */
  private void resetState()
  {
    while (this.state.head != null) {
      PendingEvent localPendingEvent = this.state.head.previous;
      this.state.head.delete();
      this.state.head = localPendingEvent;
    }
    StreamRecord localStreamRecord = this.state;
    this.state.pending = null; localStreamRecord.tail = null;
    this.countdown = this.interval;
  }

  /**
   * Seals the head segment: flushes and closes its writer, drops empty segments in front of it,
   * and records the end position and time that getLength() and getError() use.
   */
  private void finishRecording()
  {
    if (this.state.readIndex != 1) {
      throw new RuntimeException(decryptString("") + stateName(1) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      return;
    }
    if (this.state.head != this.state.pending) {
      throw new RuntimeException(decryptString(""));
    }
    // Closing the object stream also finishes the zip entry underneath, so the segment data is
    // complete before it is marked readable.
    if (this.state.output != null)
      try {
        this.state.output.flush();
        this.state.output.close();
        this.state.output = null;
      }
      catch (IOException localIOException) {
        throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
      }
    // Leading empty segments are removed along next links, and the new head's previous link is cut
    // so that nothing refers to the deleted segment.
    while (this.state.head.length == 0) {
      PendingEvent localPendingEvent = this.state.head.next;
      this.state.head.delete();
      this.state.head = localPendingEvent; this.state.head.previous = null;
    }

    this.state.pending = this.state.head;
    // mark equal to offset means every record has been consumed; getError() relies on this when it
    // checks for a stored error.
    this.state.mark = this.state.head.offset;
    this.state.timestamp = this.currentTime;
    // length 1 means open for writing and 2 means sealed and readable; only an open segment is
    // promoted.
    if (this.state.head.length != 1)
      return;
    this.state.head.length = 2;
  }

  /**
   * Called on every recording tick; it opens a writer only when the head segment has never been
   * written, so repeated ticks do nothing more.
   */
  private void prepareNext()
  {
    if (this.state.readIndex != 1) {
      throw new RuntimeException(decryptString("") + stateName(1) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      return;
    }
    if (this.state.head != this.state.pending) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 0)
      openWriteStream();
  }

  public void writeValue(int paramInt)
  {
    writeEntry(paramInt, null);
  }

  /**
   * Appends one record to the open segment: an int tag, the caller's id, and, for tag 3 only, the
   * serialized object; every failure is rethrown as an unchecked exception.
   */
  public void writeEntry(int paramInt, Object paramObject)
  {
    if (this.state.readIndex != 1) {
      throw new RuntimeException(decryptString("") + stateName(1) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null)
      throw new RuntimeException(decryptString(""));
    if (this.state.head.length != 1)
      throw new RuntimeException(decryptString(""));
    if (this.state.output == null) {
      throw new RuntimeException(decryptString(""));
    }
    if (paramInt == NONE) {
      throw new RuntimeException(decryptString(""));
    }
    try {
      // offset counts the records in the segment including the header, so after three writes into
      // a fresh segment it reads 4.
      this.state.head.offset += 1;
      if (paramObject == null) {
        // Tag 0 marks a record without an object; readValue() returns null for it.
        this.state.output.writeInt(0);
        this.state.output.writeInt(paramInt);
      }
      else {
        // Tag 3 marks a record followed by an object that readValue() reads back.
        this.state.output.writeInt(3);
        this.state.output.writeInt(paramInt);
        if ((paramObject instanceof Copyable)) {
          paramObject = ((Copyable)paramObject).clone();
        }
        this.state.output.writeObject(paramObject);
      }
    }
    catch (CloneNotSupportedException localCloneNotSupportedException) {
      throw new RuntimeException(decryptString("") + paramObject + "\n" + localCloneNotSupportedException.getLocalizedMessage());
    }
    catch (NotSerializableException localNotSerializableException) {
      throw new RuntimeException(decryptString("") + paramObject + "\n" + localNotSerializableException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + paramObject + "\n" + localInvalidClassException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
  }

  /**
   * Opens the writer for an empty head segment and writes its header, the magic int followed by
   * this recorder, before any record can be added.
   */
  private void openWriteStream()
  {
    if (this.state.readIndex != 1) {
      throw new RuntimeException(decryptString("") + stateName(1) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null)
      throw new RuntimeException(decryptString(""));
    if (this.state.head.length != 0)
      throw new RuntimeException(decryptString(""));
    if (this.state.output != null) {
      throw new RuntimeException(decryptString(""));
    }
    try
    {
      // The segment's buffer is wrapped as zip, then as object stream, so records are compressed
      // in a single named entry.
      ZipOutputStream localZipOutputStream = new ZipOutputStream(this.state.head.data.getOutputStream());
      localZipOutputStream.putNextEntry(new ZipEntry(decryptString("")));
      this.state.output = new ObjectOutputStream(localZipOutputStream);
      // The header is counted as one record, which is why offset starts at 1 below.
      this.state.output.writeInt(STREAM_MAGIC);
      this.state.output.writeObject(this);
      // Moving to length 1 unlocks writeEntry() and makes prepareNext() skip this segment on later
      // ticks.
      this.state.head.length = 1;
      this.state.head.offset = 1;
      this.state.head.timestamp = this.currentTime;
    }
    catch (NotSerializableException localNotSerializableException) {
      throw new RuntimeException(decryptString("") + this + "\n" + localNotSerializableException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + this + "\n" + localInvalidClassException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
  }

  public void requestPlayback()
  {
    this.state.writeIndex = 2;
  }

  /**
   * Allowed only in playback or paused and only for a sealed segment; resets the read position to
   * zero so the next advance reopens the segment.
   */
  private void closeReadStream()
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null)
      throw new RuntimeException(decryptString(""));
    if (this.state.head.length == 0)
      throw new RuntimeException(decryptString(""));
    if (this.state.head.length == 1) {
      throw new RuntimeException(decryptString(""));
    }
    this.state.mark = 0;
    if (this.state.input != null)
      try {
        this.state.input.close();
        this.state.input = null;
      }
      catch (IOException localIOException) {
        throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
      }
  }

  /**
   * Returns to tail, the first segment acquired, which is where playback starts from.
   */
  private void rewindToStart()
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null)
      throw new RuntimeException(decryptString(""));
    closeReadStream();
    this.state.head = this.state.tail;
  }

  /**
   * Moves head by the pending step count in state.limit: a negative count walks next links, a
   * positive count walks previous links, and the walk stops early at either end of the list.
   */
  private void seekBy(int paramInt)
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      throw new RuntimeException(decryptString(""));
    }
    // If records of the current segment were already read, the first backward step only rewinds to
    // the start of this segment; for example, limit -1 with mark 3 becomes limit 0 and head stays
    // put.
    if ((this.state.limit < 0) && (this.state.mark > 1)) {
      this.state.mark = 0;
      this.state.limit += 1;
    }
    closeReadStream();
    // Each pass changes limit by one toward zero; seekToStart() with two next links gives limit
    // -3, which moves twice and then stops on the null link at the tail.
    while (this.state.limit != 0)
      if (this.state.limit < 0) {
        PendingEvent localPendingEvent1 = this.state.head.next;
        this.state.limit += 1;
        if (localPendingEvent1 == null)
          break;
        this.state.head = localPendingEvent1;
      } else {
        PendingEvent localPendingEvent2 = this.state.head.previous;
        this.state.limit -= 1;
        if (localPendingEvent2 == null) {
          break;
        }
        this.state.head = localPendingEvent2;
      }
  }

  private void advance()
  {
    advanceTo(false);
  }

  /**
   * Advances playback: when the head segment is fully read it moves to the newer segment; at the
   * last one it either stops or, with the flag set, wraps to tail; a closed position is reopened
   * at the end.
   */
  private void advanceTo(boolean paramBoolean)
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 0) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 1) {
      throw new RuntimeException(decryptString(""));
    }
    // Only mode 2 moves on; in paused mode the same call only reopens the stream at the current
    // segment.
    if ((this.state.mark >= this.state.head.offset) && (this.state.readIndex == 2)) {
      if (this.state.head.previous != null) {
        closeReadStream();
        this.state.head = this.state.head.previous;
      } else {
        // With the auto-stop flag set, playback that runs out pauses at the end; otherwise it goes
        // idle.
        if (!paramBoolean) {
          if (this.state.active)
            requestPaused();
          else
            requestIdle();
          applyRequest();

          return;
        }
        // Wrapping to tail only occurs when applyRequest() enters playback, which passes true.
        closeReadStream();
        this.state.head = this.state.tail;
      }
    }
    // mark is zero after closeReadStream(), so a newly selected segment is opened here.
    if (this.state.mark == 0) {
      openReadStream();
    }
  }

  /**
   * Reads the next record and checks that its id matches the one the caller expects, so reads must
   * occur in the same order as the writes; it returns the stored object for tag 3 and null for
   * tags 0 and 1.
   */
  public Object readValue(int paramInt)
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 0) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 1) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.input == null) {
      throw new RuntimeException(decryptString(""));
    }
    Object localObject = null;
    try {
      // Reading past the last record is only accepted when the segment carries an error from
      // fail(); then the error is reported again and null is returned.
      if (this.state.mark >= this.state.head.offset) {
        if (this.state.head.error != null) {
          fail(this.state.head.error);
          return null;
        }
        throw new IllegalStateException(decryptString(""));
      }
      int i = this.state.input.readInt();
      // A tag equal to the header magic means the reader reached a header instead of a record.
      if (i == STREAM_MAGIC) {
        throw new RuntimeException(decryptString(""));
      }
      int j = this.state.input.readInt();
      // A mismatched id means the caller's read sequence has diverged from the recorded write
      // sequence.
      if (paramInt != j) {
        throw new RuntimeException(decryptString("") + paramInt + decryptString("") + j + "");
      }
      switch (i) {
      case 0:
      case 1:
        break;
      case 3:
        localObject = this.state.input.readObject();
        break;
      default:
        throw new RuntimeException(decryptString("") + i + decryptString(""));
      }
    }
    catch (OptionalDataException localOptionalDataException)
    {
      throw new RuntimeException(decryptString("") + localOptionalDataException.getLocalizedMessage());
    }
    catch (StreamCorruptedException localStreamCorruptedException) {
      throw new RuntimeException(decryptString("") + localStreamCorruptedException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + localInvalidClassException.getLocalizedMessage());
    }
    catch (ClassNotFoundException localClassNotFoundException) {
      throw new RuntimeException(decryptString("") + localClassNotFoundException.getLocalizedMessage());
    }
    catch (EOFException localEOFException) {
      throw new RuntimeException(decryptString("") + localEOFException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
    // Advanced only after a full record is read, so advanceTo() sees the segment as used up once
    // mark reaches offset.
    this.state.mark += 1;
    return localObject;
  }

  /**
   * Opens a sealed segment for reading: copies its data into the transaction buffer, finds the
   * named zip entry, checks the magic int and then deserializes the recorder stored in the header.
   */
  private void openReadStream()
  {
    if ((this.state.readIndex != 2) && (this.state.readIndex != 3)) {
      throw new RuntimeException(decryptString("") + stateName(2) + decryptString("") + stateName(this.state.readIndex) + "");
    }
    if (this.state.head == null) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 0) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.head.length == 1) {
      throw new RuntimeException(decryptString(""));
    }
    if (this.state.input != null) {
      throw new RuntimeException(decryptString(""));
    }
    try {
      // Resetting first keeps data from an earlier segment out of the buffer.
      this.state.transaction.reset();
      this.state.transaction.append(this.state.head.data);
      ZipInputStream localZipInputStream = new ZipInputStream(this.state.transaction.getInputStream());
      ZipEntry localZipEntry;
      // Entries are skipped until the expected name is found; running out of entries throws.
      do {
        localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
          throw new RuntimeException(decryptString(""));
      }
      while (!localZipEntry.getName().equals(decryptString("")));

      this.state.input = new ValidatingInputStream(localZipInputStream);
      // The magic is counted as the first header record, matching offset 1 set by
      // openWriteStream().
      int i = this.state.input.readInt();
      if (i != STREAM_MAGIC) {
        throw new RuntimeException(decryptString(""));
      }
      this.state.mark += 1;

      // The lock on StreamRecord.class keeps pendingState to one handoff at a time; a leftover
      // value means another read did not complete.
      synchronized (StreamRecord.class)
      {
        if (pendingState != null) {
          throw new RuntimeException(decryptString(""));
        }
        // the recorder read back takes over pendingState in validateObject()
        pendingState = this.state;
        this.state = null;
        Recorder localRecorder = (Recorder)pendingState.input.readObject();
        if (pendingState != null) {
          throw new RuntimeException(decryptString(""));
        }
        // After validateObject() has claimed pendingState, the current task is ended with
        // TaskAbortException; if the slot is still filled, a plain RuntimeException is thrown
        // instead.
        throw new TaskAbortException(decryptString(""));
      }
    }
    catch (OptionalDataException localOptionalDataException) {
      throw new RuntimeException(decryptString("") + localOptionalDataException.getLocalizedMessage());
    }
    catch (StreamCorruptedException localStreamCorruptedException) {
      throw new RuntimeException(decryptString("") + localStreamCorruptedException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + localInvalidClassException.getLocalizedMessage());
    }
    catch (ClassNotFoundException localClassNotFoundException) {
      throw new RuntimeException(decryptString("") + localClassNotFoundException.getLocalizedMessage());
    }
    catch (EOFException localEOFException) {
      throw new RuntimeException(decryptString("") + localEOFException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
  }

  public void requestPaused()
  {
    this.state.writeIndex = 3;
  }

  public boolean isPaused()
  {
    return this.state.readIndex == 3;
  }

  /**
   * Queues a backward seek long enough to reach the far end of the next links: for a head with two
   * next links, limit becomes -3. The seek itself runs in tick() once the recorder is paused.
   */
  public void seekToStart()
  {
    if (this.state.head != null) {
      PendingEvent localPendingEvent = this.state.head;
      this.state.limit = -1;
      while (localPendingEvent.next != null)
      {
        localPendingEvent = localPendingEvent.next;
        this.state.limit -= 1;
      }
    }
    requestPaused();
  }

  /**
   * The mirror of seekToStart() along previous links, giving a positive limit of one more than the
   * number of links.
   */
  public void seekToEnd()
  {
    if (this.state.head != null) {
      PendingEvent localPendingEvent = this.state.head;
      this.state.limit = 1;
      while (localPendingEvent.previous != null)
      {
        localPendingEvent = localPendingEvent.previous;
        this.state.limit += 1;
      }
    }
    requestPaused();
  }

  /**
   * Adds to any step count already queued, so two calls of skip(1) before a tick move two
   * segments.
   */
  public void skip(int paramInt)
  {
    this.state.limit += paramInt;
    requestPaused();
  }

  /**
   * The flag decides whether playback that runs out pauses instead of going idle.
   */
  void setAutoStop(boolean paramBoolean) {
    this.state.active = paramBoolean;
  }

  boolean isAutoStop()
  {
    return this.state.active;
  }

  void setLocked(boolean paramBoolean) {
    this.state.ready = paramBoolean;
  }

  public boolean isLocked()
  {
    return this.state.ready;
  }

  /**
   * Stops the current mode with an error: while recording it pauses and attaches the exception to
   * the sealed segment; during playback it pauses and throws unless the position is exactly at the
   * end of that segment. In idle or with no segments it throws at once.
   */
  public void fail(Exception paramException)
  {
    if (this.state.readIndex == 0)
      throw new RuntimeException(decryptString("") + stateName(0) + decryptString(""));
    if (this.state.head == null)
      throw new RuntimeException(decryptString(""));
    if (this.state.readIndex == 1) {
      requestPaused();
      applyRequest();

      this.state.pending.error = paramException;
    }
    else if (this.state.readIndex == 2) {
      requestPaused();
      applyRequest();
      // The error must be raised at the point where it was recorded, meaning all records of the
      // segment have been read.
      if ((this.state.pending != this.state.head) || (this.state.head.offset != this.state.mark)) {
        paramException.printStackTrace();
        throw new IllegalStateException(decryptString("") + paramException);
      }
    }
  }

  /**
   * Returns null unless head is the segment that was current when recording stopped; in playback
   * or paused it also requires every record of that segment to have been read.
   */
  public Exception getError()
  {
    if (this.state.readIndex == 0)
      return null;
    if (this.state.head == null)
      return null;
    if (this.state.pending != this.state.head)
      return null;
    if ((this.state.readIndex == 2) || (this.state.readIndex == 3)) {
      return this.state.head.offset != this.state.mark ? null : this.state.head.error;
    }
    return this.state.head.error;
  }

  /**
   * Runs one frame: keeps the active stream open or moving, starts a new segment when the
   * countdown expires, applies any requested mode change, and finally performs a queued seek while
   * paused.
   */
  public void tick()
  {
    if (this.state.readIndex == 1)
      prepareNext();
    else if (this.state.readIndex == 2) {
      advance();
    }
    // With interval 150 and 150 events since the last reset, the countdown is at zero, so a new
    // segment starts here and the countdown is set back to 150.
    if (this.countdown <= 0) {
      this.countdown = this.interval;
      if (this.state.readIndex == 1) {
        startRecording();

        prepareNext();
      }
    }
    applyRequest();
    // After seekBy() moves head, advance() reopens the stream at the new segment, and limit is
    // cleared so the seek runs only once.
    if ((this.state.readIndex == 3) && (this.state.limit != 0)) {
      seekBy(this.state.limit);

      advance();

      this.state.limit = 0;
    }
  }

  /**
   * Switches readIndex to the requested mode. It does nothing when they already match, and it
   * always closes the old mode's streams before opening new ones.
   */
  private void applyRequest()
  {
    if (this.state.readIndex == this.state.writeIndex) {
      return;
    }
    if (this.state.readIndex == 1) {
      finishRecording();
    }
    // Switching between playback and paused keeps the read stream open, so a resumed playback
    // continues where it paused.
    if ((this.state.readIndex == 2) && (this.state.writeIndex != 3)) {
      closeReadStream();
    }
    if ((this.state.readIndex == 3) && (this.state.writeIndex != 2)) {
      closeReadStream();
    }
    // Playback or paused without any segment is refused by setting the request back to the current
    // mode.
    if (((this.state.writeIndex == 2) || (this.state.writeIndex == 3)) && (this.state.head == null))
    {
      this.state.writeIndex = this.state.readIndex;

      return;
    }
    int i = this.state.readIndex;

    this.state.readIndex = this.state.writeIndex;
    if (this.state.readIndex == 1) {
      resetState();

      startRecording();

      prepareNext();
    }
    if (this.state.readIndex == 2) {
      // Coming from paused keeps the position; any other previous mode restarts at tail.
      if (i != 3)
        rewindToStart();
      advanceTo(true);
    }
    if (this.state.readIndex == 3) {
      advance();
    }
    // Every sink, including this recorder itself, is told the new mode; for the recorder this sets
    // writeIndex to the same value.
    Cursor localCursor = this.registry2.iterator();
    while (localCursor.hasNext())
      ((EventSink)localCursor.next()).setState(this.state.readIndex);
    localCursor.delete();
  }

  /**
   * Only allowed while idle; returns the previous raw entry, which can be the NULL_VALUE
   * placeholder when null was stored before.
   */
  public Object swapValue(Object paramObject1, Object paramObject2)
  {
    if (this.state.readIndex != 0) {
      throw new RuntimeException(decryptString(""));
    }
    Object localObject = this.state.valueMap.get(paramObject1);
    if (paramObject2 == null)
      paramObject2 = NULL_VALUE;
    this.state.valueMap.put(paramObject1, paramObject2);
    return localObject;
  }

  /**
   * Returns null both for a missing key and for a stored null.
   */
  public Object getValue(Object paramObject)
  {
    Object localObject = this.state.valueMap.get(paramObject);
    if (localObject == NULL_VALUE)
      localObject = null;
    return localObject;
  }

  /**
   * Forces idle mode so every stream is closed, then serializes the whole StreamRecord; refused
   * while recording.
   */
  public void saveTo(OutputStream paramOutputStream)
  {
    if (this.state.readIndex == 1) {
      throw new RuntimeException(decryptString(""));
    }
    requestIdle();
    applyRequest();
    try
    {
      ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(paramOutputStream);
      localObjectOutputStream.writeObject(this.state);
      localObjectOutputStream.flush();
      localObjectOutputStream.close();
    }
    catch (NotSerializableException localNotSerializableException) {
      throw new RuntimeException(decryptString("") + this.state + "\n" + localNotSerializableException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + this.state + "\n" + localInvalidClassException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
  }

  /**
   * Forces idle and replaces the state with one read from the stream, keeping the current value
   * map; the old state is left in place if reading fails.
   */
  public void loadFrom(InputStream paramInputStream)
  {
    if (this.state.readIndex == 1) {
      throw new RuntimeException(decryptString(""));
    }
    requestIdle();

    applyRequest();
    StreamRecord localStreamRecord = this.state;
    try {
      ValidatingInputStream localValidatingInputStream = new ValidatingInputStream(paramInputStream);
      // The assignment runs only after readObject() returns, so any exception above leaves
      // this.state unchanged.
      this.state = ((StreamRecord)localValidatingInputStream.readObject());
      localValidatingInputStream.close();
    }
    catch (OptionalDataException localOptionalDataException) {
      throw new RuntimeException(decryptString("") + localOptionalDataException.getLocalizedMessage());
    }
    catch (StreamCorruptedException localStreamCorruptedException) {
      throw new RuntimeException(decryptString("") + localStreamCorruptedException.getLocalizedMessage());
    }
    catch (InvalidClassException localInvalidClassException) {
      throw new RuntimeException(decryptString("") + localInvalidClassException.getLocalizedMessage());
    }
    catch (ClassNotFoundException localClassNotFoundException) {
      throw new RuntimeException(decryptString("") + localClassNotFoundException.getLocalizedMessage());
    }
    catch (EOFException localEOFException) {
      throw new RuntimeException(decryptString("") + localEOFException.getLocalizedMessage());
    }
    catch (IOException localIOException) {
      throw new RuntimeException(decryptString("") + localIOException.getLocalizedMessage());
    }
    // The value maps are swapped, so the loaded record keeps the live map and the old record takes
    // the loaded one when it is deleted.
    PooledHashMap localPooledHashMap = localStreamRecord.valueMap;

    localStreamRecord.valueMap = this.state.valueMap;
    this.state.valueMap = localPooledHashMap;
    localStreamRecord.delete();
    requestPaused();
  }

  long getCurrentTime() {
    return this.currentTime;
  }

  long getElapsed() {
    return this.elapsed;
  }

  /**
   * Zero before anything was recorded; while recording it is the time of the last event,
   * afterwards the time at which the last segment was sealed.
   */
  long getLength() {
    if (this.state.pending == null)
      return 0L;
    if (this.state.readIndex == 1) {
      return this.currentTime;
    }
    return this.state.timestamp;
  }

  /**
   * Counts segments on both sides of head, then fills start times from tail along previous links,
   * so index 0 holds the first segment acquired.
   */
  long[] getTimes(long[] paramArrayOfLong)
  {
    if (this.state.head == null) {
      return null;
    }
    int i = 1;
    for (PendingEvent localPendingEvent = this.state.head;
         localPendingEvent.next != null;
         localPendingEvent = localPendingEvent.next) {
      i++;
    }
    for (PendingEvent localPendingEvent = this.state.head;
         localPendingEvent.previous != null;
         localPendingEvent = localPendingEvent.previous) {
      i++;
    }
    // The caller's array is reused only when its length equals the segment count; otherwise a new
    // one is returned.
    if (paramArrayOfLong == null)
      paramArrayOfLong = new long[i];
    else if (i != paramArrayOfLong.length)
      paramArrayOfLong = new long[i];
    int j = 0;
    for (PendingEvent localPendingEvent = this.state.tail;
         localPendingEvent != null;
         localPendingEvent = localPendingEvent.previous)
      paramArrayOfLong[(j++)] = localPendingEvent.timestamp;
    return paramArrayOfLong;
  }

  int getState() {
    return this.state.readIndex;
  }

  /**
   * Subscribes to the frame scheduler for events and resets the countdown and both clocks.
   */
  protected void onActivate()
  {
    listenTo(FrameScheduler.lock);

    this.countdown = this.interval;
    this.currentTime = 0L;
    this.elapsed = 0L;
  }

  protected void update()
  {
    super.update();
  }

  /**
   * As a sink, the recorder treats a broadcast mode as a request of its own.
   */
  public void setState(int paramInt)
  {
    this.state.writeIndex = paramInt;
  }

  public void onAttached(Recorder paramRecorder, int paramInt)
  {
    this.index = paramInt;
  }

  public void onDetached()
  {
    this.index = getNoValue();
  }

  /**
   * Only the countdown depends on mode; the clocks always follow the events.
   */
  public void receiveEvent(SpanEvent paramSpanEvent)
  {
    if (this.state.readIndex != 0)
      this.countdown -= 1;
    this.currentTime = paramSpanEvent.timestamp;
    if (this.currentTime == 0L)
      this.elapsed = 0L;
    else
      this.elapsed += paramSpanEvent.span;
  }

  private void writeObject(ObjectOutputStream paramObjectOutputStream) throws IOException
  {
    paramObjectOutputStream.defaultWriteObject();
  }

  /**
   * The validation callback is registered before the fields are read, so the stream must be a
   * ValidatingInputStream; state, being transient, is filled later by validateObject().
   */
  private void readObject(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException
  {
    ((ValidatingInputStream)paramObjectInputStream).registerValidation(this, ValidatingInputStream.PRIORITY_FIRST);

    paramObjectInputStream.defaultReadObject();
  }

  /**
   * Runs after the recorder graph is read: moves the state waiting in pendingState into this
   * recorder, clears the slot for the next read and tells the sinks the restored mode.
   */
  public void validateObject() throws InvalidObjectException {
    if (pendingState == null) {
      throw new InvalidObjectException(decryptString(""));
    }
    this.state = pendingState;
    pendingState = null;
    Cursor localCursor = this.registry2.iterator();
    while (localCursor.hasNext())
      ((EventSink)localCursor.next()).setState(this.state.readIndex);
    localCursor.delete();
  }

  /**
   * Takes an instance from the pool, whose reuse() has already given it a fresh state and
   * registry, and attaches it under the given parent.
   */
  public static Recorder create(ComponentBase paramComponentBase)
  {
    Recorder localRecorder = (Recorder)pool.acquireInstance();
    localRecorder.attachTo(paramComponentBase, emptyToken);

    return localRecorder;
  }

  public void delete()
  {
    pool.releaseInstance(this);
  }

  public void reuse()
  {
    super.reuse();

    this.state = StreamRecord.acquire();
    // The recorder registers itself first, so it takes part in every mode broadcast.
    this.registry2 = IndexedSlotList.obtain(); attachSink(this);
  }

  /**
   * Detaches every sink, so each one stores NONE, before the registry and state are returned.
   */
  public void recycle()
  {
    Cursor localCursor = this.registry2.iterator();
    while (localCursor.hasNext())
      detachSink((EventSink)localCursor.next());
    localCursor.delete();
    this.registry2.delete(); this.registry2 = null;
    if (this.state != null) {
      this.state.delete();
      this.state = null;
    }
    super.recycle();
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError that carries the same message.
   */
  static Class loadClass(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  // XOR-decodes an obfuscated string literal with a repeating five-value key
  private static String decryptString(String paramString) {
    // Works on the copy from toCharArray(), so the argument is left unchanged; applying the same
    // key sequence twice gives back the input.
    char[] arrayOfChar = paramString.toCharArray();
    int j = arrayOfChar.length;
    int i = 0;
    while (i < j) {
      int k;
      switch (i % 5)
      {
      case 0:
        k = 83;
        break;
      case 1:
        k = 57;
        break;
      case 2:
        k = 18;
        break;
      case 3:
        k = 107;
        break;
      default:
        k = 95;
        break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ k);
      i++;
    }
    return new String(arrayOfChar);
  }
}
