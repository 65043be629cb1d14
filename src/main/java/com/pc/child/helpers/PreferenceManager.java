/*
 * Static accessors over four SharedPreferences files: "SessionInfo" holds login-session data such
 * as the child, parent and subscription JSON text, the server URL and cached lists; "ServiceInfo"
 * holds background-service flags; "AppShortcut" holds first-run and shortcut flags;
 * "SelfRegisteredInfo" holds self-registration ids. Each setter opens its file, writes one key and
 * calls commit(), which writes synchronously before returning. destroySession clears every file
 * except AppShortcut and then shuts down the GPS alarm, the geofence service and all
 * notifications. isSessionActive and getChildInfo both depend on the "child" key written by
 * saveChildDetails.
 */
package com.pc.child.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pc.child.services.GPSTrackingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager
{
    /**
     * Classroom List
     * @param con
     * @return
     */
    public static String getClassroomList(Context con)
    {
        // The value is stored and returned as raw text; until setClassroomList runs, or after
        // destroySession, the default is the text of an empty JSON object.
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("classroomList", "{}");
    }
    public static void setClassroomList(Context con,String data)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        sessionEditor.putString("classroomList", data);
        // commit() blocks until the write reaches disk; every setter in this class uses it the
        // same way.
        sessionEditor.commit();
    }

    /**
     * Post List
     * @param con
     * @return
     */
    public static String getPostList(Context con)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // Like the classroom list, this defaults to "{}" and is wiped by destroySession.
        return sharedPreferences.getString("postList", "{}");
    }

    public static void setPostList(Context con,String data)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        sessionEditor.putString("postList",data);
        sessionEditor.commit();
    }

    public static boolean isFirstTime(Context con)
    {
        // This flag lives in "AppShortcut", which destroySession does not clear, so logging out
        // does not make the app report a first run again.
        SharedPreferences sharedPreferences = con.getSharedPreferences("AppShortcut", Context.MODE_PRIVATE);
        boolean isfirstTime = true;
        try {
            // The default is true, so a fresh install reports a first run until
            // setIsFirstTime(false) is called. If the key holds a non-boolean, getBoolean throws
            // ClassCastException, the empty catch swallows it and true is returned.
            isfirstTime = sharedPreferences.getBoolean("isfirsttime", true);
            MyLog.d("x  valyes :",isfirstTime+"");
        } catch (Exception ex) {        }

        return isfirstTime;
    }

    public static void setIsFirstTime(Context con,boolean isFirstTime)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("AppShortcut", Context.MODE_PRIVATE);

        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        // This is the same file as the shortcut flag, but a different key ("isfirsttime" rather
        // than "AppShortcut").
        sessionEditor.putBoolean("isfirsttime", isFirstTime);
        sessionEditor.commit();

    }

    public static void saveParentDetails(Context context,String jsonData) {
        SharedPreferences sp =context.getSharedPreferences("SessionInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        // The JSON text is stored verbatim, with no parsing or checks.
        Ed.putString("parent",jsonData);
        Ed.commit();
    }

    public static String getParentDetails(Context context)
    {
        SharedPreferences sp =context.getSharedPreferences("SessionInfo",Context.MODE_PRIVATE);
        // The default is an empty string rather than "{}", so callers that parse it must handle
        // "".
        return sp.getString("parent","");
    }

    public static void saveChildDetails(Context context, String jsonData) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // The "child" key acts as the session marker: isSessionActive tests it for emptiness, and
        // getChildInfo parses it.
        Ed.putString("child", jsonData);
        Ed.commit();
    }

    public static String getChildDetails(Context context)
    {
        SharedPreferences sp =context.getSharedPreferences("SessionInfo",Context.MODE_PRIVATE);
        // An empty default makes isSessionActive false, and makes getChildInfo fail to parse and
        // return null.
        return sp.getString("child", "");
    }

    public static void saveChildEmergency(Context context, String jsonData) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // The emergency data is stored as raw text and cleared with the rest of "SessionInfo" on
        // logout.
        Ed.putString("emergency", jsonData);
        Ed.commit();
    }
    public static String getChildEmergency(Context context)
    {
        SharedPreferences sp =context.getSharedPreferences("SessionInfo",Context.MODE_PRIVATE);
        return sp.getString("emergency", "");
    }

    public static void destroySession(Context context)
    {
        // Clear Self register details
        PreferenceManager.destroySelfRegisteredDetails(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        // clear() removes every key in "SessionInfo", including server_url, usermode,
        // activechildid and per-module counts. After this, getUserMode returns "live",
        // getServerUrl returns "" and getActiveChildId returns 0.
        sessionEditor.clear();
        sessionEditor.commit();

        SharedPreferences sharedPreferencesService = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor servicEditor = sharedPreferencesService.edit();
        // Clearing "ServiceInfo" sets every service flag back to its false default and empties the
        // icon-pending package list.
        servicEditor.clear();
        servicEditor.commit();
        // The preferences are cleared before the alarm and services are stopped; the stop calls
        // rebuild their Intents and do not read these files.
        AlarmMaster.stopRecurringGPSAlarm(context);

        // Hide Notification
        GPSTrackingService.cancelLocationNotification(context);

        // Stop Geofence Service
        AlarmMaster.stopGeoFenceService(context);

        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the location one
        // cancelled above.
        mNotificationManager.cancelAll();
    }
    public static boolean isSessionActive(Context con)
    {
        // TextUtils.isEmpty is true for both null and "". The test only checks that child JSON
        // text is present, not that it parses.
        return  !(TextUtils.isEmpty(PreferenceManager.getChildDetails(con)));
    }
    public static int getActiveChildId(Context con)
    {
        SharedPreferences sp =con.getSharedPreferences("SessionInfo",Context.MODE_PRIVATE);
        // This returns 0 when no child has been set or after destroySession has cleared the file.
        return sp.getInt("activechildid", 0);

    }
    public static void setActiveChildId(Context context,int childId) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putInt("activechildid",childId);
        Ed.commit();
    }
    /**
     * Set location tracking service status
     *
     * @param context
     * @param status
     */
    public static void setLocationServiceStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // This flag is kept in "ServiceInfo", so destroySession resets it to false.
        Ed.putBoolean("LocationServiceRunning", status);
        Ed.commit();
    }

    /**
     * Get location tracking service status
     *
     * @param context
     * @return
     */
    public static boolean getLocationServiceStatus(Context context) {

        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        // The default is false when the flag has never been written.
        return sp.getBoolean("LocationServiceRunning", false);
    }

    /**
     * Set battery level tracking service status
     *
     * @param context
     * @param status
     */
    public static void setBatteryServiceStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("BatteryServiceRunning", status);
        // The battery flag sits beside the location flag in "ServiceInfo" and is reset by the same
        // logout.
        Ed.commit();
    }

    /**
     * Get battery level tracking service status
     *
     * @param context
     * @return
     */
    public static boolean getBatteryServiceStatus(Context context) {

        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        // This reads false until setBatteryServiceStatus(true) has been called.
        return sp.getBoolean("BatteryServiceRunning", false);
    }

    /**
     * Set battery level notification sent status
     *
     * @param context
     * @param status
     */
    public static void setBatteryNotificationSentStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("BatteryServiceNotificationSent", status);
        // The sent flag is stored apart from the running flag, so it can be reset on its own.
        Ed.commit();
    }

    /**
     * Get battery level notification sent status
     *
     * @param context
     * @return
     */
    public static boolean getBatteryNotificationSentStatus(Context context) {

        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        // The default false means the notification counts as not yet sent after a fresh install or
        // a logout.
        return sp.getBoolean("BatteryServiceNotificationSent", false);
    }

    /**
     * Store packages whose icon is pending
     *
     * @param context
     * @param packages
     */
    public static void setIconPendingPackages(Context context, String packages) {
        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // All package names share one string; its format is whatever the caller passes, since
        // nothing here splits or checks it.
        Ed.putString("IconPendingPackages", packages);
        Ed.commit();
    }

    /**
     * Get packages whose icon is pending
     *
     * @param context
     * @return Package Names
     */
    public static String getIconPendingPackages(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ServiceInfo", Context.MODE_PRIVATE);
        // This returns "" when no packages are pending.
        return sp.getString("IconPendingPackages", "");
    }

    /**
     * get shortcut status
     * @param context
     * @return
     */
    public static boolean isShortcutCreated(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AppShortcut", Context.MODE_PRIVATE);
        // The key has the same name as its file, and it is separate from "isfirsttime", which is
        // stored in the same file.
        return sp.getBoolean("AppShortcut", false);
    }

    /**
     * set shortcut status
     * @param context
     * @param status
     */
    public static void setShortcutCreated(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("AppShortcut", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("AppShortcut", status);
        Ed.commit();
    }

    /**
     * Set User Mode
     * @param context
     * @param mode
     */
    public static void setUserMode(Context context, String mode) {
        // Mode 0 equals Context.MODE_PRIVATE, so this opens the same "SessionInfo" file as the
        // getters that name the constant.
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("usermode", mode);
        Ed.commit();
    }

    /**
     * Get application user mode
     *
     * @param con
     * @return String
     */
    public static String getUserMode(Context con) {
        SharedPreferences sp = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // This falls back to "live" when no mode is stored, including after a logout.
        return sp.getString("usermode", "live");
    }

    /**
     * Set Application URL
     * @param context
     * @param url
     */
    public static void setServerUrl(Context context, String url) {
        // The URL is stored in "SessionInfo", so destroySession erases it along with the rest of
        // the session.
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("server_url", url);
        Ed.commit();
    }

    /**
     * Getting Application url
     *
     * @param con
     * @return String
     */
    public static String getServerUrl(Context con) {
        SharedPreferences sp = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // This returns an empty string until setServerUrl has run.
        return sp.getString("server_url", "");
    }

    /**
     * return location heart beat is started or not
     * @param context
     * @return
     */
    public static boolean isGpsHeartBeatAlarmStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // The heartbeat flag is kept in "SessionInfo" rather than "ServiceInfo", but both files
        // are cleared on logout, so either way it reads false afterwards.
        return sp.getBoolean("gpsheartbeat_alarm_started", false);
    }

    /**
     * set gps heartbeat update status
     * @param context
     * @param status
     */
    public static void setGpsHeartBeatAlarmStarted(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("gpsheartbeat_alarm_started", status);
        Ed.commit();
    }

    /**
     * Store application last upload time (current time; the argument is not used)
     * @param context
     */
    public static void setAppUploadDate(Context context,String formattedDate) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // SimpleDateFormat uses the default locale and time zone, and the pattern gives a 24-hour
        // clock with milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The stored time is always the current device time when this runs.
        Ed.putString("app_update_datetime", sdf.format(new Date()));
        Ed.commit();
    }

    /**
     * retrivel timestamp
     * @param con
     * @return
     */
    public static String getAppUploadDate(Context con) {
        SharedPreferences sp = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // This returns "" if no time has ever been stored.
        return sp.getString("app_update_datetime", "");
    }

    /**
     * check app already connected with account
     * @param context
     * @return
     */
    public static boolean isSelfRegistered(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        // This becomes true only through setSelfRegistered, which writes the flag together with
        // the ids.
        return sp.getBoolean("self_registered", false);
    }

    /**
     * save self registered details
     *
     * @param context
     * @param userid
     * @param studentid
     * @param childname
     * @param loginCode
     */
    public static void setSelfRegistered(Context context,int userid,int studentid,String childname,String loginCode) {

        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putInt("userid", userid);
        Ed.putInt("studentid", studentid);
        Ed.putString("childname", childname);
        Ed.putString("login_code", loginCode);
        // The ids, name, code and flag are committed in one edit, so the flag is never written
        // without them.
        Ed.putBoolean("self_registered", true);
        Ed.commit();
    }

    /**
     * Get linked userid
     * @param context
     * @return
     */
    public static int getSelfRegisteredUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        // The default 0 is returned when the device has not self-registered.
        return sp.getInt("userid", 0);
    }

    /**
     * Student id
     * @param context
     * @return
     */
    public static int getSelfRegisteredStudentId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        return sp.getInt("studentid", 0);
    }

    /**
     * Get child name
     * @param context
     * @return
     */
    public static String getSelfRegisteredChildName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        // This returns "" when no self-registration has been saved.
        return sp.getString("childname", "");
    }

    /**
     * Get Login code
     * @param context
     * @return
     */
    public static String getSelfRegisteredLoginCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        return sp.getString("login_code", "");
    }
    /**
     * check email verified status
     * @param context
     * @return
     */
    public static boolean isEmailVerified(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        // This flag shares "SelfRegisteredInfo", so destroySelfRegisteredDetails, and through it
        // destroySession, resets it to false.
        return sp.getBoolean("email_verified", false);
    }

    /**
     * update email verified status
     *
     * @param context
     * @param isVerified
     */
    public static void setEmailVerified(Context context, boolean isVerified) {
        SharedPreferences sp = context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("email_verified", isVerified);
        Ed.commit();
    }
    /**
     * destroy local stored data
     *
     * @param context
     */
    public static void destroySelfRegisteredDetails(Context context) {
        SharedPreferences selfRegisteredPreferences= context.getSharedPreferences("SelfRegisteredInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor selfRegisteredEditor = selfRegisteredPreferences.edit();
        // This clears the whole file: the ids, name, login code, the self_registered flag and
        // email_verified.
        selfRegisteredEditor.clear();
        selfRegisteredEditor.commit();
    }

    /**
     * The return type depends on how many field names are passed. None returns the parsed
     * JSONObject, one returns that field's String, and two or more return a HashMap of name to
     * value. For example, with child text {"id":5,"fname":"A","lname":"B"}, ("fname") gives "A",
     * and ("fname","grade") gives {fname=A, grade=""}. Null is returned when the text does not
     * parse.
     */
    public static Object getChildInfo(Context con,String... fieldorder)
    {
        try
        {    JSONObject sessionData = new JSONObject(getChildDetails(con));
            // Although cname and childId go unused, these reads still require fname, lname and id
            // to be present; if any is missing, a JSONException is thrown and the method returns
            // null.
            String cname = sessionData.getString("fname");
            cname += " " + sessionData.getString("lname");
            int childId = sessionData.getInt("id");

            if(fieldorder.length==1)
            {
                // A missing single field throws a JSONException, caught below, and the method
                // returns null; the multi-field path returns "" for a missing field instead.
                return sessionData.getString(fieldorder[0]);
            }
            else if(fieldorder.length>0)
            {
                HashMap<String,String> resData =  new HashMap<>();
                for(int i=0;i<fieldorder.length;i++){
                    String data = "";
                    try
                    {
                        // A per-field failure is caught right here, so one missing name does not
                        // discard the other values.
                        data = sessionData.getString(fieldorder[i]);
                    }
                    catch(Exception e)
                    {
                        data = "";
                    }
                    // Duplicate names in fieldorder write to the same map key, so the map can hold
                    // fewer entries than names passed.
                    resData.put(fieldorder[i], data);
                }
                return resData;
            }
            else
            {
                return sessionData;
            }


        }catch (JSONException e)
        {
            // On any parse or lookup failure, the stack trace is printed and execution falls
            // through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static void setSafeLocations(Context con,String result){
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        sessionEditor.putString("safe_locations", result);
        sessionEditor.commit();
    }
    public static String getSafeLocations(Context con)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // The default is the text of an empty JSON array, not "{}" as for the other cached lists.
        return sharedPreferences.getString("safe_locations", "[]");
    }
    
    /**
     * Setting roll permission details
     * @param con
     * @param jsonObj
     */
    public static void setRollPermissionDetails(Context con, String jsonObj)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        // The value is stored under "rollversion_details", and its getter reads the same key.
        sessionEditor.putString("rollversion_details", jsonObj);
        sessionEditor.commit();
    }

    /**
     * Getting roll permission details
     * @param con
     * @return
     */
    public static String getRollPermissionDetails(Context con) {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // This returns "" when nothing has been stored.
        return sharedPreferences.getString("rollversion_details", "");
    }

    /**
     * Roll permission basic menu details
     * @param con
     * @param jsonObj
     */
    public static void setRollPermissionMenuDetails(Context con, String jsonObj)
    {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        sessionEditor.putString("roll_menu_details", jsonObj);
        // The menu details are kept apart from the permission details under their own key, and
        // both are cleared on logout.
        sessionEditor.commit();
    }

    /**
     * Getting Roll Permission Menu details
     * @param con
     * @return
     */
    public static String getRollPermissionMenuDetails(Context con) {
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("roll_menu_details", "");
    }

    /**
     * Getting subscription deatils
     * @param con
     * @return
     */
    public static String getSubscriptionDetails(Context con)
    {
        SharedPreferences sharedPref = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        // Like the other cached lists, this defaults to "{}".
        return sharedPref.getString("subscription_details", "{}");
    }

    /**
     * Save Subscription details
     * @param con
     * @param data
     */
    public static void setSubscriptionsDetails(Context con,String data){
        SharedPreferences sharedPreferences = con.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
        sessionEditor.putString("subscription_details", data);
        sessionEditor.commit();
    }

    /**
     * Store User Permissions in shared
     * @param context
     * @param permissions
     */
    public static void setUserPermissions(Context context, String permissions) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        SharedPreferences.Editor Ed = sp.edit();
        // Permissions are stored as opaque text, and the getter returns "" when none are set.
        Ed.putString("user_permissions", permissions);
        Ed.commit();
    }

    /**
     * Get User permissions
     * @param context
     * @return
     */
    public static String getUserPermissions(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        return sp.getString("user_permissions", "");
    }

    /**
     * store module usages count in SP
     * @param context
     * @param module
     * @param data
     */
    public static void setModuleCount(Context context, String module, String data) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        SharedPreferences.Editor Ed = sp.edit();
        // The module name itself is the key in "SessionInfo", so it must differ from the fixed
        // keys used above (such as "child" or "server_url"), or it will overwrite them.
        Ed.putString(module, data);
        Ed.commit();
    }

    /**
     * Get Module count details
     *
     * @param context
     * @param module
     * @return
     */
    public static String getModuleCount(Context context, String module) {
        SharedPreferences sp = context.getSharedPreferences("SessionInfo", 0);
        // This returns "" for a module with no stored count; destroySession also wipes these
        // counts.
        return sp.getString(module, "");
    }

}
