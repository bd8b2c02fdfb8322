/*
 * requestPrediction stores the caller's WordComposer as the current word, clears its old
 * correction, and submits the text around the cursor and the typed keys to the SDK engine, keeping
 * the returned request id. The engine answers through onPrimaryResult, where buildSuggestions
 * decides, under the autocorrect and next-word settings, whether the top scored candidate becomes
 * the word's correction, then appends the predicted words and removes duplicates. The list and the
 * updated word go to the SuggestionListener. Secondary results and all errors are ignored.
 */
package com.solrefen.android;

import android.text.TextUtils;
import android.util.Log;

import com.solrefen.android.client.ClientConfig;
import com.solrefen.api.AItypeSdk;
import com.solrefen.api.data.InputContext;
import com.solrefen.api.data.Prediction;
import com.solrefen.api.data.PredictionResult;
import com.solrefen.api.data.ScoredPrediction;
import com.solrefen.api.data.ScoredPredictionResult;
import com.solrefen.api.engine.PredictionCallback;
import com.solrefen.api.engine.PredictionEngine;
import com.solrefen.api.errors.EngineUnavailableException;
import com.solrefen.api.errors.PredictionApiException;
import com.solrefen.api.errors.RequestRejectedException;
import com.solrefen.core.data.Candidate;
import com.solrefen.core.data.PredictionRequest;
import com.android.inputmethod.latin.WordComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Turns prediction engine results into suggestion lists for the current word
// and hands them to the SuggestionListener.
public final class SuggestionController implements PredictionCallback {
	public SuggestionController(final SuggestionListener callback) {
		this.callback = callback;
		// This buffer is refilled on each result, but dedupe returns a new list, so the listener
		// never holds the buffer itself.
		this.suggestions = new ArrayList<CharSequence>(10);
	}

