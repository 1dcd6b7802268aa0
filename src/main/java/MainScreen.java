/*
 * Runs the game's front-end menus as one canvas. The static screenId picks which key handlers and
 * which paint method apply. setScreen is the one place screens change: it saves and restores the
 * cursor for each screen, records where the back key returns to, and sets up the item list that
 * the shared choice screens draw. Choices left in selectedIndices are read later to start a level
 * or to show the match summary. Returning to the title writes settings, name tiles and
 * TargetGame's match state to a record store, and the constructor reads them back, so loadGame
 * must read in exactly the order saveGame writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so it outlives any one MainScreen instance, and its persisted parts are
 * what saveGame and loadGame move.
 */
public final class MainScreen extends BaseCanvas {
    /**
     * Stays -1 until the first setScreen call, which then treats the screen being left as 0 and
     * plays no sound.
     */
    private static int screenId = -1;
    public static Image menuImage;
    public static Image backgroundImage = ImageLoader.loadImage("/2.png");
    public static int spareFlag = 0;
    public static int menuSelection = 1;
    public static int previousMenuSelection = 1;
    public static int menuRow = 0;
    public static int soundOption = 1;
    public static int optionTwoIndex = 1;
    public static int difficulty = 1;
    public static int cursorPosition = 0;
    public static int gridCursor = 0;
    /**
     * 0 while the title is still; 1 to 5 while a slide is running, advanced once per paintTitle
     * call.
     */
    private static int animationStep = 0;
    private static int animationFrames = 6;
    /**
     * Restored by loadGame and read by the constructor and the left and right handlers to hide the
     * Continue entry.
     */
    public static boolean matchOver = true;
    public static boolean paused = false;

    /**
     * Set by setScreen for the choice screens; paintChoices draws it and onDown caps
     * cursorPosition at its last index.
     */
    public static int[] currentItems;
    public static int cornerIcon = 0;
    /**
     * Back target for each screen id, read by onRightSoftKey for screens 5 to 11 and saved with
     * the game.
     */
    public static final int[] parentScreens = new int[20];
    /**
     * Last cursor for each screen id, written when that screen is left. The later logic reads
     * choices from here: slot 6 is the level for startLevel, slot 7 picks which name list is
     * edited, slots 8 and 9 the slot choice per side, and slots 10 and 11 the bonus choice per
     * side.
     */
    public static final int[] selectedIndices = new int[20];
    public static int displayMode = 0;
    /**
     * Set by input and screen changes and cleared by updateAndPaint after every frame; only
     * paintNameEntry checks it.
     */
    public static boolean needsRepaint = true;
    /**
     * Two lists of Integer tile indices, one per side, each 0 to 26 and at most 6 long, as
     * enforced by onFire on screen 12.
     */
    public static final Vector[] playerNames = { new Vector(), new Vector() };

    public static Vector currentList = null;
    /**
     * Computed once at class initialisation by integer division, so any remainder of the 161
     * pixels is left unused.
     */
    public static int visibleRows = 161 / MainScreen.lineHeight;
    public static int listScroll = 0;
    /**
     * Replaced by the array that getRecord returns, so its initial 512 bytes only matter if
     * loadGame fails before that call.
     */
    public static byte[] recordBuffer = new byte[512];
    public static RecordStore recordStore;

    public MainScreen() {
        loadGame();
        // The Continue entry, index 0, is only reachable while a match is unfinished, so the first
        // highlight starts there in that case and on Play otherwise.
        menuSelection = MainScreen.matchOver ? 1 : 0;
    }

    public static void ensureMenuImage() {
        if (menuImage == null)
            menuImage = ImageLoader.loadImage("/MENU.png");
    }

