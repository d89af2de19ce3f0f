import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTableTest {

    /** Starts a new game at 100 and spins with a balance of one until the game is over. */
    private static void playToTheEnd() {
        // A settled game makes prepare start afresh at 100.
        ReelController.settled = true;
        Phone.choose(1);
        assertEquals(100, ReelController.coins);
        while (SlotsCanvas.state == 6) {
            // Game over can leave state 6 before the wait for the reels ends.
            Phone.waitFor("the reels to stop", () -> ReelController.travel[2] == 0 || SlotsCanvas.state != 6);
            // a key that no screen takes: handled only once the stop has been paid out
            Phone.press('0');
            if (SlotsCanvas.state == 6) {
                // With a balance and stake of 1, a spin leaves at most 0 + 100, so the best
                // balance stays 100.
                ReelController.coins = 1;
                ReelController.bet = 1;
                ReelController.lines = 1;
                Phone.press(Phone.SELECT);
            }
        }
    }

    @Test
    public void gameEndLeadsThroughTheNameEntryToTheSavedTable() {
        playToTheEnd();
        // the default table ends with 100 and 50: the best balance, 100, takes rank 10
        assertEquals(7, SlotsCanvas.state);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the high score table", () -> SlotsCanvas.state == 8);
        assertEquals("SMOTS", SlotsCanvas.scores.getName(10));
        // A fresh table reads back what save wrote to "HiS".
        ScoreTable saved = new ScoreTable("HiS", 10);
        assertEquals(10, saved.size());
        assertEquals("SMOTS", saved.getName(10));
        assertEquals(100, saved.getScore(10));
        assertEquals(500, saved.getScore(1));
        Phone.press(Phone.SELECT);

        // 100 again ranks below the equal entry, past the full table: straight to the table
        playToTheEnd();
        assertEquals(8, SlotsCanvas.state);
        Phone.press(Phone.SELECT);
    }

    @Test
    public void newEntriesRankBelowEqualScoresAndDropTheLastOfAFullTable() {
        ScoreTable table = new ScoreTable("rules", 3);
        assertEquals(0, table.size());
        // On an empty table any score takes rank 1.
        assertEquals(1, table.slotIndex(0));
        table.setName("A", 30);
        table.setName("B", 10);
        assertEquals(2, table.slotIndex(30 - 1));
        assertEquals(2, table.slotIndex(10 + 1));
        assertEquals(3, table.slotIndex(10));
        table.setName("C", 10);
        // With 30, 10 and 10 held, a 10 would rank 4, past the capacity of 3.
        assertEquals(0, table.slotIndex(10));
        // D is refused, so C stays third.
        table.setName("D", 10);
        assertEquals(3, table.size());
        assertEquals("C", table.getName(3));
        // E takes rank 2, and the last entry, C, drops off.
        table.setName("E", 20);
        assertEquals(3, table.size());
        assertEquals("E", table.getName(2));
        assertEquals("B", table.getName(3));
        assertEquals(10, table.getScore(3));
    }
}
