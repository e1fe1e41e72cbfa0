package com.lorrelix.neodoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lorrelix.neodoctor.services.AnalyticsApplication;

/**
 * Tab home of the older generation, with the pages of SectionPagerAdapter. ProfileFragment starts
 * the department and status screens and registers here for their results.
 */
public class HomePageTabs extends AppCompatActivity {

    private DepartmentNameChangeObserver departmentNameChangeObserver;
    private StatusChangeObseerver statusChangeObseerver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_tabs);
        AnalyticsApplication.setDataTOServer("Home Page Tabs");

        ViewPager viewPager = findViewById(R.id.home_ViewPager);
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = findViewById(R.id.home_tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void sendDataToFragment(DepartmentNameChangeObserver observer) {
        departmentNameChangeObserver = observer;
    }

    public void sendDataToFragmentStatus(StatusChangeObseerver observer) {
        statusChangeObseerver = observer;
    }

    /**
     * The screens are started from the fragment, so the request code carries the fragment's index;
     * the result codes tell them apart: 2 from DepartmentSelectionActivity, 3 from
     * DoctorStatusActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            departmentNameChangeObserver.DepartmentName(data.getStringExtra("result"));
        } else if (resultCode == 3) {
            statusChangeObseerver.doctorStatus(data.getStringExtra("statusResult"));
        }
    }
}