    /**
     * Switches to screen id. The cursor of the screen being left is stored, the new screen's last
     * cursor is restored, and the switch sets the list, icon and header mode that the new screen
     * paints with.
     */
    public static void setScreen(int id) {
        if (MainScreen.screenId != -1) {
            Effects.requestPlay(4);
        } else
            MainScreen.screenId = 0;

        needsRepaint = true;
        // Saving before restoring lets a screen reopen with its old highlight, and it is how
        // choices like the level end up in selectedIndices.
        selectedIndices[MainScreen.screenId] = cursorPosition;
        cursorPosition = selectedIndices[id];

        // On the choice screens, cornerIcon echoes the choice that led here; for example, screen 8
        // or 9 shows the board picked on screen 7.
        switch (id) {
            case 1:
                // The list text is the score entry picked on screen 14, which is why screen 14's
                // cursor must already be stored.
                currentList = ImageLoader.buildList(listIds[selectedIndices[14]], 156, 0);
                break;

            case 15:
                currentList = ImageLoader.buildList(65, 156, 0);
                break;

            case 4:
                displayMode = 0;
                currentItems = optionValues;
                cornerIcon = titleIds[1];
                break;

            case 5:
                displayMode = 0;
                currentItems = levelValues;
                cornerIcon = optionValues[1];
                break;

            case 6:
                displayMode = 1;
                currentItems = itemIds;
                cornerIcon = levelValues[1];
                break;

            case 7:
                displayMode = 0;
                currentItems = boardIds;
                cornerIcon = levelValues[2];
                break;

            case 8:
            case 9:
                displayMode = 1;
                currentItems = slotIds;
                cornerIcon = boardIds[selectedIndices[7]];
                break;

            case 10:
            case 11:
                displayMode = 1;
                currentItems = bonusIds;
                // Screens 10 and 11 are the bonus lists for sides 0 and 1, so each shows the slot
                // choice made on its own side's screen.
                cornerIcon = (id == 10) ? boardIds[selectedIndices[8]] : boardIds[selectedIndices[9]];
                break;

            case 0:
                // Every return to the title persists the current state.
                saveGame();
                break;

            case 14:
                displayMode = 3;
                currentItems = itemIds;
                cornerIcon = titleIds[menuSelection];
                break;
        }
        // Recorded only while the slot is still 0, so the first screen that opened id stays its
        // back target, even across saved sessions.
        if (parentScreens[id] == 0)
            parentScreens[id] = MainScreen.screenId;
        MainScreen.screenId = id;
        // Every screen entry starts its list at the top, whatever the restored cursor is.
        listScroll = 0;
    }

    public final void onEnter() {
        ensureMenuImage();
        needsRepaint = true;
    }

    public final void onExit() {
    }

    public void onLeft() {
        if (MainScreen.screenId == 0) {
            // Input is ignored until a slide finishes, so previousMenuSelection stays valid for
            // paintTitle.
            if (animationStep != 0) {
                return;
            }
            previousMenuSelection = menuSelection;
            // Wraps left through the title entries; once the match is over, index 0 is skipped, so
            // from 1 the selection goes to the last entry.
            menuSelection = (menuSelection - 1 + titleIds.length) % titleIds.length;
            if (menuSelection == 0 && matchOver) {
                menuSelection = titleIds.length - 1;
            }
            animationStep = 1;
        } else if (MainScreen.screenId == 3) {
            switch (menuRow) {
                case 0:
                    // When the value is 0, subtracting 1 minus the length wraps it to the last
                    // value; with 3 labels, 0 becomes 2, and otherwise it drops by 1.
                    soundOption -= (soundOption == 0) ? (1 - optionLabels[1].length) : 1;
                    break;
                case 1:
                    optionTwoIndex -= (optionTwoIndex == 0) ? (1 - optionLabels[1].length) : 1;
                    break;
                case 2:
                    difficulty -= (difficulty == 0) ? (1 - optionLabels[2].length) : 1;
                    break;
            }
        } else if (MainScreen.screenId == 12) {
            // Only 0 goes below zero here, and it wraps to 6, the end of the first row; the other
            // cells step back across row boundaries.
            --gridCursor;
            if (gridCursor < 0) {
                gridCursor += 7;
            }
        }
    }

    public void onRight() {
        if (MainScreen.screenId == 0) {
            if (animationStep != 0) {
                return;
            }
            previousMenuSelection = menuSelection;
            menuSelection = (menuSelection + 1) % titleIds.length;
            if (menuSelection == 0 && matchOver) {
                menuSelection = 1;
            }
            animationStep = 1;
        } else if (MainScreen.screenId == 3) {
            switch (menuRow) {
                case 0:
                    // Mirror of onLeft: at the last index, adding 1 minus the length wraps to 0;
                    // with 3 labels, 2 becomes 0.
                    soundOption += (soundOption == optionLabels[1].length - 1) ? (1 - optionLabels[1].length) : 1;
                    break;
                case 1:
                    optionTwoIndex += (optionTwoIndex == optionLabels[1].length - 1) ? (1 - optionLabels[1].length) : 1;
                    break;
                case 2:
                    difficulty += (difficulty == optionLabels[2].length - 1) ? (1 - optionLabels[2].length)
                            : 1;
                    break;
            }
        } else if (MainScreen.screenId == 12) {
            ++gridCursor;
            // Moves right through all 28 cells in reading order and stops at cell 27 instead of
            // wrapping.
            if (gridCursor >= 28) {
                gridCursor = 27;
            }
        }
    }