	/**
	 * Synchronized because each call rewrites the shared buffer and the current word's correction
	 * state.
	 */
	private synchronized ArrayList<CharSequence> buildSuggestions(final PredictionResult result, final long callbackReferenceId) {

		this.suggestions.clear();

		// A callback id below the latest requestId comes from a superseded request: id 7 arriving
		// after request 8 was submitted gives no predictions and an empty list, as do null or
		// empty results.
		final boolean addPredictedWords = result != null && callbackReferenceId >= this.requestId
				&& result.getPredictions() != null && result.getPredictions().size() > 0;

		if ((this.currentWord != null) && addPredictedWords) {

			// Only scored results can set a correction; plain results go straight to the predicted
			// words, leaving the correction that requestPrediction cleared.
			if (result instanceof ScoredPredictionResult) {
				if (this.autoCorrect || this.nextWordMode) {

					boolean gotScoredCandidate = false;
					ScoredPredictionResult scoredResult = (ScoredPredictionResult) result;
					// A usable candidate needs non-empty typed text, a first prediction that is a
					// Candidate with non-empty text, and a correction or completion on the result.
					if (!TextUtils.isEmpty(this.currentWord.getTypedWord())) {
						final ScoredPrediction first = (ScoredPrediction) scoredResult.getPredictions().get(0);
						if (first != null && !TextUtils.isEmpty(first.getText())
									&& (!TextUtils.isEmpty(scoredResult.getCorrection()) || !TextUtils
											.isEmpty(scoredResult.getCompletion()))
									&& first instanceof Candidate) {
							gotScoredCandidate = true;
						}
					}

					if (gotScoredCandidate) {
						
						final int currentWordConfidence = scoredResult.getTypedWordConfidence();
						this.currentWord.setTypedWordConfidence(currentWordConfidence);
						final Candidate candidate = (Candidate) (result
								.getPredictions().get(0));
						// With autocorrect off, the candidate's confidence counts as 0. In
						// next-word mode a correction or a completion qualifies; otherwise only a
						// correction that is not also a completion.
						final int candidateConfidence = ((gotScoredCandidate) && this.autoCorrect)
								&& ((this.nextWordMode && (candidate.isCorrection() || candidate.isCompletion()))
									|| (!this.nextWordMode && candidate.isCorrection() && !candidate.isCompletion())) ? candidate.getConfidence() : 0;
						
						final boolean candidateCapitalizeFirst = candidate.shouldCapitalizeFirst();
						this.currentWord.setCapitalizedByEngine(candidateCapitalizeFirst);

						// For example, a candidate at 75 against a typed word at 30 gives diff 45
						// and is applied, 60 against 30 gives 30 and is not, and 35 against 0
						// passes the second test. An engine capitalization request applies it
						// regardless.
						final int diff = candidateConfidence - currentWordConfidence;
						final boolean handledConfidence = (diff >= 40)
								|| ((currentWordConfidence == 0) && candidateConfidence >= 30);
						if (handledConfidence || candidateCapitalizeFirst) {
							String candidateText = candidate.getText();
						
							// Unless the engine capitalised it, the candidate is upper-cased entirely
							// when the typed word is all upper case, or only its first character
							// when the typed word's first character is, using the current locale.
							if (!this.currentWord.isCapitalizedByEngine()) {
								if (this.currentWord.isAllUpperCase()) {
									candidateText = candidate.getText().toUpperCase(this.locale);
								} else if (this.currentWord.isFirstCharCapitalized()) {
									candidateText = String.valueOf(candidate.getText().charAt(0)).toUpperCase(this.locale);
									if (candidate.getText().length() > 1)
										candidateText = candidateText + candidate.getText().subSequence(1, candidate.getText().length());
								} else {
									candidateText = candidate.getText();
								}
							}


							// The typed word goes first, ahead of the predictions appended later,
							// and the cased candidate text is stored as the word's correction.
							this.suggestions.add(0, this.currentWord.getTypedWord().toString());
							this.currentWord.setCorrection(candidateText);

							if (ClientConfig.isDebugEnabled()) {
								for (final Prediction p : (List<Prediction>) result.getPredictions()) {
									Log.i("ExampleKeyboard", "Got correction list. Confidence = " + ((ScoredPrediction) p).getConfidence() + ", Word = " + p.getWord());
						        }
				                Log.i("ExampleKeyboard", "GotScoredPredictionAsync. User Typed= " + this.currentWord.getTypedWord() + ", TypedWord Confidence = " + this.currentWord.getTypedWordConfidence());
				                Log.i("ExampleKeyboard", "GotScoredPredictionAsync. CorrectionOffer= " + this.currentWord.getCorrection() + ", Correction Confidence= " + candidateConfidence);
							}
						} else {
							
							// A rejected or missing candidate resets the word the same way in both
							// branches: no correction, no engine capitalization and a typed
							// confidence of Integer.MAX_VALUE.
							this.currentWord.setCorrection(null);
							this.currentWord.setCapitalizedByEngine(false);
							this.currentWord.setTypedWordConfidence(Integer.MAX_VALUE);
						}
					} else {
						this.currentWord.setCorrection(null);
						this.currentWord.setCapitalizedByEngine(false);
						this.currentWord.setTypedWordConfidence(Integer.MAX_VALUE);
					}
				} else {
					// With neither autocorrect nor next-word mode, only the correction is cleared,
					// and the confidence stays as it was.
					this.currentWord.setCorrection(null);
				}
			}
			// Runs for every current, non-empty result once currentWord is set, whether or not it
			// is scored.
			addPredictedWords(result);
		}
		return dedupe(this.suggestions);

	}

	/**
	 * Keeps the engine's order, skipping null predictions and empty words.
	 */
	private void addPredictedWords(final PredictionResult result) {
		for (final Prediction p : (List<Prediction>) result.getPredictions()) {
			if (p != null) {
				final String word = p.getWord();
				if (!TextUtils.isEmpty(word)) {
					this.suggestions.add(word);
					if (ClientConfig.isDebugEnabled()) {
						Log.i("ExampleKeyboard", "GotPredictionAsync. Word= " + word);
					}
				}
			}
		}
	}

