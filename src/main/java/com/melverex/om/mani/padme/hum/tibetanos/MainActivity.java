/*
 * Runs the main screen, which loads the saved language index and coin count from files, builds the
 * UI and turns a typed repeat count into a total chanting time. The Pray button passes that count
 * to PrayActivity. A Remote Config fetch compares a per-track version code with the installed one
 * and may offer an update dialog. Rewarded-video callbacks add a random coin amount to credit.txt
 * and refresh the credit button. Changing language saves the new index and recreates the activity,
 * so onCreate reads it back before inflating the layout.
 */
package com.melverex.om.mani.padme.hum.tibetanos;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    Button mPray,mCredit;
    ImageButton mStore,mFanpage, mShare, mRating, mChangeLanguage;
    TextView mTitleApp, mTitleName, mLength;
    /**
     * Audio clip for this build's track; its length is the unit of the total time shown in
     * mLength, and it is released in onDestroy.
     */
    MediaPlayer mChanting;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    FirebaseAnalytics mFirebaseAnalytics;
    AdView mAdView;

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Time of the last Back press that did not exit; starts at 0, so the first press only shows a
     * toast.
     */
    private long backPressedTime;

    /**
     * Set from the connectivity check in the rewarded-ad callbacks.
     */
    Boolean online;
    private EditText mInput;
    /**
     * credit mirrors the number in credit.txt; reward holds the amount drawn for the current video
     * and is reset to 0 when it closes; codeLanguage is 0, 1 or 2 and indexes
     * MyClass.Global.gbLanguage.
     */
    int credit, reward = 0, codeLanguage, versionCodeNow;
    String creditFile = "credit.txt";
    String languageFile = "language.txt";

    private View.OnClickListener clickChangeLanguage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cycles 0 to 1 to 2 and back to 0; any other value is left unchanged.
            switch (codeLanguage) {
                case 0:
                    codeLanguage = 1;
                    break;
                case 1:
                    codeLanguage = 2;
                    break;
                case 2:
                    codeLanguage = 0;
                    break;
            }
            MyClass.changSrcLanguage(mChangeLanguage, codeLanguage);
            MyClass.saveFileData(MainActivity.this, languageFile, String.valueOf(codeLanguage));
            MyClass.setLanguage(MainActivity.this, MyClass.Global.gbLanguage[codeLanguage]);
            // recreate reruns onCreate, which reads language.txt again, so the new index must be
            // saved before this call.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change language
        if (new File(getFilesDir(), languageFile).exists()) {
            // The stored text must parse as an int that is a valid index into gbLanguage.
            codeLanguage = Integer.parseInt(MyClass.readFileData(this, languageFile));
        } else {
            // On first launch "0" is written, so later launches find the file.
            MyClass.saveFileData(this, languageFile, "0");
            codeLanguage = 0;
        }
        // The locale is set before setContentView so the layout is inflated with the chosen
        // language's resources.
        MyClass.setLanguage(this, MyClass.Global.gbLanguage[codeLanguage]);
        setContentView(R.layout.activity_main);

        // full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // CheckVersion
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Installed version code, compared with the remote value in the fetch callback.
        versionCodeNow = pInfo.versionCode;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of 3600 seconds lets fetches within an hour reuse cached
        // values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activated first, so the reads below see the values just fetched.
                            mFirebaseRemoteConfig.activateFetched();
                            // Keys end with the R.string.track value, so each track build reads
                            // its own update URL and version code.
                            String urlUpdate = mFirebaseRemoteConfig.getString("rcUrlApp" + getString(R.string.track));
                            Integer versionUpdate = (int) mFirebaseRemoteConfig.getDouble("rcVersionCodeApp" + getString(R.string.track));
                            // The dialog shows only when the remote code is higher and
                            // gbUpdateLater is still 0; e.g. remote 19 against installed 18 shows
                            // it, and choosing Later sets the flag to 1.
                            if (versionUpdate > versionCodeNow && MyClass.Global.gbUpdateLater == 0) {
                                dialogUpdate(urlUpdate);
                            }
                        }
                    }
                });

        // Google AdMob
        MobileAds.initialize(this, getString(R.string.myID));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // This activity is the ad's listener, so the onRewarded* callbacks below drive the credit
        // button and the coin count.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        loadRewardedVideoAd();

        mChangeLanguage = findViewById(R.id.idChangeLanguage);
        mChangeLanguage.setOnClickListener(clickChangeLanguage);
        MyClass.changSrcLanguage(mChangeLanguage, codeLanguage);

        // DELAY BUTTON PRAY
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after onCreate, by which time mPray has been assigned below.
                mPray.setEnabled(true);
            }
        }, 5000L);

        // Button Click
        mPray = findViewById(R.id.idPray);
        mPray.setOnClickListener(userClick);

        mStore = findViewById(R.id.idStore);
        mStore.setOnClickListener(userClick);

        mCredit = findViewById(R.id.idCredit);
        mCredit.setOnClickListener(userClick);

        // Picks the localized credit and store images for the current language index.
        switch (codeLanguage) {
            case 0:
                mCredit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ads_th,0,0,0);
                mStore.setImageResource(R.drawable.store_th);
                break;
            case 1:
                mCredit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ads_en,0,0,0);
                mStore.setImageResource(R.drawable.store_en);
                break;
            case 2:
                mCredit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ads_zh,0,0,0);
                mStore.setImageResource(R.drawable.store_zh);
                break;
        }

        mFanpage = findViewById(R.id.idFanpage);
        mFanpage.setOnClickListener(userClick);

        mShare = findViewById(R.id.idShare);
        mShare.setOnClickListener(userClick);

        mRating = findViewById(R.id.idRating);
        mRating.setOnClickListener(userClick);

        mTitleApp = findViewById(R.id.idTitleApp);
        mTitleName = findViewById(R.id.idTitleName);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/Charm-Bold.ttf");
        mTitleApp.setTypeface(font);
        mTitleName.setTypeface(font);

        // Mantra Info
        mLength = findViewById(R.id.idLength);
        // The raw resource is found by the name "track_" plus the R.string.track value, so the
        // clip matches this build's track.
        mChanting = MediaPlayer.create(this, getResources().getIdentifier("track_" + getString(R.string.track), "raw", getPackageName()));
        // Shows the total for the starting count in R.string.start before the user types anything.
        songDuration(getString(R.string.start), this.mChanting, this.mLength);

        mInput = findViewById(R.id.idInput);
        mInput.setSelection(mInput.getText().length());
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the total after every edit; empty text counts as "0" and shows
                // 0:00:00.
                String str = mInput.getText().toString().trim();
                if (str.isEmpty()) {
                    songDuration("0", mChanting, mLength);
                } else {
                    songDuration(str, mChanting, mLength);
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent keyEvent) {
                // Done rewrites the field; returning false leaves the default editor-action
                // handling in place.
                if (keyCode == EditorInfo.IME_ACTION_DONE)
                    checkEditTextNull();
                return false;
            }
        });

        // Read credit
        if (new File(getFilesDir(), creditFile).exists()) {
            // credit.txt is created with "0" on first launch; its content must parse as an int.
            credit = Integer.parseInt(MyClass.readFileData(this, creditFile));
        } else {
            MyClass.saveFileData(this, creditFile, "0");
            credit = 0;
        }
        // With credit 25 the label becomes the credit string followed by " (25) ".
        mCredit.setText(String.format("%s (%d) ", getString(R.string.credit), credit));
    }

    private void redirectStore(String updateUrl) {
        // Opens the update URL with whatever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(updateUrl));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Total = clip duration in ms times the count, shown as H:MM:SS. A clip of 7000 ms with count
     * 1000 gives 7,000,000 ms, which is 1 hour, 116 − 60 = 56 minutes and 7000 − 6960 = 40
     * seconds, so 1:56:40. A non-numeric or overflowing count gives 0.
     */
    private void songDuration(String str, MediaPlayer chanting, TextView length) {
        String fast = getString(R.string.fast);
        // A number too long for an int counts as 0.
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            value = 0;
        }
        // The cast to long comes before the multiply, so a large count does not overflow int.
        long duration = (long) chanting.getDuration() * value;
        length.setText(String.format(fast + " = %d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
    }

    /**
     * Applies the same rewrite as the Back key in EditTextBackEvent: empty or zero becomes "1",
     * otherwise the parsed value without leading zeros, with the cursor moved to the end.
     */
    private void checkEditTextNull() {
        String str = mInput.getText().toString().trim();
        if(str.isEmpty()) {
            mInput.setText("1", TextView.BufferType.EDITABLE);
        } else {
            Integer value;
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (value == 0) {
                mInput.setText("1", TextView.BufferType.EDITABLE);
            } else {
                mInput.setText(value.toString(), TextView.BufferType.EDITABLE);
            }
        }
        mInput.setSelection(mInput.getText().length());
    }

    // Button Click
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The event name defaults to "OtherButton" and each case overwrites it; the bundle
            // carries the clicked view id, and one event is logged per click.
            String userSelec = "OtherButton";
            Bundle bundle = new Bundle();

            bundle.putInt("clickButton", v.getId());

            switch (v.getId()) {
                case R.id.idPray:
                    userSelec = "prayFull";
                    // The field is rewritten first, so the "loop" extra is never empty.
                    checkEditTextNull();
                    mInput.setSelection(mInput.getText().length());
                    // finish only schedules closing, so mInput can still be read below; the
                    // CLEAR_TASK and NEW_TASK flags start PrayActivity in a fresh task, with this
                    // screen not kept behind it.
                    finish();
                    Intent pray = new Intent(getApplicationContext(), PrayActivity.class);
                    pray.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle inputText = new Bundle();
                    inputText.putString("loop", mInput.getText().toString().trim());
                    pray.putExtras(inputText);
                    startActivity(pray);
                    break;

                case R.id.idFanpage:
                    userSelec = "ButtonFanpage";
                    MyClass.showToast(getApplicationContext(), getString(R.string.fanpage));
                    Intent fan = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplestudio"));
                    fan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fan);
                    break;

                case R.id.idShare:
                    userSelec = "ButtonShare";
                    MyClass.showToast(getApplicationContext(), getString(R.string.share));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // The shared text ends with the store listing URL built from the package name.
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend) + getString(R.string.app_name) + getString(R.string.download) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(share, getString(R.string.share_to)));
                    break;

                case R.id.idRating:
                    userSelec = "ButtonRating";
                    MyClass.showToast(getApplicationContext(), getString(R.string.rating));
                    // The market: scheme is tried first; if no app handles it, the web listing URL
                    // is opened instead.
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }catch (ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
                    }
                    break;

                case R.id.idStore:
                    userSelec = "ButtonStore";
                    MyClass.showToast(getApplicationContext(), getString(R.string.store));
                    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(store);
                    break;

                case R.id.idCredit:
                    userSelec = "ButtonCredit";
                    // The ad is shown only once it has loaded; otherwise the click is only logged.
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                    break;
            }
            mFirebaseAnalytics.logEvent(userSelec, bundle);
        }
    };

    // START Google AdMob
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rwID),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only refreshes the label with the current credit; the coins are added in
        // onRewardedVideoCompleted.
        mCredit.setText(String.format("%s (%d) ", getString(R.string.credit), credit));
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Enabled when an ad is ready and disabled in onRewardedVideoStarted, so the button cannot
        // start a second video during playback.
        mCredit.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        online = MyClass.isInternetConnect(getApplicationContext());
        if (!online) {
            MyClass.showToast(this,getString(R.string.connect_internet));
        } else {
            MyClass.showToast(this,getString(R.string.win));
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Bundle bundle = new Bundle();
        // An amount of 5 is logged as the event "score05".
        reward = MyClass.randomReward();
        String userSelec = String.format("score%02d", reward);
        mFirebaseAnalytics.logEvent(userSelec, bundle);

        online = MyClass.isInternetConnect(getApplicationContext());
        if (online) {
            // credit is re-read from the file before adding, so the file holds the running total;
            // when offline the reward is logged but not added.
            credit = Integer.parseInt(MyClass.readFileData(this, creditFile));
            credit += reward;
            MyClass.saveFileData(this ,creditFile, Integer.toString(credit));
            mCredit.setText(String.format("%s (%d) ", getString(R.string.credit), credit));
            MyClass.showToast(this,getString(R.string.get) + " " + reward + " " + getString(R.string.coins));
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        mCredit.setEnabled(false);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clears the drawn amount and requests the next ad, which re-enables the credit button
        // when it loads.
        reward = 0;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    // END Google AdMob

    @Override
    protected void onPause() {
        // Forwards the pause to the ad so it follows the activity lifecycle.
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // gbBackButton is 0 while this screen is resumed and set to 1 in onDestroy.
        MyClass.Global.gbBackButton = 0;
        // A new rewarded ad is requested on every resume.
        loadRewardedVideoAd();
        mRewardedVideoAd.resume(this);
        MyClass.hideNavigationBar(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyClass.Global.gbBackButton = 1;
        mRewardedVideoAd.destroy(this);
        // Frees the clip created in onCreate.
        mChanting.release();
        super.onDestroy();
    }

    private void dialogUpdate(final String updateUrl) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.update_title)).setMessage(getString(R.string.update_message))
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        redirectStore(updateUrl);
                    }
                }).setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Later sets the global gbUpdateLater to 1, which stops the dialog from showing
                // for later fetch results while that value holds.
                MyClass.Global.gbUpdateLater = 1;
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Press twice to exit: a press within 5000 ms of the last recorded one closes the screen,
        // otherwise a toast shows and the time is recorded. E.g. a press at 0 ms toasts, one at
        // 3000 ms exits.
        if (backPressedTime + 5000 > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            MyClass.showToast(this, getString(R.string.exit));
        }
        backPressedTime = System.currentTimeMillis();
    }
}
