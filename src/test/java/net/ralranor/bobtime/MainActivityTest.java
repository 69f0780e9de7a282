package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends GaiaTestBase {

    /** J1: a stored member's session is started and the tabs replace the splash. */
    @Test
    public void startWithStoredSessionShowsTabs() {
        signIn(COOK);
        MainActivity main = launch(MainActivity.class);
        waitForRequest("session/start");
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        waitFor("tabs", () -> tabs.getTabCount() == 4);
        idleFor(3000);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_splash).getVisibility());
        assertTrue(shownText(main), shownText(main).contains("냉장고 관리"));
    }
}
