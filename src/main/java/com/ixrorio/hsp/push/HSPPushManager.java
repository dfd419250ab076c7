/*
 * Singleton that holds push state for the app: the launcher action used to build the intent a
 * notification opens, and the set of listeners told about received pushes. It also defines the key
 * names that receivers use to read payloads and preferences. Receivers call getLaunchIntentForPush
 * to build the notification's intent and notifyPushNotificationEvent after posting it.
 * Subscription requests are forwarded to PushBroker. Static helpers report whether the app process
 * is in the foreground and whether the screen is on.
 */
package com.ixrorio.hsp.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.PowerManager;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HSPPushManager {
  private static final String TAG = HSPPushManager.class.getSimpleName();
  
  /**
   * Each push type pairs a readable label with the fully qualified name of a registration class,
   * held as a string.
   */
  public enum PushType {
    TCPush_GCM("Google Cloud Message", "com.ixrorio.hsp.push.TCPushGCMRegister"),
    TCPush_FCM("Firebase Cloud Message", "com.ixrorio.hsp.push.TCPushFCMRegister"),
    TCPush_TENCENT("Tencent Push", "com.ixrorio.hsp.push.TCPushTencentRegister"),
    TCPush_AMAZON("Amazon Device Message", "com.ixrorio.hsp.push.TCPushAmazonRegister");
    private String mType;
    private String mClassName;
    private PushType(String type, String className){
      mType = type;
      mClassName = className;
    }
    public String getType() {
      return mType;
    }
    public String getClassName(){
      return mClassName;
    }
  }
  
  public static final String PUSH_ANALYTICS_URL = "https://collector-push.cloud.pridalio.com";

  //Push Custom Key
  static final String KEY_MESSAGE = "message";
  static final String KEY_FOREGROUND = "foreground";
  static final String KEY_APP_NAME = "AppName";
  static final String KEY_DEVICE_ID = "DeviceId";
  static final String KEY_SERVICE_ID = "ServiceId";
  public static final String KEY_ORG_TOKEN = "OrgToken";
  static final String KEY_NEW_TOKEN = "NewToken";
  static final String KEY_TCP_TIMEOUT = "20";
  static final String KEY_LIGHTHOUSE_URL = "lightHouseUrl";
  static final String KEY_LAUNCHER_ACTION = "LauncherAction";
  static final String KEY_PUSH_TAG = "hspTag";
  static final String KEY_NOTIFICATION_ID = "notificationId";

  //HSP Key
  static final String KEY_TITLE = "title";
  static final String KEY_PUSH_SOUND = "sound";
  static final String KEY_PUSH_BODY = "body";
  static final String KEY_PUSH_ID = "id";
  static final String KEY_PUSH_BADGE = "badge";
  static final String KEY_PUSH_CONTENT = "content";

  //SharedPreferences KEY
  static final String SHARED_PREFERENCES_NAME = "PushService";


  /**
   * Insertion order is kept and duplicate listeners are ignored. Every access is synchronized on
   * the set itself.
   */
  private final Set<HSPMessage.HSPReceivePushNotificationListener> mReceivePushNotificationListenerSet = new LinkedHashSet<HSPMessage.HSPReceivePushNotificationListener>();
  
  /**
   * Null until registerLauncher is called. While it is null, the package's default launch intent
   * is used.
   */
  private String mLauncherAction;

  private static HSPPushManager sInstance;
  
  private HSPPushManager() {

  }
  
  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized HSPPushManager getInstance() {
    if (sInstance == null) {
      sInstance = new HSPPushManager();
    }
    
    return sInstance;
  }
  
  /**
   * The in-memory action is set at once. With bUpdate it is also written to SharedPreferences on a
   * pool thread. The task reads mLauncherAction when it runs, so a later call made before then may
   * have its value stored instead.
   */
  void registerLauncher(final Context context, final String launcher, boolean bUpdate) {
    mLauncherAction = launcher;
    
    if (bUpdate) {
      HSPThreadPoolManager.execute(new Runnable() {
        public void run() {
          SharedPreferences.Editor edit = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
          if (edit != null) {
            edit.putString(KEY_LAUNCHER_ACTION, mLauncherAction);
            edit.commit();
          }
        }
      });
    }
  }
  
  Intent getLaunchIntentForPush(Context context) {
    Log.d(TAG, "getLaunchIntentForPush mLauncherAction : " + mLauncherAction + " package : " + context.getPackageName());
    
    final Intent i;
    // A custom action becomes an implicit intent limited to this app's package. Otherwise the
    // package's launch intent is copied.
    if (mLauncherAction != null) {
      i = new Intent(mLauncherAction);
      i.setPackage(context.getPackageName());
    } 
    else {
      i = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }
    return i;
  }
  
  Intent getDefaultAlertIntent(Context context) {
    Log.d(TAG, "getDefaultAlertIntent");
    
    // The fixed action is limited to this app's package.
    final Intent i = new Intent ("com.ixrorio.hsp.action.PUSH");
    i.setPackage(context.getPackageName());
    return i;
  }
  
  /**
   * gcmId is only logged. The broker decides the result from the context alone.
   */
  public boolean requestSubscription(final Context context, final String gcmId) {
    Log.d(TAG, "requestSubscribe("+gcmId+")");
    
    return PushBroker.getInstance().requestSubscription(context);
  }
  
  public boolean requestUnsubscription(final Context context) {
    Log.d(TAG, "requestUnsubscribe");
    
    return PushBroker.getInstance().requestUnsubscription(context);
  }
  
  /**
   * Called by receivers after a notification is posted. Listeners run on the caller's thread.
   */
  void notifyPushNotificationEvent(final Map<String, Object> param) {
    
    synchronized (mReceivePushNotificationListenerSet) {
      // Listeners run on the calling thread while the lock is held. They are called from a copy,
      // so a listener may add or remove listeners from inside this callback.
      for (HSPMessage.HSPReceivePushNotificationListener l : new ArrayList<HSPMessage.HSPReceivePushNotificationListener>(mReceivePushNotificationListenerSet)) {
        l.onPushNotificationReceive(param);
      }
    }
  }
  
  public void addPushNotificationReceiveListener(HSPMessage.HSPReceivePushNotificationListener listener) {
    
    Log.i(TAG, "addPushNotificationReceiveListener");
    synchronized (mReceivePushNotificationListenerSet) {
      mReceivePushNotificationListenerSet.add(listener);
    }
  }
  
  public void removePushNotificationReceiveListener(HSPMessage.HSPReceivePushNotificationListener listener) {
    Log.i(TAG, "removePushNotificationReceiveListener");
    synchronized (mReceivePushNotificationListenerSet) {
      mReceivePushNotificationListenerSet.remove(listener);
    }
  }

  /**
   * Foreground means a running process whose name matches the app's process name and whose
   * importance is IMPORTANCE_FOREGROUND. Any exception, including a null process list, is logged
   * and yields false.
   */
  static boolean isForeground(Context context) {
    boolean bForeground = false;
    try {

      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
      ApplicationInfo ai = context.getApplicationInfo();

      // The loop does not stop at the first match, so every process is checked.
      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

        if (appProcess.processName.equals(ai.processName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          bForeground = true;
          Log.i(TAG, "bForeground = " + bForeground);
        }
      } // for
    } // try catch
    catch (Exception e) {
      String msg = "Exception : " + e.getMessage();
      Log.i(TAG, msg);
    }
    return bForeground;

  }

  /**
   * Asks PowerManager whether the screen is on.
   */
  static boolean isScreenOn(Context context) {
    PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return power.isScreenOn();

  }


}
