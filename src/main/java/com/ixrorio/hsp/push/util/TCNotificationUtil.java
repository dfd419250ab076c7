/*
 * Turns the public fields that a receiver fills in into a Notification. The caller sets the fields
 * and the intent on the one shared instance, then calls build(); clearInputContent() resets
 * everything for the next push. Colors and priority arrive as text and are parsed during the
 * build, and a value that fails to parse is skipped so the builder's default stays. The instance
 * keeps its fields between pushes, so any value not cleared or overwritten carries into the next
 * build.
 */
package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixrorio.hsp.util.AppUtil;

/**
 * Builds the notification of a received push from the fields that the receiver fills in. The icon
 * and picture URLs are kept but not fetched.
 */
public class TCNotificationUtil {

    /**
     * Used both when creating the channel and by the builder on API 26+, so the two must stay the
     * same string for notifications to land on the created channel.
     */
    private static final String CHANNEL_ID = "default-channel";

    private static TCNotificationUtil sInstance;

    /**
     * Holds the application context taken in getInstance, so the singleton keeps no activity
     * alive.
     */
    private final Context mContext;
    private Intent mIntent;

    public String mTitle;
    public String mMessage;
    public String mSoundFilename;
    public String mTitleColor;
    public String mMessageColor;
    public String mBackgroundColor;
    public String mLargeIconUrl;
    public String mSmallIconLabel;
    public String mSmallIconUrl;
    public String mBigPictureUrl;
    public String mNotificationPriority;

    private TCNotificationUtil(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized TCNotificationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TCNotificationUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Creates the channel that the pushes are posted on (Android 8 and later). */
    public static void initializeNotificationChannel(Context context) {
        // API 26 is where NotificationChannel exists; on older versions there is nothing to
        // create.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppUtil.getDefaultAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void clearInputContent() {
        mIntent = null;
        // The chained assignments set every listed field to null.
        mTitle = mMessage = mSoundFilename = mTitleColor = mMessageColor = mBackgroundColor = null;
        mLargeIconUrl = mSmallIconLabel = mSmallIconUrl = mBigPictureUrl = mNotificationPriority = null;
    }

    public void setNotificationIntent(Intent intent) {
        mIntent = intent;
    }

    public Notification build() {
        // On API 26+ the builder must name a channel, so it uses the one created by
        // initializeNotificationChannel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        int icon = mContext.getApplicationInfo().icon;
        // applicationInfo.icon is 0 when the app declares no icon, and a small icon is required,
        // so the system chat icon stands in.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(colored(mTitle, mTitleColor))
                .setContentText(colored(mMessage, mMessageColor))
                .setSubText(mSmallIconLabel)
                .setSound(getSoundUri())
                .setAutoCancel(true);
        // Null when the text is absent or not a parseable color, which leaves the builder's
        // default accent.
        Integer background = parseColor(mBackgroundColor);
        if (background != null) {
            builder.setColor(background);
        }
        if (mNotificationPriority != null) {
            try {
                // The text is taken as the raw priority number, e.g. "1" gives 1 (PRIORITY_HIGH);
                // non-numeric text throws and is ignored below.
                builder.setPriority(Integer.parseInt(mNotificationPriority));
            } catch (NumberFormatException e) {
                // the default priority stays
            }
        }
        if (mIntent != null) {
            // With request code 0 and FLAG_UPDATE_CURRENT, intents that match apart from extras
            // share one PendingIntent, so a newer push's extras replace those of an older
            // notification still shown.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /** A raw resource of that name, or the default notification sound. */
    private Uri getSoundUri() {
        // getIdentifier returns 0 for an unknown name; the name has no extension, e.g. "chime"
        // finds res/raw/chime.ogg.
        int id = mSoundFilename == null ? 0 : mContext.getResources().getIdentifier(mSoundFilename, "raw", mContext.getPackageName());
        if (id == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + id);
    }

    private static CharSequence colored(String text, String color) {
        // Parsed first so that a bad color and a missing color behave the same way: plain text is
        // returned.
        Integer value = parseColor(color);
        if (text == null || value == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // One span over the whole text, from 0 to its length.
        span.setSpan(new ForegroundColorSpan(value), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Color.parseColor takes forms such as "#FF0000" (giving 0xFFFF0000) or "#80FF0000"; it throws
     * IllegalArgumentException on unknown text, and that is turned into null.
     */
    private static Integer parseColor(String color) {
        try {
            return color == null ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
