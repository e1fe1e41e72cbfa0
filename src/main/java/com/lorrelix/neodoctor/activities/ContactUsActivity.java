package com.lorrelix.neodoctor.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.fragments.ContactFragment;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

/**
 * Shows ContactFragment on its own screen, opened from the help screen.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.contact_us_fragment_title));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.contact_us_fragment_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ContactFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
