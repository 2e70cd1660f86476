/*
 * A control window for a Recorder. Buttons and checkboxes push command strings into a shared queue
 * from the AWT event thread. refresh, given a ComponentBase that holds the Recorder, drains that
 * queue and applies each command to the recorder, the file chooser or the timeline. The queue
 * object is also the lock for the pressed command, the last selection and the checkbox mirrors.
 * refresh then copies the recorder's elapsed time, marker times and length into fields that
 * TimelineCanvas reads back through getTimes, getCurrentTime and getSpan. Finally it redraws,
 * syncs the checkboxes both ways, reports new errors and updates the status line.
 */
package neat.system.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import neat.pool.ObjectQueue;
import neat.system.ComponentBase;

public class MainFrame extends Frame implements MouseListener, ItemListener
{
    public static final Color BACKGROUND_COLOR = Color.black;

    /**
     * The pixel size passed to the timeline's setDisplaySize, so it also sets the size of the
     * back-buffer image.
     */
    public static final int WIDTH = 250;
    public static final int HEIGHT = 50;

    public static final String LEFT_TOP_LABEL = "";
    public static final String LEFT_BOTTOM_LABEL = "";
    public static final String RIGHT_TOP_LABEL = "";
    public static final String RIGHT_BOTTOM_LABEL = "";
    public static final String FIRST_BAR_LABEL = "";
    public static final String SECOND_BAR_LABEL = "";
    public static final String BRIGHT_BAR_LABEL = "";
    public static final String FOURTH_BAR_LABEL = "";
    public static final String GREEN_BAR_LABEL = "";
    public static final String SIXTH_BAR_LABEL = "";
    public static final String SEVENTH_BAR_LABEL = "";
    public static final String RED_BAR_LABEL = "";
    public static final String NINTH_BAR_LABEL = "";
    public static final String PAUSE_BOX_LABEL = "";
    public static final String STEP_BOX_LABEL = "";

