/*
 * Runs the screen for a trip in progress: it loads the booking over HTTP, shows the driver's
 * details and arrival time, marks the pickup and drop points on a Google map, animates the routes
 * between them, and moves a driver marker from live socket updates. onCreate asks for the map
 * asynchronously, sends the socket id, wires the views and the socket listener, then starts
 * GetOngoing. The booking's points go into the shared locations list, and setUpmap draws only once
 * both the map and those points exist, so it is called from both onMapReady and GetOngoing.
 * drawline then fetches the route paths, and the two animators grow them point by point. Local
 * broadcasts end the screen on session expiry (through Logout) or on trip completion (through the
 * review page).
 */
package com.eltanor;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady once
 * it is ready.
 */
public class Supplier_ongoing extends FragmentActivity implements OnMapReadyCallback {

    boolean isLangCambodian = false;
    ImageView call, back;
    String driver_latitude,driver_longitude,sestemate_time,s_distance,order_id,phone,isd,vehicle_logo;
    TextView txt_ride_name,ride_num,txt_min,txt_name,txt_rate;
    Preferences preferences;
    private GoogleMap mMap;
    Button button_yes, button_no;

    RoundRectCornerImageView roundRectCornerImageView;
    /**
     * Latest arrival estimate in seconds, taken from the booking and then from each socket update.
     */
    int second;
    Marker marker;
    private Socket mSocket;
    Animation slideUp, slideDown;
    /**
     * Booking points in order: index 0 is the pickup, taken from the booking's own latitude and
     * longitude, and each later index is a drop point in the order dropping_locations gives them.
     */
    ArrayList<LatLng> locations = new ArrayList<>();
    private View mCustomMarkerView;
    private ImageView mMarkerImageView;

    private LatLngBounds bounds;
    private LatLngBounds.Builder builder;
    SupportMapFragment mapFragment;

    Polyline polyBlack, blackPolyLine;
    RelativeLayout cancel_option, r_cancel_page;

