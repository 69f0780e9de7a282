package net.ralranor.bobtime;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: SoLoader has no native library folder here, so it is put in test mode
 * before the app's onCreate initializes Fresco.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
