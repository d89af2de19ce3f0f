/*
 * Runs a full-screen slot game as a numbered state machine on one GameCanvas. The constructor
 * starts a thread whose run method first loads fonts, settings, sound, scores and language while
 * painting a splash progress bar. It then loops: it handles the single pending key, advances
 * ReelController in state 6, paints the current state and sleeps to keep frameDelay. changeState
 * is the single place where the state changes. It picks a screen transition, refreshes labels and
 * commands and sets the frame delay. While a transition runs, paint draws the new state into an
 * offscreen image and reveals it by strips or by sliding. Settings go to a record named "Cfg" in a
 * fixed field order shared by loadSettings and saveSettings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SlotsCanvas extends GameCanvas implements Runnable, CommandListener {

    /**
     * Owner MIDlet, used for the Display and for destroyApp when the loop ends.
     */
    public static Init midlet;

    public static CanvasUtil gfx;

    /**
     * Only checked against null in hideNotify and showNotify; every ReelController call in this
     * class is static.
     */
    private static ReelController reelController;
    private static Random random = new Random();
    /**
     * Last non-zero key code from keyPressed, consumed by processKeys on the loop thread; a second
     * press before the next pass overwrites the first.
     */
    private static int pendingKey;
    public static Thread thread;
    private static Font mainFont;
    public static Font smallFont;
    public static int smallFontHeight;
    public static int charWidth;
    public static int menuLabelWidth;
    private static int okWidth;
    private static int cancelWidth;
    private static int yesWidth;
    private static int noWidth;
    public static ScoreTable scores;
    public static DisplayHelper displayHelper;
    public static SoundPlayer sound;
    public static Language language;
    public static ScrollText scrollText = new ScrollText();
    private static Display display;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Target milliseconds per loop pass: 80 outside the game, otherwise ReelController.delay,
     * refreshed by changeState, drawReels and drawPayTable.
     */
    private static int frameDelay = 80;
    /**
     * Splash progress from 0 to 100; setProgress only lets it grow.
     */
    private static int progress;
    /**
     * Sixteen grays rising to white and falling back, so stepping an index through it with
     * wrap-around gives a smooth pulsing color.
     */
    public static int[] palette = {0x202020, 0x404040, 0x606060, 0x808080, 0xa0a0a0, 0xc0c0c0, 0xe0e0e0, 0xf0f0f0, 0xffffff, 0xf0f0f0, 0xe0e0e0, 0xc0c0c0, 0xa0a0a0, 0x808080, 0x606060, 0x404040};
    /**
     * Index into Language.names(); it is persisted, and it is also the cursor of the language
     * chooser.
     */
    public static int selectedIndex;
    private static int lastSelectedIndex;
    private static int listTop;
    /**
     * Negative until drawLanguageMenu computes the list layout, which it then keeps for every
     * later visit.
     */
    private static int rowGap = -1;
    /**
     * 0 selects the main menu items (menuItem 0 to 7); 1 selects the sub menu (menuSubItem 0 or
     * 1).
     */
    private static int menuKind = 0;
    private static int menuItem = 1;
    private static int menuSubItem;
    private static String menuText;
    private static int menuTextY;
    public static String menuLabel;
    private static String okLabel;
    private static String cancelLabel;
    public static String startLabel;
    private static String stopLabel;
    private static String extraLabel;
    private static String yesLabel;
    private static String noLabel;
    private static boolean askSound = true;
    private static Command menuCommand;
    private static Command okCommand;
    private static Command cancelCommand;
    private static Command backCommand;
    private static Command stopCommand;
    private static Command extraCommand;
    private static int arrowWidth;
    private static int arrowCount;
    private static int arrowPhase;
    private static int textX;
    private static int textY;
    private static int paletteIndex;
    private static String highlightText;
    /**
     * Current screen: 0 splash, 1 intro image, 2 language chooser, 3 menu, 4 help, 5 pay table, 6
     * game, 7 name entry, 8 scores, 9 exit fade, 16 sound question; 10 to 15 only change the
     * command set.
     */
    public static int state = 0;
    private static byte initialized;
    /**
     * Set while paint runs so that a nested or concurrent paint call, and processKeys, back off.
     */
    private static byte painting;
    private static byte paused;
    public static byte soundOff;
    private static byte savedFlag;
    private static byte gameStarted;
    private static byte settingsLoaded;
    private static byte redrawNeeded = 1;
    private static byte loadingFlag;
    /**
     * True until run has measured the screen, and again while processKeys handles a key; paint
     * does nothing while it is set.
     */
    public static boolean busy = true;
    /**
     * Asks the current screen's draw method for a full repaint instead of an incremental one; each
     * draw method clears it once done.
     */
    public static boolean needsRedrawFlag = true;
    private static byte menuDirty = 1;
    private static Image logoImage;
    private static Image progressImage;
    private static long initDoneTime;
    /**
     * Sound handle freed by finishSplash; -1 means no sound to free.
     */
    private static int introSound = -1;
    private static Image introImage;
    private static long introStart;
    private static Font scoreFont;
    private static String scoresTitle;
    private static StringBuffer[] scoreLines;
    private static int titleX;
    private static int titleY;
    private static int colorPhase;
    private static int rowWidth;
    private static int listHeight;
    /**
     * Vertical shift of the score list inside its visible band; it starts at visibleHeight so the
     * list scrolls in from below.
     */
    private static int scrollOffset = -1;
    private static int scrollDirection;
    private static int cellWidth;
    private static int rowHeight;
    private static int rowsLeft;
    private static int scoresTop;
    private static int visibleHeight;
    private static int columnCount;
    // zero when 'W' and '.' have the same width
    private static int proportional;
    private static int scoreDigits;
    private static byte nameConfirmed;
    private static byte nameSaving;
    private static String alphabet;
    private static String promptText;
    private static String rankText;
    private static String playerName = "SLOTS";
    private static Font nameFont;
    /**
     * Zero-based score row to tint red after a new entry; -1 tints none.
     */
    private static int highlightRow = -1;
    private static int promptTextX;
    private static int rankTextX;
    private static int promptTextY;
    private static int rankTextY;
    private static int newScore;
    private static int cursorColumn;
    private static int cursorCharIndex;
    /**
     * Five editable characters of the high score name.
     */
    private static char[] nameChars;
    private static int charSlot;
    private static int nameCharHeight;
    private static int columnGap;
    private static int columnsLeft;
    private static int nameY;
    private static int arrowSize;
    private static int arrowOffset;
    public static int hudX;
    public static int hudY;
    public static boolean animating;
    private static int transitionType;
    private static byte transitionMode;
    private static int transitionStep;
    /**
     * Last four transition types, oldest first; -1 marks an empty slot.
     */
    private static int[] recentTransitions;
    /**
     * Per-type mode bit for the eight transitions, flipped each time that type is used, so slide
     * type alternates between diagonal and one-axis motion.
     */
    private static byte[] transitionModes;
    private static Image offscreen;
    private static Graphics offscreenGraphics;
    private static int transitionFlip;
    /**
     * Percent of the slide distance covered at steps 0 to 20, accelerating then slowing; the last
     * entry is 100 so the slide ends flush.
     */
    private static byte[] easing = {1, 2, 4, 7, 11, 16, 22, 29, 37, 45, 53, 61, 69, 77, 85, 90, 94, 96, 98, 99, 100};
    /**
     * Values restored from and written to the settings record; savedCoins and savedSettled are
     * refreshed from ReelController by saveSettings.
     */
    public static int savedCoins = 0;
    public static int savedSettled = 0;
    public static int savedBet = 0;
    public static int savedLines;
    /**
     * Cleared at the start of each loop pass and set by commandAction, so at most one command is
     * handled per pass.
     */
    public static int commandBusy = 0;
    private static Graphics screenGraphics;
    private static long lastPaintTime;
    private static long lastLoopTime;
    private static byte exitRequested;
    private static Graphics drawGraphics;
    private static byte menuTextChanged = 1;

    public SlotsCanvas(Init owner) {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
        gfx = new CanvasUtil(this);
        KeyState.configureKeys(this);
        midlet = owner;
        display = Display.getDisplay(midlet);
        // The canvas is made current before the splash images load, so run can draw the splash on
        // it at once.
        display.setCurrent(this);

        logoImage = CanvasUtil.loadImage("/de1.png");
        progressImage = CanvasUtil.loadImage("/de2.png");

        nameChars = new char[5];

        reelController = new ReelController(this, 0, 0);
        System.gc();
        // The thread is started last so that every field the constructor sets is ready when run
        // begins.
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        if (screenGraphics == null) {
            screenGraphics = getGraphics();
        }

        // busy is still true here, so this paint only clears through super.paint and lets the
        // platform settle the full-screen size before it is read below.
        repaint();
        serviceRepaints();

        screenWidth = getWidth();
        screenHeight = getHeight();

        ReelController.resize(screenWidth, screenHeight);
        // From here paint draws, so the setProgress calls in initResources show the splash and its
        // bar.
        busy = false;

        initResources();

        // Until state 6 computes the real position, the HUD anchor sits at the bottom-right
        // corner.
        hudX = screenWidth;
        hudY = screenHeight;

        lastLoopTime = System.currentTimeMillis();
        while (exitRequested == 0) {
            commandBusy = 0;
            long currentTime = System.currentTimeMillis();

            // a long gap between loop passes means the application was suspended
            if (lastLoopTime + 12000L < currentTime) {
                showNotify();
            }
            lastLoopTime = currentTime;

            processKeys();

            // In the game, a paint more than 12 seconds old is treated as the display being
            // hidden, and the game is paused instead of ticked.
            if (state == 6 && paused == 0) {
                if (lastPaintTime + 12000L < currentTime) {
                    hideNotify();
                } else {
                    ReelController.tick();
                }
            }

            paint(screenGraphics);

            // Sleeps only for the remainder of the frame: with frameDelay 80 and a 30 ms pass it
            // sleeps 50 ms; a pass slower than frameDelay gets no sleep.
            long elapsed = System.currentTimeMillis() - currentTime;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception e) {
                }
            }
        }

        // Reached once exitRequested is set, either by the quit item or at the end of the state 9
        // fade.
        saveSettings();

        if (sound != null) {
            sound.stop();
        }

        midlet.destroyApp(false);
    }

    private void initResources() {
        try {
            // Guards against a second initialization; initialized becomes 1 only after every step
            // below succeeds.
            if (initialized == 1) {
                return;
            }

            System.err.println(1000);
            smallFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            charWidth = CanvasUtil.getCharWidth(smallFont, ' ');
            smallFontHeight = smallFont.getHeight();

            // Font sizes follow the smaller screen side: above 230 on both sides large, above 120
            // medium, else small; nameFont is one size larger except on large screens. A 176x208
            // screen, for example, gets medium main and score fonts and a large name font.
            if (screenHeight > 120 && screenWidth > 120) {
                if (screenHeight > 230 && screenWidth > 230) {
                    mainFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    scoreFont = CanvasUtil.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    nameFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                } else {
                    mainFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    scoreFont = CanvasUtil.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    nameFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                }
            } else {
                mainFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                scoreFont = CanvasUtil.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                nameFont = CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }

            recentTransitions = new int[4];
            transitionModes = new byte[8];
            for (int i = 0; i < recentTransitions.length; i++) {
                recentTransitions[i] = -1;
            }
            // Each transition type starts with a random mode bit.
            for (int i = 0; i < transitionModes.length; i++) {
                if ((random.nextInt() & 1) != 0) {
                    transitionModes[i] = 1;
                }
            }

            // setProgress ignores values not above the current one, so the second call with 10
            // below changes nothing.
            setProgress(0, "[init Menu]");

            // Settings are read before the sound player is built so a saved mute applies at once.
            settingsLoaded = loadSettings();

            setProgress(5, null);
            sound = new SoundPlayer(5);
            sound.setVolume(50);
            if (settingsLoaded == 1 && soundOff == 1) {
                sound.setMuted(true);
            }

            setProgress(10, null);

            setProgress(10, "[init Device]");

            displayHelper = new DisplayHelper(display);
            setProgress(14, null);

            setProgress(17, null);

            setProgress(21, "[reading Scores]");

            scores = new ScoreTable("HiS", 10);
            setProgress(28, null);
            // An empty score table is filled with defaults by ReelController.resetScores.
            if (scores.size() == 0) {
                setProgress(35, null);

                ReelController.resetScores();
            }

            setProgress(42, "[loading Language]");
            language = new Language("/t");

            setProgress(49, null);

            // A saved language is loaded only when its index still exists in the current language
            // list.
            if ((settingsLoaded == 1) && (selectedIndex < Language.count())) {
                Language.load((String) Language.names().elementAt(selectedIndex));
            }
            setProgress(63, null);

            introImage = CanvasUtil.loadImage("/bi.png");

            setProgress(70, null);

            yesLabel = Language.getString("yes");
            noLabel = Language.getString("no");
            ReelController.init();
            // Width of one spinner arrow, used by every drawSpinner layout.
            arrowWidth = CanvasUtil.getCharWidth(mainFont, '>');

            setCommandListener(this);

            setProgress(100, "");

            System.gc();
            initDoneTime = System.currentTimeMillis();
            initialized = 1;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns 1 only when the record exists, starts with a non-zero byte and every field reads in
     * order. A record that ends early leaves the fields read so far changed but still returns 0.
     */
    private static byte loadSettings() {
        byte result = 0;
        byte[] data;
        if ((data = CanvasUtil.loadRecord("Cfg")) == null) {
            return 0;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            // The leading byte marks a valid record; saveSettings always writes 1 there.
            if (dis.readByte() != 0) {
                selectedIndex = dis.readInt();
                soundOff = dis.readByte();
                savedFlag = dis.readByte();
                playerName = dis.readUTF();
                savedCoins = dis.readInt();
                savedSettled = dis.readInt();
                savedBet = dis.readInt();
                savedLines = dis.readInt();
                result = 1;
            }
        } catch (Exception e) {
        }

        try {
            dis.close();
        } catch (Exception e) {
        }
        try {
            bis.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Writes the same field order that loadSettings reads, behind a leading 1. On a successful
     * write settingsLoaded becomes 1, so later language confirmations know a record exists. Write
     * errors are swallowed.
     */
    public static void saveSettings() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        savedCoins = ReelController.coins;

        // Stores the boolean as an int so the record layout stays four ints after the name.
        if (ReelController.settled) {
            savedSettled = 1;
        } else {
            savedSettled = 0;
        }
        try {
            dos.writeByte(1);
            dos.writeInt(selectedIndex);
            dos.writeByte(soundOff);
            dos.writeByte(savedFlag);
            dos.writeUTF(playerName);
            dos.writeInt(savedCoins);
            dos.writeInt(savedSettled);
            dos.writeInt(savedBet);
            dos.writeInt(savedLines);

            if (CanvasUtil.saveRecord("Cfg", bos.toByteArray())) {
                settingsLoaded = 1;
            }
        } catch (Exception e) {
        }
        try {
            dos.close();
        } catch (Exception e) {
        }
        try {
            bos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Raises the splash progress and repaints synchronously; values at or below the current
     * progress are ignored and values above 100 are stored as 100. After 10, a call with 5 does
     * nothing and a call with 120 stores 100.
     */
    public final void setProgress(int newProgress, String label) {
        if (newProgress <= progress) {
            return;
        }
        if (newProgress > 100) {
            progress = 100;
        } else {
            progress = newProgress;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Records the new size, forces full redraws and lets ReelController re-lay out.
     */
    public final void sizeChanged(int newWidth, int newHeight) {
        screenWidth = newWidth;
        screenHeight = newHeight;
        needsRedrawFlag = true;
        redrawNeeded = 1;
        ReelController.resize(newWidth, newHeight);
    }

    /**
     * Handles commands only when the platform has no soft keys, since commands are added only in
     * that case. Menu or cancel leaves the game for the menu, and in help or pay table it acts as
     * the select key. Back, stop and extra act as the select key in the game. Ok confirms the
     * name. Any command on the score screen returns to the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (commandBusy == 0) {
            commandBusy = 1;
            if (command == menuCommand || command == cancelCommand) {
                if (state == 6) {
                    ReelController.pause();
                    changeState(3);
                } else if (state == 4) {
                    ReelController.handleHelpKey(KeyState.getSelectKey());
                } else if (state == 5) {
                    ReelController.handlePayTableKey(KeyState.getSelectKey());
                }
            }
            if (command == backCommand || command == stopCommand || command == extraCommand) {
                ReelController.handleKey(KeyState.getSelectKey());
            }
            if (command == okCommand && state == 7) {
                nameConfirmed = 1;
            }
            if (state == 8) {
                changeState(3);
            }
        }
    }

    /**
     * prepare runs before the state change so the first game frame has reels set up; paused is
     * cleared so paint draws the reels instead of calling resume.
     */
    private void startGame() {
        ReelController.prepare();
        changeState(6);
        paused = 0;
        gameStarted = 1;
    }

    /**
     * A zero slot index for the score goes straight to the score list. Any other value means the
     * score places and opens name entry. Clearing alphabet makes drawNameEntry rebuild its text
     * and layout on its first frame.
     */
    public final void onGameOver(boolean enterScore, int score) {
        gameStarted = 0;
        if (enterScore) {
            if (scores.slotIndex(score) == 0) {
                changeState(8);
                return;
            }
            cursorColumn = 0;
            alphabet = null;

            nameSaving = 0;
            nameConfirmed = 0;
            newScore = score;
            changeState(7);
            return;
        }
        changeState(3);
    }

    /**
     * Replaces the command set for states that use one, removing each old command before adding
     * new ones so that no duplicate labels show. States 3 and 10 first clear everything; states 10
     * to 15 then add the pair or single command for that state.
     */
    private void updateCommands(int newState) {
        if (newState == 6) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            backCommand = new Command(startLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(backCommand);
        }
        if (newState == 7) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            okCommand = new Command(okLabel, Command.EXIT, 1);
            cancelCommand = new Command(cancelLabel, Command.BACK, 1);

            addCommand(okCommand);
            addCommand(cancelCommand);
        }
        if (newState == 3 || newState == 10) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (okCommand != null) {
                removeCommand(okCommand);
            }
            if (cancelCommand != null) {
                removeCommand(cancelCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }

            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
        }
        if (newState == 10) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel,
                    Command.EXIT, 1);
            backCommand = new Command(startLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(backCommand);
        }
        if (newState == 11) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            stopCommand = new Command(stopLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(stopCommand);
        }
        if (newState == 12) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            backCommand = new Command(startLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(backCommand);
        }
        if (newState == 13) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            stopCommand = new Command(stopLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(stopCommand);
        }
        if (newState == 14) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            backCommand = new Command(extraLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(backCommand);
        }
        if (newState == 15) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            addCommand(menuCommand);
        }
        // These screens show blank labels; menuLabel and startLabel stay blank until
        // changeState(6) reloads them.
        if (newState == 5 || newState == 4 || newState == 8 || newState == 2) {
            if (menuCommand != null) {
                removeCommand(menuCommand);
            }
            if (backCommand != null) {
                removeCommand(backCommand);
            }
            if (stopCommand != null) {
                removeCommand(stopCommand);
            }
            if (extraCommand != null) {
                removeCommand(extraCommand);
            }
            menuLabel = " ";
            startLabel = " ";
            menuCommand = new Command(menuLabel, Command.EXIT, 1);
            backCommand = new Command(startLabel, Command.BACK, 1);
            addCommand(menuCommand);
            addCommand(backCommand);
        }
    }

    /**
     * Does nothing when the state is unchanged. Transitions begin before state is updated; the
     * next paint draws the new state offscreen and reveals it. States 6 and 7 get no transition
     * here.
     */
    private void changeState(int newState) {
        if (state == newState) {
            return;
        }

        if (newState != 7 && newState != 6) {
            // Splash to intro uses a strip transition (kind 1) and intro to menu uses a slide
            // (kind 2); other changes pick any of the eight.
            if (newState == 1 && state == 0) {
                beginTransition((byte) 1);
            } else if (newState == 3 && state == 1) {
                beginTransition((byte) 2);
            } else if (newState == 9) {
                // Entering the exit fade snapshots bet, lines and coins; when
                // ReelController.settled is true, savedCoins is set to a fixed 7.
                savedBet = ReelController.bet;
                savedLines = ReelController.lines;
                if (ReelController.settled) {
                    savedCoins = 7;
                } else {
                    savedCoins = ReelController.coins;
                }
                beginTransition((byte) 1);
            } else {
                beginTransitionRandom();
            }
        }

        redrawNeeded = 1;
        // The game state reloads the soft key labels and places the HUD one character in from the
        // right edge on the bottom text line.
        if (newState == 6) {
            menuLabel = Language.getString("m");
            startLabel = Language.getString("gst");
            stopLabel = Language.getString("gsp");
            extraLabel = Language.getString("gbu");
            menuLabelWidth = smallFont.stringWidth(menuLabel);
            hudX = screenWidth - menuLabelWidth - charWidth;
            hudY = screenHeight - smallFontHeight;
        } else if (newState == 7) {
            okLabel = Language.getString("mok");
            cancelLabel = Language.getString("mca");
            okWidth = smallFont.stringWidth(okLabel);
            cancelWidth = smallFont.stringWidth(cancelLabel);
        } else if (newState == 16) {
            System.err.println(2289);
            if (smallFont != null) {
                yesWidth = smallFont.stringWidth(yesLabel);
            }
            System.err.println(2292);
            noWidth = smallFont.stringWidth(noLabel);
            System.err.println(2294);
            scrollText.clear();
            System.err.println(2296);
            scrollText.parseText(Language.getString("qso"));
            System.err.println(2298);
            CanvasUtil.layoutScrollText(scrollText, screenWidth, screenHeight);
            System.err.println(2300);
        }
        // Commands are used only when KeyState reports no soft keys; otherwise keys are read
        // directly.
        if (!KeyState.hasSoftKey()) {
            updateCommands(newState);
        }

        if (newState == 3) {
            menuDirty = 1;
        } else if (newState == 8) {
            scoreLines = null;
        }

        state = newState;
        needsRedrawFlag = true;
        if (state == 6) {
            frameDelay = ReelController.delay;
        } else {
            frameDelay = 80;
        }

        System.gc();
    }

    /**
     * Pauses a running game at most once, drops held key flags and stops sound; also called by run
     * when painting has stalled in the game.
     */
    public final void hideNotify() {
        if (state == 6 && paused == 0) {
            if (reelController != null) {
                ReelController.pause();
            }
            paused = 1;
        }

        KeyState.keyFlags = 0;

        if (sound != null) {
            sound.stop();
        }
    }

    /**
     * On return to view every screen repaints fully, any transition is dropped and a running game
     * is paused and sent to the menu, so play never resumes without the player.
     */
    public final void showNotify() {
        needsRedrawFlag = true;
        menuTextChanged = 1;
        menuDirty = 1;
        animating = false;

        if (state == 6) {
            if (paused == 0) {
                if (reelController != null) {
                    ReelController.pause();
                }
                paused = 1;
            }
            changeState(3);
        }
        KeyState.keyFlags = 0;
    }

    /**
     * Slides the offscreen image in over 21 steps using the easing table; bit 0 of direction picks
     * right or left entry and bit 1 bottom or top. Mode 0 moves on both axes; mode 1 moves on one
     * axis, chosen by transitionFlip, which toggles at step 0. With width 240 at step 10 (53
     * percent) a left entry gives offsetX 127 - 240 = -113.
     */
    private static void drawSlideTransition(Graphics graphics, Image image, int direction) {
        int offsetX = 0;
        int offsetY = 0;
        int width = image.getWidth();
        int height = image.getHeight();
        if (transitionStep == 0) {
            transitionFlip ^= 1;
        }
        if (transitionMode == 0 || transitionFlip == 0) {
            if ((direction & 1) == 0) {
                offsetX = width * easing[transitionStep] / 100 - width;
            } else {
                offsetX = width - width * easing[transitionStep] / 100;
            }
        }
        if (transitionMode == 0 || transitionFlip != 0) {
            if ((direction & 2) == 0) {
                offsetY = height * easing[transitionStep] / 100 - height;
            } else {
                offsetY = height - height * easing[transitionStep] / 100;
            }
        }

        graphics.setClip(0, 0, width, height);
        graphics.drawImage(image, offsetX, offsetY, 0);
        // Step 20 reaches 100 percent, so the animation ends with the image in place.
        if (++transitionStep > 20) {
            animating = false;
        }
    }

    /**
     * Reveals the image in 15-pixel strips: direction 0 from the top, 1 from the bottom, 2 from
     * the left, 3 from the right. The strip at pos starts pos/15 steps late and grows one pixel
     * per step. Strips already grown past 16 are counted and drawn with one combined clip when the
     * first still-growing strip is reached.
     */
    private static void drawStripTransition(Graphics graphics, Image image, int direction) {
        int mergedCount = 0;
        int extent;
        if (direction < 2) {
            extent = screenHeight;
        } else {
            extent = screenWidth;
        }
        int stripSize;
        // The loop stops at the first strip that has not started yet, since every later strip
        // starts even later.
        for (int pos = 0; pos < extent && (stripSize = transitionStep - pos / 15) > 0; pos += 15) {
            if (stripSize > 16) {
                mergedCount++;
            } else if (mergedCount != 0) {
                mergedCount++;
                if (direction == 0) {
                    graphics.setClip(0, 0, screenWidth, stripSize * mergedCount);
                } else if (direction == 1) {
                    graphics.setClip(0, screenHeight - pos - 15, screenWidth, screenHeight);
                } else if (direction == 2) {
                    graphics.setClip(0, 0, stripSize * mergedCount, screenHeight);
                } else {
                    graphics.setClip(screenWidth - pos - 15, 0, screenWidth, screenHeight);
                }
                graphics.drawImage(image, 0, 0, 0);
                mergedCount = 0;
            } else {
                if (direction == 0) {
                    graphics.setClip(0, pos, screenWidth, stripSize);
                } else if (direction == 1) {
                    graphics.setClip(0, screenHeight - pos - 15, screenWidth, stripSize);
                } else if (direction == 2) {
                    graphics.setClip(pos, 0, stripSize, screenHeight);
                } else {
                    graphics.setClip(screenWidth - pos - 15, 0, stripSize, screenHeight);
                }
                graphics.drawImage(image, 0, 0, 0);
            }
        }

        // The last strip starts extent/15 steps late and needs about 15 more steps; for a
        // 320-pixel height the animation ends once the step passes 36.
        if (++transitionStep > 15 + extent / 15) {
            animating = false;
        }
    }

    private static void beginTransitionRandom() {
        beginTransition((byte) 0);
    }

    /**
     * Kind 0 picks any of the eight types not in the last four, and there are always four left to
     * pick. Kind 1 picks a strip type 0 to 3 and kind 2 a slide type 4 to 7. The chosen type
     * enters the history, and its mode bit is read and then flipped.
     */
    private static void beginTransition(byte kind) {
        animating = true;
        transitionStep = 0;
        if (kind == 0) {
            // pick a transition that is not among the most recent ones
            int i;
            do {
                // Masking with 0xff keeps the value non-negative before taking the remainder.
                transitionType = (random.nextInt() & 0xff) % 8;
                for (i = 0; i < recentTransitions.length && transitionType != recentTransitions[i]; i++) {
                }
            } while (i != recentTransitions.length);
        } else {
            transitionType = random.nextInt() & 3;
            if (kind == 2) {
                transitionType += 4;
            }
        }
        int j;
        // Shifts the history left, dropping the oldest entry, and puts the new type last.
        for (j = 0; j < recentTransitions.length - 1; j++) {
            recentTransitions[j] = recentTransitions[j + 1];
        }
        recentTransitions[j] = transitionType;

        transitionMode = transitionModes[transitionType];
        if (transitionMode == 1) {
            transitionModes[transitionType] = 0;
            return;
        }
        transitionModes[transitionType] = 1;
    }

    /**
     * Draws the current state into the screen graphics, or into the offscreen image while a
     * transition runs and then copies it through the transition effect. A nested call or a call
     * while busy only clears through super.paint when it comes from the platform, and returns.
     * lastPaintTime feeds the stall check in run.
     */
    public final void paint(Graphics graphics) {
        if (painting == 1 || busy) {
            if (graphics != screenGraphics) {
                super.paint(graphics);
            }
            lastPaintTime = System.currentTimeMillis();
            return;
        }

        painting = 1;

        if (screenGraphics == null) {
            screenGraphics = getGraphics();
        }

        Graphics screen = screenGraphics;

        // The offscreen image is created once at the current screen size.
        if (offscreen == null) {
            offscreen = Image.createImage(screenWidth, screenHeight);
            offscreenGraphics = offscreen.getGraphics();
        }
        if (offscreenGraphics != null && animating) {
            drawGraphics = offscreenGraphics;
        } else {
            drawGraphics = screen;
        }

        if (mainFont != null) {
            CanvasUtil.setFont(drawGraphics, mainFont);
        }

        drawGraphics.setClip(0, 0, screenWidth, screenHeight);

        switch (state) {
            case 0:
                drawSplash(drawGraphics);
                break;

            case 1:
                drawIntro(drawGraphics);
                break;

            case 2:
                drawLanguageMenu(drawGraphics);
                break;

            case 3:
                drawMenu(drawGraphics);
                break;

            case 4:
                ReelController.paintHelp(drawGraphics, needsRedrawFlag);
                needsRedrawFlag = false;
                break;

            case 5:
                drawPayTable(drawGraphics);
                break;

            case 6:
                // A paused game spends one frame resuming instead of drawing; the next frame draws
                // the reels.
                if (paused == 0) {
                    drawReels(drawGraphics);
                } else {
                    ReelController.resume();
                    paused = 0;
                }
                break;

            case 7:
                drawNameEntry(drawGraphics);
                drawDialogs(drawGraphics);
                break;

            case 8:
                drawScores(drawGraphics);
                break;

            case 9:
                if (needsRedrawFlag) {
                    CanvasUtil.setColorRgb(drawGraphics, 0, 0, 0);
                    drawGraphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                // The exit state quits only after its fade transition finishes.
                if (!animating) {
                    exitRequested = 1;
                }
                break;

            case 16:
                drawGraphics.setClip(0, 0, screenWidth, screenHeight);
                CanvasUtil.setColor(drawGraphics, 0);
                CanvasUtil.fillRect(drawGraphics, 0, 0, screenWidth, screenHeight);

                CanvasUtil.setColor(drawGraphics, 0xffffff);

                scrollText.paint(drawGraphics, true, true);

                drawDialogs(drawGraphics);
                break;

            default:
                break;
        }

        // Types 0 to 3 are strip transitions; types 4 to 7 are slides with direction type minus 4.
        if (offscreenGraphics != null && animating) {
            drawGraphics = screen;
            if (transitionType < 4) {
                drawStripTransition(drawGraphics, offscreen, transitionType);
            } else {
                drawSlideTransition(drawGraphics, offscreen, transitionType - 4);
            }
        }

        flushGraphics();
        lastPaintTime = System.currentTimeMillis();
        painting = 0;
    }

    /**
     * Draws two red rounded buttons in the bottom corners, both as wide as the wider label plus
     * one space, with each label centered. With barWidth 40 and a 30-pixel label the text starts 5
     * pixels into the bar. Name entry puts ok left and cancel right; the sound question puts no
     * left and yes right, matching onSoundKey.
     */
    private static void drawDialogs(Graphics graphics) {
        if (state == 7) {
            int barWidth;
            if (cancelWidth > okWidth) {
                barWidth = cancelWidth + charWidth;
            } else {
                barWidth = okWidth + charWidth;
            }
            CanvasUtil.setFont(graphics, smallFont);
            CanvasUtil.setColor(graphics, 0xff0000);
            graphics.fillRoundRect(screenWidth - barWidth, screenHeight - smallFontHeight, barWidth, smallFontHeight, 5, 5);

            CanvasUtil.setColor(graphics, 0xffffff);

            CanvasUtil.drawAlignedString(graphics, cancelLabel, screenWidth - barWidth + (barWidth - cancelWidth) / 2, 2 + screenHeight - smallFontHeight, 0);

            CanvasUtil.setColor(graphics, 0xff0000);

            graphics.fillRoundRect(0, screenHeight - smallFontHeight, barWidth, smallFontHeight, 5, 5);
            CanvasUtil.setColor(graphics, 0xffffff);

            CanvasUtil.drawAlignedString(graphics, okLabel, (barWidth - okWidth) / 2, 2 + screenHeight - smallFontHeight, 0);
        }
        if (state == 16) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            int barWidth;
            if (yesWidth > noWidth) {
                barWidth = yesWidth + charWidth;
            } else {
                barWidth = noWidth + charWidth;
            }
            CanvasUtil.setFont(graphics, smallFont);
            CanvasUtil.setColor(graphics, 0xff0000);
            graphics.fillRoundRect(screenWidth - barWidth, screenHeight - smallFontHeight, barWidth, smallFontHeight, 5, 5);
            CanvasUtil.setColor(graphics, 0xffffff);
            CanvasUtil.drawAlignedString(graphics, yesLabel, screenWidth - barWidth + (barWidth - yesWidth) / 2, 2 + screenHeight - smallFontHeight, 0);

            CanvasUtil.setColor(graphics, 0xff0000);
            graphics.fillRoundRect(0, screenHeight - smallFontHeight, barWidth, smallFontHeight, 5, 5);

            CanvasUtil.setColor(graphics, 0xffffff);

            CanvasUtil.drawAlignedString(graphics, noLabel, (barWidth - noWidth) / 2, 2 + screenHeight - smallFontHeight, 0);
        }
    }

    /**
     * The game's frame delay can change while playing, so it is re-read after each frame.
     */
    private static void drawReels(Graphics graphics) {
        ReelController.paintReels(graphics, needsRedrawFlag);
        if (state == 6) {
            needsRedrawFlag = false;
            frameDelay = ReelController.delay;
        }
    }

    /**
     * Reads the screen size each frame because run may not have measured it yet. One second after
     * initialization ends, finishSplash leaves the splash.
     */
    private final void drawSplash(Graphics graphics) {
        CanvasUtil.setFont(graphics, CanvasUtil.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        CanvasUtil.setColor(graphics, 0xffffff);
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (initDoneTime != 0L && initDoneTime + 1000L < System.currentTimeMillis()) {
            finishSplash();
            return;
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (logoImage != null) {
            // The logo and the bar, 3 pixels apart, are centered together vertically.
            CanvasUtil.drawAlignedImage(graphics, logoImage, 0, (screenHeight - (logoImage.getHeight() + progressImage.getHeight() + 3)) / 2, 1);
        }
        if (progressImage != null && progress != 0) {
            // Two white covers hide both ends of the bar and shrink as progress grows: with a
            // 100-pixel bar at 40 percent each cover is 30 pixels, leaving the middle 40 visible.
            int coverWidth = (progressImage.getWidth() - progressImage.getWidth() * progress / 100) / 2;
            int barY = (screenHeight - (logoImage.getHeight() + progressImage.getHeight() + 3)) / 2 + logoImage.getHeight() + 3;
            int barX = (screenWidth - progressImage.getWidth()) / 2;
            CanvasUtil.drawAlignedImage(graphics, progressImage, barX, barY, 0);
            if (progress < 100) {
                CanvasUtil.setColor(graphics, 0xffffff);
                graphics.fillRect(barX, barY, coverWidth, progressImage.getHeight());
                CanvasUtil.setColor(graphics, 0xffffff);
                graphics.fillRect(barX + progressImage.getWidth() - coverWidth, barY, coverWidth, progressImage.getHeight());
            }
        }
    }

    /**
     * The three-second timer starts only once the entry transition ends; without an intro image
     * the intro is finished at once.
     */
    private void drawIntro(Graphics graphics) {
        if (introStart == 0L && !animating) {
            introStart = System.currentTimeMillis();
        }
        if (introImage != null && (animating || introStart == 0L || introStart + 3000L >= System.currentTimeMillis())) {
            if (needsRedrawFlag) {
                needsRedrawFlag = false;
                CanvasUtil.setColor(graphics, 0xffffff);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            CanvasUtil.drawAlignedImage(graphics, introImage, 0, 0, 3);
            return;
        }
        finishIntro();
    }

    /**
     * While loadingFlag is set it draws only the chosen language name, centered. Otherwise it lays
     * out the list once and redraws rows only when the selection changes. The selected row is left
     * to drawSpinner, which redraws it with animated arrows every frame.
     */
    private static void drawLanguageMenu(Graphics graphics) {
        Font font = CanvasUtil.getGraphicsFont(graphics);
        int height = font.getHeight();
        if (loadingFlag == 1) {
            loadingFlag = 0;
            CanvasUtil.setColor(graphics, 0x531d1d);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            CanvasUtil.setColor(graphics, -1);
            String name;
            if ((name = Language.getName(selectedIndex)) == null) {
                name = "...";
            }
            CanvasUtil.drawAlignedString(graphics, name, (screenWidth - font.stringWidth(name)) / 2, (screenHeight - font.getHeight()) / 2, 0);
            return;
        }
        if (needsRedrawFlag || selectedIndex != lastSelectedIndex) {
            int count = Language.count();
            Vector names = Language.names();
            lastSelectedIndex = selectedIndex;
            needsRedrawFlag = false;
            if (rowGap < 0) {
                // The count is greater than one on every path into state 2, so the division is
                // defined. Rows are spread over the height, with the gap clamped between 0 and one
                // row height. For a 320-pixel screen, 20-pixel rows and four names: the gap is 80,
                // clamped to 20, and listTop is (320 - 80 - 60) / 2 = 90.
                rowGap = (screenHeight - height * count) / (count - 1);
                if (rowGap > height) {
                    rowGap = height;
                } else if (rowGap < 0) {
                    rowGap = 0;
                }
                listTop = (screenHeight - height * count - (count - 1) * rowGap) / 2;
                if (listTop < 0) {
                    listTop = 0;
                }
            }

            CanvasUtil.setColor(graphics, 0x531d1d);

            graphics.fillRect(0, 0, screenWidth, screenHeight);
            CanvasUtil.setColor(graphics, -1);
            for (int l = 0; l < count; l++) {

                String name = (String) names.elementAt(l);
                if (l == selectedIndex) {
                    textX = (screenWidth - font.stringWidth(name)) / 2;
                    textY = listTop + l * (height + rowGap);
                    // One arrow more than fits in the margin, so the arrows reach the screen edge.
                    arrowCount = textX / arrowWidth + 1;
                    highlightText = name;
                } else {
                    CanvasUtil.setColor(graphics, -1);
                    CanvasUtil.drawAlignedString(graphics, name, 0, listTop + l * (height + rowGap), 129);
                }
            }

        }
        drawSpinner(graphics, palette, -1, false);
    }

    /**
     * Sets menuText for the current item and marks it changed for drawMenu. Item 0 exists only
     * while a game is started; otherwise the selection moves to item 1. Item 1 falls through to
     * the text after the switch, and the sound item appends the current on or off word.
     */
    private static void updateMenuText() {
        menuTextChanged = 1;
        if (menuKind == 0) {
            switch (menuItem) {
                case 0:
                    if (gameStarted == 1) {
                        menuText = Language.getString("mre");
                        return;
                    }
                    menuItem = 1;
                    break;

                case 1:
                    break;

                case 2:
                    menuText = Language.getString("mhe");
                    return;

                case 3:
                    menuText = Language.getString("mga");
                    return;

                case 4:
                    menuText = Language.getString("mso") + " " + (soundOff == 1 ? Language.getString("off") : Language.getString("on"));
                    return;

                case 5:
                    menuText = Language.getString("msc");
                    return;

                case 6:
                    menuText = Language.getString("mla");
                    return;

                case 7:
                    menuText = Language.getString("mqu");
                    return;

                default:
                    return;
            }
            menuText = Language.getString("mst");
        } else if (menuKind == 1) {
            if (menuSubItem < 1) {
                menuText = Language.getString("mmo" + menuSubItem);
                return;
            }
            menuText = Language.getString("mba");
        }
    }

    /**
     * Draws highlightText at textX and textY, with arrowCount arrows on each side that shift one
     * pixel per frame and take colors from the palette, starting one step further along each
     * frame. forward draws '>' left and '<' right moving inward; otherwise the glyphs swap and
     * move outward. With textX 50 and arrowWidth 8 there are 7 arrows per side, the first at x =
     * 50 - 8 - 4 - 56 = -18.
     */
    private static void drawSpinner(Graphics graphics, int[] colors, int color, boolean forward) {
        int colorIndex = paletteIndex;
        int firstCol = textX - arrowWidth - arrowWidth / 2 - arrowCount * arrowWidth;
        if (++paletteIndex >= colors.length) {
            paletteIndex = 0;
        }
        if (forward) {
            if (++arrowPhase >= arrowWidth) {
                arrowPhase = 0;
            }
        } else if (--arrowPhase < 0) {
            arrowPhase = arrowWidth - 1;
        }
        for (int k = 0; k < arrowCount; k++) {
            if (forward) {
                if (--colorIndex < 0) {
                    colorIndex = colors.length - 1;
                }
                CanvasUtil.setColor(graphics, colors[colorIndex]);

                CanvasUtil.drawAlignedChar(graphics, '>', firstCol + k * arrowWidth + arrowPhase, textY, 0);
            } else {
                colorIndex++;
                if (colorIndex >= colors.length) {
                    colorIndex = 0;
                }
                CanvasUtil.setColor(graphics, colors[colorIndex]);

                CanvasUtil.drawAlignedChar(graphics, '<', firstCol + k * arrowWidth + arrowPhase, textY, 0);
            }
        }

        // -1 colors the text with the palette color reached after the left arrows, so it pulses
        // with them.
        if (color == -1) {
            CanvasUtil.setColor(graphics, colors[colorIndex]);
        } else {
            CanvasUtil.setColor(graphics, color);
        }

        CanvasUtil.drawAlignedString(graphics, highlightText, textX, textY, 128);
        // Mirrors the left side, which places the arrows correctly only for text centered on the
        // screen.
        int rightCol = screenWidth - textX + arrowWidth + arrowWidth / 2;
        for (int k = 0; k < arrowCount; k++) {
            if (forward) {
                CanvasUtil.setColor(graphics, colors[colorIndex]);

                CanvasUtil.drawAlignedChar(graphics, '<', rightCol + k * arrowWidth - arrowPhase, textY, 0);
                colorIndex++;
                if (colorIndex >= colors.length) {
                    colorIndex = 0;
                }
            } else {
                CanvasUtil.setColor(graphics, colors[colorIndex]);

                CanvasUtil.drawAlignedChar(graphics, '>', rightCol + k * arrowWidth - arrowPhase, textY, 0);
                if (--colorIndex < 0) {
                    colorIndex = colors.length - 1;
                }
            }
        }

    }

    /**
     * Recomputes the menu text when the menu is marked dirty, redrawn or still empty. A changed
     * text clears the screen and makes ReelController.paintMenu draw fully. A non-zero result from
     * paintMenu replaces the text's y position. The spinner then draws the item in white with
     * inward arrows.
     */
    private static void drawMenu(Graphics graphics) {
        if (menuDirty == 1 || needsRedrawFlag || menuText == null) {
            if (redrawNeeded == 1) {
                redrawNeeded = 0;
            }
            updateMenuText();
            needsRedrawFlag = true;
            menuDirty = 0;
            // Placed once on the bottom text line of the current font.
            if (menuTextY == 0) {
                menuTextY = screenHeight + 0 - CanvasUtil.getGraphicsFont(graphics).getHeight();
                if (menuTextY + CanvasUtil.getGraphicsFont(graphics).getHeight() > screenHeight) {
                    menuTextY = screenHeight - CanvasUtil.getGraphicsFont(graphics).getHeight();
                }
            }
        }
        int menuY;
        if (menuTextChanged == 1) {
            menuTextChanged = 0;
            textX = (screenWidth - CanvasUtil.getGraphicsFont(graphics).stringWidth(menuText)) / 2;
            textY = menuTextY;
            arrowCount = textX / arrowWidth + 1;
            highlightText = menuText;
            CanvasUtil.setColor(graphics, 0);

            graphics.fillRect(0, 0, screenWidth, screenHeight);
            menuY = ReelController.paintMenu(graphics, true);
        } else {
            menuY = ReelController.paintMenu(graphics, needsRedrawFlag);
        }
        if (menuY != 0) {
            textY = menuY;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        needsRedrawFlag = false;
        drawSpinner(graphics, palette, 0xffffff, true);
    }

    public final void showMainMenu() {
        changeState(3);
    }

    /**
     * Returns 0 for a character missing from the alphabet, so editing a saved name char outside it
     * starts from the first letter.
     */
    private static int indexOfChar(char c) {
        for (int i = 0; i < alphabet.length(); i++) {
            if (alphabet.charAt(i) == c) {
                return i;
            }
        }

        return 0;
    }

    private static void fillBackground(Graphics graphics) {

        CanvasUtil.setColor(graphics, 0x531d1d);

        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Runs the name entry screen. On its first frame it builds texts, name characters and layout.
     * A confirmation then takes two frames: one draws a plain screen, and the next saves and moves
     * to the score list. Otherwise it redraws the name row and the bouncing cursor arrows.
     */
    private void drawNameEntry(Graphics graphics) {
        CanvasUtil.setFont(graphics, nameFont);

        if (alphabet == null) {
            alphabet = Language.getString("sch");
            promptText = Language.getString("sti");
            rankText = Language.getString("sgr") + " " + scores.slotIndex(newScore);

            int i;
            // The saved name fills the slots and the first alphabet character pads the rest.
            for (i = 0; i < nameChars.length && i < playerName.length(); i++) {
                nameChars[i] = playerName.charAt(i);
            }
            for (; i < nameChars.length; i++) {
                nameChars[i] = alphabet.charAt(0);
            }
            charSlot = 0;

            for (int k = 0; k < alphabet.length(); k++) {
                int width;
                if ((width = CanvasUtil.getCharWidth(nameFont, alphabet.charAt(k))) > charSlot) {
                    charSlot = width;
                }
            }

            // The slot is the widest alphabet glyph, made even so that half the arrow size is
            // whole.
            if ((charSlot & 1) != 0) {
                charSlot++;
            }
            nameCharHeight = nameFont.getHeight();
            arrowSize = charSlot;
            arrowSize &= ~1;
            // The spare width after five slots and a slot of margin on each side is shared by the
            // four gaps, at most one slot each. On a 240-pixel screen with 16-pixel slots: 240 -
            // 80 - 32 = 128, divided by 4 is 32, capped to 16, and the row starts at (240 - 80 -
            // 64) / 2 = 48.
            columnGap = screenWidth - charSlot * nameChars.length - 2 * charSlot;
            if (columnGap > 0) {
                columnGap /= nameChars.length - 1;
                if (columnGap > charSlot) {
                    columnGap = charSlot;
                }
            } else {
                columnGap = 0;
            }
            columnsLeft = (screenWidth - charSlot * nameChars.length - columnGap * (nameChars.length - 1)) / 2;
            promptTextX = (screenWidth - mainFont.stringWidth(promptText)) / 2;
            rankTextX = (screenWidth - mainFont.stringWidth(rankText)) / 2;
            // The name sits at two thirds of the height, with the prompt and the rank line spaced
            // in the area above it.
            nameY = screenHeight * 2 / 3;
            promptTextY = (nameY - 2 * nameCharHeight) / 2;
            rankTextY = (nameY - promptTextY - nameCharHeight) / 2 + promptTextY;
        }
        // This frame only paints a plain screen; saving waits for the next pass so the screen
        // shows before the record writes.
        if (nameConfirmed == 1) {
            nameConfirmed = 0;
            nameSaving = 1;
            fillBackground(graphics);

            String name;
            if ((name = Language.getName(selectedIndex)) == null) {
                name = "...";
            }
            CanvasUtil.setFont(graphics, smallFont);
            CanvasUtil.setColor(graphics, 0xffffff);
            CanvasUtil.drawAlignedString(graphics, name, 0, 0, 131);
            return;
        }
        if (nameSaving == 1) {
            nameSaving = 0;
            // The rank is read before setName changes the table, so highlightRow marks the row the
            // new entry takes.
            highlightRow = scores.slotIndex(newScore) - 1;
            playerName = new String(nameChars);
            saveSettings();
            // The saved setting keeps all five characters; the score table gets the name without
            // surrounding spaces.
            scores.setName(playerName.trim(), newScore);

            scores.save();
            changeState(8);
            return;
        }
        if (needsRedrawFlag) {
            needsRedrawFlag = false;
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            // Partial frames repaint only the name row with one slot of margin and the arrow band
            // above and below it.
            graphics.setClip(columnsLeft - charSlot, nameY - nameCharHeight, charSlot * (nameChars.length + 2) + (nameChars.length - 1) * columnGap, 3 * nameFont.getHeight());
        }
        fillBackground(graphics);
        CanvasUtil.setColor(graphics, 0xffffff);
        for (int i = 0; i < nameChars.length; i++) {
            int offset = 1 + (charSlot - CanvasUtil.getCharWidth(nameFont, nameChars[i])) / 2;

            CanvasUtil.setColor(graphics, 0xffffff);
            CanvasUtil.drawAlignedChar(graphics, nameChars[i], columnsLeft + i * charSlot + i * columnGap + offset, nameY, 128);
        }
        if (++colorPhase >= palette.length) {
            colorPhase = 0;
        }
        CanvasUtil.setFont(graphics, mainFont);

        CanvasUtil.setColor(graphics, 0xffffff);

        CanvasUtil.drawAlignedString(graphics, promptText, promptTextX, promptTextY, 128);
        CanvasUtil.drawAlignedString(graphics, rankText, rankTextX, rankTextY, 128);
        CanvasUtil.setFont(graphics, nameFont);
        CanvasUtil.setColor(graphics, palette[colorPhase]);

        // The arrows move away from the character in steps from 2 to arrowSize/4 + 2, then jump
        // back, giving a bounce.
        if (arrowOffset++ >= arrowSize / 4 + 2) {
            arrowOffset = 2;
        }

        // The selected character is redrawn over the white one in the cycling palette color,
        // centered in its slot.
        int charOffset = 1 + (charSlot - CanvasUtil.getCharWidth(nameFont, nameChars[cursorColumn])) / 2;
        int cursorX = columnsLeft + cursorColumn * charSlot + cursorColumn * columnGap;
        // thick arrows above and below the selected character
        for (int l = -1; l < 2; l++) {
            graphics.drawLine(cursorX + l, nameY - 4 - arrowOffset, cursorX + arrowSize / 2 + l, nameY - 4 - arrowOffset - arrowSize / 2);
            graphics.drawLine(cursorX + arrowSize / 2 + l, nameY - 4 - arrowOffset - arrowSize / 2, cursorX + arrowSize + l, nameY - 4 - arrowOffset);
            graphics.drawLine(cursorX + l, nameY - 4 + arrowOffset + nameCharHeight, cursorX + arrowSize / 2 + l, nameY - 4 + arrowOffset + nameCharHeight + arrowSize / 2);
            graphics.drawLine(cursorX + arrowSize / 2 + l, nameY - 4 + arrowOffset + nameCharHeight + arrowSize / 2, cursorX + arrowSize + l, nameY - 4 + arrowOffset + nameCharHeight);
        }

        CanvasUtil.setColor(graphics, palette[colorPhase]);

        CanvasUtil.drawAlignedChar(graphics, nameChars[cursorColumn], cursorX + charOffset, nameY, 128);
    }

    /**
     * Builds the score lines once, then scrolls them in a band below the title. Each frame it
     * draws each visible character in a palette color that moves along the row. Bands above and
     * below the list area are refilled with the background so rows overflowing the band are
     * hidden, then the title is drawn on top.
     */
    private static void drawScores(Graphics graphics) {
        CanvasUtil.setFont(graphics, scoreFont);
        if (scoreLines == null) {
            int dots = 0;
            proportional = CanvasUtil.getCharWidth(scoreFont, 'W') - CanvasUtil.getCharWidth(scoreFont, '.');

            StringBuffer nameBuffer = new StringBuffer(16);
            StringBuffer scoreBuffer = new StringBuffer(16);
            scoreLines = new StringBuffer[scores.size()];
            for (int j = 0; j < scoreLines.length; j++) {
                scoreLines[j] = new StringBuffer(20);
            }

            for (int j = 1; j <= scores.size(); j++) {
                nameBuffer.setLength(0);
                nameBuffer.append(scores.getName(j));
                // Names are padded with dots to exactly five characters, or cut to five.
                for (int k = nameBuffer.length(); k < 5; k++) {
                    nameBuffer.append('.');
                }
                nameBuffer.setLength(5);
                scoreBuffer.setLength(0);
                scoreBuffer.append(scores.getScore(j));
                // The top score sets the digit count and the filler dots, so every line has the
                // same length. On a 240-pixel screen with 12-pixel characters and a 5-digit top
                // score, 240/12 - 5 - 5 = 10 dots, minus one gives 9, so a line holds 19
                // characters. A lower score of 800 becomes ..800.
                if (j == 1) {
                    scoreDigits = scoreBuffer.length();
                    if (proportional == 0) {
                        dots = screenWidth / CanvasUtil.getCharWidth(scoreFont, 'W') - scoreDigits - 5;
                    } else {
                        dots = screenWidth / (CanvasUtil.getCharWidth(scoreFont, 'W') - 1) - scoreDigits - 5;
                    }
                    if (--dots < 0) {
                        dots = 0;
                    }
                } else {
                    for (int l = scoreBuffer.length(); l < scoreDigits; l++) {
                        scoreBuffer.insert(0, '.');
                    }
                }
                scoreLines[j - 1].append(nameBuffer);
                for (int l = 0; l < dots; l++) {
                    scoreLines[j - 1].append('.');
                }
                scoreLines[j - 1].append(scoreBuffer);
            }

            scoresTitle = Language.getString("msc");
            titleX = (screenWidth - scoreFont.stringWidth(scoresTitle)) / 2;
            rowHeight = scoreFont.getHeight();
            // A fixed-width font uses the 'W' width as the cell; otherwise each cell is one pixel
            // narrower and each glyph is centered in it.
            if (proportional == 0) {
                cellWidth = CanvasUtil.getCharWidth(scoreFont, 'W');
            } else {
                cellWidth = CanvasUtil.getCharWidth(scoreFont, 'W') - 1;
            }
            listHeight = scoreLines.length * rowHeight;

            rowWidth = cellWidth * scoreLines[0].length();
            rowsLeft = (screenWidth - rowWidth) / 2;
            columnCount = scoreLines[0].length();
            scoresTop = 3 * rowHeight;
            visibleHeight = screenHeight - scoresTop - rowHeight;
            // Rows get one and a half font heights, and stretch further when the list would not
            // fill the band.
            rowHeight += rowHeight / 2;
            listHeight = scoreLines.length * rowHeight;
            if (listHeight < visibleHeight) {
                rowHeight += (visibleHeight - listHeight - 1) / scoreLines.length;
                listHeight = scoreLines.length * rowHeight;
            }

            scrollOffset = visibleHeight;

            // Kept at least 1 so the title never touches the top edge.
            titleY = (scoresTop - rowHeight) / 2;
            if (titleY <= 0) {
                titleY = 1;
            }
        }
        if (needsRedrawFlag) {
            needsRedrawFlag = false;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            fillBackground(graphics);
            graphics.setClip(0, scoresTop - 1, screenWidth, visibleHeight + 1);
        } else {
            graphics.setClip(0, scoresTop - 1, screenWidth, visibleHeight + 1);
            fillBackground(graphics);
        }
        if (++colorPhase >= palette.length) {
            colorPhase = 0;
        }
        // A list that fits scrolls up from below and stops at offset 0. A taller list scrolls up
        // until its end is in view at visibleHeight - listHeight, then back down to 0, and keeps
        // bouncing.
        if (scrollDirection == 0) {
            if (visibleHeight - listHeight > 0) {
                if (--scrollOffset <= 0) {
                    scrollDirection ^= 1;
                }
            } else if (--scrollOffset < visibleHeight - listHeight) {
                scrollDirection ^= 1;
            }
        } else if (visibleHeight - listHeight < 0 && ++scrollOffset >= 0) {
            scrollDirection ^= 1;
        }
        int charOffset = 0;
        for (int i = 0; i < scoreLines.length; i++) {
            int y = scrollOffset + scoresTop + i * rowHeight;
            // Only rows overlapping the visible band are drawn.
            if (scoresTop <= y + rowHeight && scoresTop + visibleHeight >= y) {
                if (proportional == 0) {
                    // Fixed-width text gets a gray shadow one pixel up and left.
                    CanvasUtil.setColor(graphics, 0x606060);

                    CanvasUtil.drawAlignedString(graphics, scoreLines[i].toString(), rowsLeft - 1, y - 1, 0);
                }
                // Even rows step forward through the palette and odd rows start half a palette
                // away and step back, so neighbouring rows pulse in opposite directions.
                if ((i & 1) == 0) {
                    int colorIndex = colorPhase;
                    for (int column = 0; column < columnCount; column++) {
                        char ch = scoreLines[i].charAt(column);
                        if (proportional != 0) {
                            charOffset = (cellWidth - CanvasUtil.getCharWidth(scoreFont, ch)) / 2;
                        }
                        if (i == highlightRow) {
                            // ORing in 0xf00000 tints the new entry's row red while keeping the
                            // pulse.
                            CanvasUtil.setColor(graphics, palette[colorIndex] | 0xf00000);
                        } else {
                            CanvasUtil.setColor(graphics, palette[colorIndex]);
                        }
                        CanvasUtil.drawAlignedChar(graphics, ch, rowsLeft + column * cellWidth + charOffset, y, 0);
                        colorIndex++;
                        if (colorIndex >= palette.length) {
                            colorIndex = 0;
                        }
                    }
                } else {
                    int colorIndex = (colorPhase + palette.length / 2) % palette.length;
                    for (int column = 0; column < columnCount; column++) {
                        char ch = scoreLines[i].charAt(column);
                        if (proportional != 0) {
                            charOffset = (cellWidth - CanvasUtil.getCharWidth(scoreFont, ch)) / 2;
                        }
                        if (i == highlightRow) {
                            CanvasUtil.setColor(graphics, palette[colorIndex] | 0xf00000);
                        } else {
                            CanvasUtil.setColor(graphics, palette[colorIndex]);
                        }
                        CanvasUtil.drawAlignedChar(graphics, ch, rowsLeft + column * cellWidth + charOffset, y, 0);
                        if (--colorIndex < 0) {
                            colorIndex = palette.length - 1;
                        }
                    }
                }
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        CanvasUtil.setColor(graphics, 0x531d1d);

        graphics.fillRect(0, scoresTop - 1 - rowHeight, screenWidth, rowHeight);
        graphics.fillRect(0, scoresTop - 1 + visibleHeight + 1, screenWidth, rowHeight);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        CanvasUtil.setColor(graphics, palette[colorPhase]);

        CanvasUtil.drawAlignedString(graphics, scoresTitle, titleX, titleY, 128);
    }

    /**
     * KeyState records held keys for polling; the code is also stored for the next processKeys
     * pass, and code 0 is never stored.
     */
    public final void keyPressed(int keyCode) {
        KeyState.pressKey(keyCode);
        if (keyCode != 0) {
            pendingKey = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
        KeyState.releaseKey(keyCode);
    }

    /**
     * Handles at most one key per loop pass. While initialization is incomplete or a paint is
     * running the key is kept for a later pass. busy is held during the handler so paint skips
     * drawing meanwhile.
     */
    private void processKeys() {
        if (pendingKey == 0 || initialized == 0 || painting == 1 || busy) {
            return;
        }

        int code = pendingKey;
        pendingKey = 0;

        busy = true;
        switch (state) {
            case 0:
                checkSplash();
                break;

            case 1:
                skipIntro();
                break;

            case 2:
                onLanguageKey(code);
                break;

            case 3:
                onMenuKey(code);
                break;

            case 4:
                ReelController.handleHelpKey(code);
                break;

            case 5:
                onPayTableKey(code);
                break;

            case 6:
                onGameKey(code);
                break;

            case 7:
                onNameKey(code);
                break;

            case 8:
                onScoreKey(code);
                break;

            case 9:
                exitRequested = 1;
                break;

            case 16:
                onSoundKey(code);
                break;

            default:
                break;
        }
        busy = false;
    }

    /**
     * Without an intro image the next screen is the language chooser, shown when there are several
     * languages and no valid saved choice, or else the sound question. The splash images are
     * dropped since the splash never returns.
     */
    private void finishSplash() {
        if (introImage != null) {
            introStart = 0L;
            changeState(1);
        } else if (Language.count() > 1 && (settingsLoaded != 1 || selectedIndex >= Language.count())) {
            selectedIndex = Language.defaultIndex;
            changeState(2);
        } else {
            changeState(16);
        }
        logoImage = null;
        progressImage = null;
        if (introSound >= 0) {
            sound.removeSound(introSound);
        }
        System.gc();
    }

    private void checkSplash() {
        if (initialized == 1) {
            finishSplash();
        }
    }

    /**
     * Applies the same language-or-sound choice as finishSplash, then releases the intro image.
     */
    private void finishIntro() {
        if (Language.count() > 1 && (settingsLoaded != 1 || selectedIndex >= Language.count())) {
            selectedIndex = Language.defaultIndex;
            changeState(2);
        } else {
            changeState(16);
        }
        introImage = null;
        System.gc();
    }

    private void skipIntro() {
        finishIntro();
    }

    /**
     * Up and down move the selection within the list without wrapping. Confirming an already
     * loaded language only saves when no settings record exists. Another language is loaded, its
     * name is drawn at once and the choice is saved. The first confirmation leads to the sound
     * question and later ones to the menu.
     */
    private void onLanguageKey(int keyCode) {
        if (KeyState.isKeyT(keyCode)) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (KeyState.isKeyB(keyCode)) {
            if (++selectedIndex >= Language.count()) {
                selectedIndex = Language.count() - 1;
            }
        } else if (KeyState.isSoftLeft(keyCode) || KeyState.isKeyG(keyCode)) {
            if ((Language.getCurrent() != null) && (Language.getCurrent().compareTo((String) Language.names().elementAt(selectedIndex)) == 0)) {
                if (settingsLoaded == 0) {
                    saveSettings();
                }
            } else {
                Language.load((String) Language.names().elementAt(selectedIndex));
                loadingFlag = 1;
                drawLanguageMenu(getGraphics());
                flushGraphics();

                saveSettings();
            }

            updateMenuText();
            if (askSound) {
                // The dialog labels are reloaded so the sound question uses the newly loaded
                // language.
                yesLabel = Language.getString("yes");
                noLabel = Language.getString("no");
                changeState(16);
            } else {
                changeState(3);
            }
        }
    }

    private void onMenuKey(int keyCode) {
        // Next and previous wrap through items 0 to 7 and skip an unavailable item once. The two
        // skipped items are never adjacent, so one skip is enough: forward from 5 skips 6 and
        // lands on 7, and backward from 1 skips 0 and wraps to 7.
        if (KeyState.isKeyB(keyCode) || KeyState.isKeyH(keyCode)) {
            if (menuKind == 0) {
                if (++menuItem >= 8) {
                    menuItem = 0;
                }
                // skip "resume" without a running game and the language item with a single language
                if ((menuItem == 0 && gameStarted == 0 || menuItem == 6 && Language.count() <= 1) && ++menuItem >= 8) {
                    menuItem = 0;
                }
            } else if (menuKind == 1 && ++menuSubItem > 1) {
                menuSubItem = 0;
            }
            updateMenuText();

        } else if (KeyState.isKeyT(keyCode) || KeyState.isKeyF(keyCode)) {
            if (menuKind == 0) {
                if (--menuItem < 0) {
                    menuItem = 7;
                }
                if ((menuItem == 0 && gameStarted == 0 || menuItem == 6 && Language.count() <= 1) && --menuItem < 0) {
                    menuItem = 7;
                }
            } else if (menuKind == 1 && --menuSubItem < 0) {
                menuSubItem = 1;
            }
            updateMenuText();

        } else if (KeyState.isSoftLeft(keyCode) || KeyState.isKeyG(keyCode)) {
            if (menuKind == 0) {
                switch (menuItem) {
                    case 0:
                        // changeState adds no transition for the game, so resuming starts one
                        // here.
                        changeState(6);
                        ReelController.resume();
                        beginTransitionRandom();
                        paused = 0;
                        break;

                    case 1:
                        menuItem = 0;
                        menuKind = 0;
                        startGame();
                        break;

                    case 2:
                        changeState(4);
                        break;

                    case 3:
                        changeState(5);
                        break;

                    case 4:
                        if (soundOff == 1) {
                            soundOff = 0;
                            sound.setMuted(false);
                        } else {
                            soundOff = 1;
                            sound.setMuted(true);
                        }
                        saveSettings();
                        updateMenuText();
                        break;

                    case 5:
                        changeState(8);
                        break;

                    case 6:
                        changeState(2);
                        break;

                    // The quit item saves the game values, then leaves through the state 9 fade
                    // when an offscreen image exists, or at once otherwise.
                    case 7:
                        sound.stop();
                        savedBet = ReelController.bet;
                        savedLines = ReelController.lines;
                        if (ReelController.settled) {
                            savedCoins = 7;
                        } else {
                            savedCoins = ReelController.coins;
                        }
                        saveSettings();

                        if (offscreen == null) {
                            exitRequested = 1;
                        } else {
                            changeState(9);
                        }
                        break;

                    default:
                        break;
                }
            } else if (menuKind == 1) {
                menuItem = 0;
                menuKind = 0;
                if (menuSubItem < 1) {
                    startGame();
                } else {
                    updateMenuText();
                }
            }
        }
    }

    /**
     * Soft right pauses and opens the menu; soft left is mapped to the select key when one exists;
     * every other key goes to ReelController.
     */
    private void onGameKey(int keyCode) {
        if (KeyState.isSoftRight(keyCode)) {
            ReelController.pause();
            changeState(3);
            return;
        }

        if (KeyState.isSoftLeft(keyCode) && KeyState.hasSelectKey()) {
            keyCode = KeyState.getSelectKey();
        }
        ReelController.handleKey(keyCode);
    }

    /**
     * Soft right leaves without saving the name. Left and right move between the five slots,
     * clamped at the ends, and resync cursorCharIndex to the character there. Up and down cycle
     * that slot through the alphabet with wrap-around. Confirming sets nameConfirmed for
     * drawNameEntry.
     */
    private void onNameKey(int keyCode) {
        if (KeyState.isSoftRight(keyCode)) {
            changeState(3);

        } else if (KeyState.isKeyF(keyCode)) {
            if (cursorColumn > 0) {
                cursorColumn--;
            }

            cursorCharIndex = indexOfChar(nameChars[cursorColumn]);

        } else if (KeyState.isKeyH(keyCode)) {
            if (++cursorColumn >= nameChars.length) {
                cursorColumn = nameChars.length - 1;
            }

            cursorCharIndex = indexOfChar(nameChars[cursorColumn]);

        } else if (KeyState.isKeyB(keyCode)) {
            if (cursorCharIndex > 0) {
                cursorCharIndex--;
            } else {
                cursorCharIndex = alphabet.length() - 1;
            }

            nameChars[cursorColumn] = alphabet.charAt(cursorCharIndex);

        } else if (KeyState.isKeyT(keyCode)) {
            if (++cursorCharIndex >= alphabet.length()) {
                cursorCharIndex = 0;
            }

            nameChars[cursorColumn] = alphabet.charAt(cursorCharIndex);

        } else if (KeyState.isSoftLeft(keyCode) || KeyState.isKeyG(keyCode)) {
            nameConfirmed = 1;
        }
    }

    /**
     * Only the soft keys or the select key leave the list; the table is dropped so it is rebuilt
     * on the next visit.
     */
    private void onScoreKey(int keyCode) {
        if (!KeyState.isSoftLeft(keyCode) && !KeyState.isSoftRight(keyCode) && !KeyState.isKeyG(keyCode)) {
            return;
        }

        changeState(3);

        scoreLines = null;
        System.gc();
    }

    /**
     * Soft right or select turns sound on, soft left turns it off, and other keys are ignored. The
     * choice is saved and askSound is cleared, so later language changes skip this question.
     */
    private void onSoundKey(int keyCode) {
        if (KeyState.isSoftRight(keyCode) || KeyState.isKeyG(keyCode)) {
            soundOff = 0;
            sound.setMuted(false);
        } else if (KeyState.isSoftLeft(keyCode)) {
            soundOff = 1;
            sound.setMuted(true);
        } else {
            return;
        }

        saveSettings();
        scrollText.clear();

        askSound = false;

        changeState(3);
    }

    /**
     * The pay table's frame delay comes from ReelController, like the game's.
     */
    private static void drawPayTable(Graphics graphics) {
        ReelController.paintPayTable(graphics);
        if (state == 5) {
            needsRedrawFlag = false;
        }
        frameDelay = ReelController.delay;
    }

    /**
     * Public entry that returns to the menu with the usual transition.
     */
    public final void returnToMenu() {
        changeState(3);
    }

    private static void onPayTableKey(int keyCode) {
        ReelController.handlePayTableKey(keyCode);
    }
}
