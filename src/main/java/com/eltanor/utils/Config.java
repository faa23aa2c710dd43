/*
 * Central table of backend endpoint URLs and notification constants. Each URL joins base_url, a
 * service segment and a path. The joins run once, when the class initializes, so the base_url
 * property must be set before Config is first used; later changes to it have no effect. Most
 * entries use the common segment and the rest use the supplier segment.
 */
package com.eltanor.utils;

public class Config {

    /**
     * The backend's address comes from the "base_url" system property, so a run can point the app
     * at another server; without it the production address is used.
     */
    public static final String base_url = System.getProperty("base_url", "https://www.courier-service.example/");

    /**
     * This is the only mutable field; it is shared across the app, null until assigned, and not
     * read by anything in this class.
     */
    public static String lang;
    /**
     * constants to common API
     */
    public static final String common = "commonAppApi";
    /**
     * base_url ends in a slash, so segments are joined without one. Paths differ on whether they
     * end in a slash, which matters if callers append a value.
     */
    public static final String country = base_url + common + "/country_list/";
    public static final String banners = base_url + common + "/home_banner_images";
    public static final String check_vrsion = base_url + common + "/app_version_checker/";
    public static final String Removetoken = base_url + common + "/remove_device_token/";
    public static final String Logout = base_url + common + "/logout";
    /**
     * The supplier segment is written here literally instead of through the supplier constant, so
     * renaming that constant would not change this URL or the next one.
     */
    public static final String Review_types = base_url + "supplierAppApi/review_types/";
    public static final String Review_post_by_supplier = base_url + "supplierAppApi/review_post/";
    public static final String CHECK_LOGIN_STATUS = base_url+common+"/check_loggedin_status/";


    public static final String profile_info = base_url + common + "/users_record_details/";
    public static final String pic_upload = base_url + common + "/update_profile_picture/";

    /**
     * The final segment, 2, is fixed in the URL rather than supplied by the caller.
     */
    public static final String update_profile=base_url+common+"/save_basic_info/2";
    public static final String login=base_url+common+"/login/";

    public static final String Add_saved_location = base_url + common + "/save_your_location/";
    public static final String Delete_saved_location = base_url + common + "/delete_location/";
    public static final String Update_saved_location = base_url + common + "/update_saved_location/";
    public static final String Fetch_saved_location = base_url + common + "/saved_locations_list_by_id/";

    /**
     * constants to supplier API
     */
    public static final String supplier = "supplierAppApi";
    public static final String DRIVER_INFO=base_url +supplier+"/fetch_driver_details";

    public static final String CASH_IN_HAND_CALCULATION = base_url + supplier + "/cash_in_hand_calculation/";

    public static final String vehicle_type = base_url + supplier + "/vehicle_types/";
    public static final String distance_calculation = base_url + supplier + "/distance_calculation/";
    public static final String cost_calculation = base_url + supplier + "/cost_calculation/";
    public static final String order_processing = base_url + supplier + "/order_processing/";
    public static final String COUPON_VALIDATION = base_url + supplier + "/coupon_calculation_validation/";
    /**
     * Grouped with the supplier endpoints but built on the common segment.
     */
    public static final String Order_details = base_url + common + "/order_details/";
    public static final String Ongoing=base_url + supplier + "/supplier_ongoing_booking/";
    public static final String SUPPLIER_BOOKING_HISTORY = base_url + supplier + "/supplier_booking_history/";
    public static final String CANCEL = base_url + supplier + "/cancel_booking/";
    public static final String CANCEL_REASON_LIST = base_url + supplier + "/cancel_reasons/";


    /**
     * In app push notification
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * Android replaces a posted notification that reuses an id, so these two ids are kept distinct
     * to let both kinds show at once.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Plain string keys; every place that compares them must use exactly these values for them to
     * match.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String otp_generate = Config.base_url+Config.common+"/login_otp_generate/";

    /**
     * Separate from the earlier banners entry; this one points at a different path under common.
     */
    public static final String Home_banner_images = Config.base_url+Config.common+"/splash_banner_images/";

}
