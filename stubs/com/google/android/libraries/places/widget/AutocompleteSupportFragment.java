/**
 * Stand-in for the Places SDK's AutocompleteSupportFragment: a fragment holding a search field.
 * The search key looks the typed text up with the platform Geocoder; the first match goes to
 * onPlaceSelected, and no match or a failed lookup to onError.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText searchField = new EditText(inflater.getContext());
        searchField.setHint(android.R.string.search_go);
        searchField.setSingleLine();
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            findPlace(view.getText().toString());
            return true;
        });
        return searchField;
    }

    /**
     * A geocoder match carries all the fields the app asks for: position, name and address.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The lookup blocks until the geocoder answers, so it runs on the calling thread.
     */
    private void findPlace(String query) {
        try {
            List<Address> addresses = new Geocoder(requireContext()).getFromLocationName(query, 1);
            if (addresses == null || addresses.isEmpty()) {
                listener.onError(new Status("No place found for \"" + query + "\""));
                return;
            }
            Address address = addresses.get(0);
            listener.onPlaceSelected(new Place(address.getFeatureName(), address.getAddressLine(0),
                    new LatLng(address.getLatitude(), address.getLongitude())));
        } catch (IOException e) {
            listener.onError(new Status(e.toString()));
        }
    }
}
