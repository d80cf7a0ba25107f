/*
 * Calls the presenter makes back on its screen: list adapter and footer, map camera and type,
 * opening the editor and returning the result. animateMap and moveMap keep the zoom; onBackPressed
 * is met by the inherited activity method.
 */
package th.or.qualetro.livechat.LocationChooser;

import android.content.Context;
import android.widget.BaseAdapter;

import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;

interface LocationChooserView {
    void setListAdapter(BaseAdapter adaptor);
    Context getContext();
    void hideMapContainer();
    void addAddLocationViewToList();
    void removeAddLocationViewFromList();
    void startEditLocationActivity(PersonalizeLocation location, int position);
    void animateMap(LocationImpl location);
    void moveMap(LocationImpl location);
    void setMapType(int mapType);
    void setToggleMapTypeDrawable(int mapType);
    void returnResult(LocationImpl chooseLocation);
    void onBackPressed();
}
