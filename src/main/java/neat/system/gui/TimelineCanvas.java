/*
 * A time ruler drawn off-screen for the MainFrame. drawTimeline paints into a back-buffer image a
 * window of scale time units around the owner's current time. It shades up to the recorded length,
 * draws marker ticks from the owner's times array, adds a red scale of major and minor ticks, and
 * finishes with a red current-time cursor. paint then copies that image onto the canvas, centered.
 * setDisplaySize must run first, once the canvas is displayable, because it creates the back
 * buffer; zoomIn and zoomOut only change scale, which takes effect on the next draw.
 */
package neat.system.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

class TimelineCanvas extends Canvas
{
    /**
     * Null until setDisplaySize runs; paint skips drawing while it is null, but drawTimeline
     * requires it to be set.
     */
    Image backBuffer;

    /**
     * The pixel size of the drawing, which can differ from the canvas's actual size; paint centers
     * the image within the canvas.
     */
    Dimension size;

    /**
     * The width of the visible window in time units (milliseconds, as formatTime reads them). It
     * starts at 10000.
     */
    long scale;

    Font font;

    void setDisplaySize(final int width, final int height)
    {
        this.size.width = width;
        this.size.height = height;
        // createImage returns null while the canvas is not displayable, so this must run after the
        // owner frame has been shown and packed.
        this.backBuffer = this.createImage(width, height);
        this.relayout();
    }

    void relayout()
    {
        this.setSize(this.size.width, this.size.height);
        // Re-packs the whole owner frame so it grows or shrinks around the canvas's new size.
        this.owner.pack();
        this.repaint();
    }

    /**
     * Doubles the visible span while it is below 3600000. Starting from 10000 it goes 20000, 40000
     * and so on up to 2560000, whose doubling to 5120000 is the last.
     */
    void zoomIn()
    {
        if (this.scale < 3600000)
            this.scale *= 2;
    }

    /**
     * Halves the visible span while it is above 1000. From 10000 it goes 5000, 2500, 1250 and
     * stops at 625.
     */
    void zoomOut()
    {
        if (this.scale > 1000)
            this.scale /= 2;
    }

