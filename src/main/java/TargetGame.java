/*
 * Runs a two-player target-throwing game drawn into a 176×208 off-screen buffer. Players stop
 * moving sliders to set an aim point and a spread, the throw plays as a zoom-in and then a flight,
 * and the landing point is scored by sector and ring. All state is static and is driven by the key
 * handlers and by updateAndPaint, which draws for the current state and then calls update to move
 * sliders or animations. Painting and updating share fields: drawCursor sets launchX/launchY while
 * painting and update reads them, so each frame must be painted before it is advanced. Levels 0
 * and 100 count down from 501, level 1 adds only 25s and 50s up to 500, and level 2 adds every hit
 * until a throw limit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen; helpers it calls without defining them, such as drawImageRegion, random and
 * switchScreen, come from BaseCanvas.
 */
public final class TargetGame extends BaseCanvas {
    /**
     * Selects what updateAndPaint draws and what onFire and update do: 0 aiming, 1 flight, 2 shot
     * result, 3 zoom-in, 4 winner, and 6 and 7 a turn-info box shown before aiming resumes.
     */
    public static int state = 0;
    /**
     * Ruleset set by startLevel; the code handles 0, 1, 2 and 100, and 100 never uses the computer
     * and never switches player.
     */
    public static int level = 0;
    // 1 when the computer throws for that player
    public static int[] computerControlled = new int[2];

    /**
     * Source rectangles {x, y, width, height} in panelImage: entries 0 and 1 are the score panels,
     * 2 and 3 the banner frames drawn by drawSlider.
     */
    public static final int[][] panelRects = {{42, 47, 27, 27}, {0, 63, 38, 11}, {0, 0, 19, 63}, {19, 0, 51, 46}};
    /**
     * Board frames from largest (index 0, 151 pixels) to smallest; drawFlight steps through them
     * so the board grows during a throw, and only index 0 carries hit marks.
     */
    public static final int[][] boardRects = {{0, 0, 151, 151}, {0, 151, 114, 115}, {117, 172, 91, 93}, {152, 82, 78, 79},
            {151, 0, 65, 64}};
    /**
     * Emblem regions for sliders 2 and 3; their heights, 57 and 42, also become those sliders'
     * ranges in init.
     */
    public static final int[][] bannerRects = {{0, 0, 4, 57}, {4, 0, 47, 42}};
    /**
     * Marker regions indexed by slider; entry 2 is also the hit-mark sprite on the full board.
     */
    public static final int[][] markerRects = {{25, 0, 5, 7}, {7, 0, 7, 5}, {0, 0, 7, 7}, {14, 0, 11, 11}};
    /**
     * Entry 0 is the icon drawDartIcons repeats once for each throw still left.
     */
    public static final int[][] iconRects = {{0, 0, 13, 51}, {13, 3, 3, 5}, {13, 10, 3, 5}, {13, 15, 3, 5}};
    /**
     * Dart animation frames in ballImage, chosen from flight progress in drawFlight.
     */
    public static final int[][] ballRects = {{0, 0, 30, 41}, {30, 0, 30, 37}, {0, 41, 30, 33}, {60, 37, 30, 33},
            {30, 37, 30, 33}, {60, 0, 30, 37}};
    /**
     * drawDart uses only the width and height of each entry, as offsets that place the matching
     * dart frame relative to its given point.
     */
    public static final int[][] shadowRects = {{0, 0, 6, 1}, {30, 0, 8, 1}, {0, 45, 11, 1}, {60, 37, 16, 17},
            {30, 37, 10, 29}, {60, 0, 8, 37}};
    public static final int[][] tileRects = {{0, 0, 24, 24}, {24, 0, 24, 24}};

    /**
     * Off-screen buffer holding the whole scene; rebuilt only when needRedraw is set and copied to
     * the screen every frame.
     */
    public static Image screenImage;
    /**
     * Read once when this class is initialised, so it holds whatever MainScreen.backgroundImage
     * was at that moment.
     */
    public static Image tileImage = MainScreen.backgroundImage;
    public static Image boardImage;
    public static Image iconImage;
    public static Image ballImage;
    public static Image markerImage;
    public static Image bottomImage;
    public static Image panelImage;
    public static Image topSliderImage;
    public static Image rightSliderImage;
    public static Image emblemImage;
    public static Image cursorImage;
    public static Image circlesImage;

    public static Graphics bufferGraphics;

    /**
     * Board centre: 13 + 151 / 2 = 88, which is also half the 176-pixel width; centerY is 88 as
     * well.
     */
    public static final int centerX = 13 + boardRects[0][2] / 2;
    public static final int centerY = 13 + boardRects[0][3] / 2;

    /**
     * Per slider: [0] the marker's pixel position, from 0 to sizes[i], and [1] a copy of the speed
     * whose sign moveSlider flips with ballVel[i][1]. Slider 0 sets the aim x, slider 1 the aim y,
     * slider 2 the spread width and slider 3 how many spread draws updateTarget makes.
     */
    public static int[][] ballPos = new int[4][2];
    // slider positions scaled by ten, with their speeds
    public static int[][] ballVel = new int[4][2];
    /**
     * Position before the last move, used to clip the repaint to where the marker was.
     */
    public static int[] prevX = new int[4];
    /**
     * Range of each slider in pixels, filled by init; sizes[0] of 0 means init has not run yet.
     */
    public static int[] sizes = new int[4];

    /**
     * Shared counter: the index of the moving slider while aiming, and the frame number during
     * zoom-in and flight.
     */
    public static int step = 0;
    /**
     * 5 boards × 3 gives 15 frames, used for both zoom-in and flight.
     */
    public static final int totalSteps = boardRects.length * 3;
    /**
     * Point shown as the aim while aiming and as the dart during flight.
     */
    public static int ballX = 0;
    public static int ballY = 0;
    /**
     * Where the dart starts its flight; written by drawCursor during painting, not by update.
     */
    public static int launchX = 0;
    public static int launchY = 0;
    /**
     * Landing point, computed by updateTarget from sliders 0 and 1 plus any spread.
     */
    public static int targetX = 0;
    public static int targetY = 0;
    /**
     * Set when screenImage must be rebuilt; cleared by updateAndPaint after each paint.
     */
    public static boolean needRedraw = true;

