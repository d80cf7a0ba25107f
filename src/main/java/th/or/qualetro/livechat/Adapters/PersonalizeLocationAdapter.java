/*
 * Binds a list of PersonalizeLocation entries to list rows, each showing the location's name, its
 * geocoder text and an image loaded from its image path. A row is inflated only when there is none
 * to recycle, and its child views are cached in a Holder kept as the row's tag.
 */
package th.or.qualetro.livechat.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.ImageLoaderUtil;

public class PersonalizeLocationAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list itself rather than a copy, so getCount and getItem read
     * the caller's later edits.
     */
    private ArrayList<PersonalizeLocation> personalizeLocations;

    public PersonalizeLocationAdapter(ArrayList<PersonalizeLocation> personalizeLocations) {
        this.personalizeLocations = personalizeLocations;
    }

    @Override
    public int getCount() {
        return personalizeLocations.size();
    }

    @Override
    public Object getItem(int i) {
        return personalizeLocations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        View v = view;
        // A null view means there is no row to recycle: inflate one and store its three child
        // views in a new Holder set as its tag. A recycled row reuses the Holder from its earlier
        // inflation.
        if (view == null) {
            holder = new Holder();
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cell_personalize_location, null);
            holder.imageImv = v.findViewById(R.id.locationImv);
            holder.nameTv = v.findViewById(R.id.locationNameTv);
            holder.geoCoderTv = v.findViewById(R.id.locationGeoCoderTv);
            v.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        PersonalizeLocation personalizeLocation = (PersonalizeLocation) getItem(i);

        holder.nameTv.setText(personalizeLocation.getLocationName());
        holder.geoCoderTv.setText(personalizeLocation.getLocationGeoCoder());

        ImageLoaderUtil.showImage(
                personalizeLocation.getImagePath(),
                holder.imageImv,
                R.drawable.ic_location_added,
                R.drawable.ic_location_added);

        return v;
    }

    private class Holder {
        ImageView imageImv;
        TextView nameTv;
        TextView geoCoderTv;
    }
}
