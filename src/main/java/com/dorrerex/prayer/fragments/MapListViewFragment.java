/*
 * Shows a map with a list below it; the adapter type in the arguments decides what fills them. For
 * types 3 and 8, the visible map rectangle is sent to the web service, and the clusters that come
 * back are drawn as counted pins. Tapping a pin's info window opens a swipe list for that pin. For
 * type 24, the prayers of a prayer request passed in the arguments become numbered markers and a
 * list whose index buttons zoom the map. The map is fetched by a retrying runnable. Map load, map
 * touches and refreshUI all lead to setupAdapter, whose results arrive in onRequestCompleted. The
 * location client, connected in onResume and dropped in onPause, centres the camera on the device.
 */
package com.dorrerex.prayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.adapters.BaseListAdapter;
import com.dorrerex.prayer.adapters.PrayerListAdapter;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.interfaces.OnMarkerIndexClickListener;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Prayer;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.BFTouchWrapper;
import com.dorrerex.prayer.ui.BFTypeface;
import com.dorrerex.prayer.util.MapSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens to four things: REST completion for the cluster query, Play Services connection
 * callbacks that centre the map, and platform location updates used when no last fix exists yet.
 */
public class MapListViewFragment extends BaseFragment implements RESTRequester.RESTRequestCompletionListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Generated serialization GUID
     */
    private static final long serialVersionUID = -8857435234014808621L;
    /**
     * Read from the arguments in onCreateView; -1 means no type was given, so no switch below
     * matches it.
     */
    private int adapterType = -1;
    private String textSearching;
    private String textNoResults;
    private RelativeLayout layoutFragmentMapListViewWidgets;
    private BFTouchWrapper layoutFragmentMapListViewMapTouch;
    private ListView lvFragmentListView;
    private ProgressBar pbFragmentListView;
    private BaseListAdapter listAdapter;
    private TextSwitcher lblswFragmentListView;
    private ImageButton imgBtnEnableGPS;
    private GoogleMap map;
    private MapView mapView;
    private LinearLayout layoutFragmentListViewMain;
    /**
     * Gates setupAdapter. It stays true for types 3 and 8. Type 24 clears it after its first load,
     * so later refreshes, touches and map loads leave that screen as it is.
     */
    private boolean setupMapOnRefresh = true;    
    /**
     * A marker click sets this to false, so the next completed request is skipped once and the
     * flag is reset to true. The clicked marker and its info window then survive instead of being
     * removed by map.clear() when the tap's refetch returns.
     */
    private boolean clearMap = true;
    /**
     * Runs setupMapRunnable on the UI thread. The first run comes shortly after onCreateView, and
     * later runs are retries.
     */
    private Handler mapSetupHandler = new Handler();
    /**
     * Counts the retries of setupMapRunnable; the cap is five, after which it stops posting
     * itself.
     */
    private int mapRetryCount = 0;
    /**
     * Holds the pins of the latest cluster response, each with the Marker made for it.
     * onInfoWindowClick uses it to map a marker back to its pin id; type 24 sets it to an empty
     * list.
     */
    private ArrayList<PrayerRequest.PrayerRequestClusterGsonQuery.PrayerRequestPin> listPins;

    private transient LocationClient locationClient;
    /**
     * Cache of the newest fix. getLastKnownLocation() overwrites it with the location client's
     * last location, or with null, each time it is called.
     */
    private transient Location lastKnownLocation;

    /**
     * Suffixes for thousands, millions, billions and trillions. shortFormat picks one by how many
     * times it divided by a thousand.
     */
    private static char[] numberFormatSuffix = new char[] {'k','m','b','t'};

    /**
     * Binds the map once the MapView can supply it, then wires its listeners and publishes it
     * through MapSingleton.
     */
    private final Runnable setupMapRunnable = new Runnable() {
        @Override
        public void run() {
            // getMap() may still return null while the map is being created, hence the retry
            // branch below.
            map = mapView.getMap();

            if (map == null) {
                if (mapRetryCount < 5) {
                    mapRetryCount++;
                    // The delay grows with each attempt: 100, 200, 300, 400 and then 500 ms. After
                    // the fifth retry it gives up, and map stays null.
                    mapSetupHandler.postDelayed(setupMapRunnable, mapRetryCount * 100);
                }
            } else {
                // The built-in location button and zoom controls are hidden, while the blue
                // my-location dot stays on.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setMyLocationEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The first fetch waits until tiles are loaded, because setupAdapter reads the
                // visible region from the map projection.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        MapListViewFragment.this.setupAdapter();
                    }
                });
                // Opening the detail screen happens on an info-window tap, not on a marker tap;
                // that lets the marker click only show the window.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        BaseFragment fragment = null;
                        Bundle customArgs = new Bundle();
                        int index = -1;                        

                        // Finds the pin that owns this marker by a linear scan. If several
                        // matched, the last one would win; no match leaves index at -1 and does
                        // nothing.
                        for (int i = 0; i < listPins.size(); i++)
                        {
                            if (listPins.get(i).marker.equals(marker)) {
                                index = i;
                            }
                        }

                        // Only the cluster screens (types 3 and 8) react. Type 24 markers are not
                        // in listPins, so their index stays -1.
                        if (index != -1) {
                            switch (adapterType)
                            {
                                case 3:
                                case 8:
                                {
                                    // The pin id goes to the swipe list in its custom arguments,
                                    // and this fragment's title and action button are passed on.
                                    customArgs.putString("params_pin_id", listPins.get(index).pin_id);
                                    fragment = SwipeListViewFragment.newInstance(customArgs,
                                            15,
                                            "Collecting prayer requests...",
                                            "No prayer requests found",
                                            MapListViewFragment.this.title,
                                            MapListViewFragment.this.actionButton,
                                            R.dimen.list_item_preferred_height,
                                            R.dimen.list_item_preferred_height,
                                            R.drawable.pull_to_refresh_top,
                                            R.drawable.pull_to_refresh_bottom);
                                    ((HomeActivity)getActivity()).pushFragment(fragment, false);
                                    break;
                                }
                            }
                        }
                    }
                });
                // Marks the next completed request to be skipped; see clearMap.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        clearMap = false;

                        // Returning false keeps the Maps default for a marker click: centre the
                        // camera on the marker and open its info window.
                        return false;
                    }
                });

                // Publishes the ready map. onRequestCompleted falls back to this shared instance
                // when its own field is still null.
                MapSingleton.get(getActivity()).setMap(map);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param adapterType   The list adapter to use when populating the list items
     * @param textSearching enter a message to be displayed before the list is filled with results
     * @param textNoResults enter a message to be displayed when no results are found
     * @param title         Title of the Actionbar to be displayed
     * @param actionButton  the image to be displayed on the right side of the actionbar
     * @return A new instance of fragment MapListViewFragment.
     */
    public static MapListViewFragment newInstance(int adapterType, String textSearching, String textNoResults, String title, int actionButton) {
        // Starts from a fresh Bundle, so only the five standard keys are set.
        return newInstance(new Bundle(), adapterType, textSearching, textNoResults, title, actionButton);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param customArgs    a bundle to send to the list adapter for getting information about the data being listed
     * @param adapterType   The list adapter to use when populating the list items
     * @param textSearching enter a message to be displayed before the list is filled with results
     * @param textNoResults enter a message to be displayed when no results are found
     * @param title         Title of the Actionbar to be displayed
     * @param actionButton  the image to be displayed on the right side of the actionbar
     * @return A new instance of fragment MapListViewFragment.
     */
    public static MapListViewFragment newInstance(Bundle customArgs, int adapterType, String textSearching, String textNoResults, String title, int actionButton) {
        // The given Bundle is used as the arguments object itself, so the caller's bundle also
        // receives these keys. Keys already in it, such as the pin id, user id or prayer request,
        // reach onCreateView and setupAdapter.
        MapListViewFragment fragment = new MapListViewFragment();
        Bundle args = customArgs;
        args.putInt("params_adapter_type", adapterType);
        args.putString("params_text_searching", textSearching);
        args.putString("params_text_no_results", textNoResults);
        args.putString("params_title", title);
        args.putInt("params_action_button", actionButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor for the system to recreate them; callers use
     * newInstance so that the arguments are set.
     */
    @Deprecated
    public MapListViewFragment() {
    }

    @Override
    public void onResume() {
        // Forwards each lifecycle call to the MapView, which the Maps library needs for its state.
        // The null check covers calls made before onCreateView has inflated the view.
        if (mapView != null)
            mapView.onResume();
        // Connecting leads to onConnected, which centres the map on the device's location. onPause
        // disconnects again and removes the location updates.
        getLocationClient().connect();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment onCreate runs before onCreateView, so mapView is usually still null here. The
        // MapView's onCreate is therefore also called from onCreateView.
        if (mapView != null)
            mapView.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        getLocationClient().disconnect();
        // Updates that onConnected asked for stop with the client; onResume's connect asks again
        // while there is still no fix.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Each refresh sends the cluster query again for the current visible region. For type 24
        // it does nothing once the first load has happened.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // putInt stores a boxed Integer, so getSerializable is non-null only when the adapter type
        // key was set. Without it the fragment has no view, and null is returned at the end.
        if (args != null && args.getSerializable("params_adapter_type") != null) {
            adapterType = args.getInt("params_adapter_type", -1);
            textSearching = args.getString("params_text_searching");
            textNoResults = args.getString("params_text_no_results");
            title = args.getString("params_title");
            actionButton = args.getInt("params_action_button", 0);

            // The layout is inflated but not attached; the fragment manager attaches the returned
            // view.
            layoutFragmentListViewMain = (LinearLayout) inflater.inflate(R.layout.fragment_maplistview, container, false);

            layoutFragmentMapListViewWidgets = (RelativeLayout) layoutFragmentListViewMain.findViewById(R.id.layoutFragmentMapListViewWidgets);
            layoutFragmentMapListViewMapTouch = (BFTouchWrapper) layoutFragmentListViewMain.findViewById(R.id.layoutFragmentMapListViewMapTouch);
            lvFragmentListView = (ListView) layoutFragmentMapListViewWidgets.findViewById(R.id.lvFragmentMapListView);
            pbFragmentListView = (ProgressBar) layoutFragmentMapListViewWidgets.findViewById(R.id.pbFragmentListView);
            lblswFragmentListView = (TextSwitcher) layoutFragmentMapListViewWidgets.findViewById(R.id.lblswFragmentListView);
            mapView = (MapView) layoutFragmentListViewMain.findViewById(R.id.mapView);
            imgBtnEnableGPS = (ImageButton) layoutFragmentListViewMain.findViewById(R.id.imgBtnEnableGPS);

            // A TextSwitcher needs its factory before setText. The factory builds the two bold,
            // centred 24sp labels it alternates between, and the fade animations run between them.
            lblswFragmentListView.setFactory(new ViewSwitcher.ViewFactory() {

                @Override
                public View makeView() {
                    TextView myText = new TextView(MapListViewFragment.this.getActivity());
                    myText.setGravity(Gravity.CENTER);
                    myText.setTextSize(24);
                    myText.setTypeface(myText.getTypeface(), Typeface.BOLD);
                    myText.setTextColor(getResources().getColor(R.color.text_darker_grey));
                    return myText;
                }
            });

            // set the animation type of ViewSwitcher
            lblswFragmentListView.setInAnimation(getActivity(), R.anim.abc_fade_in);
            lblswFragmentListView.setOutAnimation(getActivity(), R.anim.abc_fade_out);

            // The searching message shows until the first result replaces it.
            lblswFragmentListView.setText(textSearching);

            // The button opens the system location-source settings screen. onConnected and
            // onLocationChanged show and hide it.
            imgBtnEnableGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(myIntent);
                }
            });

            // No divider and a transparent cache hint let the rows sit over the background.
            // Focusable items allow buttons inside rows, such as the marker index button.
            lvFragmentListView.setDivider(null);
            lvFragmentListView.setItemsCanFocus(true);
            lvFragmentListView.setCacheColorHint(Color.TRANSPARENT);
            lvFragmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Taps are ignored until onRequestCompleted has set an adapter, which only
                    // type 24 does.
                    if (MapListViewFragment.this.listAdapter != null) {
                        BaseFragment fragment = null;
                        Bundle customArgs = new Bundle();

                        switch (adapterType)
                        {
                            case 24:
                            {
                                Prayer prayer = (Prayer) MapListViewFragment.this.listAdapter.getItem(position);

                                // A prayer opens that user's prayer requests only when someone is
                                // signed in and the prayer belongs to another user; tapping one's
                                // own prayer does nothing.
                                if (AppState.getInstance(getActivity().getBaseContext()).getCurrentUserId() != null &&
                                    !prayer.getUserId().equals(AppState.getInstance(getActivity().getBaseContext()).getCurrentUserId()))
                                {
                                    customArgs.putString("params_user_id", prayer.getUserId());
                                    customArgs.putString("params_user_full_name", prayer.getFirstName() + " " + prayer.getLastName());

                                    // The user id and full name are passed on, and the swipe list
                                    // uses type 19 with action button 2.
                                    fragment = SwipeListViewFragment.newInstance(customArgs,
                                            19,
                                            "Collecting prayer requests...",
                                            "No prayer requests found",
                                            MapListViewFragment.this.title,
                                            2,
                                            R.dimen.list_item_preferred_height,
                                            R.dimen.list_item_preferred_height,
                                            R.drawable.pull_to_refresh_top,
                                            R.drawable.pull_to_refresh_bottom);
                                    ((HomeActivity)getActivity()).pushFragment(fragment, false);
                                }
                                break;
                            }
                        }
                    }
                }
            });

            // The wrapper sees touches above the map. On ACTION_UP the query is re-sent for the
            // region the user just panned or zoomed to.
            layoutFragmentMapListViewMapTouch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    // The masked action drops the pointer index. ACTION_UP is the last finger
                    // leaving, so a pinch triggers one fetch rather than one per finger.
                    final int action = MotionEventCompat.getActionMasked(ev);

                    switch (action) {
                        case MotionEvent.ACTION_UP: {
                            MapListViewFragment.this.setupAdapter();
                        }
                    }

                    // Return false so the map can still intercept all the touches to it
                    // as long as we don't need to do anything
                    return false;
                }
            });

            // Create LocationClient
            getLocationClient();

            // Create the MapView
            mapView.onCreate(savedInstanceState);
            // The MapView must have received onCreate before the runnable asks it for the map 10
            // ms later.
            mapSetupHandler.postDelayed(setupMapRunnable, 10);

            // Need to call MapsInitializer before doing any CameraUpdateFactory calls
            try {
                MapsInitializer.initialize(getActivity());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }

            // Handle analytics
            Intent analyticsIntent;
            // Sends one analytics broadcast describing which screen opened. Types other than 3, 8
            // and 24 send none.
            switch (adapterType) {
                case 3:
                    analyticsIntent = new Intent();
                    analyticsIntent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY","home screen");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY","view nearby");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY",1);
                    getActivity().getBaseContext().sendBroadcast(analyticsIntent);
                    break;
                case 8:
                    analyticsIntent = new Intent();
                    analyticsIntent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY","praying for screen");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY","view nearby");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY",1);
                    getActivity().getBaseContext().sendBroadcast(analyticsIntent);
                    break;
                case 24:
                    analyticsIntent = new Intent();
                    analyticsIntent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY","prayer map screen");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY","view");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
                    analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY",1);
                    getActivity().getBaseContext().sendBroadcast(analyticsIntent);
                    break;
            }

            // getMap() may still be null this early; setupMapRunnable sets the singleton again
            // once a map exists.
            MapSingleton.get(getActivity()).setMap(mapView.getMap());
            return layoutFragmentListViewMain;
        }

        return null;
    }

    /**
     * Resets the list area to its searching state, then loads data for the adapter type; results
     * reach the screen through onRequestCompleted.
     */
    private void setupAdapter() {
        if (setupMapOnRefresh) {
            lvFragmentListView.setVisibility(View.GONE);
            lblswFragmentListView.setText(textSearching);
            lblswFragmentListView.setVisibility(View.VISIBLE);
            pbFragmentListView.setVisibility(View.VISIBLE);

            // Reconnecting when disconnected makes onConnected run again and re-centre the map.
            if (getLocationClient() != null && !getLocationClient().isConnected())
                getLocationClient().connect();
            switch (adapterType) {
                case 3:
                case 8:
                    // The cluster screens show only the map; the list widgets stay hidden.
                    layoutFragmentMapListViewWidgets.setVisibility(View.GONE);

                    if (map != null) {
                        LatLngBounds bounds = this.map.getProjection().getVisibleRegion().latLngBounds;

                        // A zero-width or zero-height visible region is skipped. It would give a
                        // degenerate query rectangle.
                        if (bounds.northeast.longitude != bounds.southwest.longitude  && bounds.northeast.latitude != bounds.southwest.latitude ) {
                            // The south-west corner gives the minimums and the north-east corner
                            // the maximums. The result arrives in onRequestCompleted.
                            WebServiceAPI.getPrayerRequestClusterByRect(bounds.southwest.longitude,
                                    bounds.southwest.latitude,
                                    bounds.northeast.longitude,
                                    bounds.northeast.latitude,
                                    this);
                        }
                    }
                    break;
                case 24:
                    // Type 24 needs no network call, because its data is the PrayerRequest placed
                    // in the arguments by the caller.
                    layoutFragmentMapListViewWidgets.setVisibility(View.VISIBLE);

                    if (getArguments() != null && setupMapOnRefresh && getArguments().getSerializable("params_prayer_request") != null) {
                        // Cleared before building the result, so this synthetic load runs only
                        // once for the fragment.
                        setupMapOnRefresh = false;
                        // A successful result with status OK sends control down the success path
                        // of onRequestCompleted, which reads the prayers from the arguments rather
                        // than from the result. If clearMap is false at that moment, this call is
                        // swallowed.
                        RESTResult result = new RESTResult("", "");

                        result.setSuccessful(true);
                        result.setResponseCode(Enums.HttpStatusCode.OK.getCode());

                        onRequestCompleted(result);
                    }
                    break;
            }
        }
    }

    //region RESTRequestCompletionListener Implementation

    @Override
    public void onRequestCompleted(RESTResult result) {
        // The request can complete after the fragment has left its activity; nothing is touched
        // then.
        if (getActivity() != null) {
            // The one skip that a marker click asked for; the flag is re-armed for the next
            // response.
            if (!clearMap) {
                clearMap = true;
            }
            else if (!result.isSuccessful()) {
                // A failed request shows the no-results text and stops the spinner, and the result
                // is passed to the message helper.
                lvFragmentListView.setVisibility(View.GONE);
                lblswFragmentListView.setText(textNoResults);
                lblswFragmentListView.setVisibility(View.VISIBLE);
                pbFragmentListView.setVisibility(View.GONE);

                MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", result);
            } else {
                // Only type 24 sets this. For 3 and 8 the widgets layout is hidden, so the
                // no-results label set below is not seen there.
                boolean hasData = false;
                String gsonError = null;

                Gson gson = new GsonBuilder().create();

                switch (adapterType) {
                    case 3:
                    case 8: {
                        // The response body is parsed into the cluster query; errors come from its
                        // entity's error messages, or getError receives null when there is no
                        // entity.
                        PrayerRequest.PrayerRequestClusterGsonQuery gsonHomeNearbyPins = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequest.PrayerRequestClusterGsonQuery.class);

                        gsonError = gsonHomeNearbyPins.getError(gsonHomeNearbyPins.entity != null ? gsonHomeNearbyPins.entity.error_messages : null);

                        // Falls back to the shared map when this fragment's runnable has not bound
                        // one yet. With no map at all, no pins are drawn.
                        if (map == null)
                            map = MapSingleton.get(getActivity()).getMap();

                        if (map != null) {
                            // Old markers are removed before the new set is drawn, so pins from an
                            // earlier region do not stay.
                            map.clear();

                            // A missing entity or cluster array becomes an empty list, so the loop
                            // draws nothing. The ArrayList copy keeps the pins, whose markers are
                            // filled in below.
                            listPins = new ArrayList<PrayerRequest.PrayerRequestClusterGsonQuery.PrayerRequestPin>(Arrays.asList(gsonHomeNearbyPins.entity != null && gsonHomeNearbyPins.entity.prayer_request_clusters != null
                                    ? gsonHomeNearbyPins.entity.prayer_request_clusters : new PrayerRequest.PrayerRequestClusterGsonQuery.PrayerRequestPin[0]));

                            for(PrayerRequest.PrayerRequestClusterGsonQuery.PrayerRequestPin pin : listPins)
                            {
                                // The count arrives as text and is parsed for the check. "1" gets
                                // the singular title; "2" to "99" get the plural title on the
                                // normal pin; "150" becomes "150 Prayer Requests" on the wide pin
                                // so three or more digits fit.
                                if (Integer.valueOf(pin.count) == 1) {
                                    pin.marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(pin.latitude), Double.valueOf(pin.longitude)))
                                            .title(pin.count + " Prayer Request")
                                            .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(R.drawable.map_redpin, pin.count))));
                                }
                                else if (Integer.valueOf(pin.count) < 100) {
                                    pin.marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(pin.latitude), Double.valueOf(pin.longitude)))
                                            .title(pin.count + " Prayer Requests")
                                            .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(R.drawable.map_redpin, pin.count))));
                                }
                                else {
                                    pin.marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(pin.latitude), Double.valueOf(pin.longitude)))
                                            .title(pin.count + " Prayer Requests")
                                            .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(R.drawable.map_redpinwide, pin.count))));
                                }
                            }
                        }

                        break;
                    }
                    case 24:
                        // Expects a PrayerRequest under the prayer request key; setupAdapter only
                        // calls this path when that key is present.
                        if (getArguments() != null) {
                            PrayerRequest prayerRequest = (PrayerRequest) getArguments().getSerializable("params_prayer_request");

                            hasData = prayerRequest.getPrayers().length > 0;

                            if (map == null)
                                map = MapSingleton.get(getActivity()).getMap();

                            if (map != null) {
                                map.clear();
                                // Empty, so info-window taps on these markers match no pin.
                                listPins = new ArrayList<PrayerRequest.PrayerRequestClusterGsonQuery.PrayerRequestPin>();

                                // Numbers only the prayers that have coordinates, starting at 1.
                                // With prayers A (located), B (no location) and C (located), A
                                // gets 1 and C gets 2, while B gets no marker and keeps its index
                                // unset.
                                int markerIndex = 1;
                                for(Prayer prayer : prayerRequest.getPrayers()) {
                                    // Indices 1 to 99 fit the normal pin; from 100 on, the branch
                                    // below uses the wide pin.
                                    if (prayer.getLatitude() != null && prayer.getLongitude() != null && markerIndex < 100) {
                                        map.addMarker(new MarkerOptions()
                                                .position(new LatLng(prayer.getLatitude().floatValue(), prayer.getLongitude().floatValue()))
                                                .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(R.drawable.map_redpin, String.valueOf(markerIndex)))));

                                        // The same number is stored on the prayer so the list row
                                        // can show it and link back to the marker.
                                        prayer.setMarkerIndex(markerIndex);

                                        markerIndex++;
                                    }
                                    else if (prayer.getLatitude() != null && prayer.getLongitude() != null) {
                                        map.addMarker(new MarkerOptions()
                                                .position(new LatLng(prayer.getLatitude().floatValue(), prayer.getLongitude().floatValue()))
                                                .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(R.drawable.map_redpinwide, String.valueOf(markerIndex)))));

                                        prayer.setMarkerIndex(markerIndex);

                                        markerIndex++;
                                    }
                                }

                                // The list is built only when a map exists. Its marker-index
                                // clicks zoom to the prayer's coordinates through zoomToLatLon.
                                listAdapter = new PrayerListAdapter(getActivity(), prayerRequest.getPrayers(), new OnMarkerIndexClickListener() {
                                    @Override
                                    public void onClick(double latitude, double longitude) {
                                        zoomToLatLon(latitude, longitude);
                                    }
                                });
                                lvFragmentListView.setAdapter(listAdapter);
                            }
                        }
                        break;
                }

                if (hasData) {
                    lblswFragmentListView.setVisibility(View.GONE);
                    lvFragmentListView.setVisibility(View.VISIBLE);
                } else {
                    // A server error message from parsing is shown only when there is no data to
                    // show.
                    if (gsonError != null)
                        MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", gsonError);

                    lvFragmentListView.setVisibility(View.GONE);
                    lblswFragmentListView.setText(textNoResults);
                    lblswFragmentListView.setVisibility(View.VISIBLE);
                }

                // The spinner stops on every success path, whether or not there was data.
                pbFragmentListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a mutable copy of the drawable with the text drawn in white, in the bold app
     * typeface, centred horizontally; the caller uses it as a marker icon.
     */
    public Bitmap drawTextToBitmap(int drawableID, String text){
        Resources resources = getActivity().getResources();
        float scale = resources.getDisplayMetrics().density;
        // decodeResource returns an immutable bitmap, and a Canvas can only draw on a mutable one,
        // hence the copy below.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableID);
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        // Some decoded bitmaps report no config; ARGB_8888 is used then so the copy succeeds.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(resources.getColor(R.color.text_white));

        // text size in pixels
        paint.setTextSize((int) (13 * scale));
        paint.setTypeface(BFTypeface.getTfBSBlack());

        // draw text horizontally centered on the Canvas
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text box horizontally. A 40 px wide pin with 14 px of text gives x = (40 -
        // 14) / 2 = 13.
        int x = (bitmap.getWidth() - bounds.width())/2;
        // The baseline sits a little above the centre line, in the pin's head. With a 60 px pin
        // and 20 px text height, (60 + 20) × 0.82 = 65.6 is cast to 65, and 65 / 2 gives y = 32.
        int y = (int) ((bitmap.getHeight() + bounds.height()) * 0.82)/2;

        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    //endregion

    //region ConnectionCallbacks Implementation

    @Override
    public void onConnected(Bundle bundle) {
        // Centres the camera once the client connects; without a bound map there is nothing to
        // move.
        if (map != null) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            // An empty Criteria and enabledOnly false choose among all providers, including
            // disabled ones. Their cached last fix may still exist.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            Location loc = locationManager.getLastKnownLocation(bestProvider);

            // If the best provider has no cached fix, the first provider that has one is used.
            if (loc == null) {
                List<String> providers = locationManager.getAllProviders();

                for (String provider: providers) {
                    if (locationManager.getLastKnownLocation(provider) != null) {
                        loc = locationManager.getLastKnownLocation(provider);
                        break;
                    }
                }
            }

            // With neither the client's last location nor any provider fix, the enable-GPS button
            // appears. Network updates are then requested with no minimum time or distance, and
            // onLocationChanged handles the first one.
            if (getLocationClient().getLastLocation() == null && loc == null) {
                imgBtnEnableGPS.setVisibility(View.VISIBLE);

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            else {
                imgBtnEnableGPS.setVisibility(View.GONE);

                // getLastKnownLocation() refreshes the field from the client first. The provider
                // fix is used only when the client has none, so at least one of the two is
                // non-null here.
                if (getLastKnownLocation() == null && loc != null)
                    lastKnownLocation = loc;

                zoomToLatLon(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
        }
    }

    /**
     * Both callbacks are empty, so a dropped or failed connection leaves the map where it is. The
     * next setupAdapter or onResume connects again.
     */
    @Override
    public void onDisconnected() {
    }

    //endregion

    //region OnConnectionFailedListener Implementation

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    //endregion

    private void zoomToLatLon(double latitude, double longitude) {
        // Calls before the map is bound are ignored. Level 8 is a regional view, and the camera
        // pans there with animation.
        if (map != null) {
            CameraUpdate cameraUpdate =  CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8); // Updates the location and zoom of the MapView
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Shortens a count for display, with iteration starting at 0. Values under 1000 are cut to an
     * int; larger ones are cut down, not rounded, to one decimal of thousands and get a suffix,
     * recursing once per further factor of a thousand. For example, 1234 gives "1.2k", 15000 gives
     * "15k", 2000 gives "2k" and 1500000 gives "1.5m". Values of 10^15 or more need a fifth
     * suffix, which the array does not have.
     */
    public static String shortFormat(double n, int iteration) {
        String s;
        if (n < 1000) // 1 - 999
            s = String.valueOf((int)n);
        else // 1k+
        {
            // Dropping the last two digits before dividing truncates: 1299 becomes 12, then 1.2.
            double d = ((long) n / 100) / 10.0;
            // True when the decimal is zero, as with 2.0 from 2000, so the ".0" is not shown.
            boolean isRound = (d * 10) %10 == 0;
            // Whole numbers, and values of 10 or more in the current unit, lose their decimal:
            // 15.3 shows as "15". Values under 10 keep one decimal. When d reaches 1000, it is
            // passed to the next unit instead.
            s = (d < 1000 ? ((d > 99.9 || isRound || (!isRound && d > 9.99) ? (int) d * 10 / 10 : d+ "") + "" + numberFormatSuffix[iteration]) : shortFormat(d, iteration+1));
        }

        return s;
    }

    //region LocationListener implementation

    @Override
    public void onLocationChanged(Location location) {
        // Only applies a fix while the client still has no last location, since
        // getLastKnownLocation() rereads the client. The first network fix hides the button and
        // centres the map.
        if (getLastKnownLocation() == null && location != null) {
            imgBtnEnableGPS.setVisibility(View.GONE);

            lastKnownLocation = location;

            zoomToLatLon(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    //endregion

    private LocationClient getLocationClient() {
        // Created lazily, with this fragment as both callback and failure listener, so every
        // lifecycle method shares one client.
        if (locationClient == null)
            locationClient = new LocationClient(getActivity(), this, this);

        return locationClient;
    }

    /**
     * Always reflects the client. A location stored by onConnected or onLocationChanged is
     * replaced by null here while the client still has no fix.
     */
    private Location getLastKnownLocation() {
        if (getLocationClient().getLastLocation() != null)
            lastKnownLocation = getLocationClient().getLastLocation();
        else
            lastKnownLocation = null;

        return lastKnownLocation;
    }
}