    /**
     * Sector values indexed by slope band (row) and by quadrant or axis (column), read by hitZone.
     */
    public static final int[][] angleTable = {{20, 3, 6, 11}, {1, 17, 5, 19}, {18, 2, 12, 7}, {4, 15, 9, 16}, {13, 10, 14, 8}};
    /**
     * Slope bounds dy/dx × 100 for the rows of angleTable, tested from steepest to flattest.
     */
    public static final int[] distThresholds = {620, 200, 100, 50, 17};
    /**
     * Ring limits as [lowest, highest] pixel distance, tested in order; a distance in no row gives
     * ring 6.
     */
    public static final int[][] rangeTable = {{0, 3}, {3, 6}, {34, 38}, {53, 57}, {57, 73}, {73, 200}};

    /**
     * Landing point of each of the turn's up to three throws, indexed by shotCount.
     */
    public static int[][] hitMarks = new int[3][2];
    public static int currentPlayer = 0;
    /**
     * Points of each throw of the current turn per player, listed in the left score panel.
     */
    public static final int[][] shotHistory = new int[2][3];
    /**
     * Points still to go in levels 0 and 100, points gained in levels 1 and 2.
     */
    public static final int[] scores = new int[2];
    /**
     * Throws already made in this turn, 0 to 2 while aiming; reset to 0 when the turn passes.
     */
    public static int shotCount = 0;
    /**
     * Throws each player has made in the whole match; level 2 ends a turn at 100 and checkWin uses
     * them to end the match.
     */
    public static int[] playCounts = new int[2];

    /**
     * -100 marks a throw that scores nothing; drawShotResult shows a sprite instead of a number
     * for it.
     */
    public static int lastResult = -100;
    /**
     * Sound chosen by scoreHit and played once as the dart lands; -1 means none is pending.
     */
    public static int pendingSound = -1;
    /**
     * Set by computerAim; halves the box that randomOffsets draws the computer's aim points from.
     */
    public static boolean lowPower = false;
    /**
     * Slider speed in tenths of a pixel per frame, indexed by MainScreen.difficulty; also the
     * starting value of ballPos[i][1].
     */
    public static final int[] rowY = {12, 20, 25};
    /**
     * 0 shows the sliders and lets them move; 1, toggled with the left soft key, shows the full
     * board and stops aiming.
     */
    public static int mode = 0;

    /**
     * Evaluated when the class is initialised, before init fills sizes, so both start at 0;
     * randomOffsets sets them before they are read.
     */
    public static int rangeX = sizes[0] * 3 / 4;
    public static int rangeY = sizes[1] * 3 / 4;

    /**
     * Loads the images and sets slider ranges only once, since a set screenImage makes later calls
     * return at once. sizes[0] and sizes[1] are the slider images less 5 pixels; sizes[2] and
     * sizes[3] are the emblem heights.
     */
    public static void init() {
        if (screenImage != null) {
            return;
        }
        screenImage = Image.createImage(176, 208);
        boardImage = ImageLoader.loadImage("/1.png");
        iconImage = ImageLoader.loadImage("/d4.png");
        markerImage = ImageLoader.loadImage("/d2.png");
        ballImage = ImageLoader.loadImage("/d3.png");
        cursorImage = ImageLoader.loadImage("/d1.png");
        bottomImage = ImageLoader.loadImage("/4.png");
        panelImage = ImageLoader.loadImage("/5.png");
        topSliderImage = ImageLoader.loadImage("/6.png");
        rightSliderImage = ImageLoader.loadImage("/7.png");
        emblemImage = ImageLoader.loadImage("/9.png");
        circlesImage = ImageLoader.loadImage("/krugi.png");
        bufferGraphics = screenImage.getGraphics();
        sizes[0] = topSliderImage.getWidth() - 5;
        sizes[1] = rightSliderImage.getHeight() - 5;
        sizes[2] = bannerRects[0][3];
        sizes[3] = bannerRects[1][3];
    }

    /**
     * firstRun is read before init, so it tells whether sizes was still empty. Speeds are reset
     * from the current difficulty on every entry, but only the first entry centres sliders 0 and
     * 1, so later entries keep where they stood.
     */
    public void onEnter() {
        boolean firstRun = sizes[0] == 0;
        init();
        needRedraw = true;

        for (int i = 0; i < ballPos.length; ++i) {
            ballPos[i][1] = rowY[MainScreen.difficulty];
            ballVel[i][1] = rowY[MainScreen.difficulty];
        }

        if (firstRun) {
            ballPos[0][0] = sizes[0] / 2;
            ballPos[1][0] = sizes[1] / 2 + 3;
            ballVel[0][0] = 10 * sizes[0] / 2;
            ballVel[1][0] = 10 * sizes[1] / 2 + 3;
        }
    }

    /**
     * Resets scores, sliders and turn counters for a new match and takes the computer-player
     * choice for each side from MainScreen.selectedIndices[8] and [9].
     */
    public static void startLevel(int level) {
        TargetGame.level = level;
        scores[0] = 0;
        scores[1] = 0;

        resetSliders();
        // Slider 2, the spread width, starts at 3 after resetSliders centred it.
        ballPos[2][0] = 3;

        // Only levels 0 and 100 count down, from 501; the others start from 0.
        switch (level) {
            case 0:
            case 100:
                scores[0] = 501;
                scores[1] = 501;
                break;
        }

        playCounts[0] = 0;
        playCounts[1] = 0;
        computerControlled[0] = MainScreen.selectedIndices[8];
        computerControlled[1] = MainScreen.selectedIndices[9];
        if (TargetGame.level == 100) {
            computerControlled[0] = 0;
            computerControlled[1] = 0;
        }

        currentPlayer = 0;
        shotCount = 0;

        // Turn info is shown first; level 100 starts aiming at once.
        state = 7;
        if (TargetGame.level == 100) {
            state = 0;
        }
    }

