/*
 * Turns Android app log calls and uncaught exceptions into events and queues them for a background
 * sender. initialize gathers session, device, network, carrier and SDK details into one shared
 * static handle, then creates the queue, the transport and the sending thread, and queues a
 * session-start event. Every logging path ends in the static send, which does nothing until both
 * the handle and the queue exist, so initialize must run first. Events that carry dump data, or
 * come from a crash, start a new session ID and queue an extra session event. Repeats of these can
 * be counted on the thread instead of queued again.
 */
package com.pridalio.logncrashPlugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Instances share nearly all state through static fields, so the static crash path and every
 * instance see the same handle, queue and thread.
 */
public class logncrashPlugin {

    /**
     * Prefixes compared with startsWith against interface display names when the active network
     * type name is MOBILE; the first prefix that matches decides, and "eth" also appears in the
     * Wi-Fi list.
     */
    public final static String CELL_INTERFACES[] = { "rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth" };
    /**
     * Prefixes compared the same way when the active network type name equals WIFI, ignoring case.
     */
    public final static String WIFI_INTERFACES[] = { "wlan", "eth", "tiwlan", "athwlan", "ra" };
    
    public final static int DEFAULT_HTTPS_COLLECTOR_PORT = 443;
    public final static int DEFAULT_HTTP_COLLECTOR_PORT = 80;

    public final static String DEFAULT_HTTPS_COLLECTOR_ADDR = "https://api-logncrash.cloud.pridalio.com";
    public final static String DEFAULT_HTTP_COLLECTOR_ADDR = "http://api-logncrash.cloud.pridalio.com";
    /**
     * Appended after the address and port to form the report target: address A with port 443 gives
     * A + ":443/v2/log".
     */
    private final static String DEFAULT_URI_V2 = "/v2/log";

    /**
     * Process-wide cache of the device UUID, filled by getDeviceID and reused afterwards; volatile
     * so other threads see the value once it is assigned.
     */
    protected static volatile UUID	deviceid = null;

    /**
     * Preferences file and key under which the device UUID string is kept, so the same ID is
     * returned after the app restarts.
     */
    protected final static String PREFS_FILE = "lnc_device_id.xml";
    protected final static String PREFS_DEVICE_ID = "lnc_device_id";
    
    private static final String TAG = "LOGNCRASH";
    /** The private block 172.16.0.0 - 172.31.255.255. */
    private static final String PRIVATE_172_ADDRESS = "172\\.(1[6-9]|2[0-9]|3[01])\\..*";
    public static boolean lnc_debug = false;

    /**
     * Writes to the Android log at info level only while lnc_debug is true; otherwise the message
     * is dropped.
     */
    public static void DebugLog(String Tag, String Msg){
        if(lnc_debug){
            Log.i(Tag, Msg);
        }
    }

    /**
     * Stays null until initialize runs; send returns at once while it is null.
     */
    public static NeloHandle neloHandle = null;
    private static CrashHandler crashHandle = null;
    /**
     * Set by each constructor, so the most recently constructed instance decides the context used
     * by the static crash path.
     */
    public static Context context = null;
    /**
     * This flag belongs to each instance, but the handle, queue and thread are static, so calling
     * initialize on a new instance builds them again.
     */
    public boolean isInitialize = false;
    private static LogSendThread logSendThread = null;
    private static NeloHttpTransport transport = null;
    /**
     * Defaults to true; it is copied onto the thread when initialize starts it and again whenever
     * set_deduplicate runs.
     */
    private static boolean isDeduplicate = true;
    public static LogQueue logQueue = null;
    /**
     * Key/value pairs copied into each event when send builds it; add_custom_field only stores
     * non-empty keys and values.
     */
    private static HashMap<String, String> custom_fields = new HashMap<String, String>();
    /**
     * Pending source and type saved by the setters before a handle exists; initialize uses them
     * only when the handle's own field is still null.
     */
    private static String m_log_source;
    private static String m_log_type;

    /**
     * These numbers match the network type codes reported by ConnectivityManager, which
     * getCurrentNetwork compares against.
     */
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE_MMS = 2;
    private static final int TYPE_MOBILE_SUPL = 3;
    private static final int TYPE_MOBILE_DUN = 4;
    private static final int TYPE_MOBILE_HIPRI = 5;
    private static final int TYPE_WIMAX = 6;
    private static final int TYPE_BLUETOOTH = 7;
    private static final int TYPE_DUMMY = 8;
    private static final int TYPE_ETHERNET = 9;

