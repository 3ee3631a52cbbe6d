/*
 * Static helpers used by the app's screens: private text files read and written as UTF-8,
 * switching the app locale, the language-flag image, short toasts, a connectivity check, a random
 * coin reward and immersive full screen. Global holds mutable static values that every activity in
 * the process shares. PrayActivity, for example, checks gbBackButton to decide whether back must
 * start MainActivity again.
 */
package com.melverex.om.mani.padme.hum.tibetanos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: the saved files, the language, toasts, the network and rewards.
 */
public class MyClass {

    /**
     * These fields live as long as the process, not an activity, so values set on one screen are
     * seen on the next. Tests reset gbUpdateLater after each case for the same reason.
     */
    public static class Global {
        // Locale codes by language index: 0 Thai, 1 English, 2 Chinese.
        public static String[] gbLanguage = {"th", "en", "zh"};
        public static int gbUpdateLater = 0;
        public static int gbBackButton = 0;
    }

    /**
     * MODE_PRIVATE replaces any earlier contents rather than appending. An IOException is only
     * printed, so the caller gets no sign that the save failed.
     */
    public static void saveFileData(Context context, String name, String data) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file throws FileNotFoundException, an IOException, so a file never saved reads as
     * "" and callers must treat "" as no saved value.
     */
    public static String readFileData(Context context, String name) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            FileInputStream in = context.openFileInput(name);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            in.close();
            // Decoding once after the loop keeps a UTF-8 character that is split across two
            // 1024-byte reads whole.
            return data.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Views that already exist keep the strings they were given, so a screen must be recreated
     * before it shows the new language.
     */
    public static void setLanguage(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The codes are the same indexes as Global.gbLanguage. Any other value leaves the button's
     * image as it was.
     */
    public static void changSrcLanguage(ImageButton button, int code) {
        switch (code) {
            case 0:
                button.setImageResource(R.drawable.lang_th);
                break;
            case 1:
                button.setImageResource(R.drawable.lang_en);
                break;
            case 2:
                button.setImageResource(R.drawable.lang_zh);
                break;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here, just as a network that is present but not connected does.
        return network != null && network.isConnected();
    }

    // A whole number of coins from 1 to 10.
    public static int randomReward() {
        return new Random().nextInt(10) + 1;
    }

    /**
     * HIDE_NAVIGATION and FULLSCREEN hide both system bars, and IMMERSIVE_STICKY lets a swipe show
     * them only briefly before they hide again.
     */
    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
