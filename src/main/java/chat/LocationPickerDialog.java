/*
 * Lets the user pick their position on a map and stores it in Session. onCreateDialog inflates the
 * layout and asks the map fragment for its GoogleMap. onMapReady keeps the map and asks the fused
 * location provider for the last known location, which onLocationReceived remembers and marks on
 * the map. OK copies that location into Session, Delete writes -1 to both coordinates, and the
 * floating button repeats the lookup.
 */
package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;

import data.Session;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LocationPickerDialog extends DialogFragment {

    /**
     * Stays null until getMapAsync calls back. A retry before then only updates lastLocation, with
     * no marker.
     */
    private GoogleMap map = null;
    private Location lastLocation;

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        requestLocation(googleMap);
    }

    private void confirmLocation(View v) {
        // Confirming before any location has arrived leaves the Session coordinates unchanged.
        if (lastLocation != null) {
            Session.latitude = lastLocation.getLatitude();
            Session.longitude = lastLocation.getLongitude();
        }
        getDialog().cancel();
    }

    private void clearLocation(View v) {
        // Both coordinates set to -1 mark the location as cleared.
        Session.latitude = -1;
        Session.longitude = -1;
        getDialog().cancel();
    }

    private void retryLocation(View view) {
        requestLocation(map);
    }

    private void onLocationReceived(GoogleMap googleMap, Location location) {
        // A null location means the provider has no last known fix.
        if (location != null) {
            lastLocation = location;
            if (googleMap == null) return;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(latLng).title(getString(AppStrings.your_position)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // The second camera move, at zoom 13, supersedes the first.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        } else {
            Toast.makeText(getActivity(), AppStrings.error, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestLocation(GoogleMap googleMap) {
        // Proceeds if either fine or coarse permission is granted. Otherwise it requests fine
        // location with code 101 and returns, so no lookup happens until retry.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                .addOnSuccessListener(location -> onLocationReceived(googleMap, location));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the map fragment from the parent manager once the view is gone.
        // commitAllowingStateLoss lets this run even after state has been saved.
        SupportMapFragment fragment = (SupportMapFragment) getParentFragmentManager().findFragmentById(IdRes.map_fragment);
        if (fragment != null) {
            getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(LayoutIds.dialog_location, null);

        builder.setView(view);

        // The map fragment is looked up by id in the parent fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getParentFragmentManager().findFragmentById(IdRes.map_fragment);
        mapFragment.getMapAsync(this::onMapReady);

        Button buttonOk = view.findViewById(IdRes.ok_button);
        buttonOk.setOnClickListener(this::confirmLocation);

        Button buttonDelete = view.findViewById(IdRes.delete_button);
        buttonDelete.setOnClickListener(this::clearLocation);

        FloatingActionButton fabRetry = view.findViewById(IdRes.retry_button);
        fabRetry.setOnClickListener(this::retryLocation);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