    /**
     * Centres every slider, resets speeds to a positive direction from difficulty, and makes
     * slider 0 the active one again.
     */
    public static void resetSliders() {
        for (int i = 0; i < ballPos.length; ++i) {
            ballPos[i][0] = sizes[i] / 2;
            ballPos[i][1] = rowY[MainScreen.difficulty];
            ballVel[i][0] = 10 * sizes[i] / 2;
            ballVel[i][1] = rowY[MainScreen.difficulty];
        }

        step = 0;
        // Shifts only the drawn position of slider 1; ballVel[1][0] is unchanged, so the next
        // moveSlider on slider 1 recomputes the position and drops the 4-pixel offset.
        ballPos[1][0] += 4;
    }

    public void onFire() {
        switch (state) {
            case 0:
                if (mode == 0) {
                    // maxStep is the last slider index that can be locked: difficulty 0 gives 1,
                    // difficulty 1 gives 2, any other gives 3. So difficulty 0 takes two presses
                    // (sliders 0 and 1) and the highest takes four; drawSlider hides sliders 2 and
                    // 3 at the same low difficulties.
                    int maxStep = 1;
                    if (MainScreen.difficulty == 1) {
                        maxStep = 2;
                    } else if (MainScreen.difficulty != 0) {
                        maxStep = 3;
                    }

                    // Each press locks one slider and moves on to the next. The number of sliders,
                    // from one to three, depends on difficulty. After the last slider the
                    // zoom-in starts from the board centre.
                    if (step < maxStep) {
                        // Moves the slider one speed step against its current direction before
                        // movement passes to the next slider. When step is 0, -step is also 0 and
                        // not negative, so that call moves forward instead.
                        moveSlider(-step);
                        step++;
                        break;
                    }

                    moveSlider(-step);
                    // State 3 starts the zoom-in; ballX/ballY sit at the board centre while it
                    // runs.
                    state = 3;
                    step = 0;
                    needRedraw = true;
                    ballX = centerX;
                    ballY = centerY;
                }
                break;
            case 1:
                // A press counts only once the flight has finished and the dart rests on the
                // target, so pressing during the flight does nothing.
                if (step > totalSteps && ballX == targetX && ballY == targetY) {
                    // dy is negated so it grows upwards, as hitZone expects. scoreHit already ran
                    // at landing for the sound; it gives the same result here because the target
                    // has not changed.
                    applyScore(scoreHit(targetX - centerX, -targetY + centerY));
                    state = 2;
                    needRedraw = true;
                }
                break;
            case 2:
                // checkWin may switch to state 4; otherwise the throw is counted and aiming
                // resumes.
                if (!checkWin()) {
                    shotCount++;
                    playCounts[currentPlayer]++;
                    state = 0;
                    step = 0;
                    needRedraw = true;
                    // The turn goes on unless three throws have been made or, in level 2, this
                    // player has reached 100 throws.
                    if (shotCount != 3 && (level != 2 || playCounts[currentPlayer] != 100)) {
                        break;
                    }
                    shotCount = 0;
                    // Level 100 keeps the same player and skips the turn-info screen.
                    if (level != 100) {
                        currentPlayer = (currentPlayer == 0) ? 1 : 0;
                        resetSliders();
                    }
                    state = 6;
                    if (level == 100) {
                        state = 0;
                    }
                }
                break;
            case 4:
                // On the winner screen any fire press ends the match and returns to the main menu
                // with item 1 selected.
                MainScreen.matchOver = true;
                MainScreen.menuSelection = 1;
                MainScreen.setScreen(0);
                switchScreen(GameMidlet.mainScreen);
                break;
            case 6:
            case 7:
                state = 0;
                step = 0;
                needRedraw = true;
                break;
        }
    }

    public void onRightSoftKey() {
        MainScreen.matchOver = false;
        // The match counts as over only when it is left from the winner screen.
        if (state == 4) {
            MainScreen.matchOver = true;
        }
        MainScreen.menuSelection = MainScreen.matchOver ? 1 : 0;
        MainScreen.setScreen(0);
        switchScreen(GameMidlet.mainScreen);
    }

    public void onLeftSoftKey() {
        // Only while aiming; mode 1 also stops the sliders, because update moves them and onFire
        // locks them only in mode 0.
        if (state == 0) {
            mode = (mode + 1) % 2;
            needRedraw = true;
        }
    }

    public void onKey(int key) {
    }

    /**
     * Always draws into bufferGraphics, whatever g is passed. Tiles overlap by 3 pixels: a
     * 24-pixel-tall tile gives 208 / 24 + 1 = 9 tiles starting at 0, 21, 42 and so on up to 168.
     */
    public static void drawBackground(Graphics g) {
        resetClip(bufferGraphics);
        int tileCount = 208 / tileImage.getHeight() + 1;
        for (int i = 0; i < tileCount; ++i) {
            bufferGraphics.drawImage(tileImage, 0, i * (tileImage.getHeight() - 3), 0);
        }
        resetClip(bufferGraphics);
        // Anchor 36 is BOTTOM|LEFT, so the bar sits on the bottom edge at y 208.
        bufferGraphics.drawImage(bottomImage, 0, 208, 36);
        drawDartIcons(bufferGraphics);
    }