    void drawTimeline()
    {
        Graphics context = this.backBuffer.getGraphics();

        context.setFont(this.font);

        FontMetrics metrics = context.getFontMetrics();

        int fontHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
        int fontMargin = metrics.getMaxAscent();

        // Without markers the window starts at time 0 and covers at least one scale.
        boolean markersAvailable = this.owner.getTimes() != null;

        long markerStart = 0;
        long markerEnd = 0;

        if (markersAvailable)
        {
            // The end is pushed one average marker spacing past the last marker. For example,
            // markers 0, 100 and 200 give start 0, end 2000 + (2000 - 0) / 3 = 2666.
            markerStart = this.owner.getTimes()[0] * 10;
            markerEnd = this.owner.getTimes()[this.owner.getTimes().length - 1] * 10;
            markerEnd += (markerEnd - markerStart) / this.owner.getTimes().length;
        }

        // The range is widened so it spans at least one scale and keeps the current time at least
        // a quarter scale from its end.
        if (markerStart + this.scale > markerEnd)
            markerEnd = markerStart + this.scale;

        if (this.owner.getCurrentTime() + this.scale / 4 > markerEnd)
            markerEnd = this.owner.getCurrentTime() + this.scale / 4;

        // The window is centered on the current time, then clamped so it does not start before the
        // first marker or run past the extended end.
        long minDisplayTime = this.owner.getCurrentTime() - this.scale / 2;
        long maxDisplayTime = this.owner.getCurrentTime() + this.scale / 2;

        if (minDisplayTime < markerStart)
        {
            minDisplayTime = markerStart;
            maxDisplayTime = minDisplayTime + this.scale;
        }
        else
            if (maxDisplayTime > markerEnd)
                minDisplayTime = markerEnd - this.scale;

        long cursorTime = this.owner.getSpan() * 10;
        // Everything left of the recorded length is shaded cyan and the rest light gray; the
        // offset can fall outside 0 to width, and fillRect then draws only the visible part.
        int cursorOffset = (int)((cursorTime - minDisplayTime) * this.size.width / this.scale);

        context.setColor(Color.cyan.brighter());

        context.fillRect(0, 0, cursorOffset, this.size.height);

        context.setColor(Color.lightGray);

        context.fillRect(cursorOffset, 0, this.size.width - cursorOffset, this.size.height);

        if (markersAvailable)
        {
            int markerIndex;

            // Finds the last marker at or before the window's left edge. It first guesses an index
            // assuming even spacing equal to the first gap, then walks back while the marker lies
            // past the edge, then forward past markers at or before it.
            if (this.owner.getTimes().length < 2)
                markerIndex = 0;
            else
                if (this.owner.getTimes()[1] != this.owner.getTimes()[0])
                {
                    markerIndex =
                        (int)((minDisplayTime - markerStart) /
                        (10 * (this.owner.getTimes()[1] - this.owner.getTimes()[0])));

                    if (markerIndex >= this.owner.getTimes().length)
                        markerIndex = this.owner.getTimes().length - 1;

                    while ((this.owner.getTimes()[markerIndex] * 10 > minDisplayTime) &&
                           (markerIndex != 0))
                        markerIndex--;

                    do
                        markerIndex++;
                    while ((markerIndex < this.owner.getTimes().length) &&
                           (this.owner.getTimes()[markerIndex] * 10 <= minDisplayTime));

                    markerIndex--;
                }
                else
                    markerIndex = 0;

            // These sentinels let the first visible marker always get a full tick and label.
            int lastLabelEnd = -1000;
            int lastMarkerOffset = -1000;

            long currentMarker;

            context.setColor(Color.blue);

            for (int i =  markerIndex; i < this.owner.getTimes().length; i++)
            {
                currentMarker = this.owner.getTimes()[i] * 10;

                int markerOffset = (int)((currentMarker - minDisplayTime) * this.size.width / this.scale);

                if (markerOffset < 0)
                    continue;

                if (markerOffset >= this.size.width)
                    break;

                // Markers closer than 2 pixels to the last drawn one are skipped. A marker that
                // would overlap the previous label gets a short unlabeled tick instead of a full
                // tick with a label.
                if (markerOffset < lastMarkerOffset + 2)
                    continue;

                lastMarkerOffset = markerOffset;

                if (markerOffset > lastLabelEnd)
                {
                    context.fillRect(markerOffset, this.size.height / 4, 1, this.size.height / 2);

                    // Labels show time relative to the first marker, not absolute time.
                    String labelText = this.owner.formatTimeOf(currentMarker - markerStart);

                    context.drawString(labelText, markerOffset + 2, this.size.height / 2 + fontMargin + 4);

                    lastLabelEnd = markerOffset + metrics.stringWidth(labelText) + 4;
                }
                else
                    context.fillRect(markerOffset, this.size.height * 3 / 8, 1, this.size.height / 8 + 4);
            }
        }

        context.setColor(Color.red);

        long lengthStep;

        // The step is the smallest value in the ladder that leaves room for the widest label,
        // measured as the label for 3600000 plus 4 pixels. For example, scale 10000, width 250 and
        // a 40-pixel label give 10000 * 40 / 250 = 1600, so the step is 2000.
        int labelSpace = metrics.stringWidth(this.owner.formatTimeOf(3600000)) + 4;
        long stepRequired = this.scale * labelSpace / this.size.width;

        if (stepRequired < 1)
            lengthStep = 1;
        else
            if (stepRequired < 10)
                lengthStep = 10;
            else
                if (stepRequired < 100)
                    lengthStep = 100;
                else
                    if (stepRequired < 1000)
                        lengthStep = 1000;
                    else
                        if (stepRequired < 2000)
                            lengthStep = 2000;
                        else
                            if (stepRequired < 5000)
                                lengthStep = 5000;
                            else
                                if (stepRequired < 10000)
                                    lengthStep = 10000;
                                else
                                    if (stepRequired < 20000)
                                        lengthStep = 20000;
                                    else
                                        if (stepRequired < 60000)
                                            lengthStep = 60000;
                                        else
                                            if (stepRequired < 100000)
                                                lengthStep = 100000;
                                            else
                                                if (stepRequired < 600000)
                                                    lengthStep = 600000;
                                                else
                                                    lengthStep = 3600000;

        // Each major step is split into 10 minor ticks, or 5 when steps are under 50 pixels apart.
        // The example above gives 2000 * 250 / 10000 = 50 pixels, so 10.
        int tickPitch = (int)(lengthStep * this.size.width / this.scale);

        int tickCount;

        if (tickPitch < 50)
            tickCount = 5;
        else
            tickCount = 10;

        long relativeCoordinate = minDisplayTime - markerStart;
        // The first major tick is aligned to a whole step counted from the first marker, at or
        // before the window's left edge.
        long lastTick = relativeCoordinate - relativeCoordinate % lengthStep + markerStart;
        long currentTick;

        for (;;)
        {
            for (int i = 0; i < tickCount; i++)
            {
                int tickOffset =
                    (int)((lastTick - minDisplayTime + (i * lengthStep) / tickCount) * this.size.width / this.scale);

                if ((tickOffset >= 0) && (tickOffset < this.size.width))
                    context.fillRect(tickOffset, 0, 1, this.size.height / 4 - fontMargin);
            }

            int mainTickOffset = (int)((lastTick - minDisplayTime) * this.size.width / this.scale);

            currentTick = lastTick;

            lastTick += lengthStep;

            // Steps that start left of the window are skipped after drawing their minor ticks, so
            // the minor ticks reaching into view still appear; the loop ends at the first major
            // tick past the right edge.
            if (mainTickOffset < 0)
                continue;

            if (mainTickOffset >= this.size.width)
                break;

            context.fillRect(mainTickOffset, 0, 1, this.size.height / 4);

            context.drawString(this.owner.formatTimeOf(currentTick - markerStart), mainTickOffset + 2,
                               this.size.height / 4);
        }

        // The red cursor marks the current time and is labeled at the bottom edge relative to the
        // first marker; a gray line then crosses the middle.
        cursorTime = this.owner.getCurrentTime();
        cursorOffset = (int)((cursorTime - minDisplayTime) * this.size.width / this.scale);

         context.setColor(Color.red);

        context.fillRect(cursorOffset, 0, 1, this.size.height);

        context.drawString(this.owner.formatTimeOf(cursorTime - markerStart), cursorOffset, this.size.height - 1);

        context.setColor(Color.gray);

        context.fillRect(0, this.size.height / 2, this.size.width, 1);

        this.repaint();
    }

