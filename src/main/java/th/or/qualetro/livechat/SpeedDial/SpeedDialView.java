/*
 * What the speed-dial presenter needs from its screen: a context and a list adapter setter.
 */
package th.or.qualetro.livechat.SpeedDial;

import android.content.Context;
import android.widget.BaseAdapter;

public interface SpeedDialView {
    Context getContext();
    void setListViewAdapter(BaseAdapter adapter);
}
