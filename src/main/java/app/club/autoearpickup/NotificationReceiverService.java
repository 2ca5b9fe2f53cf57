/*
 * A notification listener with no callbacks of its own. MyReceiver starts it when the phone rings
 * on Lollipop and later.
 */
package app.club.autoearpickup;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService {

}
