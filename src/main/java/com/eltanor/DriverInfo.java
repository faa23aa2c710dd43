/*
 * Shows a booked ride while the app searches for a driver, and then tracks the assigned driver on
 * a map. onCreate reads pickup and drop coordinates from preferences into trip_points and
 * registers four socket.io listeners. A "tag" launch asks the server for the closest vehicle,
 * while a "firebase" launch loads the driver of a known order directly. Each driver offer arms a
 * 30-second Timer that asks again, with that driver added to tried_drivers, until the shared stop
 * flag is set. When the map is ready, setUpmap places trip markers and drawline fetches and
 * animates the route legs. track_driver_route events move and rotate the vehicle marker,
 * GetDriverInfo fills the driver card over HTTP, and a local broadcast can log out or open the
 * review screen.
 */
package com.eltanor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.eltanor.application.SocketApp;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.GetPathFromLocation;
import com.eltanor.helper.MarkerAnimation;
import com.eltanor.helper.Preferences;
import com.eltanor.helper.RoundRectCornerImageView;
import com.eltanor.interfaces.DirectionPointListener;
import com.eltanor.interfaces.LatLngInterpolator;
import com.eltanor.utils.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback, so onMapReady is where all map drawing starts; nothing touches
 * mMap before that callback.
 */
public class DriverInfo extends FragmentActivity implements OnMapReadyCallback {

    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    RelativeLayout rcontainer,r_cancel_booking,r_cancel_page, r_driver_info, r_cancel;
    RoundRectCornerImageView driverimage;
    TextView ride_num, txt_rate, txtdrivername,ridename,txt_arriving,textdemo,arriving_in,driver_not_available;
    String driver_latitude,driver_longitude,vehicle_logo,s_distance;
    Marker marker;
    Animation slideUp, slideDown;
    String currentDynamicKey;
    Button retry,btn_cancel_no, btn_cancel_yes,go_back;
    ImageView back,call;
    private ImageView mMarkerImageView;
    Polyline polyBlack;
    private Socket mSocket;
    private View mCustomMarkerView;
    /**
     * onCreate parses pickup and drop1 from preferences. drop2 is set only when the drop2_lat
     * preference is non-empty; otherwise it keeps its default of 0.0 and is not added to
     * trip_points.
     */
    double pickup_lat,pickup_lon,drop1_lat,drop2_lat,drop1_lon,drop2_lon;
    /**
     * order_id comes from the "order_id" intent extra or from each current_order_status event, and
     * GetDriverInfo posts it. driver_key holds the most recently offered driver, which the offer
     * timer appends to jsonArray when it fires.
     */
    String sestemate_time,order_id,driver_key;
    List<String> list = new ArrayList<>();
    ArrayList<LatLng> trip_points = new ArrayList<>();
    /**
     * Written only by the three-argument rotateMarker, which stores the last rotation it applied.
     */
    float start_rotation=0.0f;
    int loop=0, i=0;
    Location final_location;
    /**
     * Full point list of the first route leg. The animation empties the visible polyline and
     * regrows it from this list.
     */
    private List<LatLng> listLatLng = new ArrayList<>();
    /**
     * Full point list of the second leg, kept apart from listLatLng so that the two animations
     * never read each other's points.
     */
    private List<LatLng> listLatLng1 = new ArrayList<>();
    private LatLngBounds.Builder builder;
    private LatLngBounds bounds;
    Preferences preferences;
    ProgressDialog progressDialog;
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * The tried_drivers array sent with every closest-vehicle request. It is only ever appended
     * to, one key per expired offer, so keys build up for the life of this screen.
     */
    JSONArray jsonArray;
    boolean isretry=false;
    Polyline blackPolyLine;
    /**
     * 0 until the first vehicle-icon load starts, then 1 for good. This keeps showMarker to a
     * single marker creation.
     */
    int marker_flag = 0;
    /**
     * The listener instances are kept so that onDestroy can remove exactly these from the shared
     * socket and leave other listeners in place.
     */
    Emitter.Listener currentOrderStatus, trackDriverRoute, getArrivedStatus, closestVehicles;
    /**
     * Once true, a pending offer timer sends no further closest-vehicle request. Nothing in this
     * class sets it back to false.
     */
    boolean stop=false;
    /**
     * Last parsed arrival estimate in seconds, overwritten by both the socket updates and
     * GetDriverInfo.
     */
    int second;
    int minute;
    /**
     * Filled by GetDriverInfo from the driver's phone_number and isd fields, then joined as isd
     * followed by phone in the dial URI.
     */
    String phone,isd;

    /**
     * Registered in onStart for the "MyData" action and removed in onStop, so it reacts only while
     * this screen is visible. It switches on the "type" extra; any other value is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api= Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getExtras returns null for an intent without extras. The resulting exception,
                // like one from a missing "type", lands in the catch below and the broadcast is
                // dropped.
                String type = intent.getExtras().getString("type");
                Log.e("firebase_result", type);
                if (type.equalsIgnoreCase("SESSION_EXPIRED")){
                    // Logout posts to the server and only leaves this screen if the response
                    // status is "true".
                    new Logout().execute();
                }
                else if (type.equalsIgnoreCase("TRIP_COMPLETED")){
                    // The trip is over, so this screen is replaced by the review page rather than
                    // stacked under it.
                    Intent intent1 = new Intent(DriverInfo.this, ReviewPage.class);
                    startActivity(intent1);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Read once in onCreate. It decides the static Config.lang value, which both HTTP tasks send
     * as langC.
     */
    boolean isLangCambodian = false;

