/*
 * Shows the terms screen: a screen view hit is sent to analytics, a back button pops the fragment
 * back stack, and a string resource is rendered as HTML into a text view.
 */
package net.ralranor.bobtime.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;

public class SettingTermsFragment extends Fragment {

    private TextView mTextLaw;
    private ImageButton mBtnBack;

    private MyApplication mApp;
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_setting_terms, container, false);

        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("SettingTermsFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mBtnBack = (ImageButton)view.findViewById(R.id.btn_setting_terms_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous settings screen through the back stack.
                getFragmentManager().popBackStack();
            }
        });

        // The resource text holds HTML markup, so it goes through Html.fromHtml and the tags
        // appear as formatting rather than raw text.
        String law = getResources().getString(R.string.bobtime_law_1);

        mTextLaw = (TextView)view.findViewById(R.id.text_setting_terms_law_1);
        mTextLaw.setText(Html.fromHtml(law));

        return view;
    }
}
