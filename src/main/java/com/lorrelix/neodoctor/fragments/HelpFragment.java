/*
 * Shows a help screen with two tappable rows: the contact row opens ContactUsActivity and the
 * app-info row opens AppInfoActivity. Each opens as a new activity started from the host.
 */
package com.lorrelix.neodoctor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.AppInfoActivity;
import com.lorrelix.neodoctor.activities.ContactUsActivity;

public class HelpFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        View view= inflater.inflate(R.layout.help_layout, container, false);
        LinearLayout contactUs   = view.findViewById( R.id.contactUsLL);
        LinearLayout appInfo   = view.findViewById( R.id.appInfoLL);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from getActivity(), so a tap only works while the fragment
                // is attached to its host.
                Intent intent=new Intent( getActivity(), ContactUsActivity.class);
                startActivity( intent);
            }
        });

        appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent( getActivity(), AppInfoActivity.class);
                startActivity( intent);
            }
        });

        return view;
    }
}
