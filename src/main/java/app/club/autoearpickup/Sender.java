/*
 * Sends the speech language-details query as an ordered broadcast on click; the result goes to a
 * BroadCast built around this sender.
 */
package app.club.autoearpickup;

import android.content.Intent;
import android.view.View;

public class Sender implements View.OnClickListener {
    final Custom custom;

    Sender(final Custom custom) {
        this.custom = custom;
    }

    @Override
    public void onClick(final View view) {
        // No receiver permission, initial code -1, no initial data or extras. Replies arrive only
        // at the final receiver passed here.
        this.custom.sendOrderedBroadcast(new Intent("android.speech.action.GET_LANGUAGE_DETAILS"), null, new BroadCast(this), null, -1, null, null);
    }
}
