/*
 * Reports whether speech recognition can be used. The SpeechRecognizer class is looked up once, by
 * reflection, when this class loads. Only if it exists is the package manager asked for activities
 * that handle the recognize-speech intent.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.util.List;

public final class SpeechSupport {

	private static Class speechRecognizerClass = null;
	
	static
	{
		try {
			speechRecognizerClass = Class.forName("android.speech.SpeechRecognizer");
		} catch (final ClassNotFoundException e) {
			// not present on this platform version
		}
	}
	
	public static boolean isSpeechRecognitionAvailable(final Context con) {
		boolean isSpeechRecognitionSupported = false;
		if (speechRecognizerClass != null) {
			// Any Throwable from the query leaves the result false instead of reaching the caller.
			try {
				final List<ResolveInfo> list = con.getPackageManager().queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (list.size() != 0) {
					isSpeechRecognitionSupported = true;
				}
			} catch (final Throwable e) {
			}
		}
		return isSpeechRecognitionSupported;
	}

}
