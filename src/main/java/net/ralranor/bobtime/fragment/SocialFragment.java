package net.ralranor.bobtime.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The "밥스타" tab's page. MainActivity's pager shows only TAB_COUNT (4) pages, so this fifth page
 * is never reached; it is an empty page.
 */
public class SocialFragment extends Fragment {

    public SocialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