    /**
     * Rebuilds screenImage only when needRedraw is set, then copies it to g and redraws the slider
     * markers directly on g every frame. Computer turns return before the aim indicator, so their
     * aim is never shown.
     */
    public static void drawAiming(Graphics g) {
        if (needRedraw) {
            drawBackground(bufferGraphics);
            if (mode == 0) {
                // Mode 0 shows the smallest board under the sliders; mode 1 shows the full board
                // with this turn's hit marks.
                drawBoard(boardRects.length - 1, bufferGraphics);
            } else if (mode == 1) {
                drawBoard(0, bufferGraphics);
            }
            drawScorePanels(bufferGraphics);

            if (mode == 0) {
                drawSlider(0, bufferGraphics);
                drawSlider(1, bufferGraphics);
                drawSlider(2, bufferGraphics);
                drawSlider(3, bufferGraphics);
                resetClip(bufferGraphics);
                // drawCursor with type 1 also draws the dart and stores launchX/launchY, which
                // update reads when the zoom-in ends.
                drawCursor(88, 228, 33, 1, bufferGraphics);
            }

            resetClip(bufferGraphics);
            int x = 15;
            int y = 195;
            int size = 10;
            // Small status dot at the lower left: the grey outer ring appears only in mode 0.
            if (mode == 0) {
                int outerColor = 0x00AAAAAA;
                bufferGraphics.setColor(outerColor);
                bufferGraphics.fillArc(x, y, size, size, 0, 360);
            }
            int innerColor = 0x00FF6666;
            bufferGraphics.setColor(innerColor);
            bufferGraphics.fillArc(x + 2, y + 2, size - 4, size - 4, 0, 360);
        }

        resetClip(g);
        g.drawImage(screenImage, 0, 0, 0);

        if (mode == 0) {
            drawSlider(0, g);
            drawSlider(1, g);
            drawSlider(2, g);
            drawSlider(3, g);
        }

        resetClip(g);

        int playerColor = 0x00FF4444;
        g.setColor(playerColor);

        if (computerControlled[currentPlayer] == 1) {
            return;
        }

        // Only level 100 shows the aim point: a dot at difficulty 0, otherwise a double circle
        // whose size follows slider 2, the spread width.
        if (level == 100 && mode == 0) {
            if (MainScreen.difficulty < 1) {
                g.fillArc(ballX - 3, ballY - 3, 6, 6, 0, 360);
            } else {
                g.drawArc(ballX - ballPos[2][0] / 2, ballY - ballPos[2][0] / 2, ballPos[2][0] + 1, ballPos[2][0] + 1, 0, 360);
                g.drawArc(ballX - ballPos[2][0] / 2 - 1, ballY - ballPos[2][0] / 2 - 1, ballPos[2][0] + 1 + 2, ballPos[2][0] + 1 + 2, 0, 360);
            }
        }
    }