    @SuppressWarnings({"RefusedBequest"})
    public void update(final Graphics context)
    {
        this.paint(context);
    }

    public void paint(final Graphics context)
    {
        if (this.backBuffer != null)
        {
            // Component alignment defaults to 0.5 for a Canvas, so the image is centered within
            // whatever size the layout gave the canvas.
            int offsetX = (int)(super.getAlignmentX() * this.getSize().width) - this.size.width / 2;
            int offsetY = (int)(super.getAlignmentY() * this.getSize().height) - this.size.height / 2;

            //noinspection NullableProblems
            context.drawImage(this.backBuffer, offsetX, offsetY, null);
        }
    }

    /**
     * The back buffer is left null; drawTimeline must not run before setDisplaySize has created
     * it.
     */
    TimelineCanvas(final MainFrame owner)
    {
        super();
        this.owner = owner;
        this.backBuffer = null;
        this.size = new Dimension();
        this.scale = 10000;
        this.font = new Font(decodeString(""), Font.PLAIN, 10);
    }

    // Each character is XORed with a key that repeats every five characters.
    private static String decodeString(final String encoded)
    {
        // Same scheme as MainFrame's decoder but with different keys. For example, index 6 gives 6
        // % 5 = 1 and so key 121.
        char[] chars = encoded.toCharArray();

        int index = 0;

        while (index < chars.length)
        {
            int key;

            switch (index % 5)
            {
                case 0:
                    key = 21;
                    break;

                case 1:
                    key = 121;
                    break;

                case 2:
                    key = 66;
                    break;

                case 3:
                    key = 54;
                    break;

                default:
                    key = 25;
                    break;
            }

            chars[index] = (char)(chars[index] ^ key);

            index++;
        }

        return new String(chars);
    }

    private final MainFrame owner;
}
