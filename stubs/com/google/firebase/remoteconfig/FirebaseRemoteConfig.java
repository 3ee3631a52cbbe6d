// Stand-in for Firebase Remote Config, which is not served here: fetch() reads the Java
// properties file named by the system property remoteconfig.file, and fails, as offline, when
// there is none.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Properties fetched = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch() {
        try (Reader in = new FileReader(System.getProperty("remoteconfig.file"))) {
            fetched.clear();
            fetched.load(in);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        return fetched.getProperty(key, "");
    }

    public double getDouble(String key) {
        return Double.parseDouble(fetched.getProperty(key, "0"));
    }

    // Fetched values are read at once, so there is nothing to switch over.
    public boolean activateFetched() {
        return true;
    }
}