    /**
     * Meant to run once per update cycle. The checkbox, error and status steps each compare
     * against values kept from the previous call, so a call only acts on what changed since then.
     */
    public void refresh(final ComponentBase state)
    {
        // When no Recorder is found under this token, the command loop below is skipped.
        Recorder recorder = (Recorder)state.lookup(Recorder.emptyToken);

        if (recorder != null)
            for (;;)
            {
                String selection = null;

                // The count is read outside the lock only as a quick test; the dequeue itself runs
                // under the lock the mouse handlers also take. A null selection ends the loop.
                if (this.commandQueue.getNonNullCount() != 0)
                    synchronized (this.commandQueue)
                    {
                        selection = (String)this.commandQueue.dequeue();
                    }

                if (selection == null)
                {
                    synchronized (this.commandQueue)
                    {
                        String pressed = this.pressedCommand;
                    }

                    break;
                }

                // Commands are matched by content with equals, and the first matching branch wins.
                // A command that matches none is dropped and the loop moves on to the next one.
                if (selection.equals(decodeString("")))
                    recorder.requestPlayback();
                else
                    if (selection.equals(decodeString("")))
                        recorder.requestRecording();
                    else
                        if (selection.equals(decodeString("")))
                            recorder.requestPaused();
                        else
                            if (selection.equals(decodeString("")))
                                recorder.skip(-1);
                            else
                                if (selection.equals(decodeString("")))
                                    recorder.skip(1);
                                else
                                    if (selection.equals(decodeString("")))
                                        recorder.seekToStart();
                                    else
                                        if (selection.equals(decodeString("")))
                                            recorder.seekToEnd();
                                        else
                                            if (selection.equals(decodeString("")))
                                                recorder.requestIdle();
                                            else
                                                if (selection.equals(decodeString("")))
                                                {
                                                    // Load and save open only when the chooser has
                                                    // nothing open, so repeated clicks while a dialog is
                                                    // up do nothing.
                                                    if (!this.controller.isOpen())
                                                        this.controller.openLoad();
                                                }
                                                else
                                                    if (selection.equals(decodeString("")))
                                                    {
                                                        if (!this.controller.isOpen())
                                                            this.controller.openSave();
                                                    }
                                                    else
                                                        if (selection.equals(decodeString("")))
                                                            this.timeline.zoomIn();
                                                        else
                                                            if (selection.equals(decodeString("")))
                                                                this.timeline.zoomOut();
            }

        synchronized (this.commandQueue)
        {
            // Anything enqueued after the loop ended but before this lock was taken is discarded
            // here.
            this.commandQueue.clear();

            if (this.lastSelection != this.pressedCommand)
                this.lastSelection = this.pressedCommand;
        }

        // The recorder goes to the file chooser's complete step before its values are copied
        // below.
        this.controller.complete(recorder);

        // These copies are what TimelineCanvas reads during drawTimeline. The previous times array
        // is passed to getTimes and replaced by whatever it returns.
        this.currentTime = recorder.getElapsed();
        this.times = recorder.getTimes(this.times);
        this.span = recorder.getLength();

        this.timeline.drawTimeline();

        synchronized (this.commandQueue)
        {
            // A box the user changed since the last refresh is pushed to the recorder first. Only
            // after that does a differing recorder state overwrite the box, so a user click wins
            // over the recorder within one call.
            if (this.pauseChecked != this.pauseBox.getState())
            {
                this.pauseChecked = this.pauseBox.getState();
                recorder.setLocked(this.pauseChecked);
            }

            if (this.pauseChecked != recorder.isLocked())
            {
                this.pauseChecked = recorder.isLocked();
                this.pauseBox.setState(this.pauseChecked);
            }

            // The step box follows the same two-way order as the pause box above, using the
            // recorder's auto-stop flag.
            if (this.stepChecked != this.stepBox.getState())
            {
                this.stepChecked = this.stepBox.getState();
                recorder.setAutoStop(this.stepChecked);
            }

            if (this.stepChecked != recorder.isAutoStop())
            {
                this.stepChecked = recorder.isAutoStop();
                this.stepBox.setState(this.stepChecked);
            }
        }

        Exception error = recorder.getError();

        // Errors are compared by identity, so one exception object is printed once. A different
        // object is printed even if its text is the same, and a return to null prints nothing.
        if (this.lastError != error)
        {
            this.lastError = error;

            if (error != null)
            {
                // The error window is built on first need, 20 pixels below the bottom edge of this
                // frame, with 20 rows of 60 columns, and is reused afterwards.
                if (this.errorFrame == null)
                    this.errorFrame = new ErrorFrame(this, decodeString(""), Color.lightGray, Color.black,
                                                     this.font, this.getLocation().x,
                                                     this.getLocation().y + this.getSize().height + 20, 20, 60);

                this.errorFrame.printError(error);
            }
        }

        int state1 = recorder.getState();

        // The status line is rebuilt only when the recorder's state number changes. In state 3 the
        // time shown is fixed at the moment that state was entered, measured from the first marker
        // (times entries times 10 are in currentTime's units).
        if (this.displayMode != state1)
        {
            this.displayMode = state1;

            String message = "";

            switch (state1)
            {
                case 0:
                    message = decodeString("");
                    break;

                case 1:
                    message = decodeString("");
                    break;

                case 2:
                    message = decodeString("");
                    break;

                case 3:
                    message = decodeString("") +
                        this.formatTime(this.currentTime - this.times[0] * 10) + decodeString("");
                    break;

                default:
                    break;
            }

            this.logArea.setText(message);
        }
    }

