/*
 * Checks the slot rules in one running MIDlet, so the tests run in name order and each leaves the
 * state the next needs: a to d drive game, help and pay table by Phone keys, e to g call
 * ReelController directly from the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReelControllerTest {

    private static void waitForReels() {
        Phone.waitFor("the reels to stop", () -> ReelController.travel[2] == 0);
    }

    @Test
    public void a_spinTakesTheStake() {
        // Item 1 opens the game in state 6 at 100 coins; UP and RIGHT raise lines and bet to 2, so
        // the spin takes 2 * 2.
        Phone.choose(1);
        assertEquals(6, SlotsCanvas.state);
        assertEquals(100, ReelController.coins);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertTrue(ReelController.travel[2] > 0);
        assertEquals(100 - 2 * 2, ReelController.coins);
        waitForReels();
    }

    @Test
    public void b_pauseAndResumeKeepTheGame() {
        // The reels have stopped, so SELECT spins again; coins are read after that stake, and
        // SOFT_RIGHT leaves for the menu mid-spin.
        Phone.press(Phone.SELECT);
        int coins = ReelController.coins;
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, SlotsCanvas.state);
        int[] positions = ReelController.positions.clone();
        int[] travel = ReelController.travel.clone();
        // While paused, 300 ms of game loop must move and pay nothing.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        assertArrayEquals(positions, ReelController.positions);
        assertArrayEquals(travel, ReelController.travel);
        assertEquals(coins, ReelController.coins);

        // Item 0 returns to the game, which finishes the spin; leaving again pauses it, which is
        // why winAt resumes first.
        Phone.choose(0);
        assertEquals(6, SlotsCanvas.state);
        waitForReels();
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void c_helpOpensScrollsAndReturns() {
        Phone.choose(2);
        assertEquals(4, SlotsCanvas.state);
        // Help must be longer than the window, or paging would not move.
        Phone.waitFor("the help text", () -> SlotsCanvas.scrollText.lineCount > SlotsCanvas.scrollText.visibleLines);
        Phone.press(Phone.DOWN);
        assertEquals(1, SlotsCanvas.scrollText.scrollOffset);
        Phone.press(Phone.RIGHT);
        ScrollText text = SlotsCanvas.scrollText;
        // RIGHT pages down by visibleLines, held at the last page; LEFT pages back, held at 0.
        assertEquals(Math.min(1 + text.visibleLines, text.lineCount - text.visibleLines), text.scrollOffset);
        Phone.press(Phone.LEFT);
        assertEquals(0, text.scrollOffset);
        Phone.press(Phone.SELECT);
        assertEquals(3, SlotsCanvas.state);
    }

    @Test
    public void d_payTableOpensAndReturns() {
        Phone.choose(3);
        assertEquals(5, SlotsCanvas.state);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, SlotsCanvas.state);
    }

    // the rules, while the menu shows and the game loop leaves the reels alone

    private static void stake(int coins, int bet, int lines) {
        ReelController.coins = coins;
        ReelController.bet = bet;
        ReelController.lines = lines;
    }

    /** Lets the reels stop at the given positions, with the win of those added to the balance. */
    private static int winAt(int lines, int... stops) {
        // Without resume tick would return at once; 1000 coins keep payout from ending the game,
        // so the change in coins is the win.
        ReelController.resume();
        stake(1000, 2, lines);
        for (int i = 0; i < 3; i++) {
            // Each reel starts two half steps before its stop, modulo 24; the second tick brings
            // travel[2] to 0 and pays out.
            ReelController.positions[i] = (stops[i] + 22) % 24;
            ReelController.travel[i] = 2;
        }
        ReelController.tick();
        ReelController.tick();
        return ReelController.coins - 1000;
    }

    @Test
    public void e_playedLinesOfThreeEqualSymbolsPayBetTimesMultiplier() {
        assertEquals(3, SlotsCanvas.state);
        // at 4 the rows show symbols 4, 5 and 0; at 0 they show 0, 1 and 0
        assertEquals(2 * 100, winAt(1, 4, 4, 4));
        assertEquals(2 * (100 + 50), winAt(2, 4, 4, 4));
        assertEquals(2 * (100 + 50 + 5), winAt(3, 4, 4, 4));
        // A right reel at 0 breaks the middle (5, 5, 1) and top (4, 4, 0) lines, while the bottom
        // row reads 0 on all three and pays 2 * 5 with three lines.
        assertEquals(0, winAt(2, 4, 4, 0));
        assertEquals(2 * 5, winAt(3, 4, 4, 0));
    }

    @Test
    public void f_betAndLinesStayInBoundsAndChangeOnlyWhileTheReelsStand() {
        stake(1000, 1, 1);
        ReelController.handleKey(Phone.LEFT);
        ReelController.handleKey(Phone.DOWN);
        assertEquals(1, ReelController.bet);
        assertEquals(1, ReelController.lines);
        // Six presses pass the caps of bet 5 and three lines.
        for (int i = 0; i < 6; i++) {
            ReelController.handleKey(Phone.RIGHT);
            ReelController.handleKey(Phone.UP);
        }
        assertEquals(5, ReelController.bet);
        assertEquals(3, ReelController.lines);

        // The spin takes 5 * 3 = 15; while it runs, LEFT and SELECT change nothing.
        ReelController.handleKey(Phone.SELECT);
        assertEquals(1000 - 15, ReelController.coins);
        ReelController.handleKey(Phone.LEFT);
        ReelController.handleKey(Phone.SELECT);
        assertEquals(5, ReelController.bet);
        assertEquals(1000 - 15, ReelController.coins);
        // No tick runs in the menu, so travel is cleared by hand for handleKey to take keys in the
        // next test.
        ReelController.travel[0] = ReelController.travel[1] = ReelController.travel[2] = 0;
    }

    @Test
    public void g_spinIsRefusedWhenTheBalanceIsShort() {
        // The stake of 3 * 2 = 6 exceeds the balance of 5.
        stake(5, 3, 2);
        ReelController.handleKey(Phone.SELECT);
        assertEquals(5, ReelController.coins);
        assertEquals(0, ReelController.travel[2]);
    }
}
