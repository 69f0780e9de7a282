package net.ralranor.bobtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import gaia.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start (mvn test -Pstart): the stand-in server is up, a stored seed member opens the app from the
 * launcher, the splash and the first requests finish, and the screen is printed and drawn to start-screen.png
 * in the build directory.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends GaiaTestBase {

    @Test
    public void start() throws Exception {
        signIn(COOK);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = launch(MainActivity.class, launcher);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        waitFor("tabs", () -> tabs.getTabCount() > 0);
        idleFor(3000);
        // the first requests are done when no new one arrives for a while
        int seen = -1;
        while (seen != state().requests.size()) {
            seen = state().requests.size();
            idle();
            Thread.sleep(500);
            idleFor(500);
        }

        System.out.println("== bobtime start: " + launcher.getAction() + " " + launcher.getCategories()
                + " -> " + main.getLocalClassName());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == tabs.getSelectedTabPosition() ? "[" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : " ");
        }
        System.out.println("tabs: " + titles);
        System.out.println("requests:");
        for (State.Logged logged : state().requests) {
            System.out.println("  " + logged.path);
        }
        System.out.println("screen:");
        System.out.print(shownText(main));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("test.tls.dir", "target/test-tls")).getParentFile();
        File png = new File(dir, "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
