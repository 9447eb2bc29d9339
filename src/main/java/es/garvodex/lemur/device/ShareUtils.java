/*
 * Each public method fills an ACTION_SEND intent for one network and builds a web share address
 * with URL-encoded parameters, then hands both to share. share pins the intent to the network's
 * app package. When no installed activity can take the intent, startActivity throws
 * ActivityNotFoundException and the web address is opened with ACTION_VIEW instead. start adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as the application context.
 */
package es.garvodex.lemur.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a text or link with one network: through its app when installed, else its web share page.
 */
public class ShareUtils {

    public static void shareWhatsapp(Context context, String message, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        share(context, intent, "com.whatsapp",
                "https://api.whatsapp.com/send?text=" + encode(message));
    }

    public static void shareFacebook(Context context, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The Facebook app takes only the link from the text it is given.
        intent.putExtra(Intent.EXTRA_TEXT, url);
        share(context, intent, "com.facebook.katana",
                "https://www.facebook.com/sharer/sharer.php?u=" + encode(url) + "&quote=" + encode(text));
    }

    public static void shareTwitter(Context context, String text, String url, String via, String hashtags) {
        // The app gets a single line, e.g. text "Hola", url "u", via "x" and hashtags "#a #b" give
        // "Hola u via @x #a #b".
        String tweet = text + " " + url;
        String web = "https://twitter.com/intent/tweet?text=" + encode(text) + "&url=" + encode(url);
        if (via != null) {
            tweet += " via @" + via;
            web += "&via=" + encode(via);
        }
        if (hashtags != null) {
            // For the web address, "#a  #b" loses its '#' signs, is trimmed and each run of spaces
            // becomes one comma, giving "a,b".
            tweet += " " + hashtags;
            // The web address takes the tags without '#', comma separated.
            web += "&hashtags=" + encode(hashtags.replace("#", "").trim().replaceAll("\\s+", ","));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tweet);
        share(context, intent, "com.twitter.android", web);
    }

    /**
     * An exception thrown by the fallback start is not caught here and reaches the caller.
     */
    private static void share(Context context, Intent appIntent, String appPackage, String webAddress) {
        appIntent.setPackage(appPackage);
        try {
            start(context, appIntent);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress)));
        }
    }

    private static void start(Context context, Intent intent) {
        // A non-Activity context has no task to start the activity in, so the flag is required
        // there.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * UTF-8 is always supported, so the AssertionError is not reached in practice; spaces come out
     * as '+'.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
