/*
 * Loads sprite sheets and frame-index text data from resources and draws them. loadSheet reads a
 * sheet's frame offsets and widths from f<n>.def and its image from f<n>.png. loadTileMap reads
 * one table shared by all sheets, in which group g is the byte run from textFrameRanges[g] up to
 * textFrameRanges[g+1]. drawGroup and drawRange pass such a run to drawText, which aligns the run
 * as a whole and draws it frame by frame. buildList wraps a group into lines at -1 separator
 * bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLoader {
    private static final byte[][] offsetX = new byte[3][];
    private static final byte[][] offsetY = new byte[3][];
    private static final byte[][] frameWidths = new byte[3][];
    private static final byte[] frameHeights = new byte[3];
    private static final byte[] defaultFrameWidth = new byte[3];
    private static final byte[] frameSpacing = new byte[3];
    public static final Image[] images = new Image[3];
    private static short[] textFrameRanges;
    private static byte[] textFrameData;

    public static final DataInputStream openResource(String name){
         return new DataInputStream(GameMidlet.midlet.getClass()
         .getResourceAsStream("/" + name));
    }
    
    public static final byte[] readBytes(DataInputStream stream, int length) throws Exception {
        byte[] bytes = new byte[length];
        stream.readFully(bytes);
        return bytes;
    }

    public static final short[] readShorts(DataInputStream stream, int count) throws Exception {
        short[] values = new short[count];

        for(int i = 0; i < count; ++i) {
            values[i] = stream.readShort();
        }

        return values;
    }

    /**
     * Reads in order the frame count as an unsigned byte, the per-frame x offsets, y offsets and
     * widths, then one byte each for height, default width and spacing. While images[sheet] is
     * set, later calls do nothing.
     */
    public static final void loadSheet(int sheet) throws Exception {
        if(images[sheet] == null) {
            DataInputStream stream = openResource("f" + sheet + ".def");
            int frameCount = stream.readUnsignedByte();
            offsetX[sheet] = readBytes(stream, frameCount);
            offsetY[sheet] = readBytes(stream, frameCount);
            frameWidths[sheet] = readBytes(stream, frameCount);
            frameHeights[sheet] = stream.readByte();
            defaultFrameWidth[sheet] = stream.readByte();
            frameSpacing[sheet] = stream.readByte();
            stream.close();
            images[sheet] = loadImage("/f" + sheet + ".png");
        }
    }

    /**
     * E.g. a default width of 4 gives negative frames an advance of 6 px.
     */
    public static final int getFrameWidth(int sheet, int frame) {
        return frame < 0 ? defaultFrameWidth[sheet] + 2 : frameWidths[sheet][frame];
    }

    public static final int drawFrame(Graphics g, int sheet, int frame, int x, int y, int align, int[] clip) {
        // frame values 240..255 stay negative and are only advanced over, not drawn
        if((frame & 255) < 240) {
        	frame &= 255;
        }

        // The clip is reset to the clip rectangle, then narrowed to the frame's cell, so the whole
        // sheet image drawn shifted by the frame's offsets shows only this frame.
        int w = frame < 0? defaultFrameWidth[sheet] : frameWidths[sheet][frame];
        if(frame >= 0) {
            int h = getFrameHeight(sheet);
            x += alignX(w, align);
            y += alignY(h, align);
            applyClip(g, clip);
            g.clipRect(x, y, w, h);
            g.drawImage(images[sheet], x - offsetX[sheet][frame], y - offsetY[sheet][frame], 0);
        }
        return getFrameWidth(sheet, frame);
    }

    /**
     * HCENTER (1) shifts back by half the size and RIGHT (8) by the full size; HCENTER wins if
     * both are set. alignY does the same with VCENTER (2) and BOTTOM (32). E.g. size 11 centred
     * gives -5.
     */
    public static final int alignX(int size, int align) {
        if((align & 1) == 1) {            
            return -(size >>> 1);
        } else if((align & 8) == 8) {
            return -size;
        }
        return 0;
    }

    public static final int alignY(int size, int align) {
        if((align & 2) == 2) {            
            return -(size >>> 1);
        } else if((align & 32) == 32) {
            return -size;
        }
        return 0;
    }

    public static final void loadTileMap(int index) throws Exception {
        DataInputStream stream = openResource("t" + index);
        // Resource t<index> holds an unsigned short count, that many short group boundaries,
        // another unsigned short count, then the frame bytes.
        textFrameRanges = readShorts(stream, stream.readUnsignedShort());
        textFrameData = readBytes(stream, stream.readUnsignedShort());
        stream.close();
    }

    public static final int getFrameCount(int text) {
        return textFrameRanges[text + 1] - textFrameRanges[text];
    }

    public static final int measureText(int sheet, byte[] data, int start, int end) {
        int width = 0;

        for(int i = start; i < end; ++i) {
            // Each frame adds width + 1 - spacing; e.g. width 5 and spacing 2 give 4 px. Codes
            // 128..239 are masked to indexes as drawFrame does.
            width += getFrameWidth(sheet, (data[i] & 255) < 240 ? data[i] & 255 : data[i]) + 1 - frameSpacing[sheet];
        }
        return width;
    }

    public static final int getFrameHeight(int sheet) {
        return frameHeights[sheet];
    }

    public static final void drawGroup(Graphics g, int sheet, int group, int x, int y, int align, int[] clip) {
        drawText(g, sheet, textFrameData, textFrameRanges[group], textFrameRanges[group + 1], x, y, align, clip);
    }

    public static final void drawRange(Graphics g, int sheet, int group, int offset, int length, int x, int y, int align, int[] clip) {
        drawText(g, sheet, textFrameData, textFrameRanges[group] + offset, textFrameRanges[group] + offset + length, x, y, align, clip);
    }

    public static final void drawText(Graphics g, int sheet, byte[] data, int startIndex, int endIndex, int x, int y, int align, int[] clip) {
        // The run is aligned as a whole, then each frame is drawn top-left and x advances by
        // drawFrame's result.
        x += alignX(measureText(sheet, data, startIndex, endIndex), align);
        y += alignY(getFrameHeight(sheet), align);
        int i = startIndex;

        while(i < endIndex) {
            x += drawFrame(g, sheet, data[i], x, y, 0, clip);
            ++i;
        }
    }

    public static final void applyClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
    }

    /**
     * Clamps the area to the screen: the left and top edges to the untranslated origin, the right
     * and bottom edges to 176 and 208. E.g. x -10 and w 30 with no translation give x 0 and w 20.
     */
    public static final boolean clipToArea(int x, int y, int w, int h, Graphics g) {
        if(x < -g.getTranslateX()) {
            w += x + g.getTranslateX();
            x = -g.getTranslateX();
        }

        if(y < -g.getTranslateY()) {
            h += y + g.getTranslateY();
            y = -g.getTranslateY();
        }

        if(x + w > 176) {
            w = 176 - x;
        }

        if(y + h > 208) {
            h = 208 - y;
        }

        if(w > 0 && h > 0) {
            g.setClip(x, y, w, h);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the image cannot be read, so callers check for null, as SplashScreen does.
     */
    public static Image loadImage(String path)
    {
    	Image image =null;
    	System.out.println("getImage " + path);
    	try {
    		image=Image.createImage(path);
    	}catch(IOException e)
    	{
    		System.out.println("Error " + path);	
    		e.printStackTrace();
    	}
    	return image;
    }	
    
    /**
     * Greedy wrap at -1 frames, giving {start, length} pairs relative to the group. lineEnd is one
     * past the last separator that still fits. E.g. five frames with a separator at 2, all five
     * too wide: 0..2 fits, so lineEnd is 3; 0..5 overflows, so {0, 3} is added, then {3, 2}. A
     * single word wider than width is split one frame per line.
     */
    public static final Vector buildList(int text, int width, int sheet) {
        Vector lines = new Vector();
        int lineStart = 0;
        int start = 0;
        int lineEnd = 1;

        while(true) {
            int breakIndex = findFrameIndex(text, -1, lineEnd);
            if(breakIndex == -1) {
                breakIndex = getFrameCount(text);
            }

            if(measureRange(sheet, text, start, breakIndex) > width) {
                lines.addElement(new int[]{start, lineEnd - start});
                start = lineEnd;
                ++lineEnd;
            } else {
                if(breakIndex == getFrameCount(text)) {
                    lines.addElement(new int[]{start, breakIndex - start});
                    return lines;
                }

                lineEnd = breakIndex + 1;
            }
        }
    }

    /**
     * from and the result are relative to the group start; -1 means not found. value is compared
     * to the signed byte, so -1 matches byte 255.
     */
    public static int findFrameIndex(int text, int value, int from) {
        for(int i = textFrameRanges[text] + from; i < textFrameRanges[text + 1]; ++i) {
            if(textFrameData[i] == value) {
                return i - textFrameRanges[text];
            }
        }

        return -1;
    }

    public static int measureRange(int sheet, int text, int start, int end) {
        return measureText(sheet, textFrameData, textFrameRanges[text] + start, textFrameRanges[text] + end);
    }
}
