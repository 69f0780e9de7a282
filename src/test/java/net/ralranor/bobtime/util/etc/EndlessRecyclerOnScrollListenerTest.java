package net.ralranor.bobtime.util.etc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Paging rule of the endless lists: next page once near the end, never twice while loading. */
@RunWith(RobolectricTestRunner.class)
// A plain Application: MyApplication.onCreate starts Fresco, which this rule does not need.
@Config(application = Application.class)
public class EndlessRecyclerOnScrollListenerTest {

    /** A layout manager whose counts the test sets, as if the list had laid them out. */
    private static class FakeLayoutManager extends LinearLayoutManager {
        int itemCount;
        int childCount;
        int firstVisible;

        FakeLayoutManager() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getChildCount() {
            return childCount;
        }

        @Override
        public int findFirstVisibleItemPosition() {
            return firstVisible;
        }
    }

    @Test
    public void loadsPagesTwoThenThreeAsTheListGrows() {
        FakeLayoutManager layout = new FakeLayoutManager();
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int current_page) {
                pages.add(current_page);
            }
        };
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());

        // Page 1 (20 rows) shown from the top: far from the end, nothing to load.
        layout.itemCount = 20;
        layout.childCount = 5;
        layout.firstVisible = 0;
        listener.onScrolled(list, 0, 0);
        assertEquals(Arrays.<Integer>asList(), pages);

        // Near the end: page 2, once, however often the list scrolls while it loads.
        layout.firstVisible = 10;
        listener.onScrolled(list, 0, 10);
        layout.firstVisible = 15;
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2), pages);

        // Page 2 arrived (40 rows): the next request waits for the new end, then asks for page 3.
        layout.itemCount = 40;
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2), pages);
        layout.firstVisible = 30;
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
