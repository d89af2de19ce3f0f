/*
 * Runs the slot machine from static state that the canvas drives: init loads the symbol image and
 * the saved game, prepare starts a new game of 100 coins once the last one is settled, handleKey
 * changes bet and lines or starts a spin, and each tick turns the reels half a symbol until the
 * right reel stops, when payout adds the wins and ends the game on an empty balance. The
 * constructor must run before init, since resize, payout and the painters use the canvas and
 * offsets it stores. Painting covers the game, the menu's backdrop, the help text and the pay
 * table.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ReelController runs the slot machine: three reels with three visible rows,
 * the lines played, the bet per line and the balance. It draws the game, the
 * menu's background, the help text and the pay table.
 */
public final class ReelController {

    // the balance, the bet per line, the lines played and whether the game is over
    public static int coins;
    public static int bet = 1;
    public static int lines = 1;
    public static boolean settled = true;
    // milliseconds between the frames of the game
    public static int delay = 40;

    // the symbols of a reel strip, top to bottom
    private static final int[] STRIP = {0, 1, 0, 2, 0, 1, 3, 0, 1, 2, 4, 5};
    // what three of a symbol on a played line pay for each coin bet
    private static final int[] MULTIPLIERS = {5, 10, 15, 20, 50, 100};
    // the rows of the lines in the order they are played: middle, top, bottom
    private static final int[] LINE_ROWS = {1, 0, 2};
    /**
     * Highest bet per line; handleKey raises the bet up to this and lowers it down to 1.
     */
    private static final int MAX_BET = 5;
    /**
     * Balance of each new game started by prepare.
     */
    private static final int START_COINS = 100;
    /**
     * Pixels between neighbouring reels and around the block of reels.
     */
    private static final int GAP = 4;
    private static final int BACKGROUND = 0x103010;
    /**
     * Ten names that resetScores enters with the scores 500 down to 50 in steps of 50.
     */
    private static final String[] DEFAULT_NAMES = {"ACE", "BELL", "STAR", "LUCKY", "SEVEN", "KING", "QUEEN", "JACK", "PLUM", "LEMON"};

    private static SlotsCanvas canvas;
    private static Random random = new Random();
    private static AnimatedSprite symbols;
    /**
     * Sound handle set by init; -1 until then.
     */
    private static int winSound = -1;
    private static int offsetX;
    private static int offsetY;
    private static int width;
    private static int height;
    private static int symbolWidth;
    private static int symbolHeight;
    private static int reelX;
    private static int reelY;
    // reel positions and the distance each reel still turns, in half symbols
    // (package scope for the tests)
    static int[] positions = new int[3];
    static int[] travel = new int[3];
    /**
     * Sum of the wins of the last stop, shown on the win line.
     */
    private static int lastWin;
    /**
     * Highest balance of the running game, handed to onGameOver when the balance runs out.
     */
    private static int best;
    /**
     * While set, tick leaves positions, travel and the balance untouched.
     */
    private static boolean paused;

    /**
     * Keeps the canvas and the top-left corner of the game area, from which all drawing is offset.
     */
    public ReelController(SlotsCanvas owner, int x, int y) {
        canvas = owner;
        offsetX = x;
        offsetY = y;
    }