	/**
	 * Keeps the first occurrence by equals and drops empty entries; for example ["cat", "cat",
	 * "car"] becomes ["cat", "car"], so a typed word equal to a prediction appears once, at the
	 * front.
	 */
	private static ArrayList<CharSequence> dedupe(ArrayList<CharSequence> suggestions) {
    	ArrayList<CharSequence> dedup = new ArrayList<CharSequence>(suggestions.size());
    	for (CharSequence word : suggestions) {
    		if (dedup.contains(word) || TextUtils.isEmpty(word)) {
    			continue;
			}
			dedup.add(word);
    	}
    	return dedup;
	}

    @Override
	public void onPrimaryResult(final PredictionEngine dictionary,
			final long callbackReferenceId,
			final PredictionResult realtimeData) {
        // The listener is called even with an empty list, for example for a stale result.
        final ArrayList<CharSequence> suggestionsResult = this.buildSuggestions(realtimeData, callbackReferenceId);
        this.callback.onSuggestionsReady(suggestionsResult, this.currentWord);
    }

	@Override
	public void onSecondaryResult(final PredictionEngine dictionary,
			final long callbackReferenceId,
			final PredictionResult realtimeData) {}

    private final ArrayList<CharSequence> suggestions;
    private final SuggestionListener callback;

    /**
     * Replaced on each requestPrediction, even with null; a null word makes buildSuggestions
     * return an empty list.
     */
    private WordComposer currentWord = new WordComposer();
    private Locale locale = Locale.US;

	@Override
	public void onSecondaryError(final PredictionEngine dictionary, final long callbackReferenceId,
			final Exception e) {

	}

	@Override
	public void onPrimaryError(final PredictionEngine dictionary, final long callbackReferenceId,
			final Exception e) {

	}

    private boolean autoCapitalize;
    private boolean nextWordMode;
    private boolean autoCorrect;
    /**
     * Id returned by the last successful submit; it stays 0 until the first one.
     */
    private long requestId;

    public void requestPrediction(WordComposer keyboardWord, InputContext panelInfo) {
		
        if (ClientConfig.isDebugEnabled() && keyboardWord != null) {
            Log.i("ExampleKeyboard", "TypedWord= " + keyboardWord.getTypedWord()
                    + ", KeyDetector: " + keyboardWord.getTypedKeys());
        }

        // Rejected requests, an unavailable engine and other API errors are dropped silently; any
        // other exception is logged.
        try {
            
            if (keyboardWord != null) {
                // clear any previous correction on the word
                keyboardWord.setCorrection(null);
                keyboardWord.setCapitalizedByEngine(false);
            }
            
            this.currentWord = keyboardWord;
            PredictionEngine dictionary = AItypeSdk.getPredictionEngine();
            if (dictionary != null) {
                // The returned id becomes the cut-off that buildSuggestions uses, and the
                // autoCapitalize flag is passed to the engine with the request.
                this.requestId = dictionary.submit(new PredictionRequest(
                        panelInfo.getTextBefore(), panelInfo.getTextAfter(), keyboardWord.getTypedKeys(), this,
                        this.autoCapitalize));
            }
        } catch (RequestRejectedException e) {
        } catch (EngineUnavailableException e) {
        } catch (PredictionApiException e) {
        } catch (Exception e) {
            Log.e("ExampleKeyboard", "Prediction exeption", e);
        }
    }

    /**
     * Read on each result. With this off no candidate gets a non-zero confidence, though an engine
     * capitalization request can still set a correction.
     */
    public void setCorrectionsEnabled(boolean enabled) {
        this.autoCorrect = enabled;
    }
    
    /**
     * Used only to upper-case the candidate so that it matches the casing of the typed word.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Also enables the scored-candidate branch while corrections are off.
     */
    public void setNextWordMode(boolean nextWordMode) {
        this.nextWordMode = nextWordMode;
    }

    public void setAutoCapitalize(boolean autoCapitalize) {
        this.autoCapitalize = autoCapitalize;
    }

}
