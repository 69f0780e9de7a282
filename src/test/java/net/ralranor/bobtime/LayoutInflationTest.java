/*
 * Inflates each layout that has a matching XML file under src/main/res/layout inside an
 * AppCompat-themed Robolectric activity. Failures are collected rather than thrown, so one run
 * names every broken layout.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /** A themed screen that shows nothing of its own. */
    public static class Host extends AppCompatActivity {
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        List<String> failed = new ArrayList<>();
        int checked = 0;
        for (Field field : R.layout.class.getFields()) {
            // R also holds the libraries' layouts: only the app's own are checked
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                // Passing a real parent with attach set to true lets the root's layout params
                // resolve. getInt(null) works because R fields are static.
                inflater.inflate(field.getInt(null), new FrameLayout(host), true);
                checked++;
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // Without this floor, a working directory where no file path resolves would skip every
        // layout and still pass with nothing checked.
        assertTrue(checked > 150);
    }
}