    private void transferState(final Recorder recorder,
                               final String path,
                               final String fileName,
                               final boolean saveMode)
    {
        // The file name is appended to path with no separator added, so path must already end with
        // one. An IOException becomes an unchecked RuntimeException that keeps only its localized
        // message.
        if (saveMode)
        {
            try
            {
                FileOutputStream outputStream = new FileOutputStream(path + fileName);

                recorder.saveTo(outputStream);

                outputStream.flush();
                outputStream.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.getLocalizedMessage());
            }
        }
        else
        {
            try
            {
                FileInputStream inputStream = new FileInputStream(path + fileName);

                recorder.loadFrom(inputStream);
                inputStream.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Treats time as milliseconds. For example, 125340 gives ms 340 and seconds 125, so sec 5 and
     * min 2, and the last field is 340 / 100 = 3.
     */
    private String formatTime(final long time)
    {
        long ms = time % 1000;
        long seconds = time / 1000;

        long sec = seconds % 60;
        long min = seconds / 60;

        String result;

        // The minutes field is left out entirely when it is zero, so times under a minute start
        // with the seconds.
        if (min == 0)
            result = "";
        else
            result = Long.toString(min) + "";

        result += Long.toString(sec) + "";

        // Only tenths of a second are shown; the last two millisecond digits are dropped.
        result += Long.toString(ms / 100);

        return result;
    }

    public void mouseClicked(final MouseEvent event)
    {
    }

    public void mouseEntered(final MouseEvent event)
    {
    }

    public void mouseExited(final MouseEvent event)
    {
    }

    /**
     * Pressing only records which command is held down, under the queue lock; nothing is queued
     * until the button is released.
     */
    public void mousePressed(final MouseEvent event)
    {
        Object source = event.getSource();

        if (source instanceof CommandButton)
        {
            CommandButton button = (CommandButton)source;

            synchronized (this.commandQueue)
            {
                this.pressedCommand = button.getActionCommand();
            }
        }
    }

    public void mouseReleased(final MouseEvent event)
    {
        Object source = event.getSource();

        if (source instanceof CommandButton)
        {
            CommandButton button = (CommandButton)source;

            synchronized (this.commandQueue)
            {
                // The pressed command is cleared only when it is the same string object as this
                // button's command. The command is enqueued on every release, whatever the pressed
                // state was.
                if (this.pressedCommand == button.getActionCommand())
                    this.pressedCommand = null;

                this.commandQueue.enqueue(button.getActionCommand());
            }
        }
    }

    /**
     * A checkbox toggle queues the box's label as a command. refresh also reads the boxes' states
     * directly when it syncs them.
     */
    public void itemStateChanged(final ItemEvent event)
    {
        Object source = event.getSource();

        if (source instanceof OptionCheckbox)
        {
            OptionCheckbox checkBox = (OptionCheckbox)source;

            synchronized (this.commandQueue)
            {
                this.commandQueue.enqueue(checkBox.getLabel());
            }
        }
    }

    /**
     * Returns the array itself, which is null before the first refresh has copied one from the
     * recorder; TimelineCanvas checks for that null.
     */
    long[] getTimes()
    {
        return this.times;
    }

    long getCurrentTime()
    {
        return this.currentTime;
    }

    long getSpan()
    {
        return this.span;
    }

    String formatTimeOf(final long time)
    {
        return this.formatTime(time);
    }

    /**
     * A package-level route to the private transferState for code that holds a reference to the
     * frame.
     */
    static void transferStateOf(final MainFrame frame,
                                final Recorder recorder,
                                final String path,
                                final String fileName,
                                final boolean saveMode)
    {
        frame.transferState(recorder, path, fileName, saveMode);
    }

    /**
     * The window is shown before it is filled; pack sizes it once all panels are added. The
     * timeline's back buffer is created only after pack, because AWT's createImage returns null
     * for a component that is not yet displayable. The file chooser is built last, from the
     * finished frame.
     */
    public MainFrame(final int x, final int y)
    {
        super(decodeString(""));

        this.setResizable(false);

        this.setLayout(new BorderLayout());

        this.show();

        this.addWindowListener(new MainFrameCloser(this));

        this.pressedCommand = null;
        this.lastSelection = null;
        // The command queue comes from ObjectQueue's obtain and serves both as the queue and as
        // the lock for all shared command and checkbox state.
        this.commandQueue = ObjectQueue.obtain();

        this.font = new Font(decodeString(""), Font.BOLD, 12);

        this.currentTime = 0;
        this.times = null;
        this.span = 0;
        this.lastError = null;

        this.displayMode = 0;

        // The top strip has two-button columns on each side of the timeline. Below it are the log
        // area and then a row of nine buttons over the two checkboxes. Each part is placed with a
        // decoded BorderLayout constraint name.
        Panel area = new Panel();

        this.timeline = new TimelineCanvas(this);
        area.add(this.timeline);
        area.setBackground(BACKGROUND_COLOR);

        Panel left = new Panel();

        left.setLayout(new GridLayout(2, 1));
        left.setBackground(BACKGROUND_COLOR);

        left.add(new CommandButton(this, LEFT_TOP_LABEL, this.font, this, decodeString("")));
        left.add(new CommandButton(this, LEFT_BOTTOM_LABEL, this.font, this, decodeString("")));

        Panel right = new Panel();

        right.setLayout(new GridLayout(2, 1));
        right.setBackground(BACKGROUND_COLOR);

        right.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        right.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));

        Panel upperPanel = new Panel();

        upperPanel.setBackground(BACKGROUND_COLOR);
        upperPanel.setLayout(new BorderLayout());

        upperPanel.add(right, decodeString(""));
        upperPanel.add(area, decodeString(""));
        upperPanel.add(left, decodeString(""));

        this.add(upperPanel, decodeString(""));

        // The one-line status area that refresh rewrites when the recorder's state changes; it
        // cannot be edited by the user.
        this.logArea = new TextArea(decodeString(""), 1, 40);

        this.logArea.setEditable(false);

        this.logArea.setBackground(Color.darkGray);
        this.logArea.setForeground(Color.green);

        this.add(this.logArea, decodeString(""));

        upperPanel = new Panel();

        upperPanel.setLayout(new BorderLayout());
        upperPanel.setBackground(BACKGROUND_COLOR);

        Panel buttons = new Panel();

        // A single row of nine command buttons, three of which get their own text colors.
        buttons.setLayout(new GridLayout(1, 9));
        buttons.setBackground(BACKGROUND_COLOR);

        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        CommandButton brightButton = new CommandButton(this, BRIGHT_BAR_LABEL, this.font, this, decodeString(""));
        brightButton.setForeground(Color.green.brighter());
        buttons.add(brightButton);
        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        CommandButton greenButton = new CommandButton(this, decodeString(""), this.font, this, decodeString(""));
        greenButton.setForeground(Color.green);
        buttons.add(greenButton);
        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));
        CommandButton redButton = new CommandButton(this, decodeString(""), this.font, this, decodeString(""));
        redButton.setForeground(Color.red);
        buttons.add(redButton);
        buttons.add(new CommandButton(this, decodeString(""), this.font, this, decodeString("")));

        upperPanel.add(buttons, decodeString(""));

        buttons = new Panel();

        buttons.setLayout(new GridLayout(1, 2));
        buttons.setBackground(Color.darkGray);
        buttons.setForeground(Color.green);

        // Both mirrors start false to match the new boxes, so the first refresh changes nothing
        // until a box or the recorder differs.
        this.pauseChecked = false;
        this.stepChecked = false;

        this.pauseBox = new OptionCheckbox(this, decodeString(""), this.pauseChecked, this.font, this);
        buttons.add(this.pauseBox);

        this.stepBox = new OptionCheckbox(this, decodeString(""), this.stepChecked, this.font, this);
        buttons.add(this.stepBox);

        upperPanel.add(buttons, decodeString(""));

        this.add(upperPanel, decodeString(""));

        this.pack();

        this.setLocation(x, y);

        // This must follow pack: setDisplaySize calls createImage, which needs the canvas to be
        // displayable.
        this.timeline.setDisplaySize(MainFrame.WIDTH, MainFrame.HEIGHT);
        this.timeline.drawTimeline();

        this.controller = new FileChooser(this, this);
    }

    // Each character is XORed with a key that repeats every five characters.
    private static String decodeString(final String encoded)
    {
        // The work is done on a char array, so the output has the same length as the input, and
        // running it twice gives back the input because XOR with the same key cancels. For
        // example, index 7 gives 7 % 5 = 2 and so key 120.
        char[] chars = encoded.toCharArray();

        int index = 0;

        while (index < chars.length)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 44;
                    break;

                case 1:
                    key = 31;
                    break;

                case 2:
                    key = 120;
                    break;

                case 3:
                    key = 98;
                    break;

                default:
                    key = 18;
                    break;
            }

            chars[index] = (char)(chars[index] ^ key);

            index++;
        }

        return new String(chars);
    }

    private final TimelineCanvas timeline;

    private final TextArea logArea;

    private final Font font;

    /**
     * At the end of each refresh this is set to whatever command is held down at that moment.
     */
    private String lastSelection;

    /**
     * The command of the button currently held down, or null. It is written by the mouse handlers
     * and read by refresh, always under the commandQueue lock.
     */
    private String pressedCommand;

    private final ObjectQueue commandQueue;

    private final FileChooser controller;

    private long currentTime;

    /**
     * Marker times from the recorder; each entry times 10 is in the same units as currentTime.
     */
    private long[] times;

    private long span;

    /**
     * The last recorder state shown. It starts at 0, so a recorder in state 0 at the first refresh
     * leaves the initial status text in place.
     */
    private int displayMode;

    private OptionCheckbox pauseBox;
    private OptionCheckbox stepBox;

    /**
     * The last checkbox states synced with the recorder. refresh compares both the boxes and the
     * recorder against these.
     */
    private boolean pauseChecked;
    private boolean stepChecked;

    private ErrorFrame errorFrame;

    /**
     * The exception last reported, kept so that each distinct object is printed only once.
     */
    private Exception lastError;

    public static boolean debugEnabled;
}
