/*
 * Base for game screens. GameCanvas.paint calls render, which waits out frameDelay, hands one
 * queued press and one queued release per frame to the key hooks and dispatchKey, reports held
 * keys, then calls the subclass's updateAndPaint. Screen changes go through a static state machine
 * that all screens share, so a dialog box is drawn on two frames before switchScreen swaps the
 * current screen in GameCanvas. The static helpers wrap ImageLoader so that screens can draw
 * sprite groups, digits and wrapped text lines clipped to the 176×208 screen.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas {
    /**
     * Read once at class initialization; if sheets 0 and 1 are not loaded by then, ImageLoader
     * returns 0, so lineHeight is 0 and rowHeight is 3.
     */
    public static final int lineHeight = ImageLoader.getFrameHeight(0);
    public static final int rowHeight = ImageLoader.getFrameHeight(1) + 3;
    private long lastUpdateTime = System.currentTimeMillis();
    private long frameStartTime;
    /**
     * Minimum milliseconds between updateAndPaint calls; SplashScreen raises it to 450.
     */
    public long frameDelay = 10L;
    /**
     * Copied from GameCanvas when this class initializes, so the GameCanvas constructor must run
     * first or this stays null.
     */
    public static final GameMidlet midlet;
    public boolean finished = false;
    public static Command[] commands;
    /**
     * Switch state shared by all screens: 0 normal, 1 switch requested, 2 dialog drawn and switch
     * due on the next render.
     */
    public static int state;
    public static BaseCanvas nextScreen;
    public static int leftCommand;
    public static int rightCommand;
    private static final Random random;
    public static final int[] screenBounds;
    public static final int[] titleIds;
    public static final int[] headerIds;
    public static final int[] menuItems;
    public static final int[][] optionLabels;
    public static final int[] listIds;
    public static final int[] optionValues;
    public static final int[] levelValues;
    public static final int[] boardIds;
    public static final int[] slotIds;
    public static final int[] itemIds;
    public static final int[] bonusIds;
    public static final int[] emptyIds;

    static {
        midlet = GameCanvas.midlet;
        commands = GameCanvas.softKeys;
        state = 0;
        nextScreen = null;
        leftCommand = -1;
        rightCommand = -1;
        random = new Random();

        screenBounds = new int[]{0, 0, 176, 208};
        titleIds = new int[]{0, 1, 2, 3, 4, 5};
        headerIds = new int[]{6, 7, 8, 9};
        menuItems = new int[]{10, 11, 12, 13, 14, 15};
        optionLabels = new int[][]{{16, 17, 18}, {19, 20}, {21, 22, 23}};
        listIds = new int[]{26, 32, 34};
        optionValues = new int[]{38, 39};
        levelValues = new int[]{40, 41, 42};
        boardIds = new int[]{43, 44};
        slotIds = new int[]{45, 46};
        itemIds = new int[]{49, 50, 51};
        bonusIds = new int[]{61, 62, 63};
        emptyIds = new int[]{66, 67};
    }

    /**
     * A first call only records next and sets state 1. render then draws the dialog on two frames
     * and calls back here in state 2 to do the real swap. Calls made while state is 1 are ignored,
     * so a second request cannot replace nextScreen.
     */
    public final void switchScreen(BaseCanvas next) {
        if(state == 0) {
            state = 1;
            nextScreen = next;
        } else if(state != 1) {
            // onEnter runs before setScreen, so the new screen is ready before its first render;
            // onExit on the old screen runs last.
            next.finished = false;
            finished = true;
            state = 0;
            next.onEnter();
            GameCanvas.setScreen(next);
            GameCanvas.instance.serviceRepaints();
            onExit();
        }
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyHeld(int keyCode) {
    }

    /**
     * Keypad digits use MIDP's KEY_NUM codes, which equal the characters '2', '4', '5', '6' and
     * '8', so they act like the matching negative key codes. Other codes reach no hook.
     */
    private void dispatchKey(int keyCode) {
        switch (keyCode) {
        case -7:
            onRightSoftKey();
            break;
        case -6:
            onLeftSoftKey();
            break;
        case -5:
        case '5':
            onFire();
            break;
        case -4:
        case '6':
            onRight();
            break;
        case -3:
        case '4':
            onLeft();
            break;
        case -2:
        case '8':
            onDown();
            break;
        case -1:
        case '2':
            onUp();
        }

    }

    public void onRight()
    {
    }
    
    public void onLeft()
    {
    }
    
    public void onUp() {
    }
    
    public void onDown() {
    }
    
    public void onLeftSoftKey() 
    {
    }
    
    public void onRightSoftKey() {   }
    
    public void onFire() {    }
    
    public final void render(Graphics g) {
        if(finished) {
            return;
        }
        
        // During a switch the throttle and key input are skipped: state 1 draws the dialog and
        // moves to 2, and state 2 draws it again and performs the switch.
        if(state >= 1) {
            drawPauseDialog(g);
            if(state == 2) {
                switchScreen(nextScreen);
                return;
            }

            ++state;
        } else {
            frameStartTime = System.currentTimeMillis();
            // E.g. with frameDelay 450 and lastUpdateTime 1000, calls before 1450 return without
            // drawing, and queued keys wait.
            if(frameStartTime - lastUpdateTime < frameDelay) {
                return;
            }

            int i;
            // Only the newest queued press and release are used per frame. onKeyPressed sees the
            // code before dispatchKey routes it.
            if(GameCanvas.hasPressedKeys()) {
                i = pollPressedKey();
                onKeyPressed(i);
                dispatchKey(i);
            }

            if(GameCanvas.hasReleasedKeys()) {
                i = pollReleasedKey();
                onKeyReleased(i);
            }

            for(i = 0; i < GameCanvas.pressedKeys.size(); ++i) {
                onKeyHeld(((Integer)GameCanvas.pressedKeys.elementAt(i)).intValue());
            }

            lastUpdateTime = frameStartTime;
            updateAndPaint(g);
        }
    }

    public abstract void updateAndPaint(Graphics g);

    private static int pollPressedKey() {
    	return GameCanvas.pollPressedKey();
    }

    private static int pollReleasedKey() {
    	return GameCanvas.pollReleasedKey();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Keeps both ids in the static fields and draws them from sheet 0 at the bottom corners,
     * BOTTOM|LEFT at x 1 and BOTTOM|RIGHT at x 175; a negative id leaves that side blank.
     */
    public static final void drawHeader(int left, int right, Graphics g) {
        if(leftCommand != left) {
            leftCommand = left;
        }

        if(rightCommand != right) {
            rightCommand = right;
        }

        if(leftCommand >= 0) {
            drawSpriteGroup(leftCommand, 1, 208, 32 | 4, 0, g);
        }

        if(rightCommand >= 0) {
            drawSpriteGroup(rightCommand, 175, 208, 32 | 8, 0, g);
        }

    }

    /**
     * bound must not be 0, or the modulo throws ArithmeticException.
     */
    public static int random(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * The clip is reset to the whole screen first so that an earlier clip does not cut the 60×20
     * box centred on (88, 104).
     */
    public static final void drawPauseDialog(Graphics g) {
        int w = 60;
        int h = 20;
        resetClip(g);
        drawBox(88 - w / 2, 104 - h / 2, w, h, 4473924, 16777215, g);
        drawSprite(58, 88, 104, 1 | 2, g);
    }

    /**
     * areaRect is {sourceX, sourceY, width, height}. The clip is set to the width×height cell at
     * x,y and the whole image is drawn shifted by the source position, so only that region shows.
     */
    public static final void drawImageRegion(Image image, int x, int y, int[] areaRect, Graphics g) {
        if(!clipArea(x, y, areaRect[2], areaRect[3], g)) {
            return;
        }

        g.drawImage(image, x - areaRect[0], y - areaRect[1], 16 | 4);
    }

    /**
     * RIGHT (8) is tested before HCENTER (1) and BOTTOM (32) before VCENTER (2). E.g. width 20, x
     * 100 and RIGHT give x 80.
     */
    public static final void drawAnchoredRegion(Image image, int x, int y, int[] areaRect, int align, Graphics g) {
        if((align & 8) == 8) {
            x -= areaRect[2];
        } else if((align & 1) == 1) {
            x -= areaRect[2] >> 1;
        }

        if((align & 32) == 32) {
            y -= areaRect[3];
        } else if((align & 2) == 2) {
            y -= areaRect[3] >> 1;
        }

        if(!clipArea(x, y, areaRect[2], areaRect[3], g)) {
            return;
        }

        g.drawImage(image, x - areaRect[0], y - areaRect[1], 16 | 4);
    }

    public static final void drawBox(int x, int y, int w, int h, int fillColor, int borderColor, Graphics g) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(borderColor);
        g.drawRect(x, y, w, h);
    }

    public static final void resetClip(Graphics g) {
        clipArea(0, 0, 176, 208, g);
    }

    public static final boolean clipArea(int x, int y, int w, int h, Graphics g) {
        return ImageLoader.clipToArea(x, y, w, h, g);
    }

    public static final void drawSprite(int group, int x, int y, int align, Graphics g) {
        ImageLoader.drawGroup(g, 0, group, x, y, align, screenBounds);
    }

    public static final void drawSpriteGroup(int group, int x, int y, int align, int sheet, Graphics g) {
        ImageLoader.drawGroup(g, sheet, group, x, y, align, screenBounds);
    }

    public static final void drawSpriteFrame(int group, int offset, int length, int x, int y, int align, int sheet, Graphics g) {
        ImageLoader.drawRange(g, sheet, group, offset, length, x, y, align, screenBounds);
    }

    /**
     * lines are {offset, length} pairs from ImageLoader.buildList; first and count choose a
     * window, and a count past the end is clamped.
     */
    public static final void drawList(int text, int x, int y, int align, int sheet, Graphics g, Vector lines, int first, int count) {
        int lineX = x;
        int lineY = y;
        // Vertical anchoring uses the size of the whole list, not of the window. E.g. 3 lines of
        // height 10 with VCENTER at y 100 start at 85.
        if((align & 32) == 32) {
            lineY = y - lines.size() * ImageLoader.getFrameHeight(sheet);
        } else if((align & 2) == 2) {
            lineY = y - lines.size() * ImageLoader.getFrameHeight(sheet) / 2;
        }

        int end = first + count;
        if(end > lines.size()) {
            end = lines.size();
        }

        for(int i = first; i < end; ++i) {
            int[] line = (int[])lines.elementAt(i);
            drawSpriteFrame(text, line[0], line[1], lineX, lineY, align, sheet, g);
            lineY += ImageLoader.getFrameHeight(sheet);
        }

    }

    /**
     * Negative values are drawn as 0; leading zeros are not drawn.
     */
    public static void drawNumber(int value, int x, int y, int align, int sheet, Graphics g) {
        if(value < 0) {
            value = 0;
        }

        int[] powers = new int[]{1000000, 100000, 10000, 1000, 100, 10, 1};
        int[] digits = new int[powers.length];
        int digitWidth = sheet == 0 ? 6 : 5;
        int digitCount = 0;

        // digitCount becomes the number of places from the highest nonzero digit. E.g. 305: power
        // 100 stores 3 and sets digitCount 3, 10 stores nothing, 1 stores 5, so slots 4..6 hold 3,
        // 0, 5.
        for(int i = 0; i < powers.length; ++i) {
            if(value >= powers[i]) {
                digits[i] = value / powers[i];
                value %= powers[i];
                if(digitCount == 0) {
                    digitCount = powers.length - i;
                }
            }
        }

        // A value of 0 sets no digit, so only the last slot, holding 0, is drawn.
        if(digitCount == 0) {
            digitCount = 1;
        }

        int totalWidth = digitCount * digitWidth;
        int alignH = 0;
        int alignV = 0;
        if((align & 8) == 8) {
            alignH = 8;
        } else if((align & 1) == 1) {
            alignH = 1;
        }

        if((align & 32) == 32) {
            alignV = 32;
        } else if((align & 2) == 2) {
            alignV = 2;
        }

        // E.g. 305 on sheet 0, right-aligned at x 100: width 3×6=18, so drawing starts at x 82.
        // Each digit is drawn LEFT-anchored because the horizontal shift is already applied.
        int startX = alignH == 8?x - totalWidth:(alignH == 1?x - totalWidth / 2:x);

        for(int i = 0; i < digitCount; ++i) {
            drawSpriteFrame(48, digits[i + powers.length - digitCount], 1, startX + i * digitWidth, y, 4 | alignV, sheet, g);
        }

    }
}
