/*
 * Applies a language picked in the dialog that BroadCast builds. The clicked position selects the
 * tag from items and the display name from Custom's languageNames, which are in the same order. It
 * saves both to mySharedPreferences, shows the name on Custom's language label, shows a toast and
 * closes the dialog.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;

public class BroadCastAdapter implements DialogInterface.OnClickListener {

  final BroadCast broadCast;
  final ArrayList items;

  BroadCastAdapter(BroadCast broadCast, ArrayList supportedLanguages) {
    this.broadCast = broadCast;
    this.items = supportedLanguages;
  }

  @Override
  @SuppressLint("WrongConstant")
  public void onClick(DialogInterface dialog, int item) {
    broadCast.sender.custom.selectedLanguage = (String) items.get(item);
    broadCast.sender.custom.sharedPreferences = broadCast.sender.custom.getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = broadCast.sender.custom.sharedPreferences.edit();
    // Custom.onCreate reads textViewVoiceSetLang back as the label text. The tag stored under
    // languagePreference2 is not read in Custom.
    editor.putString("languagePreference2", broadCast.sender.custom.selectedLanguage);
    editor.putString("textViewVoiceSetLang", (String) broadCast.sender.custom.languageNames.get(item));
    // apply writes asynchronously, so the values are in memory at once but may reach disk later.
    editor.apply();

    broadCast.sender.custom.textViewVoiceLang.setText((CharSequence) broadCast.sender.custom.languageNames.get(item));
    Toast.makeText(broadCast.sender.custom.getApplicationContext(), broadCast.sender.custom.toastMessage, Toast.LENGTH_SHORT).show();
    dialog.cancel();
  }
}
