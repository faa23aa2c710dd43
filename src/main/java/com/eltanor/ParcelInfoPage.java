/*
 * Collects the details of a parcel order for one pickup and one or two drop-offs, prices it
 * through a chain of server calls and posts it as a multipart order. onCreate turns the launching
 * intent's extras into JSON strings and a list of coordinates. getDistance then runs and on
 * success starts getCost, which fills total_charge, currency_name, conversion_rate and
 * currency_id. Payment-method rows, ApplyCoupon and GetCashinHandResponse all rewrite the shared
 * total_charge and str_charge_to_show, so the fee sent is whatever the last of them set. Confirm
 * validates distance, price and payer choices, then OrderProcessing uploads everything and opens
 * DriverInfo.
 */
package com.eltanor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.model.LatLng;
import com.eltanor.adapter.FileOneAdapter;
import com.eltanor.adapter.FilesecondAdapter;
import com.eltanor.application.SocketApp;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.Preferences;
import com.eltanor.model.AttachmentModel2;
import com.eltanor.model.TestModel;
import com.eltanor.utils.Config;
import com.eltanor.utils.FilePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller. The implemented onClick handles the back, confirm and two attach views, and
 * every other control gets an anonymous listener in initViews. The fields are the state shared by
 * those listeners and the inner AsyncTask classes, whose onPostExecute methods run on the main
 * thread and write the fields back.
 */
