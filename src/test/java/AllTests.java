import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** One MIDlet runs for all tests: the start comes first, leaving it last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartTest.class, LanguageTest.class, ReelControllerTest.class, ScoreTableTest.class, KeyStateTest.class, ScrollTextTest.class, QuitTest.class})
public class AllTests {
}