    public void onUp() {
        switch (MainScreen.screenId) {
            case 1:
                // Scrolling stops at the first row.
                listScroll -= (listScroll == 0) ? 0 : 1;
                break;

            case 3:
                // Row 1 of the settings is never shown by paintSettings, so up and down jump over it
                // between rows 0 and 2.
                menuRow -= (menuRow == 0) ? 0 : 1;
                if (menuRow == 1) {
                    menuRow = 0;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
                // Stops at the first item instead of wrapping.
                cursorPosition -= (cursorPosition == 0) ? 0 : 1;
                break;

            case 12:
                // Moves one row up; from the top row the step is undone, so the cursor stays put.
                gridCursor -= 7;
                if (gridCursor < 0) {
                    gridCursor += 7;
                }
                break;

            case 15:
                listScroll -= (listScroll == 0) ? 0 : 1;
                break;
        }
    }

    public void onDown() {
        switch (MainScreen.screenId) {
            case 1:
                // Scrolls only while rows remain below the window; with 20 entries and 11 visible
                // rows, listScroll stops at 9.
                listScroll += (listScroll
                        + visibleRows >= currentList
                                .size()) ? 0 : 1;
                break;

            case 3:
                // Stops at the last settings row; landing on the hidden row 1 moves on to 2.
                menuRow += (menuRow == optionLabels[0].length - 1) ? 0 : 1;
                if (menuRow == 1) {
                    menuRow = 2;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
                // Stops at the last item of the list set up by setScreen.
                cursorPosition += (cursorPosition == currentItems.length - 1) ? 0 : 1;
                break;

            case 12:
                // Moves one row down; from row 3, cell 21 to 27, the step is undone.
                gridCursor += 7;
                if (gridCursor / 7 >= 4) {
                    gridCursor -= 7;
                }
                if (gridCursor >= 28) {
                    gridCursor = 27;
                }
                break;

            case 15:
                listScroll += (listScroll
                        + visibleRows >= currentList
                                .size()) ? 0 : 1;
                break;
        }
    }

    public void onFire() {
        // A fire during a slide would change screens with the animation half drawn, so it is
        // dropped.
        if (MainScreen.screenId == 0 && animationStep != 0) {
            return;
        }
        switch (MainScreen.screenId) {
            case 4:
                switch (cursorPosition) {
                    case 0:
                        // The first entry starts level 100 at once; the second opens the level
                        // setup on screen 5.
                        TargetGame.startLevel(100);
                        switchScreen(GameMidlet.game);
                        break;
                    case 1:
                        MainScreen.setScreen(5);
                        break;
                }
                break;

            case 5:
                switch (cursorPosition) {
                    case 0:
                        // Screen 13 is the summary drawn by paintMatchStart, whose left soft key
                        // starts the level chosen on screen 6.
                        MainScreen.setScreen(13);
                        break;
                    case 1:
                        MainScreen.setScreen(6);
                        break;
                    case 2:
                        MainScreen.setScreen(7);
                        break;
                }
                break;

            case 6:
                // Leaving screen 6 through setScreen is what stores the level cursor in
                // selectedIndices[6].
                MainScreen.setScreen(5);
                break;

            case 7:
                switch (cursorPosition) {
                    case 0:
                        MainScreen.setScreen(8);
                        break;
                    case 1:
                        MainScreen.setScreen(9);
                        break;
                }
                break;

            case 8:
            case 9:
                switch (cursorPosition) {
                    case 0:
                        MainScreen.setScreen(12);
                        break;
                    case 1:
                        // Screens 8 and 9 share one handler, and the branch sends each side to its
                        // own bonus screen.
                        if (MainScreen.screenId == 8)
                            MainScreen.setScreen(10);
                        else
                            MainScreen.setScreen(11);
                        break;
                }
                break;

            case 10:
            case 11:
                MainScreen.setScreen(7);
                break;

            case 3:
                // Fire on the settings screen cycles the highlighted value forward, like the right
                // key.
                onRight();
                break;

            case 14:
                MainScreen.setScreen(1);
                break;

            case 12:
                // The cursor chosen on screen 7 decides which side's name is edited; it is 0 or 1,
                // since screen 7 leads only to 8 or 9.
                int board = selectedIndices[7];
                // Cells 0 to 26 append a tile while fewer than 6 are held, and cell 27 removes the
                // last tile; other presses do nothing.
                if (gridCursor < 27 && playerNames[board].size() < 6) {
                    playerNames[board].addElement(new Integer(gridCursor));
                } else if (gridCursor == 27 && playerNames[board].size() > 0) {
                    playerNames[board].removeElementAt(playerNames[board].size() - 1);
                }
                break;

            case 0:
                switch (menuSelection) {
                    case 0:
                        // Continue
                        switchScreen(GameMidlet.game);
                        break;
                    case 1:
                        // Play
                        MainScreen.setScreen(4);
                        break;
                    case 2:
                        // Setting
                        MainScreen.setScreen(3);
                        break;
                    case 3:
                        // Score
                        MainScreen.setScreen(14);
                        break;
                    case 4:
                        // Help
                        MainScreen.setScreen(2);
                        break;
                    case 5:
                        // Exit
                        GameCanvas.stop();
                        break;
                }
                break;
        }
    }

    /**
     * On most screens the left soft key acts as fire; screen 13 starts the match and the score
     * menu opens screen 15.
     */
    public void onLeftSoftKey() {
        switch (MainScreen.screenId) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                onFire();
                break;

            case 13:
                TargetGame.startLevel(selectedIndices[6]);
                switchScreen(GameMidlet.game);
                break;

            case 14:
                MainScreen.setScreen(15);
                break;
        }
    }

    /**
     * Back navigation: screens 5 to 11 use the recorded parent, while the others have fixed
     * targets.
     */
    public void onRightSoftKey() {
        switch (MainScreen.screenId) {
            case 12:
                MainScreen.setScreen(7);
                break;

            case 3:
            case 4:
            case 14:
                // Going to screen 0 also saves, through setScreen.
                MainScreen.setScreen(0);
                break;

            case 13:
                MainScreen.setScreen(5);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Uses the parent stored on first entry, so screen 7 returns to 5 even when
                // reached again from 10 or 11.
                MainScreen.setScreen(parentScreens[MainScreen.screenId]);
                break;

            case 1:
            case 15:
                MainScreen.setScreen(14);
                break;

            case 2:
                MainScreen.setScreen(0);
                break;
        }
    }

    /**
     * The argument is ignored; any request just forces the next frame.
     */
    public void requestRepaint(int param) {
        needsRepaint = true;
    }

    /**
     * Dispatches on screenId to the painter for the current screen; choice screens share
     * paintChoices and both lists share paintList.
     */
    public final void updateAndPaint(Graphics g) {
        switch (MainScreen.screenId) {
            case 0:
                paintTitle(g);
                break;

            case 1:
                paintList(g);
                break;

            case 2:
                paintHelp(g);
                break;

            case 3:
                paintSettings(g);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
                paintChoices(g);
                break;

            case 15:
                paintList(g);
                break;

            case 12:
                paintNameEntry(g);
                break;

            case 13:
                paintMatchStart(g);
                break;
        }
        // Cleared after every paint; paintNameEntry uses it to skip redrawing between ticks.
        needsRepaint = false;
    }

    /**
     * Draws the title menu. When a move was just made, it slides the old entry out and the new one
     * in over animationFrames calls; otherwise it draws the selected entry centred at x 88.
     */
    public static void paintTitle(Graphics g) {
        MainScreen.resetClip(g);
        g.drawImage(menuImage, 0, 0, 0);
        if (animationStep != 0) {
            int direction = 0;

            // Chooses the slide direction: 1 or -1 for a wrap-around step and the raw index
            // difference otherwise. For a normal one-step move the new entry starts 88 pixels off
            // centre on the side it comes from.
            if ((previousMenuSelection == 0 && menuSelection != 1)
                    || (previousMenuSelection == 1 && menuSelection != 2 && menuSelection != 0))
                direction = 1;
            else {
                // For a right step from the last entry to 0 or 1, direction is -1; for example, 5
                // to 0 makes the new entry enter from the right.
                if ((previousMenuSelection == titleIds.length - 1) && (menuSelection != titleIds.length - 2))
                    direction = -1;
                else {
                    // Ordinary steps give 1 for a left move, such as 2 to 1, and -1 for a right
                    // move, such as 1 to 2.
                    direction = previousMenuSelection - menuSelection;
                }
            }
            // With 6 frames the outgoing sprite moves direction * 16 pixels per frame and
            // direction * 96 in total; at step 3 it sits at 88 + 48 when direction is 1.
            drawSprite(titleIds[previousMenuSelection], 88 + direction * (animationStep * 96) / animationFrames, 200,
                    javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER, g);
            drawSprite(titleIds[menuSelection], 88 + direction * (animationStep * 96) / animationFrames - direction * 88, 200,
                    javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER, g);
            // Redraws the menu image over two 40-pixel side strips, so the sliding sprites seem to
            // pass behind the frame's edges.
            g.setClip(0, 104, 40, 104);
            g.drawImage(menuImage, 0, 0, 0);
            g.setClip(136, 104, 40, 104);
            g.drawImage(menuImage, 0, 0, 0);
            // After frame 5 the step resets to 0, and the next call draws the still sprite at 88.
            if (++animationStep == animationFrames) {
                animationStep = 0;
            }
        } else {
            drawSprite(titleIds[menuSelection], 88, 200,
                    javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER, g);
        }
    }

    /**
     * Shared by the score text, screen 1, and the fixed list, screen 15; both use the list that
     * setScreen built.
     */
    public static void paintList(Graphics g) {
        drawBackground(g);
        drawHeader(-1, headerIds[1], g);
        int text = 0;
        if (screenId == 1) {
            text = listIds[selectedIndices[14]];
            drawIconAtCorner(itemIds[selectedIndices[14]], g);
        }

        if (screenId == 15) {
            text = 65;
            drawIconAtCorner(64, g);
        }
        drawList(text, 88, 32, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, 0,
                g, currentList, listScroll, visibleRows);
        // The size given is the largest scroll offset, so a list that fits the window draws no
        // bar.
        drawScrollBar(88, 200, g, listScroll, currentList.size() - visibleRows);
    }

    public static void paintHelp(Graphics g) {
        drawBackground(g);
        drawIconAtCorner(titleIds[menuSelection], g);
        drawHeader(-1, headerIds[0], g);
        // Centres the help lines vertically; with 5 lines of 20 pixels, the first starts at y 54.
        int y = ((208 - ImageLoader.getFrameHeight(0) * menuItems.length) / 2);
        for (int i = 0; i < menuItems.length; i++) {
            drawSpriteGroup(menuItems[i], 88, i * ImageLoader.getFrameHeight(0) + y,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, 0, g);
        }
    }

    /**
     * Draws settings rows 0 and 2 as a label, a value box with arrow sprites at x 40 and 136, and
     * the current value.
     */
    public static void paintSettings(Graphics g) {
        drawBackground(g);
        drawIconAtCorner(titleIds[menuSelection], g);
        drawHeader(-1, headerIds[0], g);

        // Shifts the rows down by 40 pixels; the translation is undone at the end.
        g.translate(0, 40);

        int y = 0;
        for (int i = 0; i < optionLabels[0].length; i++) {
            if (i == 1) {
                continue;
            }

            drawSprite(optionLabels[0][i], 88, y,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, g);

            MainScreen.resetClip(g);
            // The row matching menuRow gets the highlight colours.
            if (i != menuRow) {
                drawBox(48, y + lineHeight + 2, 80, lineHeight + 2, 8947848, 4473924, g);
            } else {
                drawBox(48, y + lineHeight + 2, 80, lineHeight + 2, 4473924, 16777215, g);
            }
            drawSprite(24, 40, y + lineHeight + 2,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, g);
            drawSprite(25, 136, y + lineHeight + 2,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, g);
            drawSprite((i == 0) ? optionLabels[1][soundOption]
                    : (i == 1) ? optionLabels[1][optionTwoIndex] : optionLabels[2][difficulty], 88,
                    y + lineHeight + 2,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, g);

            // Rows are 50 pixels apart, and skipped rows take no space, so row 2 sits at y 50 in
            // translated coordinates.
            y += 50;
        }

        // Subtracting the current translation returns the origin to 0,0, whatever shifts were
        // applied.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public static void drawBackground(Graphics g) {
        MainScreen.resetClip(g);

        g.setColor(0x000000);
        // Fills below the image with black, then draws the image at the top.
        g.fillRect(0, backgroundImage.getHeight(), 176, 208);
        g.drawImage(backgroundImage, 0, 0, 0);
    }

    public static void drawIconAtCorner(int titleIndex, Graphics g) {
        drawSprite(titleIndex, 172, 4, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.RIGHT,
                g);
    }

    /**
     * Draws the current choice screen: a fixed highlight bar near y 124 with up to three items
     * above and below the cursor, so the list scrolls under the bar.
     */
    public static void paintChoices(Graphics g) {
        drawBackground(g);
        drawIconAtCorner(cornerIcon, g);

        if (displayMode == 0) {
            drawHeader(-1, headerIds[1], g);
        } else if (displayMode == 1) {
            drawHeader(headerIds[2], headerIds[1], g);
        } else if (displayMode == 2) {
            drawHeader(headerIds[2], headerIds[0], g);
        } else if (displayMode == 3) {
            drawHeader(headerIds[3], headerIds[0], g);
        }

        int itemH = lineHeight + 4;
        // For example, with a lineHeight of 12, itemH is 16 and middleY is 116, so the bar spans
        // 102 to 118, the highlighted item is centred at 110, and the rows above sit at 94, 78 and
        // 62.
        int middleY = 124 - lineHeight / 2 - 2;
        int itemsAround = 3;

        MainScreen.resetClip(g);
        drawBox(38, middleY - lineHeight
                - 2, 100, itemH, 4473924, 16777215, g);

        // up to three items above and below the highlighted one
        for (int i = 0; i <= itemsAround * 2; i++) {
            // Indices outside the list leave empty slots near its ends.
            int index = cursorPosition - itemsAround + i;

            if (index >= 0 && index < currentItems.length) {
                MainScreen.resetClip(g);

                int y = middleY - itemH * (itemsAround - i) - lineHeight / 2;
                drawSprite(currentItems[index], 88, y, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER, g);
            }
        }
    }

    /**
     * Draws the name entry: the name so far in a box, then a 7 by 4 grid of tiles with the cursor
     * cell boxed.
     */
    public static void paintNameEntry(Graphics g) {
        // Redraws when random(4) returns 0 as well as on request, and otherwise keeps the previous
        // frame.
        if (random(4) == 0) {
            needsRepaint = true;
        }
        if (!needsRepaint) {
            return;
        }
        int board = selectedIndices[7];
        drawBackground(g);
        drawIconAtCorner(boardIds[board], g);

        g.translate(0, 15);

        MainScreen.resetClip(g);
          drawBox(20, 22, 136, 14, 4473924, 16777215, g);
        drawName(playerNames[board], 30, 24,
                javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT, g, 100);

        // Converts the cell index to a column and row; cell 16 is column 2 of row 2.
        int x = gridCursor % 7;
        int y = gridCursor / 7;

        g.setColor(0);
        for (int i = 0, k = 0; i < 4; i++)
            for (int j = 0; j < 7; j++) {
                if (k++ >= 28)
                    break;

                // Cells are 22 pixels apart across and 37 down; the whole grid is shifted by the
                // 15-pixel translation.
                int xi = 15 + j * 22;
                int yi = 45 + i * 37;

                if (j == x && i == y) {
                    MainScreen.resetClip(g);
                    drawBox(xi - 6, yi - 1, 12, 13, 4473924, 16777215, g);
                }

                // The frame drawn equals the cell index, so the tile chosen by onFire matches the
                // one shown under the cursor.
                drawSpriteFrame(47, i * 7 + j, 1, xi, yi,
                        javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER, 0, g);
            }

        // The header is drawn after the translation is undone, so it keeps its normal position.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        drawHeader(headerIds[2], headerIds[0], g);
    }

    /**
     * Summary before a match: for each side, its board entry, its slot choice, and then either its
     * bonus choice, when the slot index is 1, or its name tiles.
     */
    public static void paintMatchStart(Graphics g) {
        drawBackground(g);
        drawIconAtCorner(itemIds[selectedIndices[6]], g);
        drawHeader(52, 53, g);

        g.translate(10, 40);

        int anchor = 0;
        int y = 0;
        int h = lineHeight + 2;

        drawSprite(boardIds[0], 2, y, anchor, g);
        y += h;
        drawSprite(slotIds[selectedIndices[8]], 12, y, anchor, g);
        // Slot index 1 shows the bonus picked on screens 10 or 11 in place of the name.
        if (selectedIndices[8] == 1) {
            y += h;
            drawSprite(bonusIds[selectedIndices[10]], 12, y, anchor, g);
        } else {
            y += h;
            drawName(playerNames[0], 15, y,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT, g, 0);
        }

        // Three empty rows separate the two sides.
        y += h + h + h;
        drawSprite(boardIds[1], 2, y, anchor, g);
        y += h;
        drawSprite(slotIds[selectedIndices[9]], 12, y, anchor, g);
        if (selectedIndices[9] == 1) {
            y += h;
            drawSprite(bonusIds[selectedIndices[11]], 12, y, anchor, g);
        } else {
            y += h;
            drawName(playerNames[1], 15, y,
                    javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT, g, 1);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Draws the tiles in s 9 pixels apart, centred on x when the anchor has HCENTER. An empty list
     * shows the placeholder emptyIds[player] when player is 0 or 1; with 2 or more, as
     * paintNameEntry passes, nothing is drawn.
     */
    public static void drawName(Vector s, int x, int y, int anchor, Graphics g, int player) {
        if (s.size() == 0 && player < 2) {
            drawSprite(emptyIds[player], x, y, anchor, g);
            return;
        }
        // With 4 tiles, x moves left by 18, so the tiles land at x-18, x-9, x and x+9.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            x -= 9 * s.size() / 2;
        for (int i = 0; i < s.size(); i++)
            drawSpriteFrame(47, ((Integer) s.elementAt(i)).intValue(), 1, x + i * 9, y,
                    anchor, 0, g);
    }

    /**
     * Draws two small triangles, one above the other, whose grey levels show how far the list is
     * scrolled; it does nothing when size is 0 or less.
     */
    public static void drawScrollBar(int x, int y, Graphics g, int offs, int size) {
        if (size <= 0) {
            return;
        }

        MainScreen.resetClip(g);
        g.setColor(0xffffff);
        int height = 8;
        // The shade scales offs to 0..255; with size 4, offs 0 gives 0 and 255 for the remaining
        // side, and offs 4 gives the reverse. The shift binds after the subtraction, so size -
        // offs << 8 means (size - offs) << 8.
        int scrolledShade = ((offs << 8) - 1) / size;
        int remainingShade = ((size - offs << 8) - 1) / size;
        for (int i = 0; i < height / 2; i++) {
            g.setColor(remainingShade, remainingShade, remainingShade);
            // Rows shrink from 7 pixels to 1 going down, forming a downward triangle left of x;
            // the second line draws a triangle to the right that widens from 1 pixel.
            g.drawLine(x - height + i, y + i, x - height + i - 1 + height - 1 - 2 * i, y + i);

            g.setColor(scrolledShade, scrolledShade, scrolledShade);

            g.drawLine(x + 2 - i, y + i, x + 2 - i + 2 * i, y + i);
        }
    }

    /**
     * Serialises the menu state and the TargetGame match to bytes, then replaces the stored
     * record. Any failure is printed and swallowed, leaving no save or the old one.
     */
    public static void saveGame() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeInt(234);

            for (int i = 0; i < parentScreens.length; i++) {
                dos.writeInt(parentScreens[i]);
            }

            for (int i = 0; i < selectedIndices.length; i++) {
                dos.writeInt(selectedIndices[i]);
            }

            // Each name is padded to 6 ints with -1, so the record has a fixed layout and loadGame
            // can drop the padding.
            for (int i = 0; i < 6; i++) {
                if (playerNames[0].size() <= i) {
                    dos.writeInt(-1);
                } else {
                    dos.writeInt(((Integer) playerNames[0].elementAt(i)).intValue());
                }
            }

            for (int i = 0; i < 6; i++) {
                if (playerNames[1].size() <= i) {
                    dos.writeInt(-1);
                } else {
                    dos.writeInt(((Integer) playerNames[1].elementAt(i)).intValue());
                }
            }

            // save match

            dos.writeInt(TargetGame.state);
            dos.writeInt(TargetGame.level);
            dos.writeInt(TargetGame.currentPlayer);
            dos.writeInt(TargetGame.computerControlled[0]);
            dos.writeInt(TargetGame.computerControlled[1]);

            for (int i = 0; i < TargetGame.shotHistory[0].length; i++) {
                dos.writeInt(TargetGame.shotHistory[0][i]);
            }

            for (int i = 0; i < TargetGame.shotHistory[1].length; i++) {
                dos.writeInt(TargetGame.shotHistory[1][i]);
            }

            dos.writeInt(TargetGame.scores[0]);
            dos.writeInt(TargetGame.scores[1]);
            dos.writeInt(TargetGame.playCounts[0]);
            dos.writeInt(TargetGame.playCounts[1]);
            dos.writeInt(TargetGame.shotCount);
            dos.writeInt(TargetGame.lastResult);

            dos.writeInt(soundOption);
            dos.writeInt(optionTwoIndex);
            dos.writeInt(difficulty);

            // The order from here on must match loadGame exactly; adding a field means writing and
            // reading it at the same position.
            dos.writeBoolean(matchOver);

            System.out.println("G " + matchOver);

            for (int i = 0; i < TargetGame.ballPos.length; i++) {
                for (int j = 0; j < TargetGame.ballPos[i].length; j++) {
                    dos.writeInt(TargetGame.ballPos[i][j]);
                }
            }

            for (int i = 0; i < TargetGame.ballVel.length; i++) {
                for (int j = 0; j < TargetGame.ballVel[i].length; j++) {
                    dos.writeInt(TargetGame.ballVel[i][j]);
                }
            }

            for (int i = 0; i < TargetGame.prevX.length; i++) {
                dos.writeInt(TargetGame.prevX[i]);
            }

            for (int i = 0; i < TargetGame.hitMarks.length; i++) {
                for (int j = 0; j < TargetGame.hitMarks[i].length; j++) {
                    dos.writeInt(TargetGame.hitMarks[i][j]);
                }
            }

            dos.writeInt(TargetGame.step);
            dos.writeInt(TargetGame.ballX);
            dos.writeInt(TargetGame.ballY);
            dos.writeInt(TargetGame.launchX);
            dos.writeInt(TargetGame.launchY);
            dos.writeInt(TargetGame.targetX);
            dos.writeInt(TargetGame.targetY);
            dos.writeInt(TargetGame.pendingSound);

            try {
                // Deleting first leaves the new store with a single record, so the id 1 read by
                // loadGame is this save; a missing store only prints an error.
                RecordStore.deleteRecordStore("Darts");
            } catch (Exception e) {
                e.printStackTrace();
            }

            recordStore = RecordStore.openRecordStore("Darts", true);
            try {
                // Closing in finally also releases the store if addRecord fails.
                recordStore.addRecord(os.toByteArray(), 0, os.size());
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the record written by saveGame back into the static fields. A missing store or a
     * failed read is printed, and the fields keep their values.
     */
    public static void loadGame() {
        try {
            // With false, a missing store throws, so on a first run nothing here changes and the
            // defaults stay.
            recordStore = RecordStore.openRecordStore("Darts", false);
            recordBuffer = recordStore.getRecord(1);
            recordStore.closeRecordStore();

            ByteArrayInputStream is = new ByteArrayInputStream(recordBuffer);
            DataInputStream dis = new DataInputStream(is);

            // A record whose first int differs is ignored before any field changes.
            if (dis.readInt() != 234)
                return;

            for (int i = 0; i < parentScreens.length; i++) {
                parentScreens[i] = dis.readInt();
            }

            for (int i = 0; i < selectedIndices.length; i++) {
                selectedIndices[i] = dis.readInt();
            }

            // Cleared before refilling, so tiles are not added on top of the current names.
            playerNames[0].removeAllElements();
            playerNames[1].removeAllElements();

            for (int i = 0; i < 6; i++) {
                int val = dis.readInt();
                // Negative values are the -1 padding from saveGame.
                if (val >= 0) {
                    playerNames[0].addElement(new Integer(val));
                }
            }

            for (int i = 0; i < 6; i++) {
                int val = dis.readInt();
                if (val >= 0) {
                    playerNames[1].addElement(new Integer(val));
                }
            }

            // load match

            TargetGame.state = dis.readInt();
            TargetGame.level = dis.readInt();
            TargetGame.currentPlayer = dis.readInt();
            TargetGame.computerControlled[0] = dis.readInt();
            TargetGame.computerControlled[1] = dis.readInt();

            for (int i = 0; i < TargetGame.shotHistory[0].length; i++) {
                TargetGame.shotHistory[0][i] = dis.readInt();
            }

            for (int i = 0; i < TargetGame.shotHistory[1].length; i++) {
                TargetGame.shotHistory[1][i] = dis.readInt();
            }

            TargetGame.scores[0] = dis.readInt();
            TargetGame.scores[1] = dis.readInt();
            TargetGame.playCounts[0] = dis.readInt();
            TargetGame.playCounts[1] = dis.readInt();

            TargetGame.shotCount = dis.readInt();
            TargetGame.lastResult = dis.readInt();

            soundOption = dis.readInt();
            optionTwoIndex = dis.readInt();
            difficulty = dis.readInt();

            matchOver = dis.readBoolean();

            System.out.println("G " + matchOver);

            for (int i = 0; i < TargetGame.ballPos.length; i++) {
                for (int j = 0; j < TargetGame.ballPos[i].length; j++) {
                    TargetGame.ballPos[i][j] = dis.readInt();
                }
            }

            for (int i = 0; i < TargetGame.ballVel.length; i++) {
                for (int j = 0; j < TargetGame.ballVel[i].length; j++) {
                    TargetGame.ballVel[i][j] = dis.readInt();
                }
            }

            for (int i = 0; i < TargetGame.prevX.length; i++) {
                TargetGame.prevX[i] = dis.readInt();
            }

            for (int i = 0; i < TargetGame.hitMarks.length; i++) {
                for (int j = 0; j < TargetGame.hitMarks[i].length; j++)
                    TargetGame.hitMarks[i][j] = dis.readInt();
            }

            TargetGame.step = dis.readInt();
            TargetGame.ballX = dis.readInt();
            TargetGame.ballY = dis.readInt();
            TargetGame.launchX = dis.readInt();
            TargetGame.launchY = dis.readInt();
            TargetGame.targetX = dis.readInt();
            TargetGame.targetY = dis.readInt();
            TargetGame.pendingSound = dis.readInt();

            System.out.println("LoadGame " + recordBuffer.length);
            System.out.println("GamaType " + TargetGame.level);
            System.out.println("PlayerType " + TargetGame.computerControlled[0] + " " + TargetGame.computerControlled[1]);
            System.out.println("Score " + TargetGame.scores[0] + " " + TargetGame.scores[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
