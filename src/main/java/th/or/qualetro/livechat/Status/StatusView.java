/*
 * What the status presenter needs from its screen: a context, text, and the chooser.
 */
package th.or.qualetro.livechat.Status;

import android.content.Context;

interface StatusView {
    Context getContext();
    void setStatusText(String locationName);
    void startLocationChooserActivity();
}
