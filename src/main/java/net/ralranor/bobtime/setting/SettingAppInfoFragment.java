/*
 * Shows the app info screen. It sends a screen-view hit through the analytics tracker, wires the
 * back button to pop the fragment back stack, and displays a legal-text string resource as
 * formatted HTML.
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

public class SettingAppInfoFragment extends Fragment {

    private MyApplication mApp;
    private Tracker mTracker;

    private ImageButton mBtnBack;
    private TextView mTextLaw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_app_info, container, false);

        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        // Advertising-id collection is switched on before the screen-view hit below is sent, so
        // the setting applies to that hit.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("SettingAppInfoFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_setting_app_info_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // The string resource holds HTML markup; Html.fromHtml turns it into styled text, so the
        // tags are rendered rather than shown as literal text.
        String law = getResources().getString(R.string.bobtime_law_2);
        mTextLaw = (TextView) view.findViewById(R.id.text_setting_terms_law_2);
        mTextLaw.setText(Html.fromHtml(law));

        return view;
    }
}