    /**
     * Full point list of the second leg's route; animatesecondPolyline copies it into polyBlack
     * bit by bit.
     */
    private List<LatLng> listLatLng1 = new ArrayList<>();
    /**
     * Full point list of the first leg's route; animatePolyLine copies it into blackPolyLine bit
     * by bit.
     */
    private List<LatLng> listLatLng = new ArrayList<>();
    /**
     * Set to 1 when the first marker image load starts, so later updates never start another load.
     */
    int marker_flag = 0;
    RelativeLayout  rcancel_booking;
    /**
     * Kept in a field so onDestroy can remove exactly this listener from the shared socket.
     */
    Emitter.Listener trackDriverRoute;
    /**
     * Created only for a three-point booking, where it delays the request for the second leg.
     */
    Timer t;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_ongoing);


        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap stays null and the drawing methods
        // return early.
        mapFragment.getMapAsync(this);
        preferences=new Preferences(this);
        // Sent with the booking request and passed on to the cancel screen.
        order_id=getIntent().getStringExtra("order_id");



        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        isLangCambodian = AppUtils.isLangCambodian(this);
        cancel_option = (RelativeLayout) findViewById(R.id.cancel_option);
        button_no = (Button) findViewById(R.id.btn_no);
        button_yes = (Button) findViewById(R.id.btn_yes);
        SocketApp app = (SocketApp) getApplication();
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        r_cancel_page = (RelativeLayout) findViewById(R.id.cancel_page);




        mSocket = app.getmSocket();
        // Config.lang is a shared static that later goes out as langC in both the booking and
        // logout requests, so it must be set before GetOngoing starts.
        if (isLangCambodian)
        {
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }
        // Uses mSocket and preferences, so it has to run after both are assigned above.
        emitCustomerId();
        initviews();
        // Runs in the background; its onPostExecute fills in the views and locations, then calls
        // setUpmap.
        new GetOngoing().execute();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused: getMarkerBitmapFromView draws the driver's vehicle image
        // through this view to make the marker icon.
        mCustomMarkerView = inflater.inflate(R.layout.layout_custom_marker_view, null);
        mMarkerImageView = (ImageView) mCustomMarkerView.findViewById(R.id.profile_image);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is visible, so "MyData" broadcasts sent while it is
        // stopped are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket outlives this screen: stop its updates and the second leg's timer here.
        mSocket.off("track_driver_route", trackDriverRoute);
        if (t != null) t.cancel();
    }
    /**
     * Handles app-wide events by their "type" extra. Any other type is ignored. A missing extra or
     * type throws, and the catch below swallows it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String result= intent.getExtras().getString("type");
                Log.e("firebase_result",result);


                // The session is ended on the server first; the screen is left only after Logout
                // gets a true status.
                if(result.equalsIgnoreCase("SESSION_EXPIRED"))
                {
                    new Logout().execute();
                }
                else if(result.equalsIgnoreCase("TRIP_COMPLETED"))
                {

                    // Replaces this screen with the review page, so back does not return to the
                    // finished trip.
                    Intent intent_profile=new Intent(Supplier_ongoing.this,ReviewPage.class);
                    startActivity(intent_profile);
                    finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * Binds the views and sets up every click handler and the socket listener. It must run after
     * mSocket is assigned, because it registers the listener on it.
     */
    public void initviews()
    {

        rcancel_booking=findViewById(R.id.cancel);
        roundRectCornerImageView=findViewById(R.id.image);
        txt_name=findViewById(R.id.name);
        txt_rate=findViewById(R.id.txt_rate);
        txt_ride_name=findViewById(R.id.ride_name);
        ride_num=findViewById(R.id.ride_num);
        txt_min=findViewById(R.id.txt_arriving);
        call=findViewById(R.id.call);
        back=findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone stays null until GetOngoing succeeds, so taps before then do nothing.
                if (phone != null && !phone.isEmpty()) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call. The number is the ISD code followed directly by
                        // the phone number.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + isd+phone));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Each event carries the driver's position and remaining time. The listener is called on
        // the socket's own thread, which is why the work is posted to the UI thread.
        mSocket.on("track_driver_route", trackDriverRoute = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {

                // Map markers and TextViews may only be touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = (JSONObject) args[0];
                        AppUtils.Message("Location_of_driver:"+json.toString());

                        // optString returns an empty string for a missing key, which parseDouble
                        // and parseInt below reject with an exception.
                        driver_latitude=json.optString("latitude");
                        driver_longitude=json.optString("longitude");
                        sestemate_time=json.optString("estimated_time");
                        vehicle_logo=json.optString("vehicle_logo");
                        s_distance=json.optString("distance");
                        double latitude = Double.parseDouble(driver_latitude);
                        double longitude = Double.parseDouble(driver_longitude);
                        final LatLng latLng = new LatLng(latitude, longitude);
                        // The first update starts loading the marker image; later ones slide the
                        // existing marker to the new spot.
                        showMarker(latLng, vehicle_logo);



                        // Splits the seconds into hours, minutes and seconds. For example, 3725
                        // gives 1 hour, remainder 125, 2 minutes and 5 seconds, shown as " 1 hrs 2
                        // min 5 sec". Both branches of the last test add the seconds, so 120 shows
                        // " 2 min 0 sec".
                        second = Integer.parseInt(json.optString("estimated_time"));
                        int hours = second/3600;
                        int remainder = second - (hours*3600);
                        int min = remainder/60;
                        int sec = remainder - (min*60);
                        String min_s="";
                        if (hours != 0) {
                            min_s+=" "+hours+" hrs";
                        }
                        if(min!=0)
                        {
                            min_s+=" "+min+" min";
                        }
                        if (sec != 0) {
                            min_s+=" "+sec+" sec";
                        }
                        else
                        {
                            min_s+=" "+sec+" sec";
                        }

                        txt_min.setText(min_s);

                    }
                });
            }
        });


        // Opens the yes/no cancel panel with a slide-up and hides the page it covers.
        rcancel_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel_option.setVisibility(View.VISIBLE);
                cancel_option.startAnimation(slideUp);
                r_cancel_page.setVisibility(View.GONE);

            }
        });
        // The cancellation itself happens on CancelTripReason, which gets the order id. This
        // screen stays open underneath.
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Supplier_ongoing.this,CancelTripReason.class);
                intent.putExtra("order_id",order_id);
                startActivity(intent);

            }
        });

        // Undoes the cancel button: the panel slides down and the page it covered comes back.
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel_option.setVisibility(View.GONE);
                cancel_option.startAnimation(slideDown);
                r_cancel_page.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Renders the marker layout, with the given bitmap in its image view, into a new bitmap sized
     * to the layout's own measured size. The result is used as the marker icon.
     */
    private Bitmap getMarkerBitmapFromView(View view,Bitmap bitmap) {

        mMarkerImageView.setImageBitmap(bitmap);
        // UNSPECIFIED lets the view take whatever size its content wants; it has to be measured
        // and laid out before it can be drawn, because it was never attached to a window.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec
                .UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }


    private void showMarker(final LatLng latLng, String vehicle_logo)
    {
        // Before onMapReady there is no map to put the driver on; a later update places him.
        if (mMap == null) return;
        // The flag is set before the asynchronous load completes, so updates that arrive while the
        // image is loading go to the animation branch instead of starting a second load.
        if (marker == null && marker_flag == 0)
        {
            marker_flag = 1;
            Log.e("marker", "marker is null");
            Glide.with(getApplicationContext()).load(vehicle_logo)
                    .asBitmap().fitCenter()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                            // The marker is created only when Glide delivers the image; from then
                            // on updates animate it along a spherical path.
                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView,resource))));
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Without the vehicle's logo the driver still gets a plain marker.
                            marker = mMap.addMarker(new MarkerOptions().position(latLng));
                        }
                    });
        } else {
            // Exceptions thrown while moving the marker are only printed, so one failed update
            // does not end the socket callback.
            try
            {
                MarkerAnimation.animateMarkerToGB(marker, latLng, new LatLngInterpolator.Spherical());
                Log.e("marker", "marker is not null");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Turning off rotate gestures keeps the map north-up. clear() removes anything already
        // drawn before the booking's markers are added.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.clear();
        // A booking that arrived before the map is drawn now.
        setUpmap();
    }

    /**
     * Drops a marker on each of the first three booking points, fits the camera around them, then
     * starts drawing the route. Called from both onMapReady and GetOngoing; whichever call comes
     * second finds both the map and the points ready.
     */
    public void setUpmap() {
        builder = new LatLngBounds.Builder();
        Log.e("zazam", String.valueOf(locations.size()));
        // Without the map yet, onMapReady draws the locations instead.
        if (locations.size() > 0 && mMap != null) {

            // Icon choice by position: index 0 always gets the pickup icon. Index 1 gets the
            // final-drop icon when there are two points and the first-stop icon when there are
            // three. Index 2 gets the second-stop icon. With one point only the pickup is marked,
            // and points past index 2 get no marker.
            for (int i = 0; i < locations.size(); i++) {
                if (i == 0) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(locations.get(0)).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location));
                    mMap.addMarker(marker);
                    builder.include(marker.getPosition());
                }
                if (i == 1 && locations.size() == 2) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(locations.get(1)).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.new_user_location));
                    mMap.addMarker(marker);
                    builder.include(marker.getPosition());

                } else if (i == 1 && locations.size() == 3) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(locations.get(1)).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.location1));
                    mMap.addMarker(marker);
                    builder.include(marker.getPosition());

                }
                if (i == 2) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(locations.get(2)).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.location2));
                    mMap.addMarker(marker);
                    builder.include(marker.getPosition());
                }
            }

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            bounds = builder.build();
            CameraUpdate mCameraupdate;
            // This form takes an explicit 300 by 300 pixel area with 10 pixels of padding, so it
            // can run before the map view has been laid out.
            mCameraupdate = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 10);
            mMap.moveCamera(mCameraupdate);

            // Called only after at least one marker was added, because builder.build() throws on
            // an empty builder.
            drawline();
        }
    }

    /**
     * Asks GetPathFromLocation for a route and passes it to onPath. Only two-point and three-point
     * bookings get routes; any other count draws no line.
     */
    public void drawline() {

        if (locations.size() > 0) {
            {
                // One leg: pickup to the only drop. The returned polyline is added in full, and
                // its points are saved so the animator can redraw it from empty.
                if (locations.size() == 2) {
                    final LatLng source = new LatLng(locations.get(0).latitude, locations.get(0).longitude);
                    final LatLng destination = new LatLng(locations.get(1).latitude, locations.get(1).longitude);
                    GetPathFromLocation helper = new GetPathFromLocation(source, destination, new DirectionPointListener() {
                        @Override
                        public void onPath(PolylineOptions polyLine) {
                            Log.e("ongoing_location", String.valueOf(source) + String.valueOf(destination));
                            blackPolyLine = mMap.addPolyline(polyLine);
                            listLatLng = polyLine.getPoints();
                            animatePolyLine(polyLine);
                        }
                    });
                    helper.execute();

                }

                // Two legs. The first leg is drawn and animated like the two-point case, and the
                // second leg follows on a timer.
                if (locations.size() == 3) {
                    final LatLng mSource = new LatLng(locations.get(0).latitude, locations.get(0).longitude);
                    final LatLng destination = new LatLng(locations.get(1).latitude, locations.get(1).longitude);
                    final LatLng nDestination = new LatLng(locations.get(2).latitude, locations.get(2).longitude);
                    GetPathFromLocation helper = new GetPathFromLocation(mSource, destination, new DirectionPointListener() {
                        @Override
                        public void onPath(PolylineOptions polyLine) {
                            Log.e("ongoing_location", String.valueOf(mSource) + String.valueOf(destination));
                            blackPolyLine = mMap.addPolyline(polyLine);
                            listLatLng = polyLine.getPoints();
                            animatePolyLine(polyLine);
                        }
                    });
                    helper.execute();

                    // After 6000 ms, which is longer than the first leg's 5000 ms animation, the
                    // second leg is requested from the timer's own thread.
                    t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {

                            GetPathFromLocation helper = new GetPathFromLocation(destination, nDestination, new DirectionPointListener() {
                                @Override
                                public void onPath(PolylineOptions polyLine) {
                                    // Uses its own polyline, point list and listener, so the two
                                    // legs' animations never touch each other's state.
                                    polyBlack = mMap.addPolyline(polyLine);
                                    listLatLng1 = polyLine.getPoints();
                                    animatesecondPolyline();

                                }
                            });
                            helper.execute();
                        }
                    }, 6000);

                }
            }
        }
    }

    /**
     * Grows blackPolyLine from empty to the full route in listLatLng over five seconds at an even
     * rate. The listener empties the line at the start, and each frame adds the next stretch of
     * points.
     */
    private void animatePolyLine(PolylineOptions polylineOptions) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);

        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                List<LatLng> blackLatLng = blackPolyLine.getPoints();

                int initialPointSize = blackLatLng.size();
                // Number of points that should be showing at this frame. For example, a 250-point
                // route at value 40 gives 250 * 40 / 100 = 100, so points 0 to 99.
                int endValue = listLatLng.size()*(int) animation.getAnimatedValue()/100;
                // Only adds points, taking up where the current line ends, so frames that repeat
                // the same value add nothing.
                if (initialPointSize < endValue) {
                    blackLatLng.addAll(listLatLng.subList(initialPointSize, endValue));
                    blackPolyLine.setPoints(blackLatLng);
                }
            }

        });
        animator.addListener(polyLineAnimationListener);

        animator.start();
    }

    /**
     * At the start it recolours the first leg, raises it above other lines and empties it, so the
     * update listener can rebuild it from zero. The other callbacks do nothing.
     */
    Animator.AnimatorListener polyLineAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            List<LatLng> blackLatLng = blackPolyLine.getPoints();

            blackPolyLine.setColor(getResources().getColor(R.color.dot_light_screen1));
            // getPoints hands back a list, so the emptied list has to be written back with
            // setPoints to change the line on the map.
            blackLatLng.clear();
            blackPolyLine.setPoints(blackLatLng);
            blackPolyLine.setZIndex(2);

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Same growing animation as animatePolyLine, but for the second leg: polyBlack filled from
     * listLatLng1.
     */
    private void animatesecondPolyline() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);

        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                List<LatLng> blackLatLng = polyBlack.getPoints();
                int initialPointSize = blackLatLng.size();
                // Same sum as the first leg. For example, a 80-point route at value 50 should show
                // 40 points.
                int endValue = listLatLng1.size()*(int) animation.getAnimatedValue()/100;
                if (initialPointSize < endValue) {
                    blackLatLng.addAll(listLatLng1.subList(initialPointSize, endValue));
                    polyBlack.setPoints(blackLatLng);
                }
            }

        });
        animator.addListener(polyLineAnimationListener1);

        animator.start();
    }

    /**
     * Starts the second leg as an empty line in a fixed grey, at the same z-index as the first
     * leg.
     */
    Animator.AnimatorListener polyLineAnimationListener1 = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            List<LatLng> blackLatLng = polyBlack.getPoints();
            polyBlack.setColor(Color.parseColor("#4B4B4B"));
            blackLatLng.clear();
            polyBlack.setPoints(blackLatLng);
            polyBlack.setZIndex(2);

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Sends the socket's id together with the user's session id on
     * "set_customer_id_before_booking". The emit happens even if building the object failed
     * part-way, in which case it may carry fewer fields.
     */
    private void emitCustomerId()
    {

        JSONObject data = new JSONObject();
        try{
            data.put("socket_id", mSocket.id());
            data.put("user_id", preferences.getStringPreference(Supplier_ongoing.this, "session_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        mSocket.emit("set_customer_id_before_booking", data);
    }

    /**
     * Fetches the trip details for order_id by form POST. On the UI thread it fills the driver
     * panel, stores the booking points, sets whether cancelling is offered, and calls setUpmap.
     */
    private class GetOngoing extends AsyncTask<String, Void, String> {


        String jsonData="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {


            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.Ongoing);
            RequestBody formBody = new FormBody.Builder()
                    .add("session_unique_uuid", preferences.getStringPreference(Supplier_ongoing.this,"uid"))
                    .add("langC", Config.lang)
                    .add("session_user_id",preferences.getStringPreference(Supplier_ongoing.this,"session_id"))
                    .add("supplier_id",preferences.getStringPreference(Supplier_ongoing.this,"session_id"))
                    .add("order_id",order_id)
                    .build();

            Request request = new Request.Builder()
                    .url(Config.Ongoing)
                    .method("POST", formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // If the call fails, jsonData stays an empty string. new JSONObject on it then
                // throws in onPostExecute, which is caught, so the screen stays unfilled.
                jsonData = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return jsonData;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.Message("Ongoing_info:"+result);

            try {

                // Only a status of "true" fills the screen. Any other status leaves it as it is.
                JSONObject jsonResult = new JSONObject(result);
                if (jsonResult.optString("status").equalsIgnoreCase("true")) {
                    JSONObject jsonObject=jsonResult.optJSONObject("data");
                    JSONObject driver_obj=jsonObject.optJSONObject("driver");
                    Picasso.with(Supplier_ongoing.this).load(driver_obj.optString("profile_picture")).placeholder(R.drawable.profile).into(roundRectCornerImageView);
                    txt_name.setText(driver_obj.optString("first_name")+driver_obj.optString("last_name"));
                    txt_rate.setText(driver_obj.optString("over_all_rating"));
                    JSONObject vehile_type_obj=driver_obj.optJSONObject("vehicle_type_obj");
                    txt_ride_name.setText(vehile_type_obj.optString("vehicle_type__vehicle_type_name"));
                    JSONObject vehile_details=driver_obj.optJSONObject("vehicle_details");
                    ride_num.setText(vehile_details.optString("plate_number"));
                    JSONObject time=jsonObject.optJSONObject("timing");
                    // The booking's timing object gives the arrival estimate in seconds, which is
                    // formatted the same way as the socket updates.
                    second = Integer.parseInt(time.optString("estimate_time"));
                    isd=driver_obj.optString("isd");
                    phone=driver_obj.optString("phone_number");

                    int hours = second/3600;
                    int remainder = second - (hours*3600);
                    int min = remainder/60;
                    int sec = remainder - (min*60);

                    String min_s="";
                    if (hours != 0) {
                        min_s+=" "+hours+" hrs";
                    }
                    if(min!=0)
                    {
                        min_s+=" "+min+" min";
                    }
                    if (sec != 0) {
                        min_s+=" "+sec+" sec";
                    }
                    else
                    {
                        min_s+=" "+sec+" sec";
                    }

                    txt_min.setText(min_s);

                    // The pickup is added first, so it ends up at index 0 of locations, which is
                    // where setUpmap and drawline expect it; the drop points follow in the order
                    // the server sends them.
                    locations.add(new LatLng(Double.parseDouble(jsonObject.optString("latitude")), Double.parseDouble(jsonObject.optString("longitude"))));
                    JSONArray dropping_locations=jsonObject.optJSONArray("dropping_locations");
                    for (int i=0;i<dropping_locations.length();i++)
                    {
                        JSONObject jsonObject_d=dropping_locations.optJSONObject(i);
                        locations.add(new LatLng(Double.parseDouble(jsonObject_d.optString("latitude")), Double.parseDouble(jsonObject_d.optString("longitude"))));
                    }

                    // Cancelling is offered only while the driver has not arrived. INVISIBLE hides
                    // the button but keeps its space in the layout.
                    if(jsonObject.optString("arrived_status").equalsIgnoreCase("false"))
                    {
                        rcancel_booking.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rcancel_booking.setVisibility(View.INVISIBLE);
                    }

                    // Draws only if onMapReady has already run. Otherwise onMapReady will draw
                    // these points when it runs.
                    setUpmap();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the session on the server and, on a true status, returns to the welcome screen with the
     * stored uid cleared.
     */
    public class Logout extends AsyncTask<String, Void, String> {
        String JsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Five-minute connect, write and read limits, so a slow server holds the background
            // thread for a long time before giving up.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                    .writeTimeout(5, TimeUnit.MINUTES) // write timeout
                    .readTimeout(5, TimeUnit.MINUTES) // read timeout
                    .build();


            AppUtils.Message(Config.Logout);
            RequestBody formBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(Supplier_ongoing.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(Supplier_ongoing.this, "uid"))
                    .add("user_id", preferences.getStringPreference(Supplier_ongoing.this, "session_id"))
                    .add("langC", Config.lang)
                    .build();

            Request request = new Request.Builder()
                    .url(Config.Logout)
                    .method("POST", formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                JsonData = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return JsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.Message("Logout " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");

                // On any other status, or a failed request, the user stays on this screen.
                if (status.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(Supplier_ongoing.this, WelcomeSliderSreen.class);
                    startActivity(intent);
                    finish();
                    // Runs after finish(); that is safe because finish only schedules the close,
                    // and the Preferences instance is still held here.
                    preferences.clearUid();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
