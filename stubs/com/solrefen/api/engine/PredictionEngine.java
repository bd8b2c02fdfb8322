package com.solrefen.api.engine;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solrefen.api.data.Prediction;
import com.solrefen.api.data.ScoredPredictionResult;
import com.solrefen.api.errors.EngineUnavailableException;
import com.solrefen.api.errors.PredictionApiException;
import com.solrefen.api.errors.RequestRejectedException;
import com.solrefen.core.data.Candidate;
import com.solrefen.core.data.PredictionRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's prediction engine (the SDK can't be had). It completes and corrects the
 * typed word from a word list with counts ("word count" lines) and from the words the user picked
 * (kept in the given preferences), and answers each request through its callback, posted to the
 * looper of the thread that submitted it, as the SDK does. Confidences run from 0 to 100.
 */
public final class PredictionEngine {
    private static final int MAX_PREDICTIONS = 10;

    private final Map<String, Integer> words = new HashMap<String, Integer>();
    private final SharedPreferences learned;
    private double logMaxCount;
    private long lastRequestId;

    public PredictionEngine(SharedPreferences learned) {
        this.learned = learned;
    }

    /** Reads a word list: one "word count" per line. */
    public void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line; (line = reader.readLine()) != null;) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) {
                int count = Integer.parseInt(parts[1]);
                words.put(parts[0].toLowerCase(Locale.ROOT), count);
                logMaxCount = Math.max(logMaxCount, Math.log1p(count));
            }
        }
        reader.close();
    }

    /** Takes a word the user picked; each pick makes it likelier. A listed word is kept as listed. */
    public void learnWord(String word) {
        if (words.containsKey(word.toLowerCase(Locale.ROOT))) {
            word = word.toLowerCase(Locale.ROOT);
        }
        learned.edit().putInt(word, learned.getInt(word, 0) + 1).apply();
    }

    /** Forgets a word the user picked, in whatever case it was learned. */
    public void forgetWord(String word) {
        SharedPreferences.Editor editor = learned.edit();
        for (String learnedWord : learned.getAll().keySet()) {
            if (learnedWord.equalsIgnoreCase(word)) {
                editor.remove(learnedWord);
            }
        }
        editor.apply();
    }

    /**
     * Computes the answer now and hands it to the request's callback from the submitting thread's
     * looper.
     *
     * @return the id the answer will carry; later requests get higher ids
     */
    public synchronized long submit(final PredictionRequest request) throws PredictionApiException {
        if (request.getCallback() == null || request.getKeys() == null) {
            throw new RequestRejectedException("a request needs a callback and the typed keys");
        }
        if (words.isEmpty()) {
            throw new EngineUnavailableException("no word list loaded");
        }
        final long id = ++lastRequestId;
        final ScoredPredictionResult result = predict(request);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onPrimaryResult(PredictionEngine.this, id, result);
            }
        });
        return id;
    }

    private ScoredPredictionResult predict(PredictionRequest request) {
        StringBuilder typedBuilder = new StringBuilder();
        for (int[] key : request.getKeys()) {
            typedBuilder.appendCodePoint(key[0]);
        }
        String typed = typedBuilder.toString();
        String lower = typed.toLowerCase(Locale.ROOT);
        boolean capitalizeFirst = request.isAutoCapitalize() && isSentenceStart(request.getTextBefore(), typed);

        Map<String, Integer> scores = new HashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : words.entrySet()) {
            scores.put(entry.getKey(), (int) Math.round(100 * Math.log1p(entry.getValue()) / logMaxCount));
        }
        for (Map.Entry<String, ?> entry : learned.getAll().entrySet()) {
            int score = Math.min(100, 50 + 10 * (Integer) entry.getValue());
            Integer known = scores.get(entry.getKey());
            scores.put(entry.getKey(), known == null ? score : Math.max(known, score));
        }

        int typedWordConfidence = 0;
        List<Candidate> candidates = new ArrayList<Candidate>();
        if (lower.length() > 0) {
            for (Map.Entry<String, Integer> entry : scores.entrySet()) {
                String word = entry.getKey();
                String wordLower = word.toLowerCase(Locale.ROOT);
                int score = entry.getValue();
                if (wordLower.equals(lower)) {
                    typedWordConfidence = Math.max(typedWordConfidence, score);
                    candidates.add(candidate(word, typed, score, false, false, capitalizeFirst));
                } else if (wordLower.startsWith(lower)) {
                    // The less of the word was typed, the less sure: by the square of the typed share.
                    int confidence = score * lower.length() * lower.length() / (wordLower.length() * wordLower.length());
                    candidates.add(candidate(word, typed, confidence, false, true, capitalizeFirst));
                } else {
                    int penalty = correctionPenalty(lower, wordLower, request.getKeys());
                    if (penalty >= 0) {
                        candidates.add(candidate(word, typed, Math.max(0, score - penalty), true, false,
                                capitalizeFirst));
                    }
                }
            }
        }
        // Best first; equal confidences keep a stable order by text.
        Collections.sort(candidates, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate a, Candidate b) {
                int byConfidence = b.getConfidence() - a.getConfidence();
                return byConfidence != 0 ? byConfidence : a.getText().compareTo(b.getText());
            }
        });
        List<Prediction> predictions = new ArrayList<Prediction>();
        String correction = null;
        String completion = null;
        for (Candidate candidate : candidates) {
            if (predictions.size() < MAX_PREDICTIONS) {
                predictions.add(candidate);
            }
            // A correction replaces the typed word: another word, or the same in another case.
            if (correction == null && !candidate.isCompletion() && !candidate.getText().equals(typed)) {
                correction = candidate.getText();
            }
            if (completion == null && candidate.isCompletion()) {
                completion = candidate.getText();
            }
        }
        return new ScoredPredictionResult(predictions, correction, completion, typedWordConfidence);
    }

    /** The word in the case of what was typed: all capitals, a capital first letter, or as listed. */
    private static Candidate candidate(String word, String typed, int confidence, boolean correction,
            boolean completion, boolean capitalizeFirst) {
        String text = word;
        boolean typedCapital = Character.isUpperCase(typed.codePointAt(0));
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.ROOT))) {
            text = word.toUpperCase(Locale.ROOT);
        } else if (typedCapital || capitalizeFirst) {
            text = word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
        }
        return new Candidate(text, confidence, correction, completion, capitalizeFirst && !typedCapital);
    }

    /** True when the text before the typed word is empty or ends a sentence. */
    private static boolean isSentenceStart(CharSequence textBefore, String typed) {
        String before = textBefore == null ? "" : textBefore.toString();
        if (before.endsWith(typed)) {
            before = before.substring(0, before.length() - typed.length());
        }
        before = before.trim();
        return before.length() == 0 || ".!?".indexOf(before.charAt(before.length() - 1)) >= 0;
    }

    /**
     * How much less likely a word is when it differs from the typed one by one slip: a key next to
     * the one meant (5), two keys swapped (5), a key missed or doubled (15), another key (20); -1 if
     * it differs by more. Words of one letter are not corrected.
     */
    private static int correctionPenalty(String typed, String word, List<int[]> keys) {
        if (typed.length() < 2) {
            return -1;
        }
        if (typed.length() == word.length()) {
            int first = -1;
            int differences = 0;
            for (int i = 0; i < typed.length(); i++) {
                if (typed.charAt(i) != word.charAt(i)) {
                    differences++;
                    if (first < 0) {
                        first = i;
                    }
                }
            }
            if (differences == 1) {
                int[] near = keys.get(first);
                for (int i = 1; i < near.length; i++) {
                    if (Character.toLowerCase(near[i]) == word.charAt(first)) {
                        return 5;
                    }
                }
                return 20;
            }
            if (differences == 2 && first + 1 < typed.length() && typed.charAt(first) == word.charAt(first + 1)
                    && typed.charAt(first + 1) == word.charAt(first)) {
                return 5;
            }
            return -1;
        }
        String longer = typed.length() > word.length() ? typed : word;
        String shorter = longer == typed ? word : typed;
        if (longer.length() - shorter.length() != 1) {
            return -1;
        }
        for (int i = 0; i < longer.length(); i++) {
            if ((longer.substring(0, i) + longer.substring(i + 1)).equals(shorter)) {
                return 15;
            }
        }
        return -1;
    }
}
