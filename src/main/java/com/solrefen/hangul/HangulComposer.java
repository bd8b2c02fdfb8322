package com.solrefen.hangul;

import android.inputmethodservice.Keyboard;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.BaseKeyboard;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

public final class HangulComposer {
	private static final SparseIntArray keyToJamoMap = new ShiftedKeyMap();
	private static char ACTION_DELETE = '\0';
	private static char ACTION_START = '\u0001';
	private static char ACTION_NEW_COMPOSING = '\u0002';
	private static char ACTION_REPLACE_CHAR = '\u0003';
	private static char ACTION_APPEND = '\u0004';
	private static char ACTION_SET_SECOND_CHAR = '\u0005';
	private static char ACTION_DELETE_LAST_JAMO = '\u0006';
	private static char ACTION_RESET = '\u0007';
	// Syllables are built as 44032 + (lead * 21 + vowel) * 28 + tail;
	// 12593 and 12623 are the first compatibility consonant and vowel.
	static final char[] leadJamo;
	static final char[] tailJamo;
	static final int[] keyToJamo;
	private static int[] pendingKeys = new int[6];
	private static int[] pendingIndices = new int[3];
	private int composingFlag = 0;
	private int stage = 0;
	private final char[] emptyTable = {};
	private final char[] medialTable = {
			23, 1, 21, 7, 2, 11, 9, 1, 15, 4, 5, 0,
			0, 0, 0, 6, 3, 0, 0, 0, 0, 8, 0, 0,
			0, 0, 0, 10, 0, 0, 0, 0, 0, 14, 0, 0,
			13, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0,
			19, 20, 0, 18, 0, 0, 0, 0, 0, 0, 0, 0,
			17, 16, 0, 22, 16, 0, 0, 0, 0, 0, 3, 0 };
	private final char[] medialTransitions = {
			1, 4, 7, 8, 16, 17, 19, 21, 22,
			24, 0, 0, 0, 0, 0, 3, 0, 0,
			1, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 31, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 32, 5,
			0, 0, 0, 0, 0, 0, 0, 0, 33,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 25, 0, 0, 0, 0, 0, 0,
			9, 0, 44, 0, 0, 11, 12, 43, 0,
			36, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 14, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 39, 0, 0,
			0, 0, 45, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 38, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 43, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 26, 18, 0, 0,
			0, 0, 0, 0, 0, 0, 41, 0, 0,
			0, 0, 0, 0, 0, 0, 20, 0, 0,
			0, 0, 0, 0, 0, 0, 19, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 23,
			0, 0, 0, 0, 0, 0, 0, 0, 42,
			2, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 28, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 29, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 7, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 17, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 3, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 35, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 34,
			0, 0, 0, 0, 0, 0, 0, 0, 5,
			0, 0, 0, 0, 0, 0, 0, 32, 0,
			37, 0, 0, 0, 0, 0, 0, 0, 0,
			9, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 11, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 12, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 18, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 22,
			0, 0, 0, 0, 0, 0, 0, 15, 0,
			0, 0, 13, 0, 0, 0, 0, 0, 0,
			0, 0, 44, 0, 0, 0, 0, 0, 0 };
	private final char[] finalPairTable = { 0, 1, 0, 2, 1, 10, 0, 3, 4, 13, 4, 19, 0, 4, 0, 6, 8, 1, 8, 7, 8, 8, 8, 10, 8, 17,
			8, 18, 8, 19, 0, 7, 0, 8, 17, 10, 0, 10, 0, 11, 0, 12, 0, 13, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19 };
	private final char[] finalSecondTable = { 0, 5, 0, 9, 1, 19, 1, 11, 4, 12, 4, 15, 4, 14, 4, 19, 8, 16, 8, 2, 8, 9, 8, 11,
			17, 19, 17, 11, 0, 14, 8, 12, 8, 4, 8, 5 };
	private final char[] finalCodeTable = { 0, 0, 1, 1, 4, 4, 4, 8, 8, 8, 8, 17, 17, 0, 8, 8, 8 };
	private final char[] leadCompatTable = { 0, 1, 3, 6, 7, 8, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
	private final char[] tailIndexTable = { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29 };
	private final char[] tailToFinalTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 11, 11, 0, 0, 16, 16, 16, 0, 0, 21, 0 };
	private final int[] keyRowMap = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2 };
	private char composingStage;
	private BaseKeyboard hangulKeyboard;
	private int lastKeyCode;
	private LatinIME latinIme;
	private char composingLeadIndex;
	private char composingVowelIndex;
	private char composingTailIndex;
	private char composingExtraTailIndex;

	public HangulComposer(LatinIME ime) {
		this.lastKeyCode = -1;
		this.composingStage = '\0';
		this.latinIme = ime;
	}

	static {
		final char[] array = new char[30];
		array[1] = 1;
		array[2] = '\t';
		array[3] = '\u0002';
		array[4] = '\f';
		array[5] = '\u0012';
		array[6] = '\u0003';
		array[7] = '\u0004';
		array[8] = '\u0005';
		array[10] = '\u0006';
		array[11] = '\u0007';
		array[12] = '\t';
		array[13] = '\u0010';
		array[14] = '\u0011';
		array[15] = '\u0012';
		array[16] = '\u0006';
		array[17] = '\u0007';
		array[18] = '\b';
		array[19] = '\t';
		array[20] = '\t';
		array[21] = '\n';
		array[22] = '\u000b';
		array[23] = '\f';
		array[24] = '\r';
		array[25] = '\u000e';
		array[26] = '\u000f';
		array[27] = '\u0010';
		array[28] = '\u0011';
		array[29] = '\u0012';
		leadJamo = array;
		final char[] array2 = new char[31];
		array2[1] = 1;
		array2[2] = '\u0002';
		array2[3] = '\u0003';
		array2[4] = '\u0004';
		array2[5] = '\u0005';
		array2[6] = '\u0006';
		array2[7] = '\u0007';
		array2[9] = '\b';
		array2[10] = '\t';
		array2[11] = '\n';
		array2[12] = '\u000b';
		array2[13] = '\f';
		array2[14] = '\r';
		array2[15] = '\u000e';
		array2[16] = '\u000f';
		array2[17] = '\u0010';
		array2[18] = '\u0011';
		array2[20] = '\u0012';
		array2[21] = '\u0013';
		array2[22] = '\u0014';
		array2[23] = '\u0015';
		array2[24] = '\u0016';
		array2[26] = '\u0017';
		array2[27] = '\u0018';
		array2[28] = '\u0019';
		array2[29] = '\u001a';
		array2[30] = '\u001b';
		tailJamo = array2;
		final int[] array3 = new int[52];
		array3[0] = 16;
		array3[1] = 47;
		array3[2] = 25;
		array3[3] = 22;
		array3[4] = 6;
		array3[5] = 8;
		array3[6] = 29;
		array3[7] = 38;
		array3[8] = 32;
		array3[9] = 34;
		array3[10] = 30;
		array3[11] = 50;
		array3[12] = 48;
		array3[13] = 43;
		array3[14] = 31;
		array3[15] = 35;
		array3[16] = 17;
		array3[18] = 3;
		array3[19] = 20;
		array3[20] = 36;
		array3[21] = 28;
		array3[22] = 23;
		array3[23] = 27;
		array3[24] = 42;
		array3[25] = 26;
		array3[26] = 16;
		array3[27] = 47;
		array3[28] = 25;
		array3[29] = 22;
		array3[30] = 7;
		array3[31] = 8;
		array3[32] = 29;
		array3[33] = 38;
		array3[34] = 32;
		array3[35] = 34;
		array3[36] = 30;
		array3[37] = 50;
		array3[38] = 48;
		array3[39] = 43;
		array3[40] = 33;
		array3[41] = 37;
		array3[42] = 18;
		array3[43] = 1;
		array3[44] = 3;
		array3[45] = 21;
		array3[46] = 36;
		array3[47] = 28;
		array3[48] = 24;
		array3[49] = 27;
		array3[50] = 42;
		array3[51] = 26;
		keyToJamo = array3;
	}

	public final void reset() {
		this.clearState();
	}

	public final void processKey(int n, final StringBuilder sb, final boolean nonLetter, final LatinKeyboardBaseView latinKeyboardBaseView, final InputConnection inputConnection, final boolean composeLetters) {
		if (latinKeyboardBaseView == null || latinKeyboardBaseView.getKeyboard() == null || inputConnection == null) {
			return;
		}
		final BaseKeyboard baseKeyboard = latinKeyboardBaseView.getKeyboard();
		if (nonLetter) {
			if (baseKeyboard.isKoreanQwerty()) {
				this.clearState();
				sendKey(n, inputConnection);
				sb.setLength(0);
				return;
			}
			if (baseKeyboard != this.hangulKeyboard) {
				return;
			}
			switch (this.composingStage) {
				case 4: {
					if (sb.length() > 0) {
						sb.setLength(0);
						inputConnection.finishComposingText();
					}
					this.resetComposer();
					return;
				}
				default: {
					this.resetComposer();
					sendKey(n, inputConnection);
					return;
				}
			}
		} else {
			if (n == Keyboard.KEYCODE_DELETE) {
				if (baseKeyboard.isKoreanQwerty()) {
					this.applyAction(-2, ACTION_DELETE, sb, inputConnection);
					return;
				}
				if (baseKeyboard != this.hangulKeyboard) {
					return;
				}
				this.applyHangulAction('\0', ACTION_RESET, sb, inputConnection);
				return;
			} else if (n == Keyboard.KEYCODE_SHIFT) {
				this.updateComposingFlag(!latinKeyboardBaseView.isShifted(), latinKeyboardBaseView);
				return;
			} else if (baseKeyboard.isKoreanQwerty()) {
				int shiftedKey = 0;
				// keys found in the map stand for a shifted letter
				if (HangulComposer.keyToJamoMap.indexOfKey(n) >= 0) {
					n = HangulComposer.keyToJamoMap.get(n);
					shiftedKey = 1;
				}
				// jamo indices below 30 are consonants, the rest vowels
				int intValue = -1;
				// lower case letter
				if (n >= 97 && n <= 122) {
					// neither a shifted key nor shift mode: plain jamo
					if (shiftedKey == 0 && this.composingFlag == 0) {
						intValue = HangulComposer.keyToJamo[n - 97];
					}
					else { // shifted jamo
						intValue = HangulComposer.keyToJamo[n - 97 + 26];
					}
				} else if (n >= 65 && n <= 90) { // upper case letter
					intValue = HangulComposer.keyToJamo[n - 65 + 26];
				}
				if (n >= 97 && n <= 122 || n >= 65 && n <= 90) {
					switch (this.stage) {
						case 0: {
							if (intValue < 30) {
								this.applyAction(intValue + 12593, ACTION_START, sb, inputConnection);
								HangulComposer.pendingKeys[0] = intValue;
								HangulComposer.pendingIndices[0] = intValue;
								this.stage = 1;
								break;
							} else {
								this.applyAction(intValue - 30 + 12623, ACTION_START, sb, inputConnection);
								HangulComposer.pendingKeys[2] = intValue;
								HangulComposer.pendingIndices[1] = intValue;
								this.stage = 3;
								break;
							}
						}
						case 1: {
							if (intValue < 30) {
								final int transitionState = transitionState(0, intValue);
								if (transitionState > 0) {
									HangulComposer.pendingKeys[1] = intValue;
									HangulComposer.pendingIndices[0] = transitionState;
									this.applyAction(transitionState + 12593, ACTION_REPLACE_CHAR, sb, inputConnection);
									this.stage = 2;
									break;
								}
								this.applyAction(HangulComposer.pendingIndices[0] + 12593, ACTION_REPLACE_CHAR, sb, inputConnection);
								this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
								HangulComposer.pendingKeys[0] = intValue;
								HangulComposer.pendingIndices[0] = intValue;
								this.stage = 1;
								break;
							} else {
								HangulComposer.pendingKeys[2] = intValue;
								HangulComposer.pendingIndices[1] = intValue;
								this.applyAction(21 * 28 * HangulComposer.leadJamo[HangulComposer.pendingIndices[0]] + (HangulComposer.pendingIndices[1] - 30) * 28 + HangulComposer.tailJamo[HangulComposer.pendingIndices[2]] + 44032,
										ACTION_REPLACE_CHAR, sb, inputConnection);
								this.stage = 4;
								break;
							}
						}
						case 2: {
							if (intValue < 30) {
								this.applyAction(HangulComposer.pendingIndices[0] + 12593, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[0] = intValue;
								pendingIndices[0] = intValue;
								pendingIndices[1] = 0;
								this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 1;
								break;
							} else {
								final int c = HangulComposer.pendingKeys[0] + 12593;
								pendingKeys[0] = pendingKeys[1];
								pendingIndices[0] = pendingKeys[0];
								pendingKeys[1] = 0;
								this.applyAction(c, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[2] = intValue;
								pendingIndices[1] = pendingKeys[2];
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 4;
								break;
							}
						}
						case 3: {
							if (intValue < 30) {
								this.applyAction(pendingIndices[1] - 30 + 12623, ACTION_REPLACE_CHAR, sb, inputConnection);
								this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
								pendingKeys[0] = intValue;
								pendingIndices[0] = intValue;
								pendingIndices[1] = 0;
								pendingKeys[3] = 0;
								this.stage = 1;
								break;
							}
							if (pendingKeys[3] == 0) {
								final int transitionState2 = transitionState(2, intValue);
								if (transitionState2 > 0) {
									this.applyAction(transitionState2 - 30 + 12623, ACTION_REPLACE_CHAR, sb, inputConnection);
									pendingKeys[3] = intValue;
									pendingIndices[1] = transitionState2;
								} else {
									this.applyAction(pendingIndices[1] - 30 + 12623, ACTION_REPLACE_CHAR, sb, inputConnection);
									this.applyAction(intValue - 30 + 12623, ACTION_NEW_COMPOSING, sb, inputConnection);
									pendingKeys[2] = intValue;
									pendingIndices[1] = intValue;
								}
							} else {
								this.applyAction(pendingIndices[1] - 30 + 12623, ACTION_REPLACE_CHAR, sb, inputConnection);
								this.applyAction(intValue - 30 + 12623, ACTION_NEW_COMPOSING, sb, inputConnection);
								pendingKeys[2] = intValue;
								pendingIndices[1] = intValue;
								pendingKeys[3] = 0;
							}
							this.stage = 3;
							break;
						}
						case 4: {
							if (intValue < 30) {
								pendingKeys[4] = intValue;
								pendingIndices[2] = intValue;
								final int tail = tailJamo[pendingIndices[2] + 1];
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + tail + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								// the consonant cannot be a final one: it starts a new syllable
								if (tail == 0) {
									pendingKeys[0] = intValue;
									pendingKeys[1] = 0;
									pendingKeys[2] = 0;
									pendingKeys[3] = 0;
									pendingKeys[4] = 0;
									pendingIndices[0] = intValue;
									pendingIndices[1] = 0;
									pendingIndices[2] = 0;
									this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
									this.stage = 1;
								} else {
									this.stage = 5;
								}
								break;
							} else {
								if (pendingKeys[3] == 0) {
									final int transitionState3 = transitionState(2, intValue);
									if (transitionState3 > 0) {
										pendingKeys[3] = intValue;
										pendingIndices[1] = transitionState3;
										this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
										this.stage = 4;
										break;
									} else {
										this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
										this.applyAction(intValue - 30 + 12623, ACTION_NEW_COMPOSING, sb, inputConnection);
										pendingKeys[0] = 0;
										pendingKeys[1] = 0;
										pendingIndices[0] = 0;
										pendingKeys[2] = intValue;
										pendingIndices[1] = intValue;
										this.stage = 3;
										break;
									}
								}
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								this.applyAction(intValue - 30 + 12623, ACTION_NEW_COMPOSING, sb, inputConnection);
								pendingKeys[0] = 0;
								pendingKeys[1] = 0;
								pendingIndices[0] = 0;
								pendingKeys[2] = intValue;
								pendingIndices[1] = intValue;
								pendingKeys[3] = 0;
								this.stage = 3;
								break;
							}
						}
						case 5: {
							if (intValue < 30) {
								final int transitionState4 = transitionState(4, intValue);
								if (transitionState4 > 0) {
									pendingKeys[5] = intValue;
									pendingIndices[2] = transitionState4;
									this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + tailJamo[pendingIndices[2] + 1] + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
									this.stage = 6;
									break;
								}
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + (tailJamo[pendingIndices[2] + 1]) + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[0] = intValue;
								pendingKeys[1] = 0;
								pendingKeys[2] = 0;
								pendingKeys[3] = 0;
								pendingKeys[4] = 0;
								pendingIndices[0] = intValue;
								pendingIndices[1] = 0;
								pendingIndices[2] = 0;
								this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 1;
								break;
							} else {
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[0] = pendingKeys[4];
								pendingKeys[1] = 0;
								pendingKeys[2] = intValue;
								pendingKeys[3] = 0;
								pendingKeys[4] = 0;
								pendingIndices[0] = pendingKeys[0];
								pendingIndices[1] = pendingKeys[2];
								pendingIndices[2] = 0;
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 4;
								break;
							}
						}
						case 6: {
							if (intValue < 30) {
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + (tailJamo[pendingIndices[2] + 1]) + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[0] = intValue;
								pendingKeys[1] = 0;
								pendingKeys[2] = 0;
								pendingKeys[3] = 0;
								pendingKeys[4] = 0;
								pendingIndices[0] = intValue;
								pendingIndices[1] = 0;
								pendingIndices[2] = 0;
								this.applyAction(intValue + 12593, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 1;
								break;
							}
							else {
								pendingIndices[2] = pendingKeys[4];
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + (tailJamo[pendingIndices[2] + 1]) + 44032, ACTION_REPLACE_CHAR, sb, inputConnection);
								pendingKeys[0] = pendingKeys[5];
								pendingKeys[1] = 0;
								pendingKeys[2] = intValue;
								pendingKeys[3] = 0;
								pendingKeys[4] = 0;
								pendingKeys[5] = 0;
								pendingIndices[0] = pendingKeys[0];
								pendingIndices[1] = pendingKeys[2];
								pendingIndices[2] = 0;
								this.applyAction(21 * 28 * leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28 + 0 + 44032, ACTION_NEW_COMPOSING, sb, inputConnection);
								this.stage = 4;
								break;
							}
						}
					}
				}
				else {
					this.clearState();
					sendKey(n, inputConnection);
				}
				this.updateComposingFlag(false, latinKeyboardBaseView);
				return;
			} else {
				if (baseKeyboard == this.hangulKeyboard) {
					final int n5 = n - 65;
					final int n6 = this.keyRowMap[n5];
					if (n5 < 9) {
						switch (this.composingStage) {
							case 0: {
								this.composingLeadIndex = this.emptyTable[n6 + this.composingLeadIndex * 9];
								this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_START, sb, inputConnection);
								this.composingStage = 2;
								break;
							}
							case 1: {
								this.composingLeadIndex = this.emptyTable[n6 + this.composingLeadIndex * 9];
								this.composingVowelIndex = '\0';
								this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_START, sb, inputConnection);
								this.composingStage = 2;
								break;
							}
							case 2: {
								if (n != this.lastKeyCode) {
									this.composingLeadIndex = this.emptyTable[n6];
									this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
									break;
								}
								final char composingLeadIndex = this.emptyTable[n6 + this.composingLeadIndex * 9];
								if (composingLeadIndex == this.composingLeadIndex) {
									this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
									break;
								}
								this.composingLeadIndex = composingLeadIndex;
								this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_REPLACE_CHAR, sb, inputConnection);
								break;
							}
							case 3: {
								this.composingTailIndex = this.medialTransitions[n6 + this.composingTailIndex * 9];
								if (this.composingVowelIndex > '\u0002') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + HangulComposer.tailJamo[this.tailIndexTable[this.composingTailIndex - 1] + 1] + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
									this.composingStage = 4;
									break;
								}
								Log.i("Hangul", "Not Combination...");
								break;
							}
							case 4: {
								final int n7 = this.medialTransitions[n6 + this.composingTailIndex * 9];
								if (n7 < 28) {
									if (n7 == 0) {
										this.composingLeadIndex = '\0';
										this.composingVowelIndex = '\0';
										this.composingTailIndex = '\0';
										final int n8 = this.keyRowMap[n5];
										this.composingLeadIndex = this.emptyTable[n8 + this.composingLeadIndex * 9];
										this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
										this.composingStage = 2;
										break;
									}
									this.composingTailIndex = (char)n7;
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + HangulComposer.tailJamo[this.tailIndexTable[this.composingTailIndex - 1] + 1] + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
									break;
								} else {
									this.composingTailIndex = (char)n7;
									this.composingExtraTailIndex = this.finalSecondTable[(n7 - 28) * 2 + 1];
									final char c2 = HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]];
									final char c3 = (char)(this.composingVowelIndex - 3);
									final int n9 = this.finalCodeTable[this.composingTailIndex - 28];
									char c4;
									if (n9 > 0) {
										c4 = (char)(21 * 28 * c2 + c3 * 28 + HangulComposer.tailJamo[this.tailIndexTable[n9 - 1] + 1] + 44032);
									} else {
										c4 = (char)(21 * 28 * c2 + c3 * 28 + 44032);
									}
									this.applyHangulAction(c4, ACTION_REPLACE_CHAR, sb, inputConnection);
									this.applyHangulAction((char)(this.leadCompatTable[this.composingExtraTailIndex - 1] + 12593), ACTION_APPEND, sb, inputConnection);
									this.composingStage = 5;
									break;
								}
							}
							case 5: {
								final char c5 = this.medialTransitions[this.composingTailIndex * 9 + n6];
								if (c5 >= '\u001c') {
									this.composingExtraTailIndex = this.finalSecondTable[(c5 - 28) * 2 + 1];
									this.composingTailIndex = c5;
									final char c6 = HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]];
									final char c7 = (char)(this.composingVowelIndex - 3);
									final char c8 = this.finalCodeTable[this.composingTailIndex - 28];
									this.applyHangulAction((char)(21 * 28 * c6 + c7 * 28 + HangulComposer.tailJamo[this.tailIndexTable[c8 - 1] + 1] + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
									this.applyHangulAction((char)(this.leadCompatTable[this.composingExtraTailIndex - 1] + 12593), ACTION_SET_SECOND_CHAR, sb, inputConnection);
									this.composingStage = 5;
									break;
								} else {
									if (this.lastKeyCode == n) {
										this.composingTailIndex = c5;
										this.composingExtraTailIndex = '\0';
										this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + HangulComposer.tailJamo[this.tailIndexTable[this.composingTailIndex - 1] + 1] + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
										this.applyHangulAction('\0', ACTION_DELETE_LAST_JAMO, sb, inputConnection);
										this.composingStage = 4;
										break;
									}
									this.resetComposer();
									this.composingLeadIndex = this.emptyTable[n6 + this.composingLeadIndex * 9];
									this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.composingStage = 2;
									break;
								}
							}
						}
					} else {
						switch (this.composingStage) {
							case 0: {
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_START, sb, inputConnection);
								this.composingStage = 1;
								break;
							}
							case 1: {
								if (this.medialTable[this.composingVowelIndex * 3 + n6] == 0) {
									this.composingVowelIndex = '\0';
									this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
									this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_NEW_COMPOSING, sb, inputConnection);
									break;
								}
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_REPLACE_CHAR, sb, inputConnection);
								break;
							}
							case 2: {
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								if (this.composingVowelIndex > '\u0002') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
								} else {
									this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_APPEND, sb, inputConnection);
								}
								this.composingStage = 3;
								break;
							}
							case 3: {
								if (this.medialTable[this.composingVowelIndex * 3 + n6] == 0) {
									this.composingLeadIndex = '\0';
									this.composingVowelIndex = '\0';
									this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
									this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.composingStage = 1;
									break;
								}
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								if (this.composingVowelIndex > '\u0002') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
									this.applyHangulAction('\0', ACTION_DELETE_LAST_JAMO, sb, inputConnection);
									break;
								}
								this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_SET_SECOND_CHAR, sb, inputConnection);
								break;
							}
							case 4: {
								if (this.finalPairTable[(this.composingTailIndex - 1) * 2] > '\0') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + HangulComposer.tailJamo[this.tailIndexTable[this.finalPairTable[(this.composingTailIndex - 1) * 2]]] + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
								} else {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
								}
								this.composingLeadIndex = this.finalPairTable[(this.composingTailIndex - 1) * 2 + 1];
								this.composingVowelIndex = '\0';
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								if (this.composingVowelIndex > '\u0002') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.composingStage = 3;
								} else {
									this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_APPEND, sb, inputConnection);
								}
								this.composingTailIndex = '\0';
								this.composingStage = 3;
								break;
							}
							case 5: {
								if (this.composingTailIndex >= '\u001c') {
									this.composingTailIndex = this.finalCodeTable[this.composingTailIndex - 28];
								}
								this.composingLeadIndex = this.composingExtraTailIndex;
								this.composingVowelIndex = '\0';
								this.composingVowelIndex = this.medialTable[n6 + this.composingVowelIndex * 3];
								this.applyHangulAction('\0', ACTION_DELETE_LAST_JAMO, sb, inputConnection);
								if (this.composingVowelIndex > '\u0002') {
									this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.composingStage = 3;
								} else {
									this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_NEW_COMPOSING, sb, inputConnection);
									this.applyHangulAction(toCompatJamo(this.composingVowelIndex), ACTION_APPEND, sb, inputConnection);
								}
								this.composingTailIndex = '\0';
								this.composingExtraTailIndex = '\0';
								this.composingStage = 3;
								break;
							}
						}
					}
					this.lastKeyCode = n;
					return;
				}
				if (latinKeyboardBaseView.isShifted()) {
					n = Character.toUpperCase(n);
				}
				if (Character.isLetter(n) && composeLetters) {
					sb.append((char)n);
					inputConnection.setComposingText(sb, 1);
				} else {
					this.latinIme.sendKeyChar((char)n);
				}
				this.updateComposingFlag(false, latinKeyboardBaseView);
			}
		}
	}

	private void updateComposingFlag(final boolean shifted, final LatinKeyboardBaseView latinKeyboardBaseView) {
		if (shifted && this.composingFlag == 0) {
			this.composingFlag = 1;
			latinKeyboardBaseView.setShiftState(true);
		} else if (!shifted && this.composingFlag == 1) {
			this.composingFlag = 0;
			latinKeyboardBaseView.setShiftState(false);
		}
	}

	// Returns the combined jamo for the jamo pending at the given slot followed by the given jamo, or 0.
	private static int transitionState(final int slot, final int jamo) {
		if (slot != 2) {
			switch (HangulComposer.pendingKeys[slot]) {
				case 0: {
					if (jamo == 20) {
						return 2;
					}
					break;
				}
				case 3: {
					if (jamo == 23) {
						return 4;
					}
					if (jamo == 29) {
						return 5;
					}
					break;
				}
				case 8: {
					if (jamo == 0) {
						return 9;
					}
					if (jamo == 16) {
						return 10;
					}
					if (jamo == 17) {
						return 11;
					}
					if (jamo == 20) {
						return 12;
					}
					if (jamo == 27) {
						return 13;
					}
					if (jamo == 28) {
						return 14;
					}
					if (jamo == 29) {
						return 15;
					}
					break;
				}
				case 17: {
					if (jamo == 20) {
						return 19;
					}
					break;
				}
				default: {
					break;
				}
			}
		} else {
			switch (HangulComposer.pendingKeys[slot]) {
				case 38: {
					if (jamo == 30) {
						return 39;
					}
					if (jamo == 31) {
						return 40;
					}
					if (jamo == 50) {
						return 41;
					}
					break;
				}
				case 43: {
					if (jamo == 34) {
						return 44;
					}
					if (jamo == 35) {
						return 45;
					}
					if (jamo == 50) {
						return 46;
					}
					break;
				}
				case 48: {
					if (jamo == 50) {
						return 49;
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		return 0;
	}

	public final void clearState() {
		this.stage = 0;
		HangulComposer.pendingKeys[0] = 0;
		HangulComposer.pendingKeys[1] = 0;
		HangulComposer.pendingKeys[2] = 0;
		HangulComposer.pendingKeys[3] = 0;
		HangulComposer.pendingKeys[4] = 0;
		HangulComposer.pendingKeys[5] = 0;
		HangulComposer.pendingIndices[0] = 0;
		HangulComposer.pendingIndices[1] = 0;
		HangulComposer.pendingIndices[2] = 0;
	}

	private void applyAction(int code, final int action, final StringBuilder sb, final InputConnection inputConnection) {
		if (action == ACTION_START) {
			sb.append((char) code);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_NEW_COMPOSING) {
			if (sb.length() > 0) {
				sb.setLength(0);
				inputConnection.finishComposingText();
			}
			sb.append((char) code);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_REPLACE_CHAR) {
			if (sb.length() > 0) {
				sb.setCharAt(0, (char) code);
			}
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_APPEND) {
			sb.append((char) code);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action != ACTION_DELETE) {
			return;
		}
		if (code == -1) {
			this.latinIme.handleBackspace();
			this.clearState();
			return;
		}
		if (code != -2) {
			if (code == -3) {
				final int length = sb.length();
				if (length > 1) {
					sb.delete(length - 1, length);
				}
			}
			return;
		}
		// backspace: step back one jamo in the syllable being composed
		switch (this.stage) {
			case 0: {
				this.latinIme.handleBackspace();
				break;
			}
			case 1: {
				sb.setLength(0);
				inputConnection.commitText("", 0);
				this.clearState();
				this.stage = 0;
				break;
			}
			case 2: {
				this.applyAction(HangulComposer.pendingKeys[0] + 12593, ACTION_REPLACE_CHAR, sb, inputConnection);
				pendingKeys[1] = 0;
				pendingIndices[0] = pendingKeys[0];
				this.stage = 1;
				break;
			}
			case 3: {
				if (pendingKeys[3] == 0) {
					sb.setLength(0);
					inputConnection.commitText("", 0);
					this.clearState();
					this.stage = 0;
				} else {
					pendingKeys[3] = 0;
					this.applyAction(pendingKeys[2] - 30 + 12623, ACTION_REPLACE_CHAR,
							sb, inputConnection);
					pendingIndices[1] = pendingKeys[2];
					this.stage = 3;
				}
				break;
			}
			case 4: {
				if (pendingKeys[3] == 0) {
					pendingKeys[2] = 0;
					pendingIndices[1] = 0;
					this.applyAction(pendingIndices[0] + 12593, ACTION_REPLACE_CHAR, sb, inputConnection);
					this.stage = 1;
				} else {
					pendingIndices[1] = pendingKeys[2];
					pendingKeys[3] = 0;
					code = 21 * 28
							* leadJamo[pendingIndices[0]] + (pendingIndices[1] - 30) * 28
							+ tailJamo[pendingIndices[2]] + 44032;
					this.applyAction(code, ACTION_REPLACE_CHAR, sb, inputConnection);
				}
				break;
			}
			case 5: {
				pendingIndices[2] = 0;
				pendingKeys[4] = 0;
				this.applyAction(leadJamo[pendingIndices[0]] * 21 * 28
						+ (pendingIndices[1] - 30) * 28
						+ tailJamo[pendingIndices[2]] + 44032, ACTION_REPLACE_CHAR, sb,
						inputConnection);
				this.stage = 4;
				break;
			}
			case 6: {
				pendingKeys[5] = 0;
				pendingIndices[2] = pendingKeys[4];
				this.applyAction(leadJamo[pendingIndices[0]] * 21 * 28
						+ (pendingIndices[1] - 30) * 28
						+ tailJamo[pendingIndices[2] + 1] + 44032, ACTION_REPLACE_CHAR,
						sb, inputConnection);
				this.stage = 5;
				break;
			}
			default: {
				break;
			}
		}
	}

	private void resetComposer() {
		this.composingStage = 0;
		this.composingLeadIndex = 0;
		this.composingVowelIndex = 0;
		this.composingTailIndex = 0;
		this.composingExtraTailIndex = 0;
		this.lastKeyCode = -1;
	}

	private void applyHangulAction(final char c, final char action, final StringBuilder sb, final InputConnection inputConnection) {
		if (action == ACTION_START) {
			sb.append(c);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_NEW_COMPOSING) {
			if (sb.length() > 0) {
				sb.setLength(0);
				inputConnection.finishComposingText();
			}
			sb.append(c);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_REPLACE_CHAR) {
			sb.setCharAt(0, c);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_APPEND) {
			sb.append(c);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_SET_SECOND_CHAR) {
			sb.setCharAt(1, c);
			inputConnection.setComposingText(sb, 1);
			return;
		}
		if (action == ACTION_DELETE_LAST_JAMO) {
			Log.i("Hangul", "HCURSOR_DELETE_LAST");
			final int length = sb.length();
			if (length > 1) {
				sb.delete(length - 1, length);
				inputConnection.setComposingText(sb, 1);
			}
			return;
		}
		if (action != ACTION_RESET) {
			return;
		}
		switch (this.composingStage) {
			case 0:
			case 1:
			case 2: {
				this.latinIme.handleBackspace();
				this.clearState();
				break;
			}
			case 3: {
				this.composingVowelIndex = this.tailToFinalTable[this.composingVowelIndex - 1];
				if (this.composingVowelIndex > '\0') {
					this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
					break;
				}
				this.applyHangulAction((char)(this.leadCompatTable[this.composingLeadIndex - 1] + 12593), ACTION_REPLACE_CHAR, sb, inputConnection);
				this.composingStage = 2;
				break;
			}
			case 4: {
				this.applyHangulAction((char)(21 * 28 * HangulComposer.leadJamo[this.leadCompatTable[this.composingLeadIndex - 1]] + (char)(this.composingVowelIndex - 3) * 28 + 44032), ACTION_REPLACE_CHAR, sb, inputConnection);
				this.composingTailIndex = '\0';
				this.composingStage = 4;
				break;
			}
			case 5: {
				this.composingTailIndex = this.finalCodeTable[this.composingTailIndex - 28];
				this.applyHangulAction('\0', ACTION_DELETE_LAST_JAMO, sb, inputConnection);
				this.composingExtraTailIndex = '\0';
				this.composingStage = 4;
				break;
			}
			default: {
				break;
			}
		}
	}

	private static char toCompatJamo(final char c) {
		switch (c) {
			default: {
				return (char)(c + 12623 - 3);
			}
			case 1: {
				return '·';
			}
			case 2: {
				return ':';
			}
		}
	}

	private static void sendKey(final int code, final InputConnection inputConnection) {
		switch (code) {
			default: {
				if (code >= 48 && code <= 57) {
					sendKeyDownUp(KeyEvent.KEYCODE_0 + (code - 48), inputConnection);
					return;
				}
				break;
			}
			case 10: {
				sendKeyDownUp(KeyEvent.KEYCODE_ENTER, inputConnection);
				return;
			}
		}
		inputConnection.finishComposingText();
		inputConnection.commitText(String.valueOf((char) code), 1);
	}

	private static void sendKeyDownUp(final int keyCode, final InputConnection inputConnection) {
		// the syllable being composed stays in the editor before the key goes after it
		inputConnection.finishComposingText();
		inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
