/*
 * Shows the installed app's version name and version code, which it reads from PackageManager for
 * the host activity's own package.
 */
package com.lorrelix.neodoctor.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;

public class AppInfoFragment extends Fragment {

    private TextView version;
    private TextView buildNo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.app_info_layout, container, false);

        version = fragmentView.findViewById(R.id.version);
        buildNo = fragmentView.findViewById(R.id.buildNo);

        // Without an activity, the layout is returned with its text views as inflated.
        if (getActivity() != null) {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package is not found, the name falls back to an empty string and the code
                // to 0, so both views are still filled.
                info = null;
            }

            String versionName = "";
            int    verCode     = 0;
            if (info != null) {
                verCode = info.versionCode;
                versionName = info.versionName;
            }
            // The code is turned into a String first, because setText with an int would treat it
            // as a string resource id.
            buildNo.setText(String.valueOf(verCode));
            version.setText(versionName);
        }
        return fragmentView;
    }
}
