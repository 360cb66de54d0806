/*
 * Checks the location permissions, asks for them when they are missing, and once they are granted
 * reads the last known location every 10 seconds on a Timer thread. It keeps the latitude and
 * longitude in its fields and passes them to the host activity through RequestLocationPermission.
 * The host calls start and stop, a granted permission result calls start again, and onDetach calls
 * stop. The static denial flag is shared by every instance and keeps it from asking again once
 * permission was refused. getLocation reads the same coordinates that the timer task writes.
 */
package it.taldalor.edicola.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import it.taldalor.utility.DSLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe che chiede i permessi di localizzazione e calcola periodicamente latitudine e longitudine
 */
public class RequestLocationFragment extends Fragment {

    public static final String TAG = "RequestLocationFragment";
    private static final boolean STAMPA_COORDINATE = true;
    private static final int PERMISSION_REQUEST_LOCATION = 1200;
    /**
     * Zero on either axis means no location yet: getLocation and the callback both skip a fix
     * whose latitude or longitude is exactly 0.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Set only when the host activity implements the interface, and cleared in onDetach, so every
     * use checks it for null.
     */
    private RequestLocationPermission mCallback;
    /**
     * Static, so every instance shares it and it lasts as long as the process; while true, start
     * and pollLocation stop asking for permission again.
     */
    private static boolean sLocationPermissionDenied;
    private static final int TEMPO_CONTROLLO_GPS = 10000;// controllo ogni 10 secondi la posizione
    /**
     * Set by stop so that a task already handed to the timer skips its poll.
     */
    private boolean mInterrupted = false;
    /**
     * Created here so stop works even if start never ran; start replaces it with a new Timer on
     * each scheduling.
     */
    private Timer mTimer = new Timer();

    public static RequestLocationFragment newInstance() {
        return new RequestLocationFragment();
    }


    public RequestLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, with its stored coordinates, is kept when the activity is
        // recreated instead of being built again.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only if the container activity implements the interface
        if (context instanceof RequestLocationPermission) {
            mCallback = (RequestLocationPermission) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stop();
        mCallback = null;
    }

    private boolean isLocationPermissionMissing() {
        // Below API 23 permissions are granted at install time, so this returns false there
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // vero se manca almeno uno dei due permessi
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the {@link android.Manifest.permission#ACCESS_COARSE_LOCATION} and
     * {@link android.Manifest.permission#ACCESS_FINE_LOCATION} permissions.
     */
    private void requestLocationPermission() {
        // Permission has not been granted and must be requested.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)
                || shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        }
    }


    /**
     * An instance method, but it writes the static flag, so it changes the behaviour of every
     * instance.
     */
    public void setLocationPermissionDenied(boolean flag) {
        DSLog.d("RequestLocation", "setLocationPermissionDenied");
        sLocationPermissionDenied = flag;
    }

    public static boolean isLocationPermissionDenied() {
        return sLocationPermissionDenied;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code also sets the denied flag before handing the result to super.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Received permission result for location permissions.
            // Check if all the required permissions have been granted
            if (verifyPermissions(grantResults)) {
                DSLog.d("RequestLocation", "set NOT denied ");
                setLocationPermissionDenied(false);
                if (mCallback != null) mCallback.onLocationPermissionGranted();
                start();
            } else {
                DSLog.d("RequestLocation", "set denied ");
                setLocationPermissionDenied(true);
                if (mCallback != null) mCallback.onLocationPermissionDenied();
            }
        } else {
            DSLog.d("RequestLocation", "onRequestPermissionsResult ???  ");
            setLocationPermissionDenied(true);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * All entries must be granted. An empty array leaves ret at true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        boolean ret = true;
        for (int result : grantResults) {
            // Verify that each required permission has been granted, otherwise return false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * With permission the first poll runs at once (delay 0) and then every TEMPO_CONTROLLO_GPS ms.
     * Without permission it only asks, unless a denial was recorded, and polling begins when
     * onRequestPermissionsResult calls start again after a grant.
     */
    public void start() {
        mInterrupted = false;
        if (getActivity() != null) {
            if (isLocationPermissionMissing()) {
                DSLog.d("RequestLocation", "checkLocationPermission on Start");
                if (!sLocationPermissionDenied) {
                    requestLocationPermission();
                }
            } else {
                TimerTask doAsynchronousTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mInterrupted == false) {
                            // Code do pool dei dati
                            pollLocation();
                            if (STAMPA_COORDINATE) {
                                DSLog.d("RequestLocation", "CORDINATE: LAT " + mLatitude + " LON: " + mLongitude);
                            }
                        }
                    }
                };
                // A Timer cannot schedule tasks after cancel, so every start that schedules needs
                // a new one.
                mTimer = new Timer();

                // ogni 10 secondi
                mTimer.scheduleAtFixedRate(doAsynchronousTask, 0, TEMPO_CONTROLLO_GPS);
            }


        }

    }

    public void stop() {
        mInterrupted = true;

        // Drops the tasks still scheduled; mInterrupted covers a run that has already begun.
        mTimer.cancel();

    }

    /**
     * Runs on the Timer's background thread, so onLocationDetected is called from that thread, not
     * the main thread.
     */
    private void pollLocation() {
        if (getActivity() == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (isLocationPermissionMissing()) {
            DSLog.d("RequestLocation", "checkLocationPermission");
            if (!sLocationPermissionDenied) {
                requestLocationPermission();
            }

        } else {
            // la posizione GPS, se presente, prevale su quella di rete
            Location network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network_loc != null) {
                mLatitude = network_loc.getLatitude();
                mLongitude = network_loc.getLongitude();
            }
            Location gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps_loc != null) {
                mLatitude = gps_loc.getLatitude();
                mLongitude = gps_loc.getLongitude();
            }

            // With no fix from either provider the old coordinates are cleared, so getLocation
            // returns null instead of a stale position.
            if (gps_loc == null && network_loc == null) {
                mLatitude = 0;
                mLongitude = 0;
            }
            // Copied into a local so that a concurrent onDetach setting mCallback to null cannot
            // take effect between the check and the call.
            RequestLocationPermission callback = mCallback;
            if (callback != null && mLatitude != 0.0 && mLongitude != 0.0) {
                Location latlngLocation = new Location("");
                latlngLocation.setLatitude(mLatitude);
                latlngLocation.setLongitude(mLongitude);
                callback.onLocationDetected(latlngLocation);
            }
        }


    }

    /**
     * Returns null until a poll has stored non-zero coordinates. Otherwise it returns a new
     * Location that holds only the latitude and longitude.
     */
    public Location getLocation() {
        Location latlngLocation = null;
        if (mLatitude != 0.0 && mLongitude != 0.0) {
            latlngLocation = new Location("");
            latlngLocation.setLatitude(mLatitude);
            latlngLocation.setLongitude(mLongitude);
        }
        return latlngLocation;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface RequestLocationPermission {
        /**
         * Called after each poll that yields non-zero coordinates, from the timer thread.
         */
        void onLocationDetected(Location location);

        /**
         * Called after the user refuses at least one of the two permissions. The static flag is
         * already set by then.
         */
        void onLocationPermissionDenied();

        /**
         * Called before start schedules polling.
         */
        void onLocationPermissionGranted();
    }


}