    public logncrashPlugin(Context con){
        context = con;
    }

    /**
     * Delegates with an empty user ID, so the handle's userId is only set to "" near the end of
     * initialize.
     */
    public boolean initialize(String addr, int port, String project, String version){
        String user_id = "";
        return initialize(addr, port, project, version, user_id);
    }

    public boolean initialize(String addr, int port, String project, String version, String user_id)
    {
        // Without a context nothing is created, and send remains a no-op.
        if(context == null)
            return false;

        // A repeat call on the same instance after success returns true without rebuilding
        // anything.
        if(isInitialize == true)
            return isInitialize;

        crashHandle = new CrashHandler();
        neloHandle = new NeloHandle();
        if(neloHandle == null){
            return false;
        }

        if(custom_fields == null){
            custom_fields = new HashMap<String, String>();
        }

        neloHandle.context = context;

        try{
            // Empty address, project or version leaves the flag false, but the method still goes
            // on to create the session, queue and thread, so send works while initialize returns
            // false. A null argument throws inside this try and is handled the same way.
            if(addr.isEmpty() == true 
                    || project.isEmpty() == true 
                    || version.isEmpty() == true){
                isInitialize = false;
            }else{
                
                // Priority order: a value already on the handle, then the one saved by
                // set_log_source, then the literal default.
                if(neloHandle.logSource == null){
                    if(m_log_source==null)
                        neloHandle.logSource = "log-source";
                    else
                        neloHandle.logSource = m_log_source;
                }
                
                if(neloHandle.logType == null){
                    if(m_log_type==null)
                        neloHandle.logType = "log-type";
                    else
                        neloHandle.logType = m_log_type;
                }
             
                neloHandle.logVersion = "v2";

                neloHandle.reportServer = addr+":"+port+DEFAULT_URI_V2;
                neloHandle.reportPort = port;

                neloHandle.projectName = project;
                neloHandle.projectVersion = version;
                
                // An empty user ID leaves userId unset here; it becomes "" further down.
                if(user_id.isEmpty() == false){
                    neloHandle.userId = user_id;
                }

                isInitialize = true;
            }
        }catch(Exception e){
            DebugLog(TAG, "invalid parameter : (null object)");
            isInitialize = false;
        }

        // One session ID per handle, an upper-cased random UUID; send later replaces it each time
        // it rotates the session.
        if(neloHandle.sessionID == null){
            String random_string = UUID.randomUUID().toString();
            if(random_string==null)
                random_string = "";
            
            neloHandle.sessionID = random_string.toUpperCase();
        }

        neloHandle.deviceID = this.getDeviceID(context);
        try{
            // A missing permission gives an empty network type instead of failing initialization.
            neloHandle.networkType = getCurrentNetwork(context);
        }catch(SecurityException e){
            neloHandle.networkType = "";
        }
        
        try{
            neloHandle.host = getCurrentNetworkIPAddress(context);
            if( neloHandle.host.indexOf("192.168.") == 0
                || neloHandle.host.matches(PRIVATE_172_ADDRESS)
                || neloHandle.host.indexOf("10.") == 0   ){
                String cellIp = getCurrentCellNetworkIPAddress(context);
                if(cellIp != null && cellIp.equals("") == false ){
                    neloHandle.host = "[" + cellIp + "]" + neloHandle.host;
                }
            }
        }catch(SecurityException e){
            neloHandle.host = "";
        }

        neloHandle.deviceModel = android.os.Build.MODEL;
        neloHandle.sdkVersion = "toast-logncrash-unity-android-2.5.6.0";
        neloHandle.platform = "Android" + android.os.Build.VERSION.RELEASE;
        neloHandle.symMethod = "proguard";
        neloHandle.crashStyle = "android-java";

        String countryCode = "";
        String carrier = "";
        // Country code and carrier both fall back to "" on a SecurityException or a null result;
        // the country code is then lower-cased.
        TelephonyManager cellOpMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            countryCode = cellOpMng.getNetworkCountryIso();
        }
        catch(SecurityException e)
        {
            countryCode = "";
        }
        if(countryCode == null)
            countryCode = "";

        neloHandle.countryCode = countryCode.toLowerCase();

