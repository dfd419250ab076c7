/*
 * Receives text push messages from the Tencent push SDK and turns them into local notifications.
 * onTextMessage checks the "usePush" preference, which defaults to true, before handing off to
 * onNotification. onNotification takes the title and content, reads styling and sound fields from
 * the custom JSON through getValueFromJson, and copies every custom key into a bundle attached to
 * the launch intent. It then configures the shared TCNotificationUtil and posts the notification
 * under the push tag. Afterwards it informs HSPPushManager listeners with the collected parameter
 * map and, when push analytics is initialized, reports the receipt on the UI thread.
 */
package com.ixrorio.hsp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrorio.hsp.push.util.TCNotificationUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPushTencentReceiver extends PushSdk.XgListener {

  private final static String TAG = TCPushTencentReceiver.class.getSimpleName();

  @Override
  public void onTextMessage(Context context, XGPushTextMessage message){
    // A missing preference counts as push enabled.
    final boolean usePush = PreferenceUtil.getPreferencesWithPackageNm(context).getBoolean("usePush", true);
    Log.i(TAG, "use push :" + usePush);
    if(usePush) {
      onNotification(context, message);
    }
  }


  protected void onNotification(Context context, XGPushTextMessage data) {

    Log.d(TAG, "onNotification : data : " + data);

    Map<String, Object> paramMap = new HashMap<String, Object>();

    Log.i(TAG, "Tencent_TYPE");

    String message;
    String title = data.getTitle();

    // An empty title falls back to the app's default name.
    if (StringUtil.isEmpty(title))
      title = AppUtil.getDefaultAppName(context);

    paramMap.put(HSPPushManager.KEY_TITLE, title);

    message = data.getContent();
    // The content is stored under both the body key and the content key.
    paramMap.put(HSPPushManager.KEY_PUSH_BODY, message);
    paramMap.put(HSPPushManager.KEY_PUSH_CONTENT, message);

    String customContent = data.getCustomContent();
    Log.i(TAG, "XGPushTextMessage.getCustomContent() : " + customContent);
    // Each lookup parses customContent again and records the key in paramMap even when it is
    // absent, so listeners see every looked-up key. A missing tag becomes "default".
    String tag = getValueFromJson(HSPPushManager.KEY_PUSH_TAG, null, customContent, paramMap);
    if (StringUtil.isEmpty(tag)) tag = "default";
    Log.i(TAG, "tag : " + tag);


    String titleColor = getValueFromJson("hsp_title_color", null, customContent, paramMap);
    String messageColor = getValueFromJson("hsp_body_color", null, customContent, paramMap);
    String backgroundColor = getValueFromJson("hsp_bg_color", null, customContent, paramMap);
    String largeIconUrl = getValueFromJson("hsp_icon_url", null, customContent, paramMap);
    String smallIconLabel = getValueFromJson("hsp_mini_icon_label", null, customContent, paramMap);
    String smallIconUrl = getValueFromJson("hsp_mini_icon_url", null, customContent, paramMap);
    String bigPictureUrl = getValueFromJson("hsp_big_picture_url", null, customContent, paramMap);
    String notificationPriority = getValueFromJson("hsp_push_notification_priority", null, customContent, paramMap);


    // Without a title, a message and a big picture URL, nothing is shown and listeners are not
    // told.
    if (StringUtil.isEmpty(title) && StringUtil.isEmpty(message) && StringUtil.isEmpty(bigPictureUrl)) {
      Log.d(TAG, "This push data is empty. The notification will not displayed.");
      Log.v(TAG, "Push data : " + data.toString());
      return;
    }

    // The "default" fallback is applied in both the try and the finally, so an exception during
    // the lookup still leaves "default".
    String soundFileName= null;
    try {
      soundFileName= getValueFromJson(HSPPushManager.KEY_PUSH_SOUND, "", customContent, paramMap);
      if (StringUtil.isEmpty(soundFileName)) soundFileName = "default";
    } catch (Exception e) {
      // the default sound is used below
    } finally {
      if (StringUtil.isEmpty(soundFileName)) soundFileName = "default";
      Log.i(TAG, "sound File nm : " + soundFileName);
    }

    Log.d(TAG, "Set NotificationManager .");

    // Prepares ResourceUtil when this receiver runs before it has been given a context.
    if(ResourceUtil.getContext() == null){
      ResourceUtil.initialize(context);
    }

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Every top-level custom key with a non-empty string value is copied. Any exception while
    // parsing is logged and leaves the keys copied so far.
    final Bundle dataBundle = new Bundle();
    try {
      JSONObject jsonObject = new JSONObject(customContent);
      Iterator<String> keys = jsonObject.keys();
      while(keys.hasNext()) {
        String key = keys.next();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(jsonObject.getString(key))) {
          dataBundle.putString(key, jsonObject.getString(key));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.w(TAG, "Unexpected exception : " + e.getMessage());
    }

    Intent notificationIntent = HSPPushManager.getInstance().getLaunchIntentForPush(context);
    // When analytics is initialized, the launch intent is replaced by one prepared for tracking
    // the opened event.
    if(PushAnalytics.isInitialize(context)) {
      notificationIntent = PushAnalytics.newIntentForOpenedEvent(notificationIntent, dataBundle);
    }
    if (notificationIntent != null) {

      notificationIntent.putExtra("isRunFromPush" , true);
      notificationIntent.putExtra("pushIntentBundle", dataBundle);

      // The flags are distinct single bits, so adding them gives the same value as OR-ing them.
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

      // The shared util is cleared and then filled. The optional fields below are set only when
      // their values are non-empty.
      final TCNotificationUtil notificationUtil = TCNotificationUtil.getInstance(context);
      notificationUtil.clearInputContent();
      notificationUtil.setNotificationIntent(notificationIntent);
      notificationUtil.mTitle = title;
      notificationUtil.mMessage = message;

      try {
        // Drops the extension, so "alert.mp3" becomes "alert". With no dot, indexOf returns -1,
        // substring throws, and the name stays as it was, such as "default".
        soundFileName = soundFileName.substring(0,soundFileName.indexOf("."));
      } catch(Exception e){}

      notificationUtil.mSoundFilename = soundFileName;

      if(!StringUtil.isEmpty(titleColor)){
        notificationUtil.mTitleColor = titleColor;
      }

      if(!StringUtil.isEmpty(messageColor)){
        notificationUtil.mMessageColor = messageColor;
      }

      if(!StringUtil.isEmpty(backgroundColor)){
        notificationUtil.mBackgroundColor = backgroundColor;
      }

      if(!StringUtil.isEmpty(largeIconUrl)){
        notificationUtil.mLargeIconUrl = largeIconUrl;
      }

      if(!StringUtil.isEmpty(smallIconLabel)){
        notificationUtil.mSmallIconLabel = smallIconLabel;
      }

      if(!StringUtil.isEmpty(smallIconUrl)){
        notificationUtil.mSmallIconUrl = smallIconUrl;
      }

      if(!StringUtil.isEmpty(bigPictureUrl)){
        notificationUtil.mBigPictureUrl = bigPictureUrl;
      }

      if(!StringUtil.isEmpty(notificationPriority)){
        notificationUtil.mNotificationPriority = notificationPriority;
      }


      // Cancelling and then notifying under the same tag with id 0 means a newer push with the
      // same tag replaces the older one.
      manager.cancel(tag, 0);
      Log.d(TAG, "Notification fire!");
      final Notification notification = notificationUtil.build();
      Log.d(TAG, "end  Notification");
      manager.notify(tag, 0, notification);
      HSPPushManager.getInstance().notifyPushNotificationEvent(paramMap);


      if(PushAnalytics.isInitialize(context)) {
        Log.d(TAG, "PushAnalytics.onReceived()");
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            PushAnalytics.onReceived(context, dataBundle);
          }
        });
      }
    }

  }

  /**
   * Empty jsonData returns the default without touching paramMap. A missing key, a JSON null or a
   * parse error stores the default in paramMap and returns it. An empty value is also replaced by
   * the default. For example, {"sound":""} with default "" stores "".
   */
  private static String getValueFromJson(String key, String defaultValue, String jsonData, Map<String, Object> paramMap) {
    if (StringUtil.isEmpty(jsonData))
      return defaultValue;
    try {
      JSONObject jsonform = new JSONObject(jsonData);
      if (!jsonform.isNull(key)) {
        String value = jsonform.getString(key);
        Log.d(TAG, "get custom value:" + value);
        if (StringUtil.isEmpty(value))
          value = defaultValue;
        paramMap.put(key, value);
        return value;
      }
    } catch (JSONException e) {
    }
    paramMap.put(key, defaultValue);
    return defaultValue;
  }

}