    /**
     * Centres three reels and two gaps across the width and puts the reels a quarter of the spare
     * height down: for a 176 by 208 area and 40-pixel symbols, reelX = offsetX + (176 - 128) / 2 =
     * offsetX + 24 and reelY = offsetY + (208 - 120) / 4 = offsetY + 22.
     */
    public static void resize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        reelX = offsetX + (width - 3 * symbolWidth - 2 * GAP) / 2;
        reelY = offsetY + (height - 3 * symbolHeight) / 4;
    }

    /**
     * The image holds one frame per multiplier side by side, so a frame is a sixth of its width;
     * resize runs again because the reel origin depends on that size. A saved bet or line count
     * below 1 becomes 1, and a game saved as settled or with no coins left is marked settled so
     * prepare starts afresh.
     */
    public static void init() {
        Image image = CanvasUtil.loadImage("/sy.png");
        symbols = new AnimatedSprite(image, image.getWidth() / MULTIPLIERS.length, image.getHeight());
        symbolWidth = symbols.frameWidth;
        symbolHeight = symbols.frameHeight;
        resize(width, height);
        winSound = SlotsCanvas.sound.addSound("/wi.wav");

        coins = SlotsCanvas.savedCoins;
        bet = Math.max(1, SlotsCanvas.savedBet);
        lines = Math.max(1, SlotsCanvas.savedLines);
        settled = SlotsCanvas.savedSettled != 0 || coins <= 0;
        best = coins;
    }

    /**
     * Entries already in the table stay and setName ranks the defaults among them before the table
     * is saved.
     */
    public static void resetScores() {
        for (int i = 0; i < DEFAULT_NAMES.length; i++) {
            SlotsCanvas.scores.setName(DEFAULT_NAMES[i], 500 - 50 * i);
        }
        SlotsCanvas.scores.save();
    }

    /**
     * A settled game is replaced by a fresh one, otherwise the saved or paused game goes on; in
     * both cases the reels may turn again.
     */
    public static void prepare() {
        if (settled) {
            coins = START_COINS;
            best = coins;
            lastWin = 0;
            settled = false;
        }
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    /**
     * Spin gives each reel more travel than its left neighbour, so the right reel stops last and
     * travel[2] == 0 means all stand. Each call moves every turning reel half a symbol, wrapping
     * at 24, and the call that brings the right reel to rest pays out once.
     */
    public static void tick() {
        if (paused || travel[2] == 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (travel[i] > 0) {
                positions[i] = (positions[i] + 1) % (2 * STRIP.length);
                travel[i]--;
            }
        }
        if (travel[2] == 0) {
            payout();
        }
    }

    /**
     * The stake is taken at the start; handleKey only calls this when the balance covers it, so
     * the balance stays at zero or above.
     */
    private static void spin() {
        coins -= bet * lines;
        // each reel turns further than the one left of it, so they stop left to right
        int least = 4;
        for (int i = 0; i < 3; i++) {
            int turns = random.nextInt(STRIP.length);
            // Adding whole strip lengths keeps the stop random while meeting the minimum: draws 2,
            // 9 and 5 give turns 14, 21 and 29.
            while (turns < least) {
                turns += STRIP.length;
            }
            // Travel counts half symbols and is even (28, 42 and 58 above), so a reel starting on
            // a whole symbol stops on one and its drawing shift returns to zero.
            travel[i] = 2 * turns;
            least = turns + 2;
        }
    }

    /**
     * Position p puts strip index (12 - p / 2) mod 12 in row 0, so the strip runs downward as
     * positions grow; position 4 shows 4, 5 and 0 in rows 0 to 2, and row -1 gives the symbol
     * above the window.
     */
    private static int symbolAt(int reel, int row) {
        int top = STRIP.length - positions[reel] / 2;
        return STRIP[(top + row + STRIP.length) % STRIP.length];
    }

    /**
     * Only the first lines entries of LINE_ROWS count, so one line pays the middle row, two add
     * the top, three the bottom; a row showing one symbol on all reels pays bet times its
     * multiplier, e.g. bet 2 with symbol 5 across the middle pays 200.
     */
    private static void payout() {
        lastWin = 0;
        for (int l = 0; l < lines; l++) {
            int symbol = symbolAt(0, LINE_ROWS[l]);
            if (symbol == symbolAt(1, LINE_ROWS[l]) && symbol == symbolAt(2, LINE_ROWS[l])) {
                lastWin += bet * MULTIPLIERS[symbol];
            }
        }
        if (lastWin > 0) {
            coins += lastWin;
            SlotsCanvas.sound.play(winSound, 1);
        }
        if (coins > best) {
            best = coins;
        }
        if (coins < 1) {
            settled = true;
            canvas.onGameOver(true, best);
        }
    }

    public static void handleKey(int key) {
        // bet and lines change and a spin starts only while the reels stand
        if (travel[2] > 0) {
            return;
        }
        if (KeyState.isKeyT(key)) {
            // Lines stay between 1 and the three rows of LINE_ROWS, the bet between 1 and MAX_BET.
            if (lines < LINE_ROWS.length) {
                lines++;
            }
        } else if (KeyState.isKeyB(key)) {
            if (lines > 1) {
                lines--;
            }
        } else if (KeyState.isKeyH(key)) {
            if (bet < MAX_BET) {
                bet++;
            }
        } else if (KeyState.isKeyF(key)) {
            if (bet > 1) {
                bet--;
            }
        } else if (KeyState.isKeyG(key) && coins >= bet * lines) {
            spin();
        }
    }

    /**
     * Draws the reels and the text below them; with stake false, as behind the menu, pay lines,
     * bet, lines and win are left out and only the balance shows.
     */
    private static void paintMachine(Graphics graphics, boolean stake) {
        int reelsWidth = 3 * symbolWidth + 2 * GAP;
        CanvasUtil.setColor(graphics, BACKGROUND);
        graphics.fillRect(reelX - GAP, reelY, reelsWidth + 2 * GAP, 3 * symbolHeight);
        for (int r = 0; r < 3; r++) {
            int x = reelX + r * (symbolWidth + GAP);
            // A reel on an odd position is mid-step and is drawn half a symbol lower.
            int shift = (positions[r] & 1) * symbolHeight / 2;
            CanvasUtil.setColor(graphics, 0xffffff);
            graphics.fillRect(x, reelY, symbolWidth, 3 * symbolHeight);
            graphics.setClip(x, reelY, symbolWidth, 3 * symbolHeight);
            // Four rows are drawn so the symbol entering from above fills the gap of the half-step
            // shift; the clip cuts what overflows the reel and is then set back to the game area.
            for (int row = -1; row < 3; row++) {
                symbols.setFrame(symbolAt(r, row));
                symbols.setPosition(x, reelY + row * symbolHeight + shift);
                symbols.draw(graphics);
            }
            graphics.setClip(offsetX, offsetY, width, height);
        }
        if (stake) {
            CanvasUtil.setColor(graphics, 0xff0000);
            for (int l = 0; l < lines; l++) {
                // Each played line is a red bar through the middle of its row.
                int y = reelY + LINE_ROWS[l] * symbolHeight + symbolHeight / 2;
                graphics.fillRect(reelX - GAP, y - 1, reelsWidth + 2 * GAP, 2);
            }
        }

        int lineHeight = graphics.getFont().getHeight();
        // The text starts half a line below the reels; clearing three lines removes the old
        // numbers before they are redrawn.
        int y = reelY + 3 * symbolHeight + lineHeight / 2;
        CanvasUtil.setColor(graphics, BACKGROUND);
        graphics.fillRect(offsetX, y, width, 3 * lineHeight);
        CanvasUtil.setColor(graphics, 0xffffff);
        CanvasUtil.drawAlignedString(graphics, Language.getString("gco") + " " + coins, offsetX + width / 2, y, 5);
        if (stake) {
            CanvasUtil.drawAlignedString(graphics, Language.getString("gbe") + " " + bet + "  " + Language.getString("gli") + " " + lines, offsetX + width / 2, y + lineHeight, 5);
            CanvasUtil.drawAlignedString(graphics, Language.getString("gwi") + " " + lastWin, offsetX + width / 2, y + 2 * lineHeight, 5);
        }
    }

    /**
     * A full paint clears the whole area and adds the two soft-key labels; otherwise only the
     * machine, which fills its own background, is redrawn.
     */
    public static void paintReels(Graphics graphics, boolean full) {
        if (full) {
            CanvasUtil.setColor(graphics, BACKGROUND);
            graphics.fillRect(offsetX, offsetY, width, height);
        }
        paintMachine(graphics, true);
        if (full) {
            CanvasUtil.setFont(graphics, SlotsCanvas.smallFont);
            CanvasUtil.setColor(graphics, 0xffffff);
            CanvasUtil.drawAlignedString(graphics, SlotsCanvas.startLabel, offsetX + SlotsCanvas.charWidth, SlotsCanvas.hudY, 0);
            CanvasUtil.drawAlignedString(graphics, SlotsCanvas.menuLabel, SlotsCanvas.hudX, SlotsCanvas.hudY, 0);
        }
    }

    /**
     * Returns the menu line's y: two text lines below the reels, moved down by half the space left
     * under it; with reels ending at 142, 12-pixel text and an area of 208 from 0, y = 166 + (208
     * - 166 - 12) / 2 = 181.
     */
    public static int paintMenu(Graphics graphics, boolean full) {
        int lineHeight = graphics.getFont().getHeight();
        int y = reelY + 3 * symbolHeight + 2 * lineHeight;
        y += (offsetY + height - y - lineHeight) / 2;
        if (full) {
            CanvasUtil.setColor(graphics, BACKGROUND);
            graphics.fillRect(offsetX, offsetY, width, height);
            paintMachine(graphics, false);
        }
        // clear the menu line for the moving arrows
        CanvasUtil.setColor(graphics, BACKGROUND);
        graphics.fillRect(offsetX, y, width, lineHeight);
        return y;
    }

    /**
     * The text is parsed and laid out only on a full paint, so scrolling keeps its offset between
     * calls.
     */
    public static void paintHelp(Graphics graphics, boolean full) {
        ScrollText text = SlotsCanvas.scrollText;
        if (full) {
            text.clear();
            text.parseText(Language.getString("hlp"));
            CanvasUtil.layoutScrollText(text, width, height);
        }
        CanvasUtil.setColor(graphics, 0);
        graphics.fillRect(offsetX, offsetY, width, height);
        CanvasUtil.setColor(graphics, 0xffffff);
        text.paint(graphics, false, true);
    }

    /**
     * Keys that do not scroll fall through to the pay table's keys, which lead back to the menu.
     */
    public static void handleHelpKey(int key) {
        if (KeyState.isKeyT(key)) {
            SlotsCanvas.scrollText.scrollBy(-1);
        } else if (KeyState.isKeyB(key)) {
            SlotsCanvas.scrollText.scrollBy(1);
        } else if (KeyState.isKeyF(key)) {
            SlotsCanvas.scrollText.pageUp();
        } else if (KeyState.isKeyH(key)) {
            SlotsCanvas.scrollText.pageDown();
        } else {
            handlePayTableKey(key);
        }
    }

    /**
     * The space under the title splits into one row per symbol, e.g. (208 - 12 - 4) / 6 = 32
     * pixels; the three symbols and their label are centred using the width of "x 100", the
     * longest label.
     */
    public static void paintPayTable(Graphics graphics) {
        Font font = graphics.getFont();
        int lineHeight = font.getHeight();
        int rowHeight = (height - lineHeight - 4) / MULTIPLIERS.length;
        int x = offsetX + (width - 3 * (symbolWidth + GAP) - font.stringWidth("x 100")) / 2;
        CanvasUtil.setColor(graphics, BACKGROUND);
        graphics.fillRect(offsetX, offsetY, width, height);
        CanvasUtil.setColor(graphics, 0xffffff);
        CanvasUtil.drawAlignedString(graphics, Language.getString("mga"), offsetX + width / 2, offsetY + 2, 5);
        for (int s = 0; s < MULTIPLIERS.length; s++) {
            int y = offsetY + lineHeight + 4 + s * rowHeight + (rowHeight - symbolHeight) / 2;
            symbols.setFrame(s);
            for (int k = 0; k < 3; k++) {
                symbols.setPosition(x + k * (symbolWidth + GAP), y);
                symbols.draw(graphics);
            }
            CanvasUtil.drawAlignedString(graphics, "x " + MULTIPLIERS[s], x + 3 * (symbolWidth + GAP), y + (symbolHeight - lineHeight) / 2, 0);
        }
    }

    /**
     * Other keys leave the screen as it is.
     */
    public static void handlePayTableKey(int key) {
        if (KeyState.isKeyG(key) || KeyState.isSoftLeft(key) || KeyState.isSoftRight(key)) {
            canvas.returnToMenu();
        }
    }
}