    /**
     * Order inside onCreate matters: trip_points must be filled before onMapReady runs. The map
     * callback is delivered on the main thread, which is busy with this method until it returns.
     */
    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_info);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(DriverInfo.this);
        preferences = new Preferences(DriverInfo.this);

        // Light-status-bar mode draws the status bar icons dark, for a light screen background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        isLangCambodian = AppUtils.isLangCambodian(DriverInfo.this);
        if (isLangCambodian) {
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }

        go_back=(Button)findViewById(R.id.go_back);
        driverimage = (RoundRectCornerImageView) findViewById(R.id.image);
        txt_rate = (TextView) findViewById(R.id.txt_rate);
        ridename = (TextView) findViewById(R.id.ride_name);
        ride_num = (TextView) findViewById(R.id.ride_num);
        txt_arriving = (TextView) findViewById(R.id.txt_arriving);
        txtdrivername = (TextView) findViewById(R.id.name);
        call = (ImageView) findViewById(R.id.call);

        trip_points.clear();
        arriving_in=(TextView)findViewById(R.id.arriving);
        r_cancel=(RelativeLayout)findViewById(R.id.cancel);
        textdemo=(TextView)findViewById(R.id.txtdemo);
        r_driver_info = (RelativeLayout) findViewById(R.id.r1);
        r_cancel_page = (RelativeLayout) findViewById(R.id.cancel_page);
        r_cancel_booking=(RelativeLayout)findViewById(R.id.cancel_booking);
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        btn_cancel_yes = (Button) findViewById(R.id.btn_yes);
        btn_cancel_no = (Button) findViewById(R.id.btn_no);
        back=(ImageView)findViewById(R.id.back);
        driver_not_available=(TextView)findViewById(R.id.driver_not_available);

        // Inflated with no parent and never attached to the screen. It serves only as a template
        // that getMarkerBitmapFromView renders into a bitmap for the vehicle marker.
        mCustomMarkerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_marker_view, null);
        mMarkerImageView = (ImageView) mCustomMarkerView.findViewById(R.id.profile_image);



        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. If no dialer app exists, the ActivityNotFoundException is caught and
                // nothing happens.
                if (!phone.isEmpty()) {
                    try {
                        Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + isd + phone));
                        startActivity(callintent);

                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Hides the driver card and the cancel button, then slides up the confirmation page. retry
        // and go_back are hidden so that only the yes and no choices remain.
        r_cancel_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rcontainer.setVisibility(View.INVISIBLE);
                r_cancel_booking.setVisibility(View.INVISIBLE);
                r_cancel_page.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                go_back.setVisibility(View.GONE);
                r_cancel_page.startAnimation(slideUp);
            }
        });

        // Backs out of cancellation. An empty driver-name text is used throughout as "no driver
        // assigned yet", so the shimmer placeholder returns in that case and the driver card
        // otherwise.
        btn_cancel_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r_cancel_page.setVisibility(View.INVISIBLE);
                r_cancel_page.startAnimation(slideDown);
                r_cancel_booking.setVisibility(View.VISIBLE);
                retry.setVisibility(View.INVISIBLE);
                go_back.setVisibility(View.GONE);
                if(txtdrivername.getText().toString().isEmpty()){
                    mShimmerViewContainer.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.startShimmerAnimation();
                }
                else{
                    rcontainer.setVisibility(View.VISIBLE);
                }
            }
        });


        // stop is set before leaving, so a pending offer timer that fires later sends no new
        // request. This activity is not finished here and stays on the back stack.
        btn_cancel_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DriverInfo.this, CancelTripReason.class);
                stop = true;
                startActivity(intent);
            }
        });

        // The shimmer is the placeholder shown while no driver is known. Branches that stop
        // searching or load a driver stop and hide it.
        mShimmerViewContainer = (ShimmerFrameLayout)findViewById(R.id.shimmer1);
        mShimmerViewContainer.startShimmerAnimation();

        //Getting Pick Up Latitude and Longitude from preference
        pickup_lat  = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "pickup_lat"));
        // Each coordinate preference must hold a numeric string, because Double.parseDouble throws
        // on anything else and nothing in onCreate catches it. Example: "11.55" becomes 11.55.
        pickup_lon = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "pickup_lon"));


        //Getting Drop Latitude and Longitude from preference

        drop1_lat  = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "drop1_lat"));
        drop1_lon = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "drop1_lon"));

        Log.e("pickup_lat", String.valueOf(pickup_lat));
        Log.e("pickup_lon", String.valueOf(pickup_lon));
        Log.e("pick_lat_lon", preferences.getStringPreference(DriverInfo.this, "pickup_lat") + "," + preferences.getStringPreference(DriverInfo.this, "pickup_lon"));
        Log.e("drop_lat_lon", preferences.getStringPreference(DriverInfo.this, "drop1_lat") + "," + preferences.getStringPreference(DriverInfo.this, "drop1_lon"));

         // trip_points order is pickup, drop1, then an optional drop2. setUpmap and drawline choose
         // icons and legs by index and by size 2 or 3.
         trip_points.add(new LatLng(pickup_lat, pickup_lon));
        trip_points.add(new LatLng(drop1_lat, drop1_lon));

        // An empty drop2_lat string means a single-drop trip, leaving trip_points at size 2.
        if(!preferences.getStringPreference(DriverInfo.this, "drop2_lat").equalsIgnoreCase("")) {

            drop2_lat  = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "drop2_lat"));
            drop2_lon = Double.parseDouble(preferences.getStringPreference(DriverInfo.this, "drop2_lon"));
            trip_points.add(new LatLng(drop2_lat, drop2_lon));
        }

        retry = (Button) findViewById(R.id.retry);
        rcontainer = (RelativeLayout) findViewById(R.id.r_container);

        //Creating a Socket instance
        mSocket = ((SocketApp) getApplication()).getmSocket();
        // The socket comes from the Application object and outlives this activity, which is why
        // onDestroy removes the listeners. jsonArray starts empty for each launch of the screen.
        jsonArray=new JSONArray();
        if(getIntent().hasExtra("tag")) {
            progressDialog = new ProgressDialog(DriverInfo.this);
            //Emitting Customer Id and requesting the closest vehicle
            emitCustomerId();
            // Customer id is emitted first, then the closest-vehicle request with retry false; the
            // timer path sends the same pair later.
            emitClosestvehicle(false);
        }
