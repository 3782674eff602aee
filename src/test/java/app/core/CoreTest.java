/*
 * Robolectric tests for the coin balance, stored start-up flags, text helpers, language selection
 * and string lookup. Each test restores static app state with AppState.reset and re-initialises
 * Prefs on the new application. restartPrefs repeats this mid-test, so only what Prefs wrote to
 * storage survives, as across a process restart.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // reset must run before Prefs.init; otherwise restoring static fields would undo the init.
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
    }

    @Test
    public void coinsAreAddedSpentAndSurviveARestart() throws Exception {
        // Worked sequence: the balance starts at 1100, +25 gives 1125, and −100 gives 1025, with
        // 1125 as the previous balance. Spending 5000 is expected to leave 0 rather than a
        // negative amount, and addCoins(−40) is then expected to leave 40.
        assertEquals(1100, CoinBalance.getBalance());
        CoinBalance.addCoins(25);
        CoinBalance.spendCoins(100);
        assertEquals(1025, CoinBalance.getBalance());
        assertEquals(1125, CoinBalance.getPreviousBalance());
        CoinBalance.spendCoins(5000);
        assertEquals(0, CoinBalance.getBalance());
        CoinBalance.addCoins(-40);
        assertEquals(40, CoinBalance.getBalance());

        // The 40 must now come from storage, because reset put the static state back.
        restartPrefs();
        assertEquals(40, CoinBalance.getBalance());
    }

    @Test
    public void startUpFlagsAreStoredAndReadBack() throws Exception {
        // A new application has empty storage, so both flags start false.
        assertFalse(Prefs.isTrainingDbInstalled());
        assertFalse(Prefs.isPremiumUnlocked());
        Prefs.setTrainingDbInstalled(true);
        Prefs.setCanStartDictionary(true);
        Prefs.setCanShowNotification(false);

        restartPrefs();
        assertTrue(Prefs.isTrainingDbInstalled());
        assertTrue(Prefs.canStartDictionary());
        assertFalse(Prefs.canShowNotification());
        // Premium stays locked because nothing set it, even though other flags were written.
        assertFalse(Prefs.isPremiumUnlocked());
    }

    @Test
    public void textIsSplitAndTrimmed() {
        // An empty field between two separators is kept, and a trailing separator yields a final
        // empty string.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, TextUtils2.splitByChar("a|b||c", '|'));
        assertArrayEquals(new String[]{"a", ""}, TextUtils2.splitByChar("a|", '|'));
        assertEquals("word", TextUtils2.trimChars("\"word!\"", TextUtils2.PUNCTUATION_CHARS));
        // A string made only of punctuation trims down to the empty string.
        assertEquals("", TextUtils2.trimChars("?!", TextUtils2.PUNCTUATION_CHARS));
        assertEquals("x y", TextUtils2.trimLeadingWhitespace(" \t x y"));
    }

    @Test
    public void nativeLanguageIsSelectedAndTheOtherIsPrimary() throws Exception {
        // The saved native language becomes the selected one, and the other language is primary.
        // Selecting az swaps the two.
        Prefs.saveString("nativeLangCode", "en");
        AdConfig config = AdConfig.getInstance(context);
        assertEquals("en", config.getSelectedLanguage().getCode());
        assertEquals("az", config.getPrimaryLanguage().getCode());
        config.selectLanguage("az");
        assertEquals("az", config.getSelectedLanguage().getCode());
        assertEquals("en", config.getPrimaryLanguage().getCode());
    }

    @Test
    public void stringsComeFromResourcesAndUnknownKeysStayKeys() {
        assertEquals(context.getString(app.config.R.string.english), Strings.get(context, "english"));
        // Ensures the resource text differs from its key, so the previous assertion could not pass
        // through the unknown-key fallback.
        assertFalse(Strings.get(context, "english").equals("english"));
        // A key with no matching string resource is returned unchanged.
        assertEquals("noSuchKey", Strings.get(context, "noSuchKey"));
    }

    private void restartPrefs() throws Exception {
        AppState.reset();
        Prefs.init(context);
    }
}
