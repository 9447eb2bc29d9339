/*
 * Stand-in for SmartImageView of android-smart-image-view (com.loopj.android.image), which Maven Central does not
 * serve: an ImageView whose setImageUrl downloads the picture on a background thread and shows it on the main thread.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream input = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap != null) mainThread.post(() -> setImageBitmap(bitmap));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w("SmartImageView", "no picture at " + url, e);
            }
        }).start();
    }
}