        try
        {
            carrier = cellOpMng.getNetworkOperatorName();
        }
        catch(SecurityException e)
        {
            carrier = "";
        }
        if(carrier == null)
            carrier = "";

        neloHandle.carrier = carrier;
        
        if(neloHandle.userId == null) {
            neloHandle.userId = "";
        }

        // A new queue is made on every initialize; its first entry is the session-start event,
        // which carries the session ID set above.
        logQueue = new LogQueue();

        NeloEvent event = new NeloEvent("SESSION LOG(Application Start)", "INFO", "SESSION",neloHandle.logSource,neloHandle, neloHandle.sessionID);
        logQueue.put(event);

        try {
                // If the transport or thread cannot be built, this returns false. The handle and
                // queue are already assigned by then, so send keeps queueing events that no thread
                // drains.
                transport = new NeloHttpTransport(neloHandle);
                logSendThread = new LogSendThread(logQueue, transport, neloHandle.sessionID);
                // The dedup setting is copied before start, so the thread uses it from its first
                // pass.
                logSendThread.deDuplicate = isDeduplicate;

            logSendThread.start();
        } catch( Exception e ) {
            Log.e(TAG, "NeloHttpTransport failed.");
            return false;
        }
        // Can be false even though the thread is running, when the empty-parameter branch was
        // taken.
        return isInitialize;
    }

   
    /**
     * Updates both the static flag that send reads and the running thread's copy, if a thread
     * exists.
     */
    public void set_deduplicate(boolean deduplicate) {
    	isDeduplicate = deduplicate;
        if(logSendThread != null) {
            logSendThread.deDuplicate = isDeduplicate;
        }
    }

    /**
     * Null or empty keys and values are logged and ignored; putting an existing key replaces its
     * value.
     */
    public void add_custom_field(String key, String value){
        if(custom_fields == null){
            custom_fields = new HashMap<String, String>();
        }
        
        try{
            if(key == null || value == null){
                Log.e(TAG, "Invalid Key or Value");
                return;
            } else {
                if(key.isEmpty()){
                    Log.e(TAG, "Invalid Key");
                    return;
                }else if(value.isEmpty()){
                    Log.e(TAG, "Invalid Value");
                    return;
                }else{
                    try{
                        custom_fields.put(key, value);
                    }catch(Exception e){
                        Log.e(TAG, "custom_fields put failed");
                    }
                }
            }
        }catch(Exception e){
            Log.e(TAG, "String empty check failed");
            return;
        }
    }

    /**
     * Removing a key that is not present has no effect.
     */
    public void remove_custom_field(String key){
        if(custom_fields == null)
            return;

        try{
            custom_fields.remove(key);
        }catch(Exception e){
            Log.e(TAG, "neloHandle.fields.remove failed");
        }
    }

    public void remove_all_custom_field(){
        if(custom_fields == null)
            return;

        try{
            custom_fields.clear();
        }catch(Exception e){
            Log.e(TAG, "neloHandle.fields.remove failed");
        }
    }

	public static void call_unity_method(){
		UnityPlayer.UnitySendMessage("LogNCrashManager", "PluginCallback", "isCrash");
	}

    /**
     * Crash path: it builds a FATAL event of type CRASH with NativeCrash set, so session rotation
     * and dedup apply. The source is null, so the handle's log source is used.
     */
    public static void send_uncaught_exception(Throwable Ex)
    {
        String crash_body = "UNCAUGHT EXCEPTION CRASH";
        String cause = "";
        
        byte[] deviceInformation;
        
        if(Ex != null){
            try
            {
                // The body becomes the cause's text when there is a cause; when getCause returns
                // null the resulting exception is swallowed and the default body is kept.
                cause = Ex.getCause().toString();
                if(cause.length() != 0 && cause.equals("") == false){
                    crash_body = cause;
                }
            }
            catch (Exception e)
            {
                
            }
            
            try{
                // Device report plus stack trace, Base64-encoded with no line breaks and decoded
                // as UTF-8 text, becomes the dump data.
                deviceInformation = getDeviceInformationString(context, Ex);

                byte[] base64 = Base64.encode(deviceInformation, Base64.NO_WRAP);
                send(crash_body, "FATAL", new String(base64, "UTF-8"), "CRASH", null, true);
            }catch(Exception e ){
                try{
                    Log.e(TAG, "[LOGNCRASH][debug] UnsupportedEncodingException : " + e.getMessage());
                }catch(Exception e2){
                    Log.e(TAG, "[LOGNCRASH] get crash_body failed. : " + e2.getMessage());
                }
            }           
        } else {
            Log.e(TAG, "[LOGNCRASH] throwable : Uncaught Exception");
        }
    }
    
    public static void send(String message, String level, String dmpData, String type, String source)
    {
        send(message, level, dmpData, type, source, false);
    }

    /**
     * Builds one event from the arguments, the handle and the custom fields. It then either queues
     * it directly, or rotates the session and queues it together with a session event, subject to
     * dedup.
     */
    public static void send(String message, String level, String dmpData, String type, String source, boolean NativeCrash)
    {
        if(neloHandle==null)
            return;
        
        if(logQueue==null)
            return;

        String cur_type = "";
        String cur_source = "";
                    
        // Handle values are the defaults; a non-null, non-empty type or source overrides them.
        cur_type = neloHandle.logType;
        cur_source = neloHandle.logSource;
        
        try{
            if(type!=null)
                if(!type.isEmpty()){
                    cur_type = type;
                }
            
            if(source !=null)
                if(!source.isEmpty()){
                    cur_source = source;
                }
        }catch(Exception e){
            Log.e(TAG, "string check failed");
        }

        // Read before the possible rotation below, so the event keeps the session it happened in.
        String sessionID = neloHandle.sessionID;

        
        
        NeloEvent event = new NeloEvent(message, level,
                                        cur_type,
                                        cur_source, 
                                        neloHandle, 
                                        sessionID);

        // Crash events get the Java crash style and always carry DmpData, even when it is null;
        // other events get the non-symbolicated style only when dump data is non-empty.
        if(NativeCrash){
            event.nativeCrash = true;
            event.handle.symMethod = "proguard";
            event.handle.crashStyle = "android-java";

            try {
                event.putCustomMessage("DmpData", dmpData);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            if(dmpData != null){
                if(dmpData.isEmpty() == false){
                    if(event.handle != null){
                        event.handle.symMethod = "none";
                        event.handle.crashStyle = "unity-cs";
                        event.putCustomMessage("DmpData", dmpData);
                    }
                }
            }
        }
        
        // The fields map must exist before custom fields are copied into it.
        if(event.fields == null){
            event.fields = new HashMap<String,String>();
        }
        
        try{
            if(event.fields != null){
                if(custom_fields == null){
                    custom_fields = new HashMap<String, String>();
                }
                // Custom fields are copied at send time, so fields added later appear only in
                // later events.
                Iterator<Map.Entry<String, String>> it = custom_fields.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<String, String> elem = it.next();
                    event.putCustomMessage(elem.getKey(), elem.getValue());
                }
            }
        }catch(Exception e){
            Log.e(TAG, "custom filed copy failed");
        }
        
        try{
            // Dump data or a crash takes the session path. If the sending thread was never
            // created, that path queues nothing; every other event is queued directly.
            if((dmpData != null && dmpData.isEmpty() == false) || NativeCrash == true)
            {
                if(logSendThread != null){
                    // The new upper-cased ID replaces the handle's session. The session event's
                    // body names the old ID and carries the new one, which links the two sessions.
                    String random_id = UUID.randomUUID().toString();
                    if(random_id==null)
                    	random_id = "";
                    
                    random_id = random_id.toUpperCase();
                    String old_id = neloHandle.sessionID;
                    neloHandle.sessionID =random_id;

                    NeloEvent wrapping_event = new NeloEvent("SESSION LOG : " + old_id, "INFO", "SESSION",neloHandle.logSource,neloHandle,random_id);
                    // The dedup key joins body, type, level and dump text. The first time a key is
                    // seen, it is recorded with its current count and both events are queued;
                    // later identical events only raise the count. The session ID has already
                    // rotated in either case.
                    if (isDeduplicate) 
                    {
                    	String dmpStr = event.getValue("DmpData");
                    	
                    	String key_value = event.body + event.logType + event.logLevel + dmpStr;

                        if(key_value != null){

                            if(logSendThread.isContainKey(key_value) == false){
                                logSendThread.setKeyandValue(key_value, logSendThread.getLastFrequentCount(key_value));
                                
                                logQueue.put(event);
                                logQueue.put(wrapping_event);
                            } else {
                                logSendThread.setKeyandValue(key_value, (logSendThread.getLastFrequentCount(key_value)+1));
                            }
                        }
                    }else{     
                    	
                        logQueue.put(event);
                        logQueue.put(wrapping_event);
                    }
                }
            }
            
            else
                logQueue.put(event);
        }catch(Exception e){
            // Any failure while queueing is logged and the event is lost.
            Log.e(TAG, "event insert error : " + e);
        }   
    }

    /**
     * Single-argument level helpers pass no dump data and no type, so the handle's log type
     * applies and the event is queued directly.
     */
    public void debug(String message)
    {
        send(message, "DEBUG", null, null, null);
    }

    /**
     * Two-argument helpers use type HANDLED; a non-empty dump sends the event down the
     * session-rotation path.
     */
    public void debug(String message, String dmpData)
    {
        send(message, "DEBUG", dmpData, "HANDLED", null);
    }

    public void info(String message)
    {
        send(message, "INFO", null, null, null);
    }

    public void info(String message, String dmpData)
    {
        send(message, "INFO", dmpData, "HANDLED", null);
    }

    public void warn(String message)
    {
        send(message, "WARN", null, null, null);
    }

    public void warn(String message, String dmpData)
    {
        send(message, "WARN", dmpData, "HANDLED", null);
    }

    public void fatal(String message)
    {
        send(message, "FATAL", null, null, null);
    }

    public void fatal(String message, String dmpData)
    {
        send(message, "FATAL", dmpData, "HANDLED", null);
    }

    /**
     * Ignored unless this instance's initialize succeeded; a null or empty type falls back to the
     * handle's log type.
     */
    public void send_unity_crash(String level, String type, String message, String dmpData){

        if(isInitialize){
            send(message, level, dmpData, type, null);
        }
    }

    public void error(String message)
    {
        send(message, "ERROR", null, null, null);
    }

    public void error(String message, String dmpData)
    {
        send(message, "ERROR", dmpData, "HANDLED", null);
    }

    /**
     * Getters read from the shared handle and return null before initialize has run.
     */
    public String get_project_name(){
        if( neloHandle != null)
            return neloHandle.projectName;
        else
            return null;
    }

    public String get_project_version(){
        if( neloHandle != null)
            return neloHandle.projectVersion;
        else
            return null;
    }

    public String get_collector_address(){
        if( neloHandle != null)
            return neloHandle.reportServer;
        else
            return null;
    }

    /**
     * Returns -1 when no handle exists, since there is no port to report.
     */
    public int get_collector_port(){
        if( neloHandle != null)
            return neloHandle.reportPort;
        else
            return -1;
    }

    public String get_log_source(){
        if( neloHandle != null)
            return neloHandle.logSource;
        else
            return null;
    }

    public String get_log_type(){
        if( neloHandle != null)
            return neloHandle.logType;
        else
            return null;
    }

	public String get_user_id(){
        if( neloHandle != null)
            return neloHandle.userId;
        else
            return null;
    }

	/**
	 * Before initialize this call is dropped, because no pending user ID is kept, unlike the
	 * source and type setters.
	 */
	public void set_user_id(String user_id){
        if( neloHandle != null)
            neloHandle.userId = user_id;
    }

	/**
	 * Before initialize the value is stored as pending for initialize to pick up; afterwards it
	 * changes the handle directly.
	 */
	public void set_log_source(String log_source) {
        if( neloHandle != null)
            neloHandle.logSource = log_source;
        else
            m_log_source = log_source;

    }

    public void set_log_type(String log_type){
        if( neloHandle != null)
            neloHandle.logType= log_type;
        else
            m_log_type = log_type;

    }

    /**
     * Returns "" rather than null when no handle exists.
     */
    public String get_device_id(){
        if( neloHandle != null)
            return neloHandle.deviceID;
        else
            return "";
    }

	/**
	 * Resolves the device ID in order: cached value, then stored preference, then a UUID derived
	 * from the Android ID, then from the telephony device ID, then a random one.
	 */
	private String getDeviceID(Context context)
    {
	    if (deviceid == null) 
        {
		    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			// The stored text is parsed with UUID.fromString; this method writes it with
			// UUID.toString.
			final String id = prefs.getString(PREFS_DEVICE_ID, null );
		
			if (id != null) 
            {
				// Use the ids previously computed and stored in the prefs file
				deviceid = UUID.fromString(id);
				
			} 
            else 
            {
                final String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
				
				// Use the Android ID unless it's broken, in which case fallback on deviceId,
				// unless it's not available, then fallback on a random number which we store
				// to a prefs file
				try 
                {
					// A null Android ID or this one excluded value falls through to the telephony
					// lookup; otherwise the ID's UTF-8 bytes become a name-based UUID, so the same
					// input always gives the same UUID.
					if (android_id != null && !"9774d56d682e549c".equals(android_id)) 
                    {
						deviceid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
					} 
                    else 
                    {
						final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						// A null telephony ID gives a random UUID; the result is then written to
						// preferences so later runs reuse it.
						deviceid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
					}
				} 
                catch (UnsupportedEncodingException e) {
					// An encoding failure returns "" without caching, so the next call tries
					// again.
					return "";
				}

				// Write the value out to the prefs file
				prefs.edit().putString(PREFS_DEVICE_ID, deviceid.toString() ).commit();
			}
		} 
        
        // Guards the return in case the cache is still empty; callers then get "" rather than
        // null.
        if(deviceid == null)
        {
        	return "";
        } else {
        	return deviceid.toString(); 
        }
	}
	
	/**
	 * Maps the active network's type code to a label, or "No Connection" when there is no context,
	 * manager or active network. Each switch only changes the label for codes it lists, so code 9
	 * on a newer SDK gives "Ethernet", while code 8 keeps "No Connection".
	 */
	public String getCurrentNetwork(Context context) {
	    String msg = "No Connection";
	    
	    if(context==null)
	    {
	        Log.w(TAG, "getCurrentNetwork  context is null : " + msg);
	        return msg;
	    }
	     
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(cm==null)
	    {
	        Log.w(TAG, "getCurrentNetwork  connectivityManager is null : " + msg);
	        return msg;
	    }
	     
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if(activeNetwork==null)
	    {
	        Log.w(TAG, "getCurrentNetwork  networlList is null : " + msg);
	        return msg;
	    }
	    
	    // The three switches list different codes except TYPE_MOBILE, which gives "Cellular" in
	    // both, so their order does not change the result.
	    int type = activeNetwork.getType();
	     
	    /* HoneyComb버전 이후 버젼정보 추가 */
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        switch(type) {
	            case TYPE_ETHERNET:
	                msg  = "Ethernet";
	                break;
	            case TYPE_BLUETOOTH:
	                msg  = "Bluetooth";
	                break;
	        }
	    }    
	     
	    /* Froyo 버전 이후 버젼정보 추가 */
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        switch(type) {
	            case TYPE_WIMAX:
	                msg = "WIMAX";
	                break;    
	            case TYPE_MOBILE:
	                msg = "Cellular";
	                break;
	            case TYPE_MOBILE_DUN:
	                msg = "Cellular";
	                break;
	            case TYPE_MOBILE_HIPRI:
	                msg = "Cellular";
	                break;
	            case TYPE_MOBILE_MMS:
	                msg = "Cellular";
	                break;    
	            case TYPE_MOBILE_SUPL:
	                msg = "Cellular";
	                break;
	         
	        }
	    }     
	    
	    switch(type) { 
	    case TYPE_MOBILE:        
	        msg = "Cellular";
	        break;
	    case TYPE_WIFI:
	        msg = "Wi-Fi";
	        break;
	    default:
	        break;
	    }
	      
	    return msg;
	}

	
	
	
    /**
     * Scans every interface, not just the active one, and returns the first IPv4 address that is
     * not loopback or private. It returns "" when none is found, "localhost" without a context or
     * manager, and the local host name after a SocketException.
     */
    public String getCurrentCellNetworkIPAddress(Context context)// 내부 마스터 ip를 제외한 나머지 ip를 리턴한다.
    {
        String ipaddress = "localhost";
        
        if(context==null)
        {
            Log.w(TAG, "getCurrentNetworkIPAddress  context is null: " + ipaddress);
            return ipaddress;
        }
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null)
        {
            Log.w(TAG, "getCurrentNetworkIPAddress  connectivityManager is null: " + ipaddress);
            return ipaddress;
        }
        
        cm.getActiveNetworkInfo();
        
        
        try
        { 
            
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface thisInterface = en.nextElement();
                
                for (Enumeration<InetAddress> enumIpAddr = thisInterface.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    
                    InetAddress thisAddr = enumIpAddr.nextElement();
                    if (thisAddr instanceof Inet6Address)
                        continue;
                    if(thisAddr.isLoopbackAddress())
                        continue;
                    if((thisAddr.getHostAddress()).indexOf("192.168.") == 0)
                        continue;
                    if((thisAddr.getHostAddress()).matches(PRIVATE_172_ADDRESS))
                        continue;
                    if((thisAddr.getHostAddress()).indexOf("10.") == 0)
                        continue;
                    return thisAddr.getHostAddress();
  
                }
                
            }
            
            return "";
        }
        catch (SocketException ex)
        {
            Log.w(TAG, "[getCurrentNetworkIPAddress] SocketException : " + ex.toString() + " / message : " + ex.getMessage());
            try
            {
                ipaddress = InetAddress.getLocalHost().getHostName();
            }
            catch(Exception e)
            {
                Log.w(TAG, "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage());
            }
            return ipaddress;
        }
    }
    
    
    
    
	
	/**
	 * Returns the IPv4 address of the first interface whose name matches the active network type's
	 * prefix list. Any other type, or no match, falls back to the local host name, and to
	 * "localhost" if that lookup fails.
	 */
	public String getCurrentNetworkIPAddress(Context context)// 활성 네트워크 인터페이스의 ip를 리턴한다.
    {
        String ipaddress = "localhost";
        
        if(context==null)
        {
            Log.w(TAG, "getCurrentNetworkIPAddress  context is null: " + ipaddress);
            return ipaddress;
        }
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null)
        {
            Log.w(TAG, "getCurrentNetworkIPAddress  connectivityManager is null: " + ipaddress);
            return ipaddress;
        }
        
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        
        try
        { 
            
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface thisInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = thisInterface.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress thisAddr = enumIpAddr.nextElement();
                    if (thisAddr instanceof Inet6Address)
                        continue;
                    // excluding 127 packet
                    if(!thisAddr.isLoopbackAddress())
                    {
                        
                        // The type name is null-checked before comparison; when there is no active
                        // network, neither branch runs and the fallback below is used.
                        if(activeNetwork!=null && activeNetwork.getTypeName()!=null && activeNetwork.getTypeName().equalsIgnoreCase("WIFI"))
                        {
                            // The continue only moves to the next prefix; the first prefix that
                            // matches returns this interface's address, for example "wlan0" with
                            // 192.168.0.5.
                            for(String iface : WIFI_INTERFACES)
                            {
                                if(!thisInterface.getDisplayName().startsWith(iface))
                                    continue;
                                ipaddress = thisAddr.getHostAddress();
                                return ipaddress;
                            }
                        }
                        else if(activeNetwork!=null && activeNetwork.getTypeName()!=null && activeNetwork.getTypeName().equalsIgnoreCase("MOBILE"))
                        {
                            for(String iface : CELL_INTERFACES)
                            {
                                if(!thisInterface.getDisplayName().startsWith(iface))
                                    continue;
                                ipaddress = thisAddr.getHostAddress();
                                return ipaddress;
                            }
                        }
                    }
                }
            }
            
        }
        catch (SocketException ex)
        {
            Log.w(TAG, "[getCurrentNetworkIPAddress] SocketException : " + ex.toString() + " / message : " + ex.getMessage());
        }
        
        
        
        try
        {
            ipaddress = InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e)
        {
            Log.w(TAG, "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage());
        }
       
        return ipaddress;
    }
	
	/**
	 * Writes a plain-text report in this order: build properties, memory, internal disk, displays,
	 * then the stack trace. An exception part way stops later lines but keeps what was written.
	 */
	public static byte[] getDeviceInformationString(Context context,Throwable e) 
	{
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
	
		PrintStream ps = new PrintStream(dos); 
			
		try 
		{	
			ps.println("Product: "+android.os.Build.PRODUCT);
			ps.println("CPU_ABI: "+android.os.Build.CPU_ABI);
			ps.println("TAGS: "+android.os.Build.TAGS);
			ps.println("VERSION_CODES.BASE: "+android.os.Build.VERSION_CODES.BASE);
	
			ps.println("MODEL: "+android.os.Build.MODEL);
			ps.println("SDK: "+android.os.Build.VERSION.SDK_INT);
			ps.println("VERSION.RELEASE: "+android.os.Build.VERSION.RELEASE);
			ps.println("DEVICE: "+android.os.Build.DEVICE);
			ps.println("DISPLAY: "+android.os.Build.DISPLAY);
			ps.println("BRAND: "+android.os.Build.BRAND);
			
			
			
			ps.println("BOARD: "+android.os.Build.BOARD);
			ps.println("FINGERPRINT: "+android.os.Build.FINGERPRINT);
			ps.println("ID: "+android.os.Build.ID);
			ps.println("MANUFACTURER: "+android.os.Build.MANUFACTURER);
			ps.println("USER: "+android.os.Build.USER);
			
			
			
			/**
			 *   0002   monitoring memory
			 */
			
			
			

            Runtime rt = Runtime.getRuntime();
            // Byte counts become whole kB by dividing by 1024, and used is total minus free: 65536
            // kB total with 16384 kB free reports 49152 kB used.
            int total_mem = (int)(rt.totalMemory() / 1024L);
            int free_mem = (int)(rt.freeMemory() / 1024L);
            ps.println("[Runtime memory] total: "+total_mem+"kB, used: "+(total_mem-free_mem)+"kB, free: "+free_mem+"kB");
            
            if(context!=null)
            {
            	ActivityManager actiManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            	if(actiManager!=null)
            	{
            		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            		actiManager.getMemoryInfo(mi);
            		// System-wide available memory in kB, plus the low-memory flag, when the
            		// activity manager is present.
            		ps.println("[MemoryInfo] availMem: "+(int)(mi.availMem / 1024L)+"kB, lowMemory: "+mi.lowMemory); // (전체)
            	} else {
            		ps.println("[MemoryInfo] No Information"); // (전체)
            	}
            } else {
            	ps.println("[MemoryInfo] No Information"); // (전체)
            }
            
			// Process memory figures from Debug.MemoryInfo are already in kB, so they are printed
			// without conversion.
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			ps.println("[Debug.MemoryInfo] dalvikPss: "+memInfo.dalvikPss+"kB, dalvikPrivateDirty: "+memInfo.dalvikPrivateDirty+"kB, dalvikSharedDirty: "+memInfo.dalvikSharedDirty+"kB, nativePss: "+memInfo.nativePss+"kB, nativePrivateDirty: "+memInfo.nativePrivateDirty+"kB, nativeSharedDirty: "+memInfo.nativeSharedDirty+"kB, otherPss: "+memInfo.otherPss+"kB, otherPrivateDirty: "+memInfo.otherPrivateDirty+"kB, otherSharedDirty: "+memInfo.otherSharedDirty+"kB"); // (프로세스)
			
			/**
			 *   0003 monitoring  Internal Disk
			 */
			
			getDiskSpaceInfo("Internal Disk", ps, android.os.Environment.getDataDirectory());
			
			/**
			 *   0004 monitoring  screen resolution
			 */
			
			ps.print("[Display] " + NeloDisplayUtil.collectDisplays(context));
			
			if(e != null) {
				// The stack trace comes last, so the device details come before it in the report.
				e.printStackTrace(ps);
			}
		} 
		catch(Exception ex) 
		{
			Log.e(TAG, "[DeviceInfo] getDeviceInformationString error occur : " + ex.getMessage());
		}
	
		// Closing flushes the print stream into the byte buffer before its contents are copied
		// out.
		ps.close();
		
		return dos.toByteArray();
	}

	/**
	 * Disk size is block size times block count, divided by 1024. With 4096-byte blocks, 1000
	 * total and 250 available, it prints 4000 kB total, 3000 kB used and 1000 kB free. "Free"
	 * counts only blocks available to the app.
	 */
	private static void getDiskSpaceInfo(String name, PrintStream ps, File path) 
	{
		try
		{
			if(path!=null)
			{
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long total_block = stat.getBlockCount();
				long free_block = stat.getAvailableBlocks();
				ps.println("[DiskInfo." + name + "] total: " + ((blockSize*total_block) / 1024) + "kB, used: " + ((blockSize*(total_block-free_block)) / 1024) + "kB, free: " + ((blockSize*free_block) / 1024) +"kB");
			} else {
				ps.println("[DiskInfo." + name + "] No information");
			}
			
		}
		catch(Exception e)
		{
			// A failure prints a line in a slightly different format from the null-path case, and
			// the report goes on.
			ps.println("[DiskInfo] " + name + " No information");
		}
	}
}
