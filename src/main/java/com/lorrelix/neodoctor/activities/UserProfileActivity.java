/*
 * Shows a read-only profile of one doctor, looked up by id in the shared DoctorDataProvider map,
 * and lets the user open an editor for it. onCreate reads the doctor id and a navigation flag from
 * the launching Intent, binds the views and wires the listeners. It then fills the views through
 * setDataOfDoctor when the doctor was found. Profile and cover images are fetched by
 * NetworkInteraction, which calls back into imageHandler and coverImageHandler. The toolbar edit
 * item appears only while the app bar is fully collapsed, and when the editor returns a doctor id
 * the doctor is read again and the views are refilled.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

public class UserProfileActivity extends AppCompatActivity implements NetworkInteraction.NetworkInteractionImageDataObserver{
    /**
     * Intent extra keys passed to AddUpdateDoctorActivity; onCreate reads the same key strings as
     * literals, so renaming a constant means changing those reads too.
     */
    public static final String SELECTED_DOCTOR_ID = "selectedDoctorId";
    public static final int DOCTOR_STAFF_REQUEST_CODE = 101;
    public static final int ASSISTANT_DOCTOR_LIST_REQUEST_CODE = 102;
    public static final String TITLE = "title";
    public static final String IS_FROM_NAVIGATION = "isFromNavigation";

    /**
     * Stays null when the map is empty or has no entry for the id, so every read in this class
     * checks it first.
     */
    private Doctor objDoctor;
    /**
     * Chooses the title the edit text button sends to the editor ("Edit Profile" or "Update
     * Doctor") and is forwarded to the editor unchanged.
     */
    private boolean isFromNavigation;
    private Staff objStaff;
    private ImageView profileImageView;
    private TextView nameTextView;
    private TextView categoryTextView;
    private TextView statusTextView;
    private RelativeLayout relativeLayout;
    private Bitmap profileImageBitmap;
    private ImageView headImageView;
    private ImageView profileRightArrowImageView;
    private TextView mobileNoTv;
    private TextView isActiveTv;
    private TextView isAdminTv;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private TextView aboutHeaderTextView;
    private TextView aboutTextView;
    private TextView editProfileTextView;
    private RelativeLayout readMoreRelativeLayout;
    private View readMoreView;
    private ProgressBar profileProgressBar;
    private TextView publicContactTv;
    private TextView defaultSalutationTv;
    private TextView maleSalutationTv;
    private TextView femaleSalutationTv;
    private TextView queueClearingTimeTv;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private boolean expandedActionBar = true;
    private ImageView headerImageView;
    /**
     * Null until onCreateOptionsMenu runs; the app bar listener may fire before that, which is why
     * onPrepareOptionsMenu checks for null.
     */
    private Menu editMenu;
    /**
     * Written only by the app bar offset listener and read by onPrepareOptionsMenu to show or hide
     * the edit item.
     */
    private boolean isMenuVisible = false;
    private ProgressBar imageProgressbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctor_profile_layout);

        // Reports this screen to analytics, using the screen name from string resources.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.view_doctor_profile_screen));

        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout2);
        collapsingToolbarLayout = findViewById(R.id.collapsingTool);
        headerImageView = findViewById(R.id.headImageView);

        // Title and subtitle are blanked before the toolbar becomes the action bar, so no text is
        // drawn over the header image.
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);


        // SRC_ATOP tints the back arrow to the common white color while keeping its shape; the
        // icon is set only when the drawable loads.
        Drawable navigationIcon =getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navigationIcon);
        }

        String selectedDoctorId = getIntent().getStringExtra("selectedDoctorId");
        // Defaults to false when the launcher did not pass the flag.
        isFromNavigation = getIntent().getBooleanExtra("isFromNavigation",false);



        // The lookup runs only when the map exists, is non-empty and an id was passed; otherwise
        // setDataOfDoctor is skipped at the end of onCreate and the views keep their layout
        // defaults.
        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0 && selectedDoctorId != null) {
            objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(selectedDoctorId);
        }

        profileImageView = findViewById(R.id.profileImageView);
        nameTextView = findViewById(R.id.nameTextView);
        categoryTextView = findViewById(R.id.categoryTextView);
        statusTextView = findViewById(R.id.statusTextView);
        relativeLayout = findViewById(R.id.relativeLayout2);
        mobileNoTv = findViewById(R.id.mobileNoTextView);
        isActiveTv = findViewById(R.id.activeTextView);
        isAdminTv = findViewById(R.id.adminTextView);
        maleRadioButton = findViewById(R.id.maleRadioButton);
        femaleRadioButton = findViewById(R.id.femaleRadioButton);
        aboutTextView =  findViewById(R.id.aboutTextView);
        aboutHeaderTextView =  findViewById(R.id.aboutHeaderTextView);
        readMoreRelativeLayout = findViewById(R.id.readMoreRelativeLayout);
        profileProgressBar = findViewById(R.id.profileProgressBar);
        publicContactTv = findViewById(R.id.publicContactTV);
        defaultSalutationTv = findViewById(R.id.defaultSalutationTextView);
        maleSalutationTv = findViewById(R.id.maleSalutationTextView);
        femaleSalutationTv = findViewById(R.id.femaleSalutationTextView);
        queueClearingTimeTv = findViewById(R.id.QueueClearingTextView);
        editProfileTextView = findViewById(R.id.editProfileTextView);
        headImageView =  findViewById(R.id.headImageView);

        // This local hides the field of the same name; both come from the same view id.
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout2);
        // The offset is 0 when expanded and falls to minus the total scroll range when collapsed.
        // With a range of 300, an offset of -300 gives 300 - 300 = 0, so the edit item is shown;
        // any other offset hides it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Show the edit menu item only once the app bar is fully collapsed
                if(Math.abs(i) -  appBarLayout.getTotalScrollRange() == 0){
                    isMenuVisible = true;
                    // Called directly so the item updates at once; editMenu may still be null
                    // here, which onPrepareOptionsMenu tolerates.
                    onPrepareOptionsMenu(editMenu);
                } else{
                    isMenuVisible = false;
                    onPrepareOptionsMenu(editMenu);
                }
            }
        });

        // Opens the full-screen viewer with a shared-element transition named "image". Nothing
        // happens when there is no doctor or no profile image URL.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent( UserProfileActivity.this, NotificationFullScreenImageActivity.class);


                if(objDoctor != null && objDoctor.getImageURL() != null) {
                    imageIntent.putExtra("imageUrl",objDoctor.getImageURL());
                    Pair<View, String> imagePair = Pair.create(profileImageView, "image");

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(UserProfileActivity.this, imagePair);
                    startActivity(imageIntent, options.toBundle());
                }
            }
        });

        // Same as the profile tap, but it passes the cover image URL and animates from the header
        // image.
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent( UserProfileActivity.this, NotificationFullScreenImageActivity.class);

                if(objDoctor != null && objDoctor.getCoverImageUrl() != null) {
                    imageIntent.putExtra("imageUrl",objDoctor.getCoverImageUrl());
                    Pair<View, String> imagePair = Pair.create(headerImageView, "image");

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(UserProfileActivity.this, imagePair);
                    startActivity(imageIntent, options.toBundle());
                }

            }
        });



        // Opens the editor for a result under REQUEST_CODE_FOR_UPDATE, which onActivityResult uses
        // to refresh this screen.
        editProfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.edit_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);


                Intent intent = new Intent(UserProfileActivity.this, AddUpdateDoctorActivity.class);
                if (isFromNavigation) {
                    intent.putExtra(TITLE, "Edit Profile");
                } else {
                    intent.putExtra(TITLE, "Update Doctor");
                }

                if (objDoctor != null) {
                    intent.putExtra(SELECTED_DOCTOR_ID, objDoctor.getDoctorId());
                    intent.putExtra(IS_FROM_NAVIGATION, isFromNavigation);
                }
                // Sent outside the null check so the editor gets the flag even when no doctor id
                // is attached.
                intent.putExtra(IS_FROM_NAVIGATION, isFromNavigation);

                startActivityForResult(intent, AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE);
            }
        });

        if(objDoctor != null) {
            setDataOfDoctor();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The edit item starts hidden and is shown only once the offset listener reports a fully
        // collapsed bar.
        menuInflater.inflate(R.menu.edit_menu, menu);
        // Kept so the app bar listener can re-run onPrepareOptionsMenu on this same menu.
        editMenu = menu;
        MenuItem item = menu.findItem(R.id.ic_action_edit);
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The guard is needed because the offset listener passes editMenu, which is null before
        // the menu has been created.
        if(menu != null) {
            MenuItem mSearchMenuItem = menu.findItem(R.id.ic_action_edit);
            if (isMenuVisible) {
                mSearchMenuItem.setVisible(true);
            } else {
                mSearchMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // region Override  ----------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow arrives as the home id and closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.ic_action_edit:
                AnalyticsApplication.setEvent(getResources().getString(R.string.edit_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                Intent intent = new Intent(UserProfileActivity.this, AddUpdateDoctorActivity.class);
                // Unlike the edit text button, this path always sends the "Edit Profile" title,
                // whatever isFromNavigation holds.
                intent.putExtra(TITLE, "Edit Profile");
                if (objDoctor != null) {
                    intent.putExtra(SELECTED_DOCTOR_ID, objDoctor.getDoctorId());
                }
                intent.putExtra(IS_FROM_NAVIGATION, isFromNavigation);
                startActivityForResult(intent, AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only editor results are handled, and resultCode is not checked: any returned Intent that
        // carries a doctor id triggers a refresh.
        if (requestCode == AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE) {
            if (data != null) {
                String idRecentlyModifiedObject = data.getStringExtra(SELECTED_DOCTOR_ID);
                if(idRecentlyModifiedObject != null){
                    // When the map is missing or empty, objDoctor keeps its earlier value and the
                    // views are refilled from that.
                    if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0) {
                        objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(idRecentlyModifiedObject);
                    }
                    setDataOfDoctor();

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Category and status are made visible first. After that, each view is written only when its
     * doctor field is non-null, so a missing value leaves the layout text or the earlier text in
     * place.
     */
    public void setDataOfDoctor(){
        categoryTextView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.VISIBLE);
        // With a URL the image is downloaded asynchronously and the progress bar is left for
        // imageHandler to hide. Without one, a placeholder is chosen: "Male" and a null gender
        // give the male icon, and any other gender gives the female icon. The bar is hidden here
        // because no download will finish it.
        if(profileImageView != null ) {
            if (objDoctor != null && objDoctor.getImageURL() != null) {
                setProfileImage(objDoctor.getImageURL());
            }else{
                if (objDoctor != null && objDoctor.getGender() != null ) {
                    if (objDoctor.getGender().equals("Male")) {
                        profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.male_doctor_icon));
                    } else {
                        profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.female_doctor_icon));
                    }
                } else {
                    profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.male_doctor_icon));
                }
                if(profileProgressBar != null ){
                    profileProgressBar.setVisibility(View.GONE);
                }
            }
        }
        // The cover is downloaded only when a URL exists; otherwise the header keeps its layout
        // image.
        if ( headerImageView != null && objDoctor != null && objDoctor.getCoverImageUrl() != null) {
            setCoverImage(objDoctor.getCoverImageUrl());
        }

        if(nameTextView != null && objDoctor != null && objDoctor.getFirstName() != null){
            // First name "X" and last name "Y" give "Dr. X Y"; with no last name the result is
            // "Dr. X". Nothing is written when the first name is null.
            String name = "Dr. " + objDoctor.getFirstName();
            if (objDoctor.getLastName() != null){
                name += " " + objDoctor.getLastName();
            }

            nameTextView.setText(name);
        }

        if(categoryTextView != null && objDoctor != null && objDoctor.getObjDepartment() != null){
            categoryTextView.setText(objDoctor.getObjDepartment().getName());
        }

        if(statusTextView != null && objDoctor != null && objDoctor.getStatus() != null){
            statusTextView.setText(objDoctor.getStatus());
        }

        if(objDoctor != null && objDoctor.getGender() != null){
            // Gender is compared with string resources; a value that matches neither leaves both
            // radio buttons as they were.
            if(objDoctor.getGender().equals(getResources().getString(R.string.male))){
                maleRadioButton.setChecked(true);
            }else if(objDoctor.getGender().equals(getResources().getString(R.string.female))){
                femaleRadioButton.setChecked(true);
            }
        }

        if(objDoctor != null && objDoctor.getMobileNumber() != null){
            mobileNoTv.setText(objDoctor.getMobileNumber());
        }

        if(objDoctor != null && objDoctor.getPublicContactNumber() != null){
            publicContactTv.setText(objDoctor.getPublicContactNumber());
        }

        if(objDoctor != null && objDoctor.getDefaultSalutation() != null){
            defaultSalutationTv.setText(objDoctor.getDefaultSalutation());
        }

        if(objDoctor != null && objDoctor.getMaleSalutation() != null){
            maleSalutationTv.setText(objDoctor.getMaleSalutation());
        }

        if(objDoctor != null && objDoctor.getFemaleSalutation() != null){
            femaleSalutationTv.setText(objDoctor.getFemaleSalutation());
        }

        // Zero and negative times are skipped, so the view keeps its current text.
        if(objDoctor != null && objDoctor.getQueueClearingTimeInSec() > 0){
            // Whole minutes in total: 3720 s gives 62 min, shown as "62 Minutes". Values under
            // 60 s give 0, and the text is left as it was.
            int minutes = objDoctor.getQueueClearingTimeInSec() / 60;
            if(minutes > 0){
                // Exactly one minute takes the singular label, so 60 to 119 seconds show "1
                // Minute".
                if(minutes == 1){
                    queueClearingTimeTv.setText(String.valueOf(minutes) + " Minute");
                }else {
                    queueClearingTimeTv.setText(String.valueOf(minutes) + " Minutes");
                }
            }
        }

        // A null doctor falls into the "No" branch. Both branches cast the icon resource to
        // BitmapDrawable, so those drawables must be bitmaps; each is scaled to 35 by 35 pixels
        // and placed at the start of the text with 10 pixels of padding.
        if(objDoctor != null && objDoctor.isActive()){
            isActiveTv.setText("Yes");
            Bitmap b =((BitmapDrawable)getResources().getDrawable(R.drawable.right_icon_with_green_background)).getBitmap();
            BitmapDrawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(b, 35, 35, true));
            isActiveTv.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
            isActiveTv.setCompoundDrawablePadding(10);
        }else{
            isActiveTv.setText("No");
            Bitmap b =((BitmapDrawable)getResources().getDrawable(R.drawable.cross_icon_with_red_background)).getBitmap();
            BitmapDrawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(b, 35, 35, true));
            isActiveTv.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
            isActiveTv.setCompoundDrawablePadding(10);
        }

        // Non-admin and null doctor both show "No".
        if(objDoctor != null && objDoctor.isAdmin()){
            isAdminTv.setText("Yes");
        }else{
            isAdminTv.setText("No");
        }

        if(objDoctor != null && objDoctor.getAboutDoctor() != null){
            aboutTextView.setText(objDoctor.getAboutDoctor());
        }

    }

    /**
     * Each call makes a new NetworkInteraction, tags it with the current doctor and registers this
     * activity as observer, so the downloaded bitmap arrives in imageHandler.
     */
    public void setProfileImage(String imageUrl){
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.objectSource = objDoctor;
        networkInteraction.addObserverImage(this);
        networkInteraction.downloadImage(imageUrl, this);
    }

    /**
     * Same steps as setProfileImage, but downloadCoverImage delivers its result to
     * coverImageHandler instead.
     */
    public void setCoverImage(String imageUrl){
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.objectSource = objDoctor;
        networkInteraction.addObserverImage(this);
        networkInteraction.downloadCoverImage(imageUrl, this);
    }

    // region  NetworkInteraction.NetworkInteractionImageDataObserver --------------------------------------
    @Override
    public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
        // The bitmap is placed as delivered; hiding the progress bar here ends the loading state
        // that setProfileImage left running.
        profileImageView.setImageBitmap(bitmap);
        if(profileProgressBar != null ){
            profileProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
        // Replaces the header image with the downloaded cover bitmap as delivered.
        headerImageView.setImageBitmap(bitmap);
    }

}
