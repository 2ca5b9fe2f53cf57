/*
 * Handles the result of an ordered broadcast that carries the speech recognizer's language
 * details, and writes into the Custom activity reached through sender.custom. A language
 * preference in the result is copied to Custom. If supported languages are present, they are
 * turned into display names, stored on Custom, and offered in a single-choice dialog. The dialog's
 * click handler, BroadCastAdapter, gets the raw tag list, so a chosen position maps to both a tag
 * and a name.
 */
package app.club.autoearpickup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Receives the speech recognizer's language details and lets the user pick a language.
 */

public class BroadCast extends BroadcastReceiver {


  final Sender sender;

  BroadCast(Sender sender) {
    this.sender = sender;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Passing true creates an empty bundle when the result has none, so the containsKey checks
    // never run on null.
    Bundle results = getResultExtras(true);
    if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
      sender.custom.languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
    }
    if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
    final ArrayList supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
    // Replaces Custom's list so that BroadCastAdapter can index the names in the same order as
    // supportedLanguages.
    sender.custom.languageNames = sender.custom.toLanguageNames(supportedLanguages);
    ArrayAdapter adapter = new ArrayAdapter(sender.custom.getBaseContext(), android.R.layout.simple_list_item_1, sender.custom.languageNames);

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("");
      builder.setCancelable(true);
      // Position 0 is preselected whatever language was saved before.
      builder.setSingleChoiceItems(adapter, 0, new BroadCastAdapter(this, supportedLanguages));

      AlertDialog alertDialog_language_pack_moderate = builder.create();

      // Now show the alert dialog
      alertDialog_language_pack_moderate.show();
    }
  }
}
