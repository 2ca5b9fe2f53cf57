/*
 * Listens for speech through Android's SpeechRecognizer and tells a DetectorCallback whether any
 * command from a given list was heard. start stores the commands, creates the recognizer and
 * listens with partial results on. Partial results are matched by prefix and stop listening at the
 * first hit; final results need exact equality; errors are passed on unchanged. start must come
 * before stop or destroy, which use the recognizer it creates.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import app.club.autoearpickup.Interface.DetectorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Locale;

public class VoiceDetector implements RecognitionListener {
    /**
     * Not referred to in this class; results are reported only as -1 for no match or 1 for a
     * match.
     */
    public final int VOICE_ACTION_ANSWER = 1, VOICE_ACTION_REJECT = 2, VOICE_ACTION_SILENCE = 3;
    /**
     * Start at -1 and become 1 on a match; nothing here resets them, so after a match every later
     * report from this object carries 1.
     */
    int intError = -1, intResult = -1, intResultPartial = -1;
    private SpeechRecognizer sr;
    private final DetectorCallback listener;
    ArrayList<String> commands;

    public VoiceDetector(SmartAnswer smartAnswer) {
        this.listener = smartAnswer;
    }


    /**
     * Needs the recognizer that start creates.
     */
    public void destroy() {
        sr.destroy();
        Log.d("L: Speech Recognizer", "DESTROY");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {
        intError = error;
        listener.onVoiceFailure(error);

    }

    @Override
    public void onResults(Bundle results) {

        // Because start sets EXTRA_MAX_RESULTS to 3, this list holds up to three alternative
        // transcriptions.
        ArrayList<String> recognized = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (recognized != null && !recognized.isEmpty()) {
            for (String result : recognized) {
                for (String command : commands) {
                    Log.d("Result: ", result);
                    // A hypothesis matches only if, lower-cased and trimmed, it equals a command,
                    // e.g. " Answer " matches "answer"; break leaves only the inner loop, so later
                    // hypotheses are still scanned.
                    if (result.toLowerCase(Locale.getDefault()).trim().equals(command)) {
                        intResult = 1;
                        break;
                    }
                }
            }
        }
        // Called even when nothing matched or the list was empty.
        listener.onVoiceResult(intResult);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // to provide options and get rezult when find command not waiting full result on whole phase

        Locale locale = Locale.getDefault();
        String speech, keyCommand;

        if (!partialResults.isEmpty()) {
            ArrayList<String> data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if (data != null && !data.isEmpty()) {
                // Removes blank hypotheses before matching.
                data.removeAll(Collections.singleton(""));
                if (!data.isEmpty()) {

                    ListIterator<String> listIterator1 = data.listIterator();
                    while (listIterator1.hasNext()) {
                        speech = listIterator1.next().toLowerCase(locale).trim();
                        Log.d("L1_ResultPartial", speech);

                        for (String command : commands) {
                            // Empty commands are skipped because every string starts with "" and
                            // would match at once.
                            if (!command.equals("")) {
                                // A prefix match catches a command mid-phrase, e.g. "answer the
                                // call" matches "answer" before the final result arrives.
                                if (speech.startsWith(command)) {

                                    intResultPartial = 1;
                                    sr.stopListening();
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            // Applies the same prefix check to the recognizer's unstable text under this key,
            // which can catch a command even earlier.
            ArrayList<String> data2 = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");

            if (data2 != null && !data2.isEmpty()) {
                data2.removeAll(Collections.singleton(""));
                if (!data2.isEmpty()) {

                    ListIterator<String> listIterator2 = data2.listIterator();
                    while (listIterator2.hasNext()) {
                        speech = listIterator2.next().toLowerCase(locale).trim();
                        Log.d("L2_ResultPartial", speech);

                        for (String command : commands) {
                            if (!command.equals("")) {
                                if (speech.startsWith(command)) {

                                    intResultPartial = 1;
                                    sr.stopListening();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reported after every partial update, carrying -1 until a command has been seen.
        listener.onVoiceStatus(intResultPartial);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @SuppressLint("WrongConstant")
    public void start(Context context, ArrayList<String> commands, String language) {

        this.commands = commands;

        // When recognition is unavailable, no recognizer is created and no callback ever fires.
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            sr = SpeechRecognizer.createSpeechRecognizer(context);
        } else {
            return;
        }
        sr.setRecognitionListener(this);

        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Partial results make the early prefix check possible.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

        sr.startListening(speechRecognizerIntent);
        Log.d("L: Speech Recognizer", "START");
    }

    public void stop() {
        sr.stopListening();
        sr.cancel();
        Log.d("L: Speech Recognizer", "CANCER");
    }
}
