/*
 * Exercises SuggestionController with the real prediction engine. request builds a WordComposer
 * from the typed letters and asks for predictions, with the earlier text as context. The callback
 * given to the constructor appends each delivered list to delivered. Results arrive only when the
 * main looper is idled, so type idles after requesting and request alone does not.
 */
package com.solrefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.inputmethod.latin.WordComposer;
import com.solrefen.api.AItypeSdk;
import com.solrefen.api.data.InputContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** SuggestionController's rules, with the prediction engine and its shipped word list. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionControllerTest {
    /**
     * Every list the controller delivers, oldest first; last() reads the newest.
     */
    private final List<List<CharSequence>> delivered = new ArrayList<List<CharSequence>>();
    private SuggestionController controller;

    @Before
    public void setUp() {
        AItypeSdk.initialize(RuntimeEnvironment.getApplication());
        controller = new SuggestionController((suggestions, word) -> delivered.add(suggestions));
        // Corrections start on in each test; the first test turns them off and on again itself.
        controller.setCorrectionsEnabled(true);
    }

    private WordComposer request(String typed, String before) {
        WordComposer word = new WordComposer();
        for (char c : typed.toCharArray()) {
            word.add(c, null);
        }
        controller.requestPrediction(word, new InputContext(before + typed, ""));
        return word;
    }

    private WordComposer type(String typed, String before) {
        WordComposer word = request(typed, before);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return word;
    }

    private List<CharSequence> last() {
        return delivered.get(delivered.size() - 1);
    }

    @Test
    public void correctionNeedsConfidenceAndAutoCorrect() {
        assertEquals("the", type("teh", "I saw ").getCorrection());
        // The correction is kept on the composer, while the strip's first entry stays the typed
        // text.
        assertEquals("teh", last().get(0).toString());
        // A known word is kept when a likelier neighbour is not 40 points more likely.
        assertNull(type("form", "a ").getCorrection());
        controller.setCorrectionsEnabled(false);
        assertNull(type("teh", "I saw ").getCorrection());
        // With auto word completion a completion qualifies too.
        controller.setCorrectionsEnabled(true);
        controller.setNextWordMode(true);
        assertEquals("helicopter", type("helicopte", "a ").getCorrection());
    }

    @Test
    public void staleResultsAreDroppedAndDuplicatesRemoved() {
        // Both requests are queued before the looper runs: two deliveries arrive, the older one
        // for te as an empty list and the newer one containing the.
        request("te", "");
        request("teh", "");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, delivered.size());
        assertTrue(delivered.get(0).isEmpty());
        assertTrue(last().contains("the"));
        // Two learned spellings are shown alike after a capital: once on the strip.
        AItypeSdk.getPredictionEngine().learnWord("zorblax");
        AItypeSdk.getPredictionEngine().learnWord("Zorblax");
        type("Zorbl", "");
        // The two spellings collapse to one entry, capitalised like the typed text.
        assertEquals(1, last().size());
        assertEquals("Zorblax", last().get(0).toString());
    }
}