    /**
     * Draws slider panelIndex at its fixed screen spot and always resets the translation to zero
     * before returning, since later drawing uses absolute coordinates. Sliders 2 and 3 are skipped
     * below difficulty 1 and 2.
     */
    public static void drawSlider(int panelIndex, Graphics g) {
        switch (panelIndex) {
            case 0:
                g.translate(88 - topSliderImage.getWidth() / 2, 3);
                // A full redraw paints the whole slider with no marker; otherwise the clip limits
                // the repaint to the marker's old spot, erasing it before the marker is drawn at
                // its new position.
                if (needRedraw) {
                    resetClip(g);
                } else {
                    g.setClip(prevX[panelIndex], 1, markerRects[panelIndex][2], markerRects[panelIndex][3]);
                }
                g.drawImage(topSliderImage, 0, 0, 0);
                if (!needRedraw) {
                    drawImageRegion(markerImage, ballPos[panelIndex][0] - 2, 1, markerRects[panelIndex], g);
                }
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                break;
            case 1:
                g.translate(173 - rightSliderImage.getWidth(), 10);
                if (needRedraw) {
                    resetClip(g);
                } else {
                    g.setClip(prevX[panelIndex], 1, markerRects[panelIndex][2], markerRects[panelIndex][3]);
                }
                g.drawImage(rightSliderImage, 0, 0, 0);
                if (!needRedraw) {
                    drawImageRegion(markerImage, 0, ballPos[panelIndex][0], markerRects[panelIndex], g);
                }
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                break;
            case 2:
                if (MainScreen.difficulty < 1) {
                    return;
                }
                g.translate(1, 88);
                drawImageRegion(panelImage, 0, 0, panelRects[panelIndex], g);
                // The clip top moves up as ballPos[2][0] grows, revealing the emblem from the
                // bottom: 0 shows none of it and 57, the slider's range, shows all of it.
                g.setClip(2, 3 + bannerRects[0][3] - ballPos[2][0], bannerRects[0][2], bannerRects[0][3]);
                g.drawImage(emblemImage, 2 - bannerRects[0][0], 3 - bannerRects[0][1], 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                break;
            case 3:
                if (MainScreen.difficulty < 2) {
                    return;
                }
                g.translate(113, 123);
                drawImageRegion(panelImage, 0, 0, panelRects[panelIndex], g);
                g.setClip(2, 2 + bannerRects[1][3] - ballPos[3][0], bannerRects[1][2], bannerRects[1][3]);
                g.drawImage(emblemImage, 2 - bannerRects[1][0], 2 - bannerRects[1][1], 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                break;
        }
    }

    public static void drawDartIcons(Graphics g) {
        // One icon per throw left after the one being thrown: 2 at shotCount 0 and none at
        // shotCount 2.
        for (int i = 0; i < 3 - shotCount - 1; ++i) {
            drawAnchoredRegion(iconImage, 6 + i * (iconRects[0][2] + 1), 208, iconRects[0], 36, g);
        }
    }

    /**
     * The cursor dips and returns: cursorY is 228 at step 0, 236 at step 8 and 229 at step 15.
     * drawCursor moves launchX/launchY with it, so the flight starts from the last zoom frame's
     * position.
     */
    public static void drawZoomIn(Graphics g) {
        if (needRedraw) {
            drawBackground(bufferGraphics);
            drawBoard(boardRects.length - 1, g);
            drawSlider(0, bufferGraphics);
            drawSlider(1, bufferGraphics);
        }

        resetClip(g);
        g.drawImage(screenImage, 0, 0, 0);
        drawBoard(boardRects.length - 1, g);
        resetClip(g);
        int cursorX = 88;
        int cursorY = 228 - Math.abs(8 - step) + 8;
        drawCursor(cursorX, cursorY, 33, 1, g);
    }

    public static void drawFlight(Graphics g) {
        if (needRedraw) {
            drawBackground(bufferGraphics);
            drawSlider(0, bufferGraphics);
            drawSlider(1, bufferGraphics);
        }

        drawSlider(0, bufferGraphics);
        drawSlider(1, bufferGraphics);

        resetClip(g);
        g.drawImage(screenImage, 0, 0, 0);

        // The index works out to 4 − step / 3 in whole numbers, so the board grows from the
        // smallest frame at step 0 to the full board at step 15, where drawBoard clamps -1 to 0.
        drawBoard(boardRects.length - step * boardRects.length / totalSteps - 1, g);

        if (step < totalSteps) {
            // Lifts the dart 9 pixels per step and then brings it back down: 27 pixels above the
            // straight path at step 3 and a peak of 72 at step 7, where 15 − 7 = 8 steps are used.
            // The frame index step × 6 / 15 runs from 0 to 5.
            drawDart(ballX, ballY - (step < totalSteps / 2 ? step : totalSteps - step) * 9, step * ballRects.length / totalSteps, g);
        } else {
            drawDart(targetX, targetY, ballRects.length - 1, g);
        }
    }

    /**
     * Anchor 33 is HCENTER|BOTTOM. Type 1 also puts the dart 35 pixels plus the first frame's
     * height (41) above the given y and records that spot as the launch point.
     */
    public static void drawCursor(int x, int y, int anchor, int targetType, Graphics g) {
        resetClip(bufferGraphics);

        g.drawImage(cursorImage, x, y, anchor);

        if (targetType == 1) {
            launchX = x;
            launchY = y - 35 - ballRects[0][3];
            drawDart(launchX, launchY, 0, g);
        }
    }

    /**
     * Clamps frame to the six frames that exist. The top-left corner moves left by the entry's
     * shadowRects width less 2 and up by its height, so the given point lands near the dart's
     * lower part.
     */
    public static void drawDart(int x, int y, int frame, Graphics g) {
        if (frame >= shadowRects.length) {
            frame = shadowRects.length - 1;
        } else if (frame < 0) {
            frame = 0;
        }
        drawAnchoredRegion(ballImage, x - shadowRects[frame][2] + 2, y - shadowRects[frame][3], ballRects[frame], 0, g);
    }

    /**
     * Drawn 13 pixels down: the left panel lists the current player's throws of this turn, one per
     * rowHeight, and the right panel shows that player's score.
     */
    public static void drawScorePanels(Graphics g) {
        g.translate(0, 13);

        drawImageRegion(panelImage, 1, 0, panelRects[0], g);
        for (int i = 0; i < shotCount; ++i) {
            drawNumber(shotHistory[currentPlayer][i], 1 + panelRects[0][2] / 2, 3 + i * rowHeight, 17, 1, g);
        }

        drawImageRegion(panelImage, 125, 0, panelRects[1], g);
        drawNumber(scores[currentPlayer], 125 + panelRects[1][2] / 2, 3, 17, 1, g);

        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Clamps index to the frames that exist and centres the frame on the board centre (anchor 3 is
     * HCENTER|VCENTER). Only the full board shows hit marks: a marker and a 5-pixel cross for each
     * throw made this turn, at most three.
     */
    public static void drawBoard(int index, Graphics g) {
        if (index >= boardRects.length) {
            index = boardRects.length - 1;
        } else if (index < 0) {
            index = 0;
        }

        drawAnchoredRegion(boardImage, centerX + 1, centerY + 1, boardRects[index], 3, g);

        if (index == 0) {
            for (int i = 0; i < ((shotCount >= 3) ? 3 : shotCount); ++i) {
                drawAnchoredRegion(markerImage, hitMarks[i][0], hitMarks[i][1], markerRects[2], 3, g);
                resetClip(g);
                int markerColor = 0x00FF4444;
                g.setColor(markerColor);
                g.drawLine(hitMarks[i][0] - 2, hitMarks[i][1], hitMarks[i][0] + 2, hitMarks[i][1]);
                g.drawLine(hitMarks[i][0], hitMarks[i][1] - 2, hitMarks[i][0], hitMarks[i][1] + 2);
            }
        }
    }

    public static void drawShotResult(Graphics g) {
        int boxW = 60;
        int boxH = 20;
        resetClip(g);
        // Result box centred on the screen centre (88, 104) of the 176×208 buffer.
        drawBox(88 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x00444444, 0x00FFFFFF, g);
        if (lastResult == -100) {
            drawSprite(55, 88, 104, 3, g);
        } else {
            drawNumber(lastResult, 88, 104, 3, 0, g);
        }
    }

    /**
     * shotCount is raised for the rebuild so the throw that just landed, whose mark and history
     * entry sit at index shotCount, is drawn too. It is then lowered again because onFire does the
     * real increment.
     */
    public static void drawHitScene(Graphics g) {
        if (needRedraw) {
            drawBackground(bufferGraphics);
            shotCount++;
            drawBoard(0, bufferGraphics);
            drawScorePanels(bufferGraphics);
            shotCount--;
            drawSlider(0, bufferGraphics);
            drawSlider(1, bufferGraphics);
            drawSlider(2, bufferGraphics);
            drawSlider(3, bufferGraphics);
            drawDart(ballX, ballY, ballRects.length - 1, bufferGraphics);
        }

        resetClip(g);
        g.drawImage(screenImage, 0, 0, 0);
    }

    /**
     * In level 2, checkWin has already set currentPlayer to the winner; in the other levels the
     * player who made the ending throw is the winner, so the name shown is correct either way.
     */
    public static void drawWinner(Graphics g) {
        int boxW = 90;
        int boxH = 30;
        drawBox(88 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x00444444, 0x00FFFFFF, g);
        if (level == 100) {
            drawSprite(56, 88, 104, 3, g);
        } else {
            if (computerControlled[currentPlayer] == 1) {
                drawSprite(slotIds[1], 88, 92, 17, g);
            } else {
                MainScreen.drawName(MainScreen.playerNames[currentPlayer], 88, 92, 17, g, currentPlayer);
            }
            drawSprite(57, 88, 104, 17, g);
        }
    }

    public static void drawTurnInfo(Graphics g) {
        int boxW = 95;
        int boxH = 30;

        // Player 0's very first turn gets a narrower box and a different sprite, with no round
        // number.
        if (playCounts[currentPlayer] == 0 && currentPlayer == 0) {
            boxW = 80;
        }

        resetClip(g);
        drawBox(88 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x00444444, 0x00FFFFFF, g);

        if (playCounts[currentPlayer] == 0 && currentPlayer == 0) {
            drawSprite(60, 88, 104 - lineHeight / 2, 3, g);
        } else {
            drawSprite(59, 79, 104 - lineHeight / 2, 3, g);
            // Round from throws made: playCounts 0 for player 1 gives (0 + 2) / 3 + 1 = 1, and 3
            // gives 2.
            int round = (playCounts[currentPlayer] + 2) / 3 + 1;
            drawNumber(round, 88 + boxW / 2 - 18, 104 - lineHeight / 2, 6, 0, g);
        }

        if (computerControlled[currentPlayer] == 0) {
            MainScreen.drawName(MainScreen.playerNames[currentPlayer], 88, 104 + lineHeight / 2, 3, g, currentPlayer);
        } else {
            drawSprite(slotIds[1], 88, 104 + lineHeight / 2, 3, g);
        }
    }

    /**
     * Paints for the current state, clears needRedraw, then calls update, so a needRedraw set by
     * update or by a key handler survives to the next paint. States 2, 4, 6 and 7 rebuild the
     * scene only on their first frame and draw their box over it every frame.
     */
    public void updateAndPaint(Graphics g) {
        switch (state) {
            case 0:
                drawAiming(g);
                break;
            case 1:
                drawFlight(g);
                break;
            case 2:
                if (needRedraw) {
                    drawHitScene(g);
                }
                drawShotResult(g);
                break;
            case 3:
                drawZoomIn(g);
                break;
            case 4:
                if (needRedraw) {
                    drawHitScene(g);
                }
                drawWinner(g);
                break;
            case 6:
                if (needRedraw) {
                    drawAiming(g);
                }
                drawTurnInfo(g);
                break;
            case 7:
                if (needRedraw) {
                    drawAiming(g);
                }
                drawTurnInfo(g);
                break;
        }

        needRedraw = false;
        drawHeader(-1, headerIds[0], g);
        update();
    }

    // a negative index moves the slider without the reversed sign
    public static void moveSlider(int index) {
        // Works in tenths in ballVel and gets the pixel position by dividing by 10. Example with
        // sizes 60 and speed 12: 595 becomes 607, is clamped to 600, both speed signs flip to -12,
        // and the marker sits at 60. A negative index moves against the current direction.
        int direction = 1;
        if (index < 0) {
            index = -index;
            direction = -direction;
        }

        prevX[index] = ballPos[index][0];
        ballVel[index][0] += direction * ballVel[index][1];

        if (ballVel[index][0] >= sizes[index] * 10) {
            ballVel[index][0] = sizes[index] * 10;
            ballPos[index][1] = -ballPos[index][1];
            ballVel[index][1] = -ballVel[index][1];
        }
        if (ballVel[index][0] <= 0) {
            ballVel[index][0] = 0;
            ballPos[index][1] = -ballPos[index][1];
            ballVel[index][1] = -ballVel[index][1];
        }

        ballPos[index][0] = ballVel[index][0] / 10;
        // The aim point follows the sliders, so ballX/ballY track it while aiming.
        updateTarget();
        ballX = targetX;
        ballY = targetY;
    }

    public static void update() {
        switch (state) {
            case 0:
                // The computer picks its aim within a single frame and goes straight to the
                // zoom-in.
                if (computerControlled[currentPlayer] == 1) {
                    computerAim();
                } else if (mode == 0) {
                    moveSlider(step);
                }
                break;
            case 1:
                if (step <= totalSteps) {
                    // Straight path from launch to target over 15 steps; using step + 1 means the
                    // first frame already moves, and step 14 reaches the target.
                    ballX = launchX + (targetX - launchX) * (step + 1) / totalSteps;
                    ballY = launchY + (targetY - launchY) * (step + 1) / totalSteps;
                    step++;

                    if (step > totalSteps) {
                        // The score is discarded here: the call only sets pendingSound (and may
                        // play the hit effect), which is then played once as the dart lands.
                        scoreHit(targetX - centerX, -targetY + centerY);
                        Effects.requestPlay(pendingSound);
                        pendingSound = -1;
                    }
                }

                if (step > totalSteps) {
                    ballX = targetX;
                    ballY = targetY;
                    // Stored on every frame after landing until onFire moves on; shotCount is this
                    // throw's index.
                    hitMarks[shotCount][0] = ballX;
                    hitMarks[shotCount][1] = ballY;
                    needRedraw = true;
                }
                break;
            case 3:
                step++;
                // After 15 zoom frames the flight starts. A human's target is recomputed now, with
                // state 3, so updateTarget adds spread; the computer keeps the exact point
                // computerAim chose.
                if (step >= totalSteps) {
                    state = 1;
                    if (computerControlled[currentPlayer] == 0) {
                        updateTarget();
                    }
                    ballX = launchX;
                    ballY = launchY;
                    step = 0;
                    needRedraw = true;
                }
                break;
        }
    }

    // returns the sector value and the ring index of a hit
    public static int[] hitZone(int dx, int dy) {
        // dy is positive upwards. The quadrant comes from the signs, and any point with dx <= 0
        // and dy <= 0, including the origin and the negative y axis, ends in quadrant 3.
        int[] result = new int[2];
        int quadrant = 0;

        if (dx >= 0 && dy >= 0) {
            quadrant = 0;
        } else if (dx >= 0 && dy <= 0) {
            quadrant = 1;
        } else if (dx <= 0 && dy >= 0) {
            quadrant = 2;
        }

        if (dx <= 0 && dy <= 0) {
            quadrant = 3;
        }

        dx = Math.abs(dx);
        dy = Math.abs(dy);

        int distIndex = 0;
        // Finds the first row whose bound the slope exceeds, testing dy × 100 > bound × dx to
        // avoid division. Example dx 30, dy 20: 2000 is not above 6200 or 2000 but is above 1000,
        // so row 2. If no bound matches, row 0 is kept.
        for (int i = 0; i < distThresholds.length; ++i) {
            if (dy * 100 > distThresholds[i] * dx) {
                distIndex = i;
                break;
            }
        }

        // Row 0 covers both the steepest and the flattest points: when dx > dy a column is picked
        // by the sign of x, otherwise by the sign of y. Example: dx 10, dy 1 matches no bound and
        // in quadrant 0 gives angleTable[0][2] = 6.
        if (distIndex > 0) {
            result[0] = angleTable[distIndex][quadrant];
        } else {
            switch (quadrant) {
                case 0:
                    if (dx > dy) {
                        result[0] = angleTable[distIndex][2];
                    } else {
                        result[0] = angleTable[distIndex][0];
                    }
                    break;
                case 1:
                    if (dx > dy) {
                        result[0] = angleTable[distIndex][2];
                    } else {
                        result[0] = angleTable[distIndex][1];
                    }
                    break;
                case 2:
                    if (dx > dy) {
                        result[0] = angleTable[distIndex][3];
                    } else {
                        result[0] = angleTable[distIndex][0];
                    }
                    break;
                case 3:
                    if (dx > dy) {
                        result[0] = angleTable[distIndex][3];
                    } else {
                        result[0] = angleTable[distIndex][1];
                    }
                    break;
            }
        }

        // Ring 6 means the distance falls in no row, e.g. between 6 and 34 or beyond 200; a shared
        // limit such as 3 goes to the earlier row. Continuing dx 30, dy 20: 900 + 400 = 1300 lies
        // between 34² = 1156 and 38² = 1444, so ring 2, which scoreHit triples: 18 × 3 = 54.
        result[1] = 6;
        int distSq = dx * dx + dy * dy;
        for (int i = 0; i < rangeTable.length; ++i) {
            if (distSq >= rangeTable[i][0] * rangeTable[i][0] && distSq <= rangeTable[i][1] * rangeTable[i][1]) {
                result[1] = i;
                break;
            }
        }

        return result;
    }

    /**
     * Turns the zone into points: ring 0 gives 50, ring 1 gives 25, ring 2 triples and ring 3
     * doubles the sector, rings 4 and 5 give the -100 no-score mark, and ring 6 keeps the plain
     * sector. It also picks the landing sound.
     */
    public static int scoreHit(int dx, int dy) {
        int[] hit = hitZone(dx, dy);
        int score = hit[0];
        System.out.println("R " + hit[0] + " " + hit[1] + " " + level);

        switch (hit[1]) {
            case 0:
                pendingSound = 0;
                score = 50;
                break;
            case 1:
                pendingSound = 1;
                Effects.playHitEffect();
                score = 25;
                break;
            case 2:
                pendingSound = 1;
                Effects.playHitEffect();
                score *= 3;
                break;
            case 3:
                pendingSound = 1;
                Effects.playHitEffect();
                score *= 2;
                break;
            case 4:
                pendingSound = 1;
                score = -100;
                break;
            case 5:
                pendingSound = 1;
                score = -100;
                break;
            case 6:
                pendingSound = 1;
                break;
        }

        return score;
    }

    public static void applyScore(int score) {
        // The history entry is zeroed first, so a no-score throw shows 0.
        shotHistory[currentPlayer][shotCount] = 0;
        lastResult = score;
        if (lastResult == -100) {
            return;
        }

        switch (level) {
            case 0:
            case 100:
                lastResult = score;
                shotHistory[currentPlayer][shotCount] = score;
                // A throw counts only if it leaves points or is a 50: with 40 left a 40 changes
                // nothing, while a 50 with 50 or fewer left brings the score to 0, after the clamp
                // below, and checkWin ends the match.
                if (scores[currentPlayer] > score || score == 50) {
                    scores[currentPlayer] -= score;
                }
                if (scores[currentPlayer] < 0) {
                    scores[currentPlayer] = 0;
                }
                break;
            case 1:
                // Level 1 counts only 25 and 50; any other hit becomes the no-score mark.
                if (score != 50 && score != 25) {
                    score = -100;
                }
                lastResult = score;
                if (score > 0) {
                    shotHistory[currentPlayer][shotCount] = score;
                    scores[currentPlayer] += score;
                }
                break;
            case 2:
                lastResult = score;
                if (score > 0) {
                    shotHistory[currentPlayer][shotCount] = score;
                    scores[currentPlayer] += score;
                }
                break;
        }
    }

    /**
     * Sets state 4 and needRedraw when the current player has won under the level's rule, and
     * returns whether the match ended.
     */
    public static boolean checkWin() {
        switch (level) {
            case 0:
            case 100:
                if (scores[currentPlayer] <= 0) {
                    needRedraw = true;
                    state = 4;
                    return true;
                }
                break;
            case 1:
                if (scores[currentPlayer] >= 500) {
                    needRedraw = true;
                    state = 4;
                    return true;
                }
                break;
            case 2:
                // This runs before playCounts is incremented in onFire, so the game ends when
                // this player has thrown 99 times and the other has reached 100. The higher score
                // wins, and player 0 wins a tie.
                if (playCounts[currentPlayer] == 99 && playCounts[(currentPlayer + 1) % 2] == 100) {
                    currentPlayer = (scores[0] >= scores[1]) ? 0 : 1;
                    needRedraw = true;
                    state = 4;
                    return true;
                }
                break;
        }
        return false;
    }

    // tries random aim points and keeps the best scoring one
    public static void computerAim() {
        // && binds before ||, so this means level 1, or level 0 with fewer than 50 left.
        lowPower = level == 1 || level == 0 && scores[currentPlayer] < 50;
        // The number of random aim points to try is chosen by the computer's level; level 1
        // doubles it.
        int samples = new int[]{6, 12, 18}[MainScreen.selectedIndices[currentPlayer == 0 ? 10 : 11]];

        if (level == 1) {
            samples *= 2;
        }

        int[] sampleScores = new int[samples];
        int[][] positions = randomOffsets(samples);
        int bestScore = 0;
        int bestIndex = -1;

        // Each sample places sliders 0 and 1 at the offset from centerX/centerY with no spread and
        // scores the exact target, since state is still 0 here.
        for (int i = 0; i < samples; ++i) {
            ballPos[0][0] = positions[i][0] + centerX;
            ballPos[1][0] = -positions[i][1] + centerY;
            ballPos[2][0] = 0;
            ballPos[3][0] = 0;
            updateTarget();
            sampleScores[i] = evaluateHit(targetX - centerX, -targetY + centerY);
            if (sampleScores[i] > bestScore) {
                bestScore = sampleScores[i];
                bestIndex = i;
            }
        }

        // No sample scored above 0, so a random one is used.
        if (bestIndex == -1) {
            bestIndex = random(positions.length);
        }

        System.out.println("ET" + bestIndex + " " + positions[bestIndex][0] + " " + positions[bestIndex][1] + "(" + sampleScores[bestIndex] + ")");

        // The best sample is applied again because the loop left the sliders at the last sample.
        ballPos[0][0] = positions[bestIndex][0] + centerX;
        ballPos[1][0] = -positions[bestIndex][1] + centerY;
        ballPos[2][0] = 0;
        ballPos[3][0] = 0;
        updateTarget();
        System.out.println("PP " + ballPos[0][0] + " " + ballPos[1][0]);

        state = 3;
        needRedraw = true;
        ballX = centerX;
        ballY = centerY;
        step = 0;
    }

    /**
     * Same ring scoring as scoreHit without sounds or effects, used to rank samples. In level 1,
     * and in levels 0 and 100 once fewer than 50 remain, the score becomes 10000 minus the squared
     * distance, so the closest sample wins: 3 and 4 from the centre gives 9975.
     */
    public static int evaluateHit(int dx, int dy) {
        int[] hit = hitZone(dx, dy);
        int score = hit[0];

        switch (hit[1]) {
            case 0:
                score = 50;
                break;
            case 1:
                score = 25;
                break;
            case 2:
                score *= 3;
                break;
            case 3:
                score *= 2;
                break;
            case 4:
                score = -100;
                break;
            case 5:
                score = -100;
                break;
        }

        switch (level) {
            case 0:
            case 100:
                if (scores[currentPlayer] - 50 < 0) {
                    score = 10000 - (dx * dx + dy * dy);
                }
                break;
            case 1:
                score = 10000 - (dx * dx + dy * dy);
                break;
        }

        return score;
    }

    /**
     * Offsets come from a box spanning 5/7 of each slider range, halved under lowPower: a sizes[0]
     * of 70 gives a rangeX of 50, or 25 under lowPower.
     */
    public static int[][] randomOffsets(int count) {
        rangeX = sizes[0] * 5 / 7;
        rangeY = sizes[1] * 5 / 7;

        int[][] positions = new int[count][2];
        if (!lowPower) {
            for (int i = 0; i < count; ++i) {
                positions[i][0] = random(rangeX) - rangeX / 2;
                positions[i][1] = -random(rangeY) + rangeY / 2;
            }
        } else {
            rangeX /= 2;
            rangeY /= 2;
            for (int i = 0; i < count; ++i) {
                positions[i][0] = random(rangeX) - rangeX / 2;
                positions[i][1] = -random(rangeY) + rangeY / 2;
            }
        }

        return positions;
    }

    // computes the aim point, with random spread once the throw is under way
    public static void updateTarget() {
        // Outside aiming, updateTarget draws a spread value iterations times per axis and keeps
        // the smallest in size, so a higher slider 3 gives more draws and a tighter throw:
        // ballPos[3][0] of 21 with sizes[3] of 42 gives 21 × 7 / 42 + 1 = 4 draws. Slider 2 sets
        // the width of each draw, and 220 is a start value that any smaller draw replaces.
        int spreadX = 220;
        int spreadY = 220;
        int iterations = ballPos[3][0] * 7 / sizes[3] + 1;

        if (state != 0) {
            for (int i = 0; i < iterations; ++i) {
                int x = random(ballPos[2][0] + 1) - ballPos[2][0] / 2;
                if (Math.abs(spreadX) > Math.abs(x)) {
                    spreadX = x;
                }

                int y = random(ballPos[2][0] + 1) - ballPos[2][0] / 2;
                if (Math.abs(spreadY) > Math.abs(y)) {
                    spreadY = y;
                }
            }

            // The offsets match where drawSlider places sliders 0 and 1 on screen (x from 88 minus
            // half the top slider's width, y from 10), so the target lines up with the markers.
            targetX = ballPos[0][0] + 88 - topSliderImage.getWidth() / 2 + spreadX;
            targetY = ballPos[1][0] + 10 + spreadY;
        } else {
            targetX = ballPos[0][0] + 88 - topSliderImage.getWidth() / 2;
            targetY = ballPos[1][0] + 10;
        }
    }
}
