/*
 * Robolectric tests drive MainActivity and PrayActivity through real lifecycles and check saved
 * files, texts, images, toasts, started intents and logged events. Each test makes a fresh
 * MainActivity with start(), which also drains the main looper, and moves the clock with idle()
 * wherever the screen waits, such as the five-second pray delay or the 1000 ms chanting track.
 * Analytics events and banner requests are checked through android.util.Log entries. Remote config
 * values come from a properties file named by the remoteconfig.file system property. State that
 * outlives one test is reset around each one: the log, that property and Global.gbUpdateLater.
 */
package com.melverex.om.mani.padme.hum.tibetanos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int TRACK_MS = 1000;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // MediaPlayer.create with a raw resource opens this android.resource URI, and
        // ShadowMediaPlayer needs its duration registered to prepare it. The player then completes
        // after TRACK_MS of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + BuildConfig.APPLICATION_ID + "/" + R.raw.track_1), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Clearing the log means event() and the first AdView entry see only what this test
        // logged.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // With the property cleared, FirebaseRemoteConfig.fetch() opens a null path and returns a
        // failed task, so tests that set no file get no update dialog.
        System.clearProperty("remoteconfig.file");
        // This static field survives into the next test in the same JVM, and a "later" choice made
        // here would hide the dialog there.
        MyClass.Global.gbUpdateLater = 0;
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // ZERO runs everything start-up posted to the main looper without moving the clock, so
        // timed steps such as the pray delay are still pending.
        idle(Duration.ZERO);
        return controller.get();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * openFileOutput writes under getFilesDir, so this reads exactly what saveFileData stored.
     */
    private static String file(Context context, String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), "UTF-8");
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The shadow records the resource id a drawable was built from, so images can be compared by
     * their R.drawable id.
     */
    private static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    // The name of the event logged count events ago, 1 being the latest.
    private static String event(int count) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // logEvent writes "name params". With count 1 the index is the last entry, and splitting
        // on the space keeps the name, e.g. "ButtonShare Bundle[...]" gives "ButtonShare".
        return logs.get(logs.size() - count).msg.split(" ")[0];
    }

    private static void assertLanguage(MainActivity a, String credit, int language, int store, int ads) {
        // The trailing space is part of the expected text, and the count is 0 because no reward
        // has been earned.
        assertEquals(credit + " (0) ", text(a, R.id.idCredit));
        assertEquals(language, image(a.findViewById(R.id.idChangeLanguage)));
        assertEquals(store, image(a.findViewById(R.id.idStore)));
        Button button = a.findViewById(R.id.idCredit);
        // Index 0 of getCompoundDrawables is the left-hand drawable.
        assertEquals(ads, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void firstStartSavesDefaultsShowsThaiAndEnablesPrayAfterFiveSeconds() throws Exception {
        MainActivity a = start();
        assertEquals("0", file(a, "language.txt"));
        assertEquals("0", file(a, "credit.txt"));
        assertLanguage(a, "เครดิต", R.drawable.lang_th, R.drawable.store_th, R.drawable.ads_th);
        // The length is the count read as seconds (3725 shows as 1:02:05 below). The first screen
        // therefore starts from a count of 108, shown as 0:01:48.
        assertEquals("เวลาสวด = 0:01:48", text(a, R.id.idLength));
        assertEquals("banner ad requested", ShadowLog.getLogsForTag("AdView").get(0).msg);
        Button pray = a.findViewById(R.id.idPray);
        // At 4900 ms the button must still be disabled, and the next 100 ms reaching exactly 5000
        // ms must enable it.
        idle(Duration.ofMillis(4900));
        assertFalse(pray.isEnabled());
        idle(Duration.ofMillis(100));
        assertTrue(pray.isEnabled());
    }

    @Test
    public void languageButtonCyclesSavesAndRecreatesTheScreen() throws Exception {
        MainActivity a = start();
        // Each click moves the index one step, 0 to 1 to 2 and back to 0, matching
        // Global.gbLanguage order.
        String[][] expected = {{"1", "Credit"}, {"2", "积分"}, {"0", "เครดิต"}};
        int[][] images = {{R.drawable.lang_en, R.drawable.store_en, R.drawable.ads_en},
                {R.drawable.lang_zh, R.drawable.store_zh, R.drawable.ads_zh},
                {R.drawable.lang_th, R.drawable.store_th, R.drawable.ads_th}};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.idChangeLanguage).performClick();
            idle(Duration.ZERO);
            // The controller is asked again so the checks read the screen as it stands after
            // recreation.
            a = controller.get();
            assertEquals(expected[i][0], file(a, "language.txt"));
            assertLanguage(a, expected[i][1], images[i][0], images[i][1], images[i][2]);
        }
        // Writing "1" straight to the file and starting anew shows that a fresh start takes its
        // language from language.txt.
        MyClass.saveFileData(a, "language.txt", "1");
        assertEquals("Chanting time = 0:01:48", text(start(), R.id.idLength));
    }

    @Test
    public void countGivesChantingTimeAndDoneOrBackNormaliseIt() {
        MainActivity a = start();
        EditTextBackEvent input = a.findViewById(R.id.idInput);
        input.setText("3725");
        assertEquals("เวลาสวด = 1:02:05", text(a, R.id.idLength));
        input.setText("");
        assertEquals("เวลาสวด = 0:00:00", text(a, R.id.idLength));
        // Empty input, zero and a number beyond int range all become 1, and leading zeros are
        // dropped ("007" gives 7). Each value goes through both Done and the keyboard's back key.
        String[][] cases = {{"", "1"}, {"0", "1"}, {"99999999999", "1"}, {"007", "7"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(c[1], input.getText().toString());
            input.setText(c[0]);
            input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(c[1], input.getText().toString());
        }
        // The last case, "007", leaves 7, shown as 0:00:07.
        assertEquals("เวลาสวด = 0:00:07", text(a, R.id.idLength));
    }

    @Test
    public void prayPlaysTheCountThenBackReturnsToTheMainScreen() {
        MainActivity a = start();
        // Waiting five seconds enables Pray, and "03" must reach PrayActivity as the plain string
        // "3".
        idle(Duration.ofSeconds(5));
        ((TextView) a.findViewById(R.id.idInput)).setText("03");
        a.findViewById(R.id.idPray).performClick();
        assertTrue(a.isFinishing());
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PrayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("loop"));
        // Main is destroyed here, which is the condition for back on the prayer screen to start
        // MainActivity again.
        controller.pause().stop().destroy();

        PrayActivity pray = Robolectric.buildActivity(PrayActivity.class, intent).setup().get();
        TextView round = pray.findViewById(R.id.idRound);
        assertEquals("0 / 3", round.getText().toString());
        // Each TRACK_MS of looper time ends one play: i = 1 shows 1 / 3 and i = 3 shows 3 / 3.
        // With round equal to loop, playback then stops, so i = 4 still shows min(4, 3) = 3.
        for (int i = 1; i <= 4; i++) {
            idle(Duration.ofMillis(TRACK_MS));
            assertEquals(Math.min(i, 3) + " / 3", round.getText().toString());
        }
        assertFalse(pray.mChanting.isPlaying());

        pray.onBackPressed();
        assertTrue(pray.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(pray).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedVideoAddsCreditOnlyWhileOnline() throws Exception {
        MainActivity a = start();
        Button credit = a.findViewById(R.id.idCredit);
        assertTrue(credit.isEnabled());
        credit.performClick();
        // RewardedVideoAd.show() fires opened, started, completed, rewarded and closed in one
        // call, so credit.txt is already written when performClick returns. The reward comes from
        // randomReward, 1 to 10.
        int reward = Integer.parseInt(file(a, "credit.txt"));
        assertTrue(reward >= 1 && reward <= 10);
        assertEquals("เครดิต (" + reward + ") ", credit.getText().toString());
        // The click's own ButtonCredit event is the latest, as the last test checks, so the score
        // event is the one before it. A reward of 7 gives "score07".
        assertEquals(String.format("score%02d", reward), event(2));
        assertEquals("คุณได้รับ " + reward + " เหรียญ", ShadowToast.getTextOfLatestToast());

        idle(Duration.ZERO);
        // Draining the looper lets the next load finish, and the button must be enabled again.
        assertTrue(credit.isEnabled());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network isInternetConnect returns false, so the click must leave the
        // saved credit and its label unchanged and only toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        credit.performClick();
        assertEquals(String.valueOf(reward), file(a, "credit.txt"));
        assertEquals("เครดิต (" + reward + ") ", credit.getText().toString());
        assertEquals("กรุณาเชื่อมต่ออินเทอร์เน็ตเพื่อรับเครดิต", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void higherRemoteVersionOffersUpdateUntilLater() throws Exception {
        File config = File.createTempFile("remoteconfig", ".properties");
        // fetch() reads this file again at every start after clearing its old values, so rewriting
        // the file changes what the next start sees.
        System.setProperty("remoteconfig.file", config.getPath());
        try (FileWriter out = new FileWriter(config)) {
            out.write("rcVersionCodeApp1=18\nrcUrlApp1=https://example.com/app\n");
        }
        start();
        // Version code 18 must not count as newer, while 19 below must.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        try (FileWriter out = new FileWriter(config)) {
            out.write("rcVersionCodeApp1=19\nrcUrlApp1=https://example.com/app\n");
        }
        MainActivity a = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("https://example.com/app", shadowOf(a).getNextStartedActivity().getDataString());

        // Resetting means getLatestAlertDialog can only return a dialog from the next start.
        ShadowAlertDialog.reset();
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        ShadowAlertDialog.reset();
        start();
        // After the negative button, a start in the same process shows no dialog until
        // gbUpdateLater is reset in tearDown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Every link button shows its own string as a toast and starts an activity. The helper checks
     * the toast and returns the started intent.
     */
    private Intent click(MainActivity a, int id, int toast) {
        a.findViewById(id).performClick();
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void linkButtonsToastAndOpenTheirPages() {
        MainActivity a = start();
        String store = "play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
        assertEquals("https://www.facebook.com/samplestudio",
                click(a, R.id.idFanpage, R.string.fanpage).getDataString());

        Intent share = click(a, R.id.idShare, R.string.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ขอแนะนำ สวดมนต์ โอม มณี ปัทเม หุม ดาวน์โหลดได้ที่ https://" + store,
                text.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                click(a, R.id.idRating, R.string.rating).getDataString());
        // Only a browser takes the store page: nothing takes market://.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + store)), browser);
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals("http://" + store, click(a, R.id.idRating, R.string.rating).getDataString());
        // Checking is turned off again because nothing is registered for the Store page, and with
        // checking on that click would throw.
        shadowOf(a.getApplication()).checkActivities(false);

        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                click(a, R.id.idStore, R.string.store).getDataString());
    }

    @Test
    public void secondBackWithinFiveSecondsLeaves() {
        MainActivity a = start();
        a.onBackPressed();
        assertEquals("กดกลับอีกครั้งเพื่อออก", ShadowToast.getTextOfLatestToast());
        // The first back only toasts. The second, with no time passed, must finish.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void clicksAreLoggedUnderTheirButtonsNames() {
        MainActivity a = start();
        int[] ids = {R.id.idFanpage, R.id.idShare, R.id.idRating, R.id.idStore, R.id.idCredit};
        String[] events = {"ButtonFanpage", "ButtonShare", "ButtonRating", "ButtonStore", "ButtonCredit"};
        // For each button the latest event must be its own name. For credit this holds even though
        // the reward logs a score event first.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(events[i], event(1));
        }
    }
}