public class ParcelInfoPage extends AppCompatActivity implements View.OnClickListener {
    ImageView back, dollar_first, khr_first, dollar_second, khr_second, coupon_code;
    RecyclerView recyclerView_second_attachments;
    RelativeLayout r_pipay, r_wing, r_cash_onhand, reciever_box2, reciever_box1, sender_box_1, sender_box2, r_wing_first, r_cash_on_hand_first
            , r_pipay_first, r_true_money_ist, r_true_money;
    CheckBox pipay, wing, cash_onhand,
            sender_pay, receiver_pay,cash_onhand_first,pipay_first,wing_first,check_khr_ist,check_dollar_second,check_dollar_ist,check_khr_second,check_true_money,
            check_true_money_ist;
    TextView hint_file1, hint_file2, txt_cash1, txtcash2;
    Button confirm, btnconfirm;
    LinearLayout second_layout;
    ImageView attach1, attach2;
    /**
     * Cash-collection method codes built on confirm: "4" for cash on hand, "2" for pipay, "3" for
     * wing, "1" for true money. payment_mode comes from the first-location boxes and
     * payment_mode_second from the second; each stays empty if none of its boxes has ever been
     * checked at confirm time.
     */
    String payment_mode = "", payment_mode_second = "";
    /**
     * Set on confirm to "1" when sender_willpay1 is checked or "2" for receiver_will_pay1, and
     * posted as base_fare_payment_method_second. who_pays1 is the same code taken from sender_pay
     * and receiver_pay, posted as base_fare_payment_method_first.
     */
    String who_pays = "";
    FilesecondAdapter secondFileAdapter;
    EditText edt_coupon;
    int PICK_IMAGE_MULTIPLE = 1;
    List<String> imagesEncodedList;
    FileOneAdapter filesAdapter;
    FileOneAdapter fileOneAdapter;
    RecyclerView recyclerView_istAttachments;
    /**
     * Attachments accepted for the first drop-off, in pick order. FileOneAdapter displays this
     * list and OrderProcessing uploads it. Its size is held at five or fewer by the guard in
     * showFileChooser and the count checks in onActivityResult.
     */
    List<TestModel> testModels = new ArrayList<>();
    FilesecondAdapter fileSecondAdapter;
    /**
     * The second drop-off's attachments, kept under the same rules as testModels but displayed by
     * FilesecondAdapter and uploaded under a separate form field.
     */
    List<AttachmentModel2> attachmentModel2s = new ArrayList<>();
    CheckBox sender_willpay1, receiver_will_pay1;
    /**
     * Raw coordinate strings from the intent, posted unchanged to the distance service. An empty
     * drop_location_lat_long2 marks an order with a single drop-off, and several branches test for
     * exactly that.
     */
    String current_lat_long = "", drop_location_lat_long1 = "", drop_location_lat_long2 = "";
    /**
     * Rejection flags for one file-picker result. Each is reset to 0 when a result arrives and set
     * to 1 for a duplicate name, an unsupported type, an oversize file or a total above five. Only
     * a result that leaves its flag at 0 is added; filetag serves the first list, filetag1 the
     * second.
     */
    int filetag = 0, filetag1 = 0;
    /**
     * Scratch lists used to count what a list would hold if the pending picks were added. After
     * each picker result they are reset to a copy of testModels or attachmentModel2s, so they
     * never carry a rejected file into the next result.
     */
    List<TestModel> temp_list = new ArrayList<>();
    List<AttachmentModel2> temp_list1 = new ArrayList<>();
    EditText cash_collection_first_location, cash_collection_second_location, item_name_location2, iten_name_location1,
            distance, fare;
    /**
     * str_pickupdata holds the JSON text built by dataJson from the pickup extras and is posted as
     * pick_up_data.
     */
    String str_pickupdata, str_pickup_location, pickup_contact, pickup_note;
    String str_pickup_contact_name;
    String str_pickup_lat_long = "";
    /**
     * JSON strings for the drop-offs, built in initViews. They stay empty when the matching extras
     * are absent and are posted with the order as they are.
     */
    String str_drop_off_data1 = "", drop_off_data2 = "",
            first_drop_off_lat_long = "", second_drop_off_lat_long = "";
    String str_first_location_itemname = "", str_second_item_location_name = "";
    /**
     * total_charge is the fee text posted as base_price and delivery_fee and passed on to
     * DriverInfo; total_distance is the kilometre text from getDistance. Confirm refuses to send
     * while either is empty.
     */
    String total_charge = "", total_distance = "";
    /**
     * Point order is pickup first, then the first drop-off if its extras exist, then the second.
     * OrderProcessing reads indexes 0 and 1 and reads index 2 only when three points are present.
     */
    List<LatLng> latLngs = new ArrayList<>();
    /**
     * loader belongs to GetCashinHandResponse. dialog is reassigned by the constructors of
     * OrderProcessing and getDistance, and getCost dismisses whatever dialog refers to when its
     * result arrives, which is how the spinner getDistance started gets closed.
     */
    ProgressDialog loader, dialog;
    String total_kilometer = "";
    private Socket mSocket;
    Preferences preferences;
    ProgressDialog progressDialog;
    String who_pays1 = "";
    /**
     * Discount state from the server. isDiscoundApplied gates the cash-on-hand fee quote, while
     * cost_discount_applied and coupon_id are posted with the order; these defaults are what gets
     * sent if getCost or ApplyCoupon never succeed.
     */
    String isDiscoundApplied = "false", cost_discount_applied = "0", coupon_id = "";
    /**
     * Set by GetCashinHandResponse and posted as cash_on_hand_discount; the default "0" is sent
     * when no cash-on-hand quote was received.
     */
    String cash_on_hand_discount = "0";
    /**
     * "USD" or "KHR" per location, read from the currency boxes on confirm and posted as the first
     * and second cash-collection currency.
     */
    String currency="",second_currency="";
    /**
     * Filled by getCost from its response; they are null until then and are posted with the order.
     */
    String currency_id;
    String conversion_rate;
    double d_total_charge;
    /**
     * str_charge_to_show is the fee restored whenever a non-cash payment method is picked;
     * getCost, ApplyCoupon and GetCashinHandResponse each set it. currency_name is the label from
     * getCost appended to every fee display.
     */
    String str_charge_to_show,currency_name;
    /**
     * Whole mebibytes from integer division by 1024*1024: 11,000,000 bytes gives 10 and passes the
     * "more than 10" check, while 11,534,336 bytes gives exactly 11 and is rejected.
     */
    long size_inmb;
    boolean isLangCambodian=false;
    /**
     * 1 once read-storage permission is known to be granted; both file choosers refuse to open
     * while it is 0.
     */
    int storage_permsiion_tag=0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * drop-off a picked file belongs to.
     */
    private static final int FILE_SELECT_CODE = 0;
    private static final int FILE_SELCT_CODE_SECOND =1;
    /**
     * Sets the shared language, builds the screen and asks for storage permission. initViews runs
     * before the permission check, so the distance request is already started while the permission
     * prompt is showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_info_page);
        // Replacing the system UI flags with only the light-status-bar flag asks for dark status
        // bar icons; the flag has effect from API 23 onward.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        preferences=new Preferences(this);
        // Config.lang is static and shared app-wide. Every request in this screen sends it as
        // langC, so it has to be set before initViews starts getDistance.
        isLangCambodian= AppUtils.isLangCambodian(ParcelInfoPage.this);
        if(isLangCambodian)
        {
            Config.lang="km-KH";
        }
        else {
            Config.lang="en";
        }

        initViews();
        // READ_EXTERNAL_STORAGE is a runtime permission from API 23. Request code 3 is the one
        // handled in onRequestPermissionsResult, which sets storage_permsiion_tag when the user
        // grants it; below API 23 the install-time grant is taken as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted1");
                storage_permsiion_tag=1;
            } else {
                Log.v("TAG", "Permission is revoked1");
                ActivityCompat.requestPermissions(ParcelInfoPage.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);

            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted1");
            storage_permsiion_tag=1;
        }
        preferences.clearFewPref();
    }

    /**
     * Binds views, reads the launching intent and wires every listener, then starts getDistance.
     * The intent must carry pickup_lat and pickup_long as parseable numbers and must carry
     * drop_location_lat_long2, as an empty string for a single drop-off, because its value is
     * compared with equals; a missing or non-numeric value throws here.
     */
    private void initViews() {
        dollar_first = findViewById(R.id.dollar);
        khr_first = findViewById(R.id.khr);
        dollar_second = findViewById(R.id.dollar1);
        khr_second = findViewById(R.id.khr1);
        check_dollar_ist=findViewById(R.id.dollar_check);
        check_khr_ist=findViewById(R.id.khr_check);
        check_dollar_second=findViewById(R.id.dollar_check1);
        check_khr_second=findViewById(R.id.khr_check1);
        r_true_money_ist=findViewById(R.id.r_transfer_by_true_money_ist);
        r_true_money=findViewById(R.id.r_transfer_by_true_money);
        check_true_money=findViewById(R.id.check_true_money);
        check_true_money_ist=findViewById(R.id.check_true_money_ist);
        coupon_code = findViewById(R.id.coupon_pop);
        reciever_box2 = findViewById(R.id.reciever_box2);
        sender_box2 = findViewById(R.id.sender_box2);
        reciever_box1 = findViewById(R.id.receiver_box1);
        sender_box_1 = findViewById(R.id.sender_box1);
        sender_willpay1 = findViewById(R.id.checksender_pay1);
        receiver_will_pay1 = findViewById(R.id.check_receiver1);
        txt_cash1 = findViewById(R.id.txt_cash1);
        txtcash2 = findViewById(R.id.txt_cash2);
        // first Layout
        r_cash_on_hand_first = findViewById(R.id.r_cash_on_hand_ist);
        r_pipay_first = findViewById(R.id.r_transfer_by_papay_ist);
        r_wing_first = findViewById(R.id.r_transfer_by_wing_ist);
        cash_onhand_first = findViewById(R.id.check_cashonhand_ist);
        wing_first = findViewById(R.id.check_wing_ist);
        pipay_first = findViewById(R.id.check_pipay_ist);
        r_cash_onhand = findViewById(R.id.r_cash_on_hand);
        r_pipay = findViewById(R.id.r_transfer_by_papay);
        r_wing = findViewById(R.id.r_transfer_by_wing);
        cash_onhand = findViewById(R.id.check_cashonhand);
        pipay = findViewById(R.id.check_pipay);
        wing = findViewById(R.id.check_wing);
        second_layout = findViewById(R.id.l2);
        sender_pay = findViewById(R.id.checksender_pay);
        receiver_pay = findViewById(R.id.check_receiver);
        confirm = findViewById(R.id.btn_confirm);
        back = findViewById(R.id.back);
        recyclerView_istAttachments = findViewById(R.id.recycle_attach1);
        attach1 = findViewById(R.id.img_attach1);
        attach1.setOnClickListener(this);
        hint_file1 = findViewById(R.id.hint_attach_file1);
        hint_file2 = findViewById(R.id.hint_attach_file2);
        attach2 = findViewById(R.id.img_attach2);
        recyclerView_second_attachments = findViewById(R.id.recycle_attach2);
        attach2.setOnClickListener(this);
        distance = findViewById(R.id.distance);
        cash_collection_first_location = findViewById(R.id.cash_location1);
        cash_collection_second_location = findViewById(R.id.cash_location2);
        iten_name_location1 = findViewById(R.id.item_name_location1);
        item_name_location2 = findViewById(R.id.item_location2);
        coupon_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog is built on every tap and edt_coupon is repointed to its EditText.
                // ApplyCoupon reads that field later on its worker thread, after the dialog has
                // been dismissed; dismissing does not clear the text it reads.
                final Dialog dialog = new Dialog(ParcelInfoPage.this);
                dialog.setContentView(R.layout.coupon_layout);
                Button coupon_ok = dialog.findViewById(R.id.coupon_ok);
                edt_coupon = dialog.findViewById(R.id.enter_coupon);
                coupon_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty code never reaches the server, and the dialog stays open so the
                        // user can type one.
                        if (edt_coupon.getText().toString().isEmpty()) {
                            Toast.makeText(ParcelInfoPage.this, getResources().getString(R.string.input_coupon), Toast.LENGTH_SHORT).show();
                        } else {
                            new ApplyCoupon().execute();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        fare = findViewById(R.id.fare);
        confirm.setOnClickListener(this);
        str_pickup_location = getIntent().getStringExtra("pickup_location");
        str_pickup_contact_name = getIntent().getStringExtra("pickup_contact_name");
        pickup_contact = getIntent().getStringExtra("pickup_contact_num");
        pickup_note = getIntent().getStringExtra("pickup_note");
        // Stored as JSON text with location, contact_name, contact_number and note_to_driver keys,
        // posted later as pick_up_data.
        str_pickupdata = dataJson(str_pickup_location, str_pickup_contact_name, pickup_contact, pickup_note);
        // Latitude and longitude stay strings inside this JSON; they are parsed to double only for
        // the latLngs entry below.
        str_pickup_lat_long = lat_longjson(getIntent().getStringExtra("pickup_lat"), getIntent().getStringExtra("pickup_long"));
        current_lat_long = (getIntent().getStringExtra("current_lat_long"));
        // Double.parseDouble throws for a null or non-numeric extra, so the pickup coordinates
        // have to be supplied by whatever launches this screen.
        latLngs.add(new LatLng(Double.parseDouble(getIntent().getStringExtra("pickup_lat")), Double.parseDouble(getIntent().getStringExtra("pickup_long"))));
        // The first drop-off is optional here: without this extra its JSON fields stay empty and
        // latLngs holds only the pickup at this point, which shifts the second drop-off to index
        // 1.
        if (getIntent().hasExtra("drop_location_lat_long1")) {
            drop_location_lat_long1 = (getIntent().getStringExtra("drop_location_lat_long1"));
            str_drop_off_data1 = dataJson(getIntent().getStringExtra("drop_ist_location"), getIntent().getStringExtra("drop_ist_contact_name"),
                    getIntent().getStringExtra("drop_ist_contact_num"), getIntent().getStringExtra("drop_ist_pickup_note"));
            first_drop_off_lat_long = lat_longjson(getIntent().getStringExtra("ist_droplat"), getIntent().getStringExtra("ist_droplon"));
            latLngs.add(new LatLng(Double.parseDouble(getIntent().getStringExtra("ist_droplat")), Double.parseDouble(getIntent().getStringExtra("ist_droplon"))));
        }
        // An empty second drop-off hides the whole second section and keeps the generic hints.
        // Otherwise the first section's hints name location 1, and the second drop-off's JSON,
        // coordinates and latLngs entry are built.
        if (getIntent().getStringExtra("drop_location_lat_long2").equals("")) {
            second_layout.setVisibility(View.GONE);
            iten_name_location1.setHint(getResources().getString(R.string.item_name));
            cash_collection_first_location.setHint(getResources().getString(R.string.cash_collection));
            hint_file1.setHint(getResources().getString(R.string.attach_file));
        } else {
            iten_name_location1.setHint(getResources().getString(R.string.item_name_for_location1));
            cash_collection_first_location.setHint(getResources().getString(R.string.cash_collection_for_location1));
            hint_file1.setText(getResources().getString(R.string.attach_file_location1));
            drop_location_lat_long2 = (getIntent().getStringExtra("drop_location_lat_long2"));
            second_layout.setVisibility(View.VISIBLE);
            drop_off_data2 = dataJson(getIntent().getStringExtra("drop_second_location"), getIntent().getStringExtra("drop_second_contact_name"),
                    getIntent().getStringExtra("drop_second_contact_num"), getIntent().getStringExtra("drop_second_note"));
            second_drop_off_lat_long = lat_longjson(getIntent().getStringExtra("second_drop_lat"), getIntent().getStringExtra("second_drop_lon"));
            latLngs.add(new LatLng(Double.parseDouble(getIntent().getStringExtra("second_drop_lat")), Double.parseDouble(getIntent().getStringExtra("second_drop_lon"))));
        }
        Log.e("supplier_id", preferences.getStringPreference(this, "session_id"));
        // For First Layout
        r_cash_on_hand_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cash_onhand_first.setChecked(true);
                pipay_first.setChecked(false);
                wing_first.setChecked(false);
                check_true_money_ist.setChecked(false);
                if (getIntent().getStringExtra("drop_location_lat_long2").equals("")) {
                    if (isDiscoundApplied.equalsIgnoreCase("false"))
                        new GetCashinHandResponse().execute();
                }
                }
        });
        // The four payment rows of the first section act as one radio group: each checks its own
        // box and clears the other three. Non-cash choices copy str_charge_to_show back into
        // total_charge and redraw fare, dropping any cash-on-hand fee accepted earlier.
        r_true_money_ist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money_ist.setChecked(true);
                cash_onhand_first.setChecked(false);
                pipay_first.setChecked(false);
                wing_first.setChecked(false);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        r_pipay_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money_ist.setChecked(false);
                cash_onhand_first.setChecked(false);
                pipay_first.setChecked(true);
                wing_first.setChecked(false);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        r_wing_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money_ist.setChecked(false);
                cash_onhand_first.setChecked(false);
                pipay_first.setChecked(false);
                wing_first.setChecked(true);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        // sender_willpay1 and receiver_will_pay1 feed who_pays; tapping either box area checks
        // that one and clears the other.
        reciever_box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiver_will_pay1.setChecked(true);
                sender_willpay1.setChecked(false);
            }
        });
        sender_box_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiver_will_pay1.setChecked(false);
                sender_willpay1.setChecked(true);
            }
        });
        // For Second Layout

        cash_collection_second_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Payment and currency options appear only while a cash amount is typed. Each
                // change to a non-empty field checks pipay; confirm reads the boxes in the order
                // cash on hand, pipay, wing, true money, so the first checked box in that order
                // decides the code.
                if (cash_collection_second_location.getText().toString().isEmpty()) {
                    check_dollar_second.setVisibility(View.GONE);
                    check_khr_second.setVisibility(View.GONE);
                    dollar_second.setVisibility(View.GONE);
                    khr_second.setVisibility(View.GONE);
                    r_cash_onhand.setVisibility(View.GONE);
                    r_pipay.setVisibility(View.GONE);
                    r_wing.setVisibility(View.GONE);
                    txtcash2.setVisibility(View.GONE);
                    r_true_money.setVisibility(View.GONE);

                } else {
                    check_dollar_second.setVisibility(View.VISIBLE);
                    check_khr_second.setVisibility(View.VISIBLE);
                    dollar_second.setVisibility(View.VISIBLE);
                    khr_second.setVisibility(View.VISIBLE);
                    r_cash_onhand.setVisibility(View.VISIBLE);
                    r_pipay.setVisibility(View.VISIBLE);
                    r_wing.setVisibility(View.VISIBLE);
                    txtcash2.setVisibility(View.VISIBLE);
                    r_true_money.setVisibility(View.VISIBLE);
                    pipay.setChecked(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // USD is preselected for both locations; the click listeners below check the tapped box
        // and clear the other, so each location keeps one currency choice.
        check_dollar_ist.setChecked(true);
        check_dollar_second.setChecked(true);
        check_dollar_ist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_dollar_ist.setChecked(true);
                check_khr_ist.setChecked(false);
            }
        });
        check_khr_ist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_dollar_ist.setChecked(false);
                check_khr_ist.setChecked(true);
            }
        });
        check_dollar_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_dollar_second.setChecked(true);
                check_khr_second.setChecked(false);
            }
        });
        check_khr_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_dollar_second.setChecked(false);
                check_khr_second.setChecked(true);
            }
        });
        // First Text Change Listener
        cash_collection_first_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same show/hide rule for the first location's cash field; a non-empty value
                // checks pipay_first.
                if (cash_collection_first_location.getText().toString().isEmpty()) {
                    check_dollar_ist.setVisibility(View.GONE);
                    check_khr_ist.setVisibility(View.GONE);
                    dollar_first.setVisibility(View.GONE);
                    khr_first.setVisibility(View.GONE);
                    r_cash_on_hand_first.setVisibility(View.GONE);
                    r_pipay_first.setVisibility(View.GONE);
                    r_wing_first.setVisibility(View.GONE);
                    txt_cash1.setVisibility(View.GONE);
                    r_true_money_ist.setVisibility(View.GONE);
                } else {
                    check_dollar_ist.setVisibility(View.VISIBLE);
                    check_khr_ist.setVisibility(View.VISIBLE);
                    dollar_first.setVisibility(View.VISIBLE);
                    khr_first.setVisibility(View.VISIBLE);
                    r_cash_on_hand_first.setVisibility(View.VISIBLE);
                    r_pipay_first.setVisibility(View.VISIBLE);
                    r_wing_first.setVisibility(View.VISIBLE);
                    txt_cash1.setVisibility(View.VISIBLE);
                    r_true_money_ist.setVisibility(View.VISIBLE);
                    pipay_first.setChecked(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the check box itself does what its row does, so the box and its row give the
        // same selection and the same fee.
        check_true_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money.setChecked(true);
                pipay.setChecked(false);
                wing.setChecked(false);
                cash_onhand.setChecked(false);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        check_true_money_ist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money_ist.setChecked(true);
                pipay_first.setChecked(false);
                wing_first.setChecked(false);
                cash_onhand_first.setChecked(false);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        // Tapping the check box directly behaves like tapping r_cash_on_hand_first, including the
        // single-drop-off condition on the fee quote.
        cash_onhand_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cash_onhand_first.setChecked(true);
                pipay_first.setChecked(false);
                wing_first.setChecked(false);
                check_true_money_ist.setChecked(false);

                if (getIntent().getStringExtra("drop_location_lat_long2").equals("")) {
                    if(isDiscoundApplied.equalsIgnoreCase("false"))
                        new GetCashinHandResponse().execute();
                }
            }
        });

  pipay_first.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          pipay_first.setChecked(true);
          wing_first.setChecked(false);
          cash_onhand_first.setChecked(false);
          check_true_money_ist.setChecked(false);
          total_charge=str_charge_to_show;
          fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
      }
  });

        wing_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pipay_first.setChecked(false);
                cash_onhand_first.setChecked(false);
                check_true_money_ist.setChecked(false);
                wing_first.setChecked(true);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        // For Second Layout
        cash_onhand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pipay.setChecked(false);
                wing.setChecked(false);
                check_true_money.setChecked(false);
                cash_onhand.setChecked(true);
                if(isDiscoundApplied.equalsIgnoreCase("false"))
                    new GetCashinHandResponse().execute();
            }
        });
  pipay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          wing.setChecked(false);
          cash_onhand.setChecked(false);
          check_true_money.setChecked(false);
          pipay.setChecked(true);
          total_charge=str_charge_to_show;
          fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
      }
  });
        wing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pipay.setChecked(false);
                cash_onhand.setChecked(false);
                check_true_money.setChecked(false);
                wing.setChecked(true);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
            }
        });
        // Sender pays is the default. These listeners react only to a box becoming checked, so
        // unchecking one by tapping it leaves both clear and who_pays keeps the value the previous
        // confirm set, empty on the first.
        sender_willpay1.setChecked(true);
        sender_willpay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    receiver_will_pay1.setChecked(false);
                }
            }
        });
        receiver_will_pay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sender_willpay1.setChecked(false);
                }
            }
        });
        // Same pairing for sender_pay and receiver_pay, which feed who_pays1.
        sender_pay.setChecked(true);
        sender_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    receiver_pay.setChecked(false);
                }
            }
        });
        receiver_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sender_pay.setChecked(false);
                }
            }
        });
        // Second-section cash row: selects cash on hand and, while no discount is flagged, asks
        // GetCashinHandResponse for the adjusted fee.
        r_cash_onhand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cash_onhand.setChecked(true);
                pipay.setChecked(false);
                check_true_money.setChecked(false);
                wing.setChecked(false);
                if (isDiscoundApplied.equalsIgnoreCase("false")) {
                    new GetCashinHandResponse().execute();
                }
            }
        });
        // Same radio behaviour as the first section's rows; restoring str_charge_to_show before or
        // after the box changes makes no difference to the result.
        r_true_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_true_money.setChecked(true);
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
                pipay.setChecked(false);
                wing.setChecked(false);
                cash_onhand.setChecked(false);
            }
        });

        r_pipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
                pipay.setChecked(true);
                wing.setChecked(false);
                check_true_money.setChecked(false);
                cash_onhand.setChecked(false);
            }
        });

        r_wing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total_charge=str_charge_to_show;
                fare.setText(getResources().getString(R.string.delivery_fee)+": "+total_charge+" "+currency_name);
                wing.setChecked(true);
                pipay.setChecked(false);
                check_true_money.setChecked(false);
                cash_onhand.setChecked(false);
            }
        });

        reciever_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiver_pay.setChecked(true);
                sender_pay.setChecked(false);
            }
        });
        sender_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiver_pay.setChecked(false);
                sender_pay.setChecked(true);
            }
        });
        back.setOnClickListener(this);
        // Starts the pricing chain. getDistance's result starts getCost, and only after both
        // succeed do total_distance and total_charge hold values that confirm accepts.
        new getDistance().execute();
        mSocket = ((SocketApp) this.getApplication()).getmSocket();
    }

    /**
     * Builds a two-field JSON object and returns its text. JSONObject.put with a null value drops
     * the key, so lat_longjson(null, null) yields "{}"; the catch only logs, and whatever was
     * built so far is still returned.
     */
    public String lat_longjson(String latitude, String longitude) {
        JSONObject object = new JSONObject();
        try {
            object.put("latitude", latitude);
            object.put("longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Same pattern as lat_longjson for a stop's location, contact name, contact number and driver
     * note; a null argument leaves its key out of the result.
     */
    public String dataJson(String location, String contact_name, String contact_number, String note_to_driver) {
        JSONObject object = new JSONObject();
        try {
            object.put("location", location);
            object.put("contact_name", contact_name);
            object.put("contact_number", contact_number);
            object.put("note_to_driver", note_to_driver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * Registered from onStart to onStop, so session messages are handled only while the screen is
     * visible. A "MyData" broadcast whose type extra is SESSION_EXPIRED, in any letter case,
     * starts Logout; one without extras or type throws inside the try and is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                String type = intent.getExtras().getString("type");
                Log.e("firebase_result",type);
                if (type.equalsIgnoreCase("SESSION_EXPIRED")) {
                    new Logout().execute();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Creates an empty file in the cache directory for an attachment that has no filesystem path.
     * File.createTempFile appends random digits and, with a null suffix, ".tmp", so "a.pdf"
     * becomes something like "a.pdf1234.tmp", and that generated name is what the upload uses. A
     * name shorter than three characters makes it throw IllegalArgumentException, which is not
     * caught here; an IOException returns null.
     */
    private File createTempFile(String file_name) {
        File file = null;
        try {
            file = File.createTempFile(file_name,null, getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Copies every byte readable from the content URI into the given file through Okio and returns
     * that file, or null if the URI cannot be opened or a read or write fails. OrderProcessing
     * dereferences the result, so a null ends order building through its catch.
     */
    private File saveContentToFile(Uri uri, File file_name) {
        BufferedSource source;
        try {
            source = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri)));
            BufferedSink sink = Okio.buffer(Okio.sink(file_name));
            sink.writeAll(source);
            // Closing the sink flushes Okio's buffer to the file; without it the uploaded file
            // could be shorter than the source.
            sink.close();
            return file_name;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Dispatches the four views registered with this listener. For confirm it first turns checkbox
     * states into the codes the order API takes, then validates in a fixed order: missing
     * distance, missing price, distance not above zero, then the payer choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                // USD wins when both currency boxes are checked, since it is tested first; with
                // neither checked the field keeps its previous value, which starts as an empty
                // string.
                if(check_dollar_ist.isChecked())
                    currency="USD";
                else if(check_khr_ist.isChecked())
                    currency="KHR";

                if(check_dollar_second.isChecked())
                    second_currency="USD";
                else if(check_khr_second.isChecked())
                    second_currency="KHR";

                // A group with no box checked leaves its code from the previous confirm, or empty
                // the first time.
                if (cash_onhand.isChecked()) {
                    payment_mode_second = "4";
                } else if (pipay.isChecked()) {
                    payment_mode_second = "2";

                } else if (wing.isChecked()) {
                    payment_mode_second = "3";

                }
                else if(check_true_money.isChecked()){
                    payment_mode_second = "1";

                }
                // For first Layout

                if (cash_onhand_first.isChecked()) {
                    payment_mode = "4";
                } else if (pipay_first.isChecked()) {
                    payment_mode = "2";

                } else if (wing_first.isChecked()) {
                    payment_mode = "3";
                }
                else if(check_true_money_ist.isChecked()) {
                    payment_mode = "1";

                }
                if (sender_pay.isChecked()) {
                    who_pays1 = "1";
                } else if (receiver_pay.isChecked()) {
                    who_pays1 = "2";
                }
                if (sender_willpay1.isChecked()) {
                    who_pays ="1";
                } else if (receiver_will_pay1.isChecked()) {
                    who_pays = "2";
                }
                if(total_distance.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.empty_distance), Toast.LENGTH_SHORT).show();
                }
                else if(total_charge.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.empty_price), Toast.LENGTH_SHORT).show();
                }
                else if(Double.parseDouble(total_distance)<=0){
                    Toast.makeText(this, getResources().getString(R.string.total_distance_validation), Toast.LENGTH_LONG).show();
                }
                else {
                    // With only the first drop-off, just who_pays1 must be chosen; with both
                    // drop-offs both payer codes are needed. When the first drop-off is empty this
                    // branch starts no request and shows no message.
                    if (drop_location_lat_long1.equals("") || drop_location_lat_long2.equals("")) {
                        if (!drop_location_lat_long1.equals("") && drop_location_lat_long2.equals("")) {
                            if (who_pays1.equalsIgnoreCase("")) {
                                Toast.makeText(this, getResources().getString(R.string.who_pays_not_selected), Toast.LENGTH_SHORT).show();
                            } else {
                                new OrderProcessing().execute();
                            }
                        }
                    } else if (!who_pays.equalsIgnoreCase("") && !who_pays1.equalsIgnoreCase("")) {
                        new OrderProcessing().execute();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.who_pays_not_selected), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_attach1:

                showFileChooser();
                break;
            case R.id.img_attach2:
                secondFilechooser();
                break;
        }
    }
    /**
     * Opens the system picker for the second drop-off's files, allowing several at once and any
     * type; types are filtered afterwards in onActivityResult. Refuses when permission is missing
     * or five files are already attached.
     */
    private void secondFilechooser() {
        if(storage_permsiion_tag==0){
            Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
        else if(attachmentModel2s.size()>=5){
            Toast.makeText(this, getResources().getString(R.string.upload_limit), Toast.LENGTH_SHORT).show();
        }
        else{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // CATEGORY_OPENABLE limits choices to items that can be opened as streams, which the
            // size query and saveContentToFile read from.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"),
                        FILE_SELCT_CODE_SECOND);

            } catch (ActivityNotFoundException ex) {

                Toast.makeText(this, getResources().getString(R.string.file_manager_not_installed), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * First drop-off's counterpart of secondFilechooser, answered under FILE_SELECT_CODE and
     * guarded by the size of testModels.
     */
    private void showFileChooser() {
        if(storage_permsiion_tag==0){
            Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
        else if(testModels.size()>=5){
            Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
        }
        else{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"),
                        FILE_SELECT_CODE);

            } catch (ActivityNotFoundException ex) {

                Toast.makeText(this, getResources().getString(R.string.file_manager_not_installed), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Request code 3 is the storage request from onCreate. A denial, or an empty result array when
     * the request was interrupted, leaves the tag at 0, so both choosers keep refusing until
     * onCreate runs again and finds the permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 3: {
                Log.d("TAG", "External storage1");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Got Permission
                    Log.v("TAG", "Permission: " + permissions[0] + "was " + grantResults[0]);
                   storage_permsiion_tag=1;
                }
                break;
            }
        }
    }
    /**
     * Display name for a picked URI: the last path segment for file URIs, the DISPLAY_NAME column
     * of the first row for content URIs. Any other scheme, or a query with no rows, returns null.
     * These names are what duplicates are matched by.
     */
    private String uri2filename(Uri uri) {
        String ret = null;
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            ret = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                ret = cursor.getString(column_index);
            }
            if (cursor != null) cursor.close();
        }
        return ret;
    }
    /**
     * Validates a picker result before adding it to the matching list. Each picked file is checked
     * for a name already attached, a MIME subtype outside jpg, png, jpeg, pdf, msword and the Word
     * .docx type, a size over 10 whole MB, and a total above five. Any failure sets the flag,
     * shows a toast and rejects the whole result, so a multi-pick is added all or nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        filetag=0;
                        // only the files attached now count toward the limit
                        temp_list.clear();
                        temp_list.addAll(testModels);
                        // getData is set for a single pick; a multi-pick arrives in getClipData
                        // instead and is handled in the else branch.
                        if (data.getData() != null) {
                            imagesEncodedList = new ArrayList<>();
                            Uri mImageUri = data.getData();
                            String filename = uri2filename(mImageUri);
                            String type = getContentResolver().getType(mImageUri);
                            String path = FilePath.getPath(this, mImageUri);
                            Log.e("type",type);
                            // Subtype after the slash: "image/jpeg" gives "jpeg" and
                            // "application/pdf" gives "pdf", the forms the allow-list below
                            // compares against.
                            String ftype = type.split("/")[1];
                            // Size comes from the provider's OpenableColumns.SIZE column of the
                            // first row, read before the cursor is closed.
                            Cursor cursor = this.getContentResolver().query(mImageUri, null, null, null, null);
                            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                            cursor.moveToFirst();
                            size_inmb=cursor.getLong(sizeIndex)/(1024 * 1024);
                            cursor.close();
                            Log.e("size",Long.toString(size_inmb));

                            // The candidate is appended to temp_list only to count: with four
                            // files attached, the new one makes the count 5 and passes, while a
                            // sixth would make 6 and fail.
                            if(testModels.size()>0){
                                for(int j=0;j<testModels.size();j++){
                                        if(testModels.get(j).getFile_name().equals(filename)){
                                            filetag=1;
                                        }
                                    }
                                    if(filetag==1){
                                        Toast.makeText(this, getResources().getString(R.string.file_already), Toast.LENGTH_LONG).show();
                                    }
                                TestModel testModel = new TestModel();
                                testModel.setFile_name(filename);
                                testModel.setFilepath(path);
                                testModel.setMimetype(type);
                                testModel.setUri(mImageUri);
                                temp_list.add(testModel);
                                if(temp_list.size()>5){
                                    filetag=1;
                                    Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The type test runs first, so a file of the wrong type is not also
                            // size-checked; either failure restores temp_list to the committed
                            // list.
                            if(!ftype.equals("jpg")&&!ftype.equals("png")&&!ftype.equals("jpeg")&&!ftype.equals("pdf")&&!ftype.equals("msword")
                                    &&!ftype.equals("vnd.openxmlformats-officedocument.wordprocessingml.document")){
                                filetag=1;
                                temp_list.clear();
                                temp_list.addAll(testModels);
                                Toast.makeText(this,getResources().getString(R.string.only_selected_files), Toast.LENGTH_SHORT).show();

                            }
                         else if(size_inmb>10){
                                filetag=1;
                                temp_list.clear();
                                temp_list.addAll(testModels);
                                Toast.makeText(this,getResources().getString(R.string.maximum_file_size), Toast.LENGTH_SHORT).show();
                            }
                            // Committed: the adapter is rebuilt over testModels and the hint text
                            // gives way to the horizontal list.
                            if(filetag==0) {
                                    TestModel testModel = new TestModel();
                                    testModel.setFile_name(filename);
                                    testModel.setMimetype(type);
                                    testModel.setFilepath(path);
                                    testModel.setUri(mImageUri);
                                    testModels.add(testModel);
                                    temp_list.clear();
                                    temp_list.addAll(testModels);

                                hint_file1.setVisibility(View.INVISIBLE);
                                recyclerView_istAttachments.setVisibility(View.VISIBLE);
                                fileOneAdapter = new FileOneAdapter(testModels, ParcelInfoPage.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                                recyclerView_istAttachments.setLayoutManager(linearLayoutManager);
                                recyclerView_istAttachments.setAdapter(fileOneAdapter);
                                fileOneAdapter.notifyDataSetChanged();

                            }
                            else{
                                temp_list.clear();
                                temp_list.addAll(testModels);
                            }
                            Log.e("filetag", String.valueOf(filetag));
                        } else {
                            // Multi-pick path. More than five items in a single pick is refused
                            // outright, before any per-file check runs.
                            if (data.getClipData() != null) {
                                    ClipData mClipData = data.getClipData();
                                List<String> mArrayUri = new ArrayList<>();
                            if(mClipData.getItemCount()>5){
                                Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                    // flag files whose names are already attached
                                    if (testModels.size() > 0) {
                                        // Every attached name is compared with every picked name;
                                        // any match sets the flag for the whole pick.
                                        for (int j = 0; j < testModels.size(); j++) {
                                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                                ClipData.Item item = mClipData.getItemAt(i);
                                                Uri uri = item.getUri();
                                                String filename=uri2filename(uri);
                                                if (filename.equals(testModels.get(j).getFile_name())) {
                                                    filetag = 1;
                                                }
                                            }
                                        }
                                        if (filetag == 1) {
                                            Toast.makeText(this, getResources().getString(R.string.file_already), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    // Each picked item gets the type and size test and is appended
                                    // to temp_list; the count check after the loop then catches
                                    // picks that would take the list past five, e.g. three
                                    // attached plus three picked gives six.
                                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                                        ClipData.Item item = mClipData.getItemAt(i);
                                        Uri uri = item.getUri();

                                        String type = getContentResolver().getType(uri);
                                        String ftype = type.split("/")[1];
                                        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                        cursor.moveToFirst();
                                        String filename = uri2filename(uri);
                                        String path = FilePath.getPath(this, uri);
                                        size_inmb=cursor.getLong(sizeIndex)/(1024 * 1024);
                                        cursor.close();

                                        if(!ftype.equals("jpg")&&!ftype.equals("png")&&!ftype.equals("jpeg")&&!ftype.equals("pdf")&&!ftype.equals("msword")
                                                &&!ftype.equals("vnd.openxmlformats-officedocument.wordprocessingml.document")){
                                            filetag=1;
                                            temp_list.clear();
                                            temp_list.addAll(testModels);
                                            Toast.makeText(this,getResources().getString(R.string.only_selected_files), Toast.LENGTH_SHORT).show();
                                        }
                                        else if(size_inmb>10){
                                            filetag=1;
                                            temp_list.clear();
                                            temp_list.addAll(testModels);
                                            Toast.makeText(this,getResources().getString(R.string.maximum_file_size), Toast.LENGTH_SHORT).show();
                                        }
                                        TestModel testModel = new TestModel();
                                        testModel.setFile_name(filename);
                                        testModel.setMimetype(type);
                                testModel.setFilepath(path);
                                        testModel.setUri(uri);
                                        temp_list.add(testModel);
                                    }
                                if(temp_list.size()>5){
                                    filetag=1;
                                    Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                                }
                                // Adds each picked file to testModels. The adapter and layout
                                // manager are rebuilt on every pass, so after the loop the view
                                // shows the whole list.
                                if(filetag==0){
                                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                                        ClipData.Item item = mClipData.getItemAt(i);
                                        Uri uri = item.getUri();
                                        String filename = uri2filename(uri);
                                        String path = FilePath.getPath(this, uri);
                                        String type = getContentResolver().getType(uri);
                                        TestModel testModel = new TestModel();
                                        testModel.setFile_name(filename);
                                        testModel.setMimetype(type);
                                        testModel.setFilepath(path);
                                        testModel.setUri(uri);
                                        testModels.add(testModel);
                                        hint_file1.setVisibility(View.INVISIBLE);
                                        recyclerView_istAttachments.setVisibility(View.VISIBLE);
                                        fileOneAdapter = new FileOneAdapter(testModels, ParcelInfoPage.this);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                                        recyclerView_istAttachments.setLayoutManager(linearLayoutManager);
                                        recyclerView_istAttachments.setAdapter(fileOneAdapter);
                                        fileOneAdapter.notifyDataSetChanged();
                                    }
                                    temp_list.clear();
                                    temp_list.addAll(testModels);
                                }
                                else{
                                    temp_list.clear();
                                    temp_list.addAll(testModels);
                                }

                            }}else {
                                Toast.makeText(this, getResources().getString(R.string.file_not_selected), Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                break;
            // Same validation for the second drop-off, against attachmentModel2s with temp_list1
            // and filetag1 as its scratch list and flag.
            case FILE_SELCT_CODE_SECOND:
                if (resultCode == RESULT_OK){
                    filetag1=0;
                    temp_list1.clear();
                    temp_list1.addAll(attachmentModel2s);
                    if (data.getData() != null) {
                    Uri mImageUri = data.getData();
                    String filename = uri2filename(mImageUri);
                    String type = getContentResolver().getType(mImageUri);
                    String path = FilePath.getPath(this, mImageUri);
                    Log.e("type",type);
                    String ftype = type.split("/")[1];
                    Cursor cursor = this.getContentResolver().query(mImageUri, null, null, null, null);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    size_inmb=cursor.getLong(sizeIndex)/(1024 * 1024);
                    cursor.close();

                    if(attachmentModel2s.size()>0){
                        for(int j=0;j<attachmentModel2s.size();j++){

                                if(attachmentModel2s.get(j).getAttachment_name().equals(filename)){
                                    filetag1=1;
                                }
                            }
                            if(filetag1==1){
                                Toast.makeText(this, getResources().getString(R.string.file_already), Toast.LENGTH_LONG).show();
                            }
                        AttachmentModel2 testModel = new AttachmentModel2();
                        testModel.setAttachment_name(filename);
                        testModel.setMimetype(type);
                        testModel.setPath(path);
                        testModel.setUri(mImageUri);
                        temp_list1.add(testModel);
                        if(temp_list1.size()>5){
                            filetag1=1;
                            Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                        }
                    }
                        if(!ftype.equals("jpg")&&!ftype.equals("png")&&!ftype.equals("jpeg")&&!ftype.equals("pdf")&&!ftype.equals("msword")
                                &&!ftype.equals("vnd.openxmlformats-officedocument.wordprocessingml.document")){
                            filetag1=1;
                            temp_list1.clear();
                            temp_list1.addAll(attachmentModel2s);
                            Toast.makeText(this,getResources().getString(R.string.only_selected_files), Toast.LENGTH_SHORT).show();

                        }
                    else if(size_inmb>10){
                            filetag1=1;
                            temp_list1.clear();
                            temp_list1.addAll(attachmentModel2s);
                            Toast.makeText(this,getResources().getString(R.string.maximum_file_size), Toast.LENGTH_SHORT).show();
                        }
                    if(filetag1==0){
                        AttachmentModel2 testModel = new AttachmentModel2();
                        testModel.setAttachment_name(filename);
                        testModel.setMimetype(type);
                        testModel.setPath(path);
                        testModel.setUri(mImageUri);
                        attachmentModel2s.add(testModel);
                        temp_list1.clear();
                        temp_list1.addAll(attachmentModel2s);
                        hint_file2.setVisibility(View.INVISIBLE);
                        recyclerView_second_attachments.setVisibility(View.VISIBLE);
                        fileSecondAdapter = new FilesecondAdapter(attachmentModel2s, ParcelInfoPage.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView_second_attachments.setLayoutManager(linearLayoutManager);
                        recyclerView_second_attachments.setAdapter(fileSecondAdapter);
                        fileSecondAdapter.notifyDataSetChanged();
                    }
                    else{
                        temp_list1.clear();
                        temp_list1.addAll(attachmentModel2s);
                    }
                } else {
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        List<String> mArrayUri = new ArrayList<>();
                        if(mClipData.getItemCount()>5){
                            Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // flag files whose names are already attached
                            if (attachmentModel2s.size() > 0) {
                                for (int j = 0; j < attachmentModel2s.size(); j++) {
                                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                                        ClipData.Item item = mClipData.getItemAt(i);
                                        Uri uri = item.getUri();
                                        String filename = uri2filename(uri);
                                        if (filename.equals(attachmentModel2s.get(j).getAttachment_name())) {
                                            filetag1 = 1;
                                        }
                                    }
                                }
                                if (filetag1 == 1) {
                                    Toast.makeText(this, getResources().getString(R.string.file_already), Toast.LENGTH_LONG).show();
                                }
                            }

                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();

                                String type = getContentResolver().getType(uri);
                                String ftype = type.split("/")[1];
                                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                cursor.moveToFirst();
                                String filename = uri2filename(uri);
                                String path = FilePath.getPath(this, uri);
                             size_inmb=cursor.getLong(sizeIndex)/(1024 * 1024);
                             cursor.close();
                                if(!ftype.equals("jpg")&&!ftype.equals("png")&&!ftype.equals("jpeg")&&!ftype.equals("pdf")&&!ftype.equals("msword")
                                        &&!ftype.equals("vnd.openxmlformats-officedocument.wordprocessingml.document")){
                                    filetag1=1;
                                    temp_list1.clear();
                                    temp_list1.addAll(attachmentModel2s);
                                    Toast.makeText(this,getResources().getString(R.string.only_selected_files), Toast.LENGTH_SHORT).show();
                                }
                                else if(size_inmb>10){
                                    filetag1=1;
                                    temp_list1.clear();
                                    temp_list1.addAll(attachmentModel2s);
                                    Toast.makeText(this,getResources().getString(R.string.maximum_file_size), Toast.LENGTH_SHORT).show();
                                }
                                AttachmentModel2 testModel = new AttachmentModel2();
                                testModel.setAttachment_name(filename);
                                testModel.setPath(path);
                                testModel.setUri(uri);
                                testModel.setMimetype(type);
                                temp_list1.add(testModel);
                            }
                            if(temp_list1.size()>5){
                                filetag1=1;
                                Toast.makeText(this, getResources().getString(R.string.upload_limit_file), Toast.LENGTH_SHORT).show();
                            }
                            if(filetag1==0){
                                for (int i = 0; i < mClipData.getItemCount(); i++) {
                                    ClipData.Item item = mClipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    String filename = uri2filename(uri);
                                    String path = FilePath.getPath(this, uri);
                                    String type = getContentResolver().getType(uri);
                                    AttachmentModel2 testModel = new AttachmentModel2();
                                    testModel.setAttachment_name(filename);
                                    testModel.setMimetype(type);
                                    testModel.setPath(path);
                                    testModel.setUri(uri);
                                    attachmentModel2s.add(testModel);
                                    hint_file2.setVisibility(View.INVISIBLE);
                                    recyclerView_second_attachments.setVisibility(View.VISIBLE);
                                    fileSecondAdapter = new FilesecondAdapter(attachmentModel2s, ParcelInfoPage.this);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView_second_attachments.setLayoutManager(linearLayoutManager);
                                    recyclerView_second_attachments.setAdapter(fileSecondAdapter);
                                    fileSecondAdapter.notifyDataSetChanged();
                                }
                                temp_list1.clear();
                                temp_list1.addAll(attachmentModel2s);
                            }
                            else{
                                temp_list1.clear();
                                temp_list1.addAll(attachmentModel2s);
                            }

                        }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.file_not_selected), Toast.LENGTH_LONG).show();

                        }
                    }
                } else {
                    // Reached only when the second picker returns without RESULT_OK; a cancelled
                    // first picker and unknown request codes just break.
                    super.onActivityResult(requestCode, resultCode, data);
                }
                    break;
                    default:
                    break;
        }
    }


/**
 * Uploads the order as one multipart POST and, on a successful reply, stores the order ids and
 * coordinates and opens DriverInfo. The constructor repoints the shared dialog field to a new
 * ProgressDialog, which onPreExecute shows and onPostExecute dismisses.
 */
public class OrderProcessing extends AsyncTask<String, Void, String> {
    String jsonData = "";

    public OrderProcessing() {
        dialog = new ProgressDialog(ParcelInfoPage.this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        AppUtils.Message(Config.order_processing);
        // Connect, write and read may each take up to five minutes, so an upload carrying several
        // attachments is not cut off by okhttp's much shorter default timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        MultipartBody.Builder builder = null;
        try {
            builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // An attachment whose path FilePath could not resolve is first copied into the cache
            // from its URI; one with a path is read from that file. Each becomes its own part
            // under the same field name, so the server sees that field once per file.
            if (testModels.size() > 0) {
                for (int i = 0; i < testModels.size(); i++) {
                    if(testModels.get(i).getFilepath()==null){
                        File filename=createTempFile(testModels.get(i).getFile_name());
                        File file_path=saveContentToFile(testModels.get(i).getUri(),filename);
                        // MediaType.parse returns null for a type it cannot parse, and the part is
                        // then written without a Content-Type header.
                        MediaType MEDIA_TYPE = MediaType.parse(testModels.get(i).getMimetype());
                        builder.addFormDataPart("attach_files_first_location", file_path.getName(), RequestBody.create(MEDIA_TYPE, file_path));
                    }
                    else{
                        // RequestBody.create over a File reads the file when the request body is
                        // written, so the file must still exist when the call runs.
                        File filename = new File(testModels.get(i).getFilepath());
                        MediaType MEDIA_TYPE = MediaType.parse(testModels.get(i).getMimetype());
                        builder.addFormDataPart("attach_files_first_location", filename.getName(), RequestBody.create(MEDIA_TYPE, filename));
                    }
                }
            }
            else{
                // With no attachments the field is still sent, as an empty text part.
                builder.addFormDataPart("attach_files_first_location", "");
            }
            if (attachmentModel2s.size() > 0) {
                for (int i = 0; i < attachmentModel2s.size(); i++) {
                    if(attachmentModel2s.get(i).getPath()==null){

                        File filename = createTempFile(attachmentModel2s.get(i).getAttachment_name());
                        File file_path=saveContentToFile(attachmentModel2s.get(i).getUri(),filename);

                        MediaType MEDIA_TYPE = MediaType.parse(attachmentModel2s.get(i).getMimetype());
                        builder.addFormDataPart("attach_files_second_location", file_path.getName(), RequestBody.create(MEDIA_TYPE, file_path));
                    }
                    else{
                        File filename = new File(attachmentModel2s.get(i).getPath());
                        MediaType MEDIA_TYPE = MediaType.parse(attachmentModel2s.get(i).getMimetype());
                        builder.addFormDataPart("attach_files_second_location", filename.getName(), RequestBody.create(MEDIA_TYPE, filename));
                    }
                }
            }
            else{
                builder.addFormDataPart("attach_files_second_location", "");
            }
            // okhttp builds each text part from the value's bytes, so every value here must be
            // non-null; a null such as conversion_rate before getCost has answered throws and
            // lands in the catch below, which ends the work without a request.
            builder.addFormDataPart("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                    .addFormDataPart("langC", Config.lang)
                    .addFormDataPart("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                    .addFormDataPart("pick_up_data", str_pickupdata).addFormDataPart("drop_off_data1", str_drop_off_data1)
                    .addFormDataPart("distance", total_distance)
                    .addFormDataPart("base_price", total_charge)
                    .addFormDataPart("first_location_item_name", iten_name_location1.getText().toString()).addFormDataPart("drop_off_data2", drop_off_data2)
                    .addFormDataPart("second_location_item_name", item_name_location2.getText().toString())
                    .addFormDataPart("pick_up_lat_long", str_pickup_lat_long).addFormDataPart("first_drop_off_lat_long", first_drop_off_lat_long)
                    .addFormDataPart("driver_id", "").addFormDataPart("supplier_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                    .addFormDataPart("base_fare_payment_method_first", who_pays1)
                    .addFormDataPart("base_fare_payment_method_second", who_pays)
                    .addFormDataPart("cash_collection_method_first", payment_mode)
                    .addFormDataPart("cash_collection_method_second", payment_mode_second)
                    .addFormDataPart("cash_collection_location_one", cash_collection_first_location.getText().toString())
                    .addFormDataPart("cash_collection_location_two", cash_collection_second_location.getText().toString())
                    .addFormDataPart("second_drop_off_lat_long", second_drop_off_lat_long)
                    .addFormDataPart("cost_discount_applied", cost_discount_applied)
                    .addFormDataPart("cash_on_hand_discount", cash_on_hand_discount)
                    .addFormDataPart("coupon_id", coupon_id)
                    .addFormDataPart("cash_collection_first_currency",currency)
                    .addFormDataPart("cash_collection_second_currency",second_currency)
                    .addFormDataPart("conversion_rate",conversion_rate)
                    .addFormDataPart("currency_id",currency_id);
        } catch (Exception e) {
            e.printStackTrace();
            // an attachment that could not be copied: send no order rather than part of one
            return jsonData;
        }
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(Config.order_processing)
                .method("POST", requestBody)
                .build();
        try {
            // A network failure or unreadable body leaves jsonData empty; onPostExecute then fails
            // to parse it and only logs.
            Response response = client.newCall(request).execute();
            jsonData = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * status must be the string "true". The server's msg is toasted on success and failure alike.
     * latLngs must hold at least two points here, because index 1 is read without a size check.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        dialog.dismiss();
        AppUtils.Message("Order_result:" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.optString("status").equals("true")) {
                // order_id and order_uid are kept in preferences alongside the coordinates, so
                // they outlive this screen.
                preferences.storeStringPreference(ParcelInfoPage.this,"order_id",jsonObject.optString("order_id"));
                preferences.storeStringPreference(ParcelInfoPage.this,"order_uid",jsonObject.optString("order_uid"));
                Intent i = new Intent(ParcelInfoPage.this, DriverInfo.class);
                Log.e("pick_lat_lon", (getIntent().getStringExtra("pickup_lat") + "," + getIntent().getStringExtra("pickup_long")));
                Log.e("drop_lat_lon", drop_location_lat_long1);
                // Coordinates are passed as strings both in the intent and in preferences, keyed
                // pickup_*, drop1_* and drop2_*.
                i.putExtra("pickup_lat", String.valueOf(latLngs.get(0).latitude));
                i.putExtra("pickup_lon", String.valueOf(latLngs.get(0).longitude));
                i.putExtra("drop1_lat", String.valueOf(latLngs.get(1).latitude));
                i.putExtra("drop1_lon", String.valueOf(latLngs.get(1).longitude));
                preferences.storeStringPreference(ParcelInfoPage.this,"pickup_lat",String.valueOf(latLngs.get(0).latitude));
                preferences.storeStringPreference(ParcelInfoPage.this,"pickup_lon",String.valueOf(latLngs.get(0).longitude));
                preferences.storeStringPreference(ParcelInfoPage.this,"drop1_lat",String.valueOf(latLngs.get(1).latitude));
                preferences.storeStringPreference(ParcelInfoPage.this,"drop1_lon",String.valueOf(latLngs.get(1).longitude));

                // A third point exists only when the second drop-off extras were present in the
                // launching intent.
                if (latLngs.size() == 3) {
                    i.putExtra("drop2_lat", String.valueOf(latLngs.get(2).latitude));
                    i.putExtra("drop2_lon", String.valueOf(latLngs.get(2).longitude));
                    preferences.storeStringPreference(ParcelInfoPage.this,"drop2_lat",String.valueOf(latLngs.get(2).latitude));
                    preferences.storeStringPreference(ParcelInfoPage.this,"drop2_lon",String.valueOf(latLngs.get(2).longitude));
                }
                i.putExtra("distance", total_distance);
                i.putExtra("tag", "tag");
                i.putExtra("total_charge", total_charge);
                startActivity(i);
            }
            Toast.makeText(ParcelInfoPage.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

    /**
     * Posts the current position and the drop-off coordinate strings to the distance service and
     * shows the result in kilometres. The spinner it shows is closed by getCost, which this class
     * starts on success, or by the catch for unusable replies.
     */
    public class getDistance extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public getDistance() {
            dialog = new ProgressDialog(ParcelInfoPage.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.distance_calculation);
            RequestBody formBody = null;
            try {
                // The drop-off strings go exactly as they came from the intent; the second is an
                // empty string for a single drop-off.
                formBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                        .add("current_lat_long", current_lat_long)
                        .add("drop_location_lat_long1", drop_location_lat_long1)
                        .add("drop_location_lat_long2", drop_location_lat_long2)
                        .add("langC", Config.lang)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Config.distance_calculation)
                    .method("POST", formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("distance_response - " + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The reply's total_distance is divided by 1000 and shown as KM, so it is treated
                // as metres. The pattern keeps at most two decimals and no trailing zeros: 12340
                // gives "12.34", 1500 gives "1.5", 2000 gives "2".
                DecimalFormat decimalFormat = new DecimalFormat("####.##");
                double d_total_km = Double.parseDouble(jsonObject.optString("total_distance"));
                d_total_km = d_total_km / 1000;
                total_kilometer = decimalFormat.format(d_total_km);
                distance.setText(getResources().getString(R.string.distance)+": " + total_kilometer + " KM");
                // The same text is displayed and later posted as distance; getCost reads
                // total_kilometer.
                total_distance = total_kilometer;
                // getCost is started only here, so a failed distance reply leaves both distance
                // and price unset and confirm refuses to send.
                new getCost().execute();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // no distance, so getCost never runs to close the dialog
                dialog.dismiss();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the typed promotion code against the current total_charge. On success the discounted
     * fee replaces total_charge and str_charge_to_show, so later payment-method switches keep the
     * discount, coupon_id is stored for the order, and fare shows the old fee struck through
     * before the new one. No progress dialog is shown.
     */
    public class ApplyCoupon extends AsyncTask<String, Void, String> {
        String jsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.COUPON_VALIDATION);
            RequestBody formBody = null;
            try {
                // delivery_fee is the fee at the moment of the request, which may already include
                // a cash-on-hand amount the user accepted.
                formBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                        .add("langC", Config.lang)
                        .add("promotion_code", edt_coupon.getText().toString())
                        .add("delivery_fee", total_charge)
                        .add("supplier_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Config.COUPON_VALIDATION)
                    .method("POST", formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("Coupon_response:" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                    DecimalFormat decimalFormat = new DecimalFormat("####.##");
                    String fee = jsonObject.optString("fee");
                    String old_fee = jsonObject.optString("old_fee");
                    // Formatted like getCost's total: 4.5 stays "4.5" and 4.567 becomes "4.57".
                    d_total_charge = Double.parseDouble(fee);
                    total_charge = decimalFormat.format(d_total_charge);
                    coupon_id = jsonObject.optString("coupon_id");
                    Double old =Double.parseDouble(old_fee);
                    String strin="";
                    strin=getResources().getString(R.string.delivery_fee)+": "+old_fee+" "+total_charge+currency_name;
                    SpannableStringBuilder text = new SpannableStringBuilder(strin);
                    // grey out the old fee
                    Matcher matcher = Pattern.compile(old_fee, Pattern.CASE_INSENSITIVE).matcher(strin);
                    while (matcher.find()) {
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#C0C0C0")),
                                matcher.start(),
                                matcher.end(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    str_charge_to_show=total_charge;
                    // strike through the old fee
                    text.setSpan(new StrikethroughSpan(), strin.indexOf(old_fee), strin.indexOf(old_fee) + old_fee.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The strikethrough runs from the first occurrence of old_fee for
                    // old_fee.length() characters, and fare takes the span text directly.
                    fare.setText(text);
                } else {
                    Toast.makeText(ParcelInfoPage.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Ends the server session after a SESSION_EXPIRED broadcast. On status "true" it opens
     * WelcomeSliderSreen, finishes this screen and clears the stored uid; any other reply leaves
     * the user here.
     */
    public class Logout extends AsyncTask<String, Void, String> {
        String JsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
            AppUtils.Message(Config.Logout);
            // session_id is sent both as session_user_id and as user_id.
            RequestBody requestBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                    .add("user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                    .add("langC", Config.lang).build();
            Request request = new Request.Builder()
                    .url(Config.Logout)
                    .method("POST", requestBody)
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("Logout " + s);
            try {
                JSONObject json = new JSONObject(s);
                if (json.optString("status").equalsIgnoreCase("true")) {
                    Intent i = new Intent(ParcelInfoPage.this, WelcomeSliderSreen.class);
                    startActivity(i);
                    finish();
                  // The uid is cleared only after the request that used it has completed; finish
                  // only schedules the close, so this line still runs.
                  preferences.clearUid();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Cost Calculation
    public class getCost extends AsyncTask<String, Void, String> {
        String jsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.cost_calculation);
            RequestBody formBody = null;
            try {
                // vehicle_selection_id must be in the launching intent, because FormBody values
                // cannot be null.
                formBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                        .add("vehicle_type", getIntent().getStringExtra("vehicle_selection_id"))
                        .add("distance", total_kilometer)
                        .add("langC", Config.lang)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Config.cost_calculation)
                    .method("POST", formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // dialog still refers to the ProgressDialog getDistance created, since this class
            // builds none of its own; it is dismissed before parsing so a bad reply does not leave
            // the screen blocked.
            dialog.dismiss();
            AppUtils.Message("cost_response - " + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                    DecimalFormat decimalFormat = new DecimalFormat("####.##");
                    JSONObject data_object = jsonObject.optJSONObject("data");
                    // totalCharge is read from the top level of the reply; "3.456" is shown as
                    // "3.46" and "3" as "3".
                    total_charge = jsonObject.optString("totalCharge");
                    d_total_charge = Double.parseDouble(total_charge);
                    total_charge = decimalFormat.format(d_total_charge);
                    currency_name=jsonObject.optString("currency");
                    fare.setText(getResources().getString(R.string.delivery_fee)+": " + total_charge + " "+currency_name);
                    conversion_rate=jsonObject.optString("conversion_rate");
                    currency_id=jsonObject.optString("currency_id");
                    // Any value other than "false" in any case, including "" when the key is
                    // missing, stops cash-on-hand clicks from requesting a quote.
                    isDiscoundApplied = jsonObject.optString("isDiscoundApplied");
                    cost_discount_applied = jsonObject.optString("cost_discount_applied");
                    str_charge_to_show=total_charge;
                } else {
                    Toast.makeText(ParcelInfoPage.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server what the fee becomes when cash is collected on hand, then lets the user
     * accept or refuse the difference in a dialog. total_charge is switched to the new fee before
     * the user answers; refusing restores the old fee and moves the selection back to pipay.
     */
    public class GetCashinHandResponse extends AsyncTask<String, Void, String> {
        String jSonData = "";

        /**
         * A fresh loader is built for every request; it cannot be cancelled by the user, so the
         * screen stays blocked until the reply arrives.
         */
        public GetCashinHandResponse() {
            loader = new ProgressDialog(ParcelInfoPage.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader.setMessage(getResources().getString(R.string.loading));
            loader.setCanceledOnTouchOutside(false);
            loader.setCancelable(false);
            loader.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.CASH_IN_HAND_CALCULATION);
            RequestBody formBody = null;
            try {
                // delivery_fee is the current total_charge, which may already carry a coupon
                // discount.
                formBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(ParcelInfoPage.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(ParcelInfoPage.this, "uid"))
                        .add("langC", Config.lang)
                        .add("delivery_fee", total_charge)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Config.CASH_IN_HAND_CALCULATION)
                    .method("POST", formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jSonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jSonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("Cashonhand_response:" + s);
            // The loader is closed before parsing, so an empty or malformed reply does not leave
            // it showing.
            loader.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                    final DecimalFormat decimalFormat = new DecimalFormat("####.##");
                    final String fee = jsonObject.optString("fee");
                    final String old_fee = jsonObject.optString("old_fee");
                    cash_on_hand_discount = jsonObject.optString("cash_on_hand_discount");
                    double old = Double.parseDouble(old_fee);
                    // The difference shown in the dialog: fee 6 and old_fee 5 give "1", fee 5.75
                    // and old_fee 5 give "0.75".
                    String total_income = decimalFormat.format(Double.parseDouble(fee) - old);
                    d_total_charge = Double.parseDouble(fee);
                    total_charge = decimalFormat.format(d_total_charge);
                    // String.valueOf of a double rather than the two-decimal format, so an old fee
                    // of 5 is later restored by non-cash clicks as "5.0".
                    str_charge_to_show=String.valueOf(old);
                    // The fixed label "Delivery fee : " is 15 characters and has no digits, so
                    // indexOf below finds old_fee starting at index 15, ahead of the new fee.
                    String fee_text = "Delivery fee : " + old_fee + " " + total_charge + " "+currency_name;
                    final SpannableStringBuilder text = new SpannableStringBuilder(fee_text);
                    // grey out the old fee
                    Matcher matcher = Pattern.compile(old_fee, Pattern.CASE_INSENSITIVE).matcher(fee_text);
                    while (matcher.find()) {
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#C0C0C0")),
                                matcher.start(),
                                matcher.end(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // strike through the old fee
                    text.setSpan(new StrikethroughSpan(), fee_text.indexOf(old_fee), fee_text.indexOf(old_fee) + old_fee.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Local dialog, separate from the activity's dialog field used by the other
                    // classes.
                    final Dialog dialog = new Dialog(ParcelInfoPage.this);
                    dialog.setContentView(R.layout.cash_onhand_layout);
                    Button result = dialog.findViewById(R.id.yes);
                    TextView add_fee_text = dialog.findViewById(R.id.text_parcel);
                    add_fee_text.setText(getResources().getString(R.string.additional_fee_add)+" khr " + total_income + " " + getResources().getString(R.string.do_you_agree));
                    Button remove = dialog.findViewById(R.id.no);
                    result.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Accepting only updates the display; total_charge already holds the
                            // new fee.
                            fare.setText(text);
                            dialog.dismiss();
                        }
                    });
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Which section's boxes to reset depends on the drop-off count,
                            // matching the section whose cash-on-hand choice can start this quote.
                            if (getIntent().getStringExtra("drop_location_lat_long2").equals("")) {
                                cash_onhand_first.setChecked(false);
                                pipay_first.setChecked(true);
                            } else {
                                cash_onhand.setChecked(false);
                                pipay.setChecked(true);

                            }
                            // Restores total_charge from old_fee through the two-decimal format;
                            // cash_on_hand_discount keeps the value this reply set.
                            d_total_charge = Double.parseDouble(old_fee);
                            total_charge = decimalFormat.format(d_total_charge);
                            fare.setText(getResources().getString(R.string.delivery_fee)+": " + total_charge + " "+currency_name);
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(ParcelInfoPage.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
