// Stand-in for Google Maps' SupportMapFragment, which no registry here serves: it draws no map,
// shows a plain view and hands out one GoogleMap stand-in that keeps what it is given.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(225, 235, 225));
        return view;
    }

    /**
     * Never null here; the real getMap gives null before the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