// A "firebase" launch means an order already has a driver. The search is skipped and the driver is
// loaded directly, and stop is set so that no timer request can follow.
if(getIntent().hasExtra("firebase"))
{
    mShimmerViewContainer.stopShimmerAnimation();
    mShimmerViewContainer.setVisibility(View.INVISIBLE);
    order_id=getIntent().getStringExtra("order_id");
    new GetDriverInfo().execute();
    stop=true;
}

        // Retry starts a fresh user-initiated search, sent with retry true. jsonArray is not
        // reset, so drivers already tried stay excluded.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry.setVisibility(View.INVISIBLE);
                go_back.setVisibility(View.GONE);
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                mShimmerViewContainer.startShimmerAnimation();
                r_cancel_booking.setVisibility(View.VISIBLE);
                emitCustomerId();
                emitClosestvehicle(true);

            }
        });

       // socket.io delivers events off the main thread, so each handler moves its view work onto
       // the UI thread with runOnUiThread.
       mSocket.on("current_order_status", currentOrderStatus = new Emitter.Listener()
        {
          @Override
          public void call(final Object... args)
        {
          runOnUiThread(new Runnable() {
              @Override
              public void run() {

                  JSONObject obj = (JSONObject) args[0];
                                  AppUtils.Message("current_order_status:"+obj.toString());
                                  // Overwritten on every status event, even with an empty value.
                                  // Acceptance needs both a non-empty order_id and driver_response
                                  // equal to "true".
                                  order_id=obj.optString("order_id");

                                  if(!order_id.equalsIgnoreCase("") && obj.optString("driver_response").equalsIgnoreCase("true"))
                                  {
                                      mShimmerViewContainer.stopShimmerAnimation();
                                      mShimmerViewContainer.setVisibility(View.INVISIBLE);
                                      new GetDriverInfo().execute();
                                      // Acceptance ends the search, so any pending offer timer
                                      // fires without sending.
                                      stop=true;

                                  }
                              }
                          });
                      }
                  });



        // Each update moves the vehicle marker first and then rewrites the arrival text from
        // estimated_time in seconds.
        mSocket.on("track_driver_route", trackDriverRoute = new Emitter.Listener()
        {
            @Override
            public void call(final Object... args)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject obj = (JSONObject) args[0];
                        AppUtils.Message("Location_of_driver:"+obj.toString());
                        driver_latitude=obj.optString("latitude");
                        driver_longitude=obj.optString("longitude");
                        sestemate_time=obj.optString("estimated_time");
                        vehicle_logo=obj.optString("vehicle_logo");
                        s_distance=obj.optString("distance");

                        double  latitude =Double.parseDouble(driver_latitude);
                        double  logetude =Double.parseDouble(driver_longitude);

                        // The first call only starts the icon load. Movement and rotation apply
                        // from later updates once the marker exists.
                        showMarker(new LatLng(latitude, logetude), vehicle_logo);
                        String etm = obj.optString("estimated_time");
                        // Worked example: "3725" gives hour 1, remainder 125, minutes 2, seconds
                        // 5, so the text is " 1 hrs 2 min 5 sec". "120" gives " 2 min 0 sec",
                        // because the seconds part is appended in both branches.
                        second = Integer.parseInt(etm);
                        int hour = second / 3600;
                        int remainder = second - hour * 3600;
                        int minutes = remainder / 60;
                        int seconds = remainder - minutes * 60;
                        String arrivingTime = "";

                        if (hour != 0) {
                            arrivingTime = arrivingTime + " " + hour + " hrs";
                        }
                        if (minutes != 0) {
                            arrivingTime = arrivingTime + " " + minutes + " min";
                        }
                        if (seconds == 0) {
                            arrivingTime = arrivingTime + " " + seconds + " sec";
                        } else {
                            arrivingTime = arrivingTime + " " + seconds + " sec";
                        }

                        txt_arriving.setText(arrivingTime);


                    }
                });
            }
        });

        // The payload is only logged. Arrival hides the cancel button and shows the driver card,
        // so cancelling is no longer offered from this screen.
        mSocket.on("get_arrived_status", getArrivedStatus = new Emitter.Listener() {
            @Override
            public void call(final Object... args)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject obj = (JSONObject) args[0];
                        AppUtils.Message("Arrived status:"+obj.toString());


                        r_cancel_booking.setVisibility(View.INVISIBLE);
                        rcontainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        });


        // Three outcomes follow. Status "1" with an empty driver_key means no driver is left.
        // Status "1" with a key is a pending offer. Any other status is treated as no driver
        // available.
        mSocket.on("closest_vehicles_before_booking", closestVehicles = new Emitter.Listener()
        {
            @Override
            public void call(final Object... args)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject) args[0];
                       AppUtils.Message("closest_vehicle_response:"+obj.toString());
                        driver_key=obj.optString("driver_key");
                        String order_status=obj.optString("order_status");
                        String driver_id=obj.optString("driver_id");
                                if(order_status.equalsIgnoreCase("1")) {
                                    if (driver_key.equalsIgnoreCase("")) {
                                        // Set even when a driver is already shown, which halts any
                                        // pending retry. The view changes below apply only while
                                        // no driver has been loaded.
                                        stop=true;

                                        if (txtdrivername.getText().toString().isEmpty()) {
                                            go_back.setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.VISIBLE);
                                            driver_not_available.setVisibility(View.VISIBLE);
                                            r_cancel_booking.setVisibility(View.INVISIBLE);
                                            r_cancel_page.setVisibility(View.INVISIBLE);
                                            rcontainer.setVisibility(View.GONE);
                                            // progressDialog is only created on a "tag" launch and
                                            // is never shown in this class, so this dismiss is a
                                            // guard for the no-driver UI.
                                            if (progressDialog.isShowing())
                                                progressDialog.dismiss();
                                            mShimmerViewContainer.stopShimmerAnimation();
                                            mShimmerViewContainer.setVisibility(View.INVISIBLE);
                                            Toast.makeText(DriverInfo.this, getResources().getString(R.string.no_driver_available), Toast.LENGTH_SHORT).show();
                                        }
                              }
                                    else if(!driver_key.equalsIgnoreCase("") && order_status.equalsIgnoreCase("1")){
                                        // A live offer clears any earlier no-driver state and
                                        // brings back the cancel button.
                                        retry.setVisibility(View.GONE);
                                        driver_not_available.setVisibility(View.INVISIBLE);
                                        go_back.setVisibility(View.GONE);
                                        r_cancel_booking.setVisibility(View.VISIBLE);
                                        // Each driver offer starts a fresh Timer and stores it in
                                        // the timer field. The 30000 ms task re-requests only
                                        // while stop is false. stop becomes true when a driver
                                        // accepts, when no driver is found, when a "firebase"
                                        // launch skips the search, when the user confirms
                                        // cancellation, or when the user goes back. The task runs
                                        // on the Timer's own thread, not the UI thread.
                                        timer=new Timer();
                               // If no driver has accepted within 30 seconds, mark this one as tried and ask again
                               timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                   // stop is read when the task fires, not when it was scheduled,
                                   // so acceptance or cancellation within the 30 seconds
                                   // suppresses the request.
                                   if (!stop) {
                                                        Log.e("driver_keys", jsonArray.toString());

                                       // driver_key is the field, read at fire time, so the key
                                       // added is that of the latest offer. The same array is then
                                       // sent as tried_drivers.
                                       jsonArray.put(driver_key);
                                                        emitCustomerId();
                                                        emitClosestvehicle(false);

                                   }
                                               }
                                            }, 30000);

                                    }

                        }
                    else{

                                    // Reached for any order_status other than "1". Unlike the
                                    // empty-key branch, stop is set here only when no driver has
                                    // been shown.
                                    if (txtdrivername.getText().toString().isEmpty()) {
                                        stop=true;
                                        retry.setVisibility(View.VISIBLE);
                                        driver_not_available.setVisibility(View.VISIBLE);
                                        go_back.setVisibility(View.VISIBLE);
                                        r_cancel_page.setVisibility(View.INVISIBLE);
                                        rcontainer.setVisibility(View.GONE);
                                        r_cancel_booking.setVisibility(View.GONE);
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        mShimmerViewContainer.stopShimmerAnimation();
                                        mShimmerViewContainer.setVisibility(View.INVISIBLE);
                                        Toast.makeText(DriverInfo.this, getResources().getString(R.string.no_driver_available), Toast.LENGTH_SHORT).show();
                                    }

                            }
                    }});
            }
        });




    }


    /**
     * Renders the template layout with the fetched vehicle image into a new ARGB_8888 bitmap of
     * the layout's natural size. mMarkerImageView belongs to mCustomMarkerView, so the image
     * appears only when that view is passed in. measure with UNSPECIFIED lets the layout pick its
     * own size, and layout must run before draw so that the children have positions. The
     * background drawable is painted first and the view on top of it.
     */
    private Bitmap getMarkerBitmapFromView(View view,Bitmap bitmap) {

        mMarkerImageView.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }




    /**
     * Holds only the most recently scheduled offer timer; onDestroy cancels it.
     */
    Timer timer;
    private void showMarker(final LatLng latLng, final String vehicle_logo) {
                // Before onMapReady there is no map to put the driver on; a later update places him.
                if (mMap == null) return;
                // marker_flag is set before the asynchronous icon load so later location updates
                // do not start a second load. Until the load ends and assigns marker, updates take
                // the else branch with marker still null, and the catch there absorbs them, so
                // those positions are dropped.
                if(marker == null && marker_flag==0){
            // Glide is given the application context, so the load is tied to the application
            // rather than to this activity.
            marker_flag=1;
            Log.e("marker","marker is null");
            Glide.with(getApplicationContext()).load(vehicle_logo).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // The marker is anchored at its centre and flat against the map, so later
                    // setRotation calls turn it about its centre relative to the map rather than
                    // the screen.
                    marker=mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .flat(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView,resource))));

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Without the vehicle's icon the driver still gets a plain marker.
                    marker = mMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).flat(true));
                }
            });
        }
        else {

                    try {
                        Location location = new Location("");
                        location.setLatitude(latLng.latitude);
                        location.setLatitude(latLng.longitude);

                        // Rotation uses the bearing from the marker's current position to the new
                        // point. The two-argument rotateMarker drops this call if a previous turn
                        // is still running. The move is then handed to MarkerAnimation with a
                        // spherical interpolator, and the camera pans to the new point.
                        rotateMarker(marker, (float) MarkerAnimation.bearingBetweenLocations(marker.getPosition(), latLng));
                        MarkerAnimation.animateMarkerToGB(marker, latLng, new LatLngInterpolator.Spherical());
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        Log.e("marker","marker is not null");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

    }
    /**
     * Turns the marker linearly from st to toRotation over 1555 ms, repainting every 16 ms through
     * a Handler on the calling thread's Looper. Example: st 0 and toRotation 90 give a rotation of
     * about 45 at 777 ms.
     */
    public void rotateMarker(final Marker marker, final float toRotation, final float st) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();


        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override

            public void run() {
                // calculate phase of animation
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / 1555);// adjust animation
                // speed w.r.t
                // duration
                // apply rotation
                float rot = t * toRotation + (1 - t) * st;
                // When the negated angle exceeds 180, half the angle is used instead. For example,
                // rot -200 gives -rot 200, so -100 is applied and stored.
                marker.setRotation(-rot > 180 ? rot / 2 : rot);
                start_rotation = -rot > 180 ? rot / 2 : rot;
                // post the runnable again until the animation is complete
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    /**
     * Places the pickup and drop markers, fits the camera to them, then starts the route drawing.
     * It relies on trip_points being filled in onCreate before the map callback arrives.
     */
    public void setUpmap() {

        // A new builder on each call, so the bounds cover only the markers added in this pass.
        builder = new LatLngBounds.Builder();
        Log.e("zazam",String.valueOf(trip_points.size()));

        if (trip_points.size() > 0) {
            for (int i = 0; i < trip_points.size(); i++) {
                // Index 0 is always the pickup and gets the user_location icon.
                if (i == 0) {

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(trip_points.get(0)).
                            title("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location));
                   mMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());

                }
                // Drop1's icon depends on the trip size. A single drop uses new_user_location,
                // while a two-drop trip numbers its drops with location1 and location2.
                if (i == 1 && trip_points.size()==2) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(trip_points.get(1)).
                            title("").
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.new_user_location));
                   mMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());
                 }
                else if(i == 1 && trip_points.size()==3){
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(trip_points.get(1)).
                            title("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location1));
                   mMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());
                }

                if (i == 2) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(trip_points.get(2)).
                            title("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location2));
                   mMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());
                }


            }

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            bounds = builder.build();
            // The four-argument newLatLngBounds takes an explicit 300 by 300 pixel area and 10
            // pixels of padding. Unlike the two-argument form, it does not require the map view to
            // be laid out already.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 10);
          mMap.animateCamera(cu);
            // Route drawing starts right after the camera animation begins; the two run in
            // parallel.
            drawline();
        }
    }

    /**
     * Runs once when the map is available. It disables rotate gestures, clears anything already on
     * the map, then draws the trip.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap=googleMap;
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.clear();
        setUpmap();
    }

    /**
     * Requests a road path for each leg through GetPathFromLocation and draws it in its onPath
     * callback. Sizes other than 2 or 3 draw nothing. Each callback adds the polyline at full
     * length and then hands it to an animation that empties it and regrows it.
     */
    public void drawline()
    {
        if (trip_points.size()>0) {
            if (trip_points.size()==2)
            {
                final LatLng source = new LatLng(trip_points.get(0).latitude, trip_points.get(0).longitude);
                final LatLng destination = new LatLng(trip_points.get(1).latitude, trip_points.get(1).longitude);


                GetPathFromLocation getPathFromLocation_client = new GetPathFromLocation(source, destination, new DirectionPointListener() {
                    @Override
                    public void onPath(PolylineOptions polyLine) {
                        Log.e("source",String.valueOf(source)+String.valueOf(destination));
                        // blackPolyLine must be assigned before animatePolyLine runs, because both
                        // the start listener and the update listener read it.
                        blackPolyLine = mMap.addPolyline(polyLine);
                        // The full point list is kept here, because the start listener clears the
                        // polyline's own points.
                        listLatLng = polyLine.getPoints();
                        animatePolyLine(polyLine);

                    }
                });
                getPathFromLocation_client.execute();

            }
            if (trip_points.size()==3)
            {
                final LatLng source = new LatLng(trip_points.get(0).latitude, trip_points.get(0).longitude);
                final LatLng destination = new LatLng(trip_points.get(1).latitude, trip_points.get(1).longitude);
                final LatLng destination1 = new LatLng(trip_points.get(2).latitude, trip_points.get(2).longitude);

                GetPathFromLocation getPathFromLocation_client = new GetPathFromLocation(source, destination, new DirectionPointListener() {
                    @Override
                    public void onPath(PolylineOptions polyLine) {
                        blackPolyLine = mMap.addPolyline(polyLine);
                        listLatLng = polyLine.getPoints();
                        animatePolyLine(polyLine);
                    }
                });
                getPathFromLocation_client.execute();
                // Second leg is drawn after the first one has had time to animate
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread 6000 ms after scheduling, which is later than
                        // the 5000 ms first-leg animation. The second leg is drawn from drop1 to
                        // drop2.
                        GetPathFromLocation getPathFromLocation = new GetPathFromLocation(destination, destination1, new DirectionPointListener() {
                            @Override
                            public void onPath(PolylineOptions polyLine) {
                                // The second leg uses its own polyline and point fields so that it
                                // does not disturb the first leg's animation.
                                polyBlack = mMap.addPolyline(polyLine);
                                listLatLng1 = polyLine.getPoints();
                                animatesecondPolyline();
                            }
                        });
                        getPathFromLocation.execute();

                    }
                }, 6000);
            }



        }
    }


    /**
     * Builds the closest_vehicle_selection payload from preferences and the pickup point. retry
     * tells the server whether the user pressed Retry. A numeric field must parse as an int, and
     * only JSONException and NullPointerException are caught here.
     */
    private void emitClosestvehicle(boolean retry) {
        JSONObject data = new JSONObject();
        try {
            data.put("socket_id", mSocket.id());
            data.put("supplier_id", Integer.parseInt(preferences.getStringPreference(DriverInfo.this, "session_id")));
            data.put("latitude", pickup_lat);
            data.put("longitude",pickup_lon);
            data.put("vehicle_type", Integer.parseInt(preferences.getStringPreference(DriverInfo.this, "vehicle_selection_id")));
            data.put("order_id", Integer.parseInt(preferences.getStringPreference(DriverInfo.this, "order_id")));
            data.put("order_uid", preferences.getStringPreference(DriverInfo.this, "order_uid"));
            data.put("retry",retry);
            // If the intent has no "total_charge" extra, getStringExtra returns null, and
            // org.json's put with a null value removes the key instead of storing it.
            data.put("booking_cost", getIntent().getStringExtra("total_charge"));
            // The jsonArray object itself is added, so the serialized payload lists every key
            // appended so far.
            data.put("tried_drivers",jsonArray);
            mSocket.emit("closest_vehicle_selection", data);
            Log.e("emitClosestvehicle",data.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds this socket to the signed-in user before each closest-vehicle request. The emit sits
     * outside the try, so it goes out even if a put failed, carrying whatever fields were set.
     */
    private void emitCustomerId() {

       JSONObject data = new JSONObject();
        try {
            data.put("socket_id", mSocket.id());
            data.put("user_id", preferences.getStringPreference(DriverInfo.this, "session_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mSocket.emit("set_customer_id_before_booking", data);
    }



    private void animatesecondPolyline() {

       // Counts from 0 to 100 linearly over 5000 ms. Each value is read as the percentage of the
       // second leg to show.
       ValueAnimator valueAnimator1 = ValueAnimator.ofInt(0, 100);
        valueAnimator1.setDuration(5000);
        valueAnimator1.setInterpolator(new LinearInterpolator());
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Polyline.getPoints returns a snapshot, which is why the grown list is written
                // back with setPoints.
                List<LatLng> points = polyBlack.getPoints();

                int percentValue = (int) valueAnimator.getAnimatedValue();
                int size = points.size();
                // Example: with 250 points at 40 percent the target is 100. If the line holds 80
                // points, sublist 80 to 100 is appended. A line already at or past the target is
                // left alone.
                int newPoints = percentValue * listLatLng1.size() / 100;
                if (size < newPoints) {
                    points.addAll(listLatLng1.subList(size, newPoints));
                    polyBlack.setPoints(points);
                }
            }
        });
        valueAnimator1.addListener(polyLineAnimationListener1);
        valueAnimator1.start();
    }


    /**
     * On start, the second leg is emptied so that growth begins from nothing, and it is recoloured
     * and raised to z-index 2, above default-z overlays.
     */
    Animator.AnimatorListener polyLineAnimationListener1 = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            List<LatLng> points = polyBlack.getPoints();
            polyBlack.setColor(Color.parseColor("#4B4B4B"));
            points.clear();
            polyBlack.setPoints(points);
            polyBlack.setZIndex(2);

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator)
        {

        }

        @Override
        public void onAnimationRepeat(Animator animator)
        {

        }
    };


    /**
     * Animates the drawing of the first route polyline on the map
     */
    private void animatePolyLine(final PolylineOptions polyLine) {

       // Same scheme as the second leg: 0 to 100 percent over 5000 ms with a linear interpolator.
       ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(5000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                List<LatLng> points = blackPolyLine.getPoints();

                int percentValue = (int) valueAnimator.getAnimatedValue();
                int size = points.size();
                // Example: a 120-point leg at 25 percent needs 30 points. If 27 are drawn, points
                // 27 to 29 are added.
                int newPoints = percentValue * listLatLng.size() / 100;
                if (size < newPoints) {
                    points.addAll(listLatLng.subList(size, newPoints));
                    blackPolyLine.setPoints(points);

                }
            }
        });
        valueAnimator.addListener(polyLineAnimationListener);
        valueAnimator.start();
    }


    /**
     * Clearing at start removes the full-length line that onPath just added, so the leg visibly
     * grows from the pickup.
     */
    Animator.AnimatorListener polyLineAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            List<LatLng> points = blackPolyLine.getPoints();
            // getColor(int) takes the colour from resources here. The first leg uses a resource
            // colour, while the second leg uses a fixed hex string.
            blackPolyLine.setColor(getResources().getColor(R.color.dot_light_screen1));
            points.clear();
            blackPolyLine.setPoints(points);
            blackPolyLine.setZIndex(2);

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    /**
     * Guards the two-argument rotateMarker. Calls that arrive while a turn is running are dropped,
     * not queued.
     */
    boolean isRotating = false;

    /**
     * Turns the marker over 1000 ms along the shorter arc. Example: from 350 to 10, delta is -340
     * and angle is 340, giving 20; delta lies in the range -360 to -180, so the sign is positive
     * and the marker goes 350 to 370, shown as 10. From 10 to 350, the sign is negative, so it
     * turns 20 degrees backwards to -10.
     */
    public void rotateMarker(final Marker marker, final float toRotation) {
        if (!isRotating) {
            isRotating = true;

            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            // Rotate along the shorter arc towards the target bearing
            final float delta = toRotation - startRotation;
            final float angle = Math.abs(delta) % 360;
            final float rotation = (angle > 180 ? 360 - angle : angle)
                    * ((delta >= 0 && delta <= 180) || (delta <= -180 && delta >= -360) ? 1 : -1);

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    // The modulo keeps the value between -360 and 360. A negative value such as
                    // -10 is still a valid marker rotation.
                    marker.setRotation((startRotation + rotation * t) % 360);
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        isRotating = false;
                    }
                }
            });
        }
    }



    /**
     * Mirrors onStart. Once the screen is hidden, session-expired and trip-completed broadcasts no
     * longer reach it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    @Override
    public void onBackPressed() {
        // As with cancelling, a pending 30-second task must not ask for another driver.
        stop = true;
        // Back always opens Main2Activity and finishes this screen, rather than returning to
        // whatever was beneath it.
        startActivity(new Intent(DriverInfo.this, Main2Activity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket outlives this screen: stop its events and the offer timer here.
        mSocket.off("current_order_status", currentOrderStatus);
        mSocket.off("track_driver_route", trackDriverRoute);
        mSocket.off("get_arrived_status", getArrivedStatus);
        mSocket.off("closest_vehicles_before_booking", closestVehicles);
        if (timer != null) timer.cancel();
    }

    /**
     * Registers the local receiver each time the screen becomes visible, paired with the
     * unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));

    }

    /**
     * Loads the assigned driver's details for order_id over HTTP and fills the driver card on the
     * UI thread. A network failure returns an empty string, whose parse throws JSONException in
     * onPostExecute, so the card is left unchanged.
     */
    public class GetDriverInfo extends AsyncTask<String, Void, String> {

        String jsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            String urlinsert = Config.DRIVER_INFO;
            AppUtils.Message(urlinsert);
            // Sends the session uuid, the language from Config.lang, the user id and the order.
            // FormBody.Builder.add rejects null, so order_id must be set before execute.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("session_unique_uuid", preferences.getStringPreference(DriverInfo.this, "uid"))
                    .add("langC",Config.lang)
                    .add("session_user_id", preferences.getStringPreference(DriverInfo.this, "session_id"))
                    .add("order_id",order_id);

            FormBody formBody = formBuilder.build();

            Request request = new Request
                    .Builder()
                    .url(urlinsert)
                    .method("POST", formBody)
                    .build();
            try
            {
                // body().string() reads the whole response and closes the body.
                jsonData = client.newCall(request).execute().body().string();
                return jsonData;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            AppUtils.Message("Driver details "+s);
            try {
                // Expects status "true" with a data object holding driver and timing. A missing
                // nested object throws NullPointerException, which is caught below, so the card
                // stays as it was.
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.optString("status").equalsIgnoreCase("true"))
                {
                    JSONObject data = jsonObject.optJSONObject("data");
                      String lat=data.optString("latitude");
                      String lon=data.optString("longitude");
                      String  location=data.optString("location");
                    JSONObject driver = data.optJSONObject("driver");
                    // The driver id is saved in preferences under "driver_id" before any view is
                    // filled.
                    preferences.storeStringPreference(DriverInfo.this,"driver_id",driver.optString("id"));
                    String name = driver.optString("first_name") + " " + driver.optString("last_name");
                     phone = driver.optString("phone_number");
                    isd = driver.optString("isd");
                    String url = driver.optString("profile_picture");
                    String rate = driver.optString("over_all_rating");
                    // Vehicle type and plate come from nested objects inside driver; both must be
                    // present.
                    String vt = driver.optJSONObject("vehicle_type_obj").optString("vehicle_type__vehicle_type_name");
                    String ri=driver.optJSONObject("vehicle_details").optString("plate_number");
                    JSONObject timing = data.optJSONObject("timing");
                    String etm=timing.optString("estimate_time");
                    String oct=timing.optString("date_created");
                    // This local name shadows the jsonArray field, so the tried-drivers list is
                    // not touched here.
                    JSONArray jsonArray = data.optJSONArray("dropping_locations");
                    String arrivingTime;
                    // Same formatting as the socket update. For example, "45" gives " 45 sec" and
                    // "3600" gives " 1 hrs 0 sec".
                    second = Integer.parseInt(etm);
                    int hour = second / 3600;
                    int remainder = second - hour * 3600;
                    int minutes = remainder / 60;
                    int seconds = remainder - minutes * 60;
                    arrivingTime = "";
                    if (hour != 0)
                    {
                        arrivingTime = arrivingTime + " " + hour + " hrs";
                    }
                    if (minutes != 0)
                    {
                        arrivingTime = arrivingTime + " " + minutes + " min";
                    }
                    if (seconds == 0) {
                        arrivingTime = arrivingTime + " " + seconds + " sec";
                    } else
                    {
                        arrivingTime = arrivingTime + " " + seconds + " sec";
                    }

                    // Picasso shows the profile drawable until the picture loads.
                    Picasso.with(DriverInfo.this).load(url).placeholder(R.drawable.profile).into(driverimage);
                    txtdrivername.setText(name);
                    ride_num.setText(ri);
                    ridename.setText(vt);
                    arriving_in.setText(getResources().getString(R.string.arriving_in));
                    txt_arriving.setText(arrivingTime);
                    txt_rate.setText(rate);
                    // Switches from placeholder to driver card and leaves the cancel button
                    // available until arrival.
                    r_cancel_page.setVisibility(View.GONE);
                    r_cancel_booking.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.setVisibility(View.INVISIBLE);
                    retry.setVisibility(View.GONE);
                    go_back.setVisibility(View.GONE);
                    rcontainer.setVisibility(View.VISIBLE);


                }
                else
                    {
                    // A non-"true" status shows the server's msg and leaves the screen as it was.
                    Toast.makeText(DriverInfo.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Posts a logout for the current session. On a "true" status it opens the welcome slider,
     * finishes this screen and clears the stored uid.
     */
    public class Logout extends AsyncTask<String, Void, String> {


        String JsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Connect, write and read timeouts are each five minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
            String urlinsert = Config.Logout;


            AppUtils.Message(urlinsert);
            FormBody.Builder fromBuilder = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(DriverInfo.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(DriverInfo.this, "uid"))
                    .add("user_id", preferences.getStringPreference(DriverInfo.this, "session_id"))
                    .add("langC",Config.lang);
            FormBody formBody = fromBuilder.build();

            Request request = new Request.Builder()
                    .url(urlinsert)
                    .method("POST", formBody)
                    .build();
            try {
                JsonData = client.newCall(request).execute().body().string();
                return JsonData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("Logout "+s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                // If the status is anything else, or the response does not parse, the user stays
                // on this screen.
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {

                    Intent intent = new Intent(DriverInfo.this, WelcomeSliderSreen.class);
                    startActivity(intent);
                    finish();
                    // Runs after finish because finish only schedules the activity's destruction;
                    // preferences stay usable here.
                    preferences.clearUid();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



}
