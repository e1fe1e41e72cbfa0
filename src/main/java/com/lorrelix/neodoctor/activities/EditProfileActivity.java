/*
 * Shows an editable profile for one staff member and sends changes through singleton data
 * providers, handling their replies on the UI thread. onCreate picks the staff object, fills the
 * fields and attaches the switch listeners; saving copies the fields back into that object, posts
 * it with StaffDataProvider.updateStaff, and staffDataChanged shows the server message and returns
 * the object to the caller. Each status switch sends one update through DoctorDataProvider and
 * stays hidden behind a progress bar until the matching status callback. The profile image is
 * downloaded, displayed and re-uploaded as Base64 PNG, and the returned URL is stored on the staff
 * object.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.OnDoctorAboutUpdateListner;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.ImageUploadDtaProvider;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.fragments.AddAndUpdateStatusDialogFragment;
import com.lorrelix.neodoctor.fragments.StaffListFragment;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DownloadTaskCompleteListener;
import com.lorrelix.neodoctor.utilities.ImageHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements DownloadTaskCompleteListener, StaffDataProvider.StaffDataProviderObserver,NetworkInteraction.NetworkInteractionImageDataObserver,OnDoctorAboutUpdateListner ,ImageUploadDtaProvider.UploadImageDataProviderObserver , DoctorDataProvider.DoctorStatusUpdateObserver
{
    /**
     * Used both as the permission request code and as the activity request code for the gallery
     * pick, so onRequestPermissionsResult and onActivityResult both match on this one value.
     */
    private static final int ID_REQUEST_CODE_GALLERY_PERMISSION = 0;

    /**
     * The staff being edited; every field edit, switch toggle and image URL is written into this
     * one object. It is null when no staff could be found, in which case the fields stay empty and
     * the switches get no listeners.
     */
    Staff objectStaff;
    private DownloadTaskCompleteListener downloadTaskCompleteListener;

    /**
     * Intent extra holding the staff id that is looked up in StaffDataProvider's id map when the
     * screen is not opened from navigation.
     */
    public static String ID_STAFF_KEY = "idStaff";

    ImageView profileImageView;

    private ProgressBar profileProgressBar;
    private LinearLayout internalStatusLL;
    private Switch activeSwitchButton, adminSwitchButton;
    private ProgressBar activeSwitchPB, adminSwitchPB;

    AddAndUpdateStatusDialogFragment.OkButtonOnClickListner okButtonOnClickListner;
    private OnDoctorAboutUpdateListner onDoctorAboutUpdateListner;

    private ImageHandler handlerProfileImage;

    TextInputLayout firstNameTextInputLayout;
    TextInputLayout lastNameTextInputLayout;
    TextInputLayout mobileNoTextInputLayout;
    RadioButton maleRadioButton, femaleRadioButton;

    /**
     * True when the user opens their own profile; it decides where objectStaff comes from, whether
     * the internal status section is toggled, and whether the saved object is written back to
     * UserSingleton.
     */
    private boolean isFromNavigation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_edit_profile_layout);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.edit_profile_screen));

        String id = getIntent().getStringExtra(ID_STAFF_KEY);

        String title = getIntent().getStringExtra("title");

        isFromNavigation = getIntent().getBooleanExtra("isFromNavigation", false);

        // From navigation the current user's own staff is used; otherwise the id extra is looked
        // up in the cached map, which is read only when the id is present and the map is
        // non-empty.
        if (isFromNavigation)
        {
            objectStaff = UserSingleton.getInstance().getObjStaff();
        }
        else
        {
            if (null!=id && null != StaffDataProvider.getInstance().getIdToStaffHashMap() && StaffDataProvider.getInstance().getIdToStaffHashMap().size() > 0)
            {
                objectStaff = StaffDataProvider.getInstance().getIdToStaffHashMap().get(id);
            }
        }

        downloadTaskCompleteListener = this;

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar)
        {
            if (null != title)
            {
                actionBar.setTitle(title);
            }
            else
            {
                // Fallback title when the caller passes no "title" extra.
                actionBar.setTitle("Edit Profile");
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        firstNameTextInputLayout = findViewById(R.id.firstNameTIL);
        lastNameTextInputLayout = findViewById(R.id.lastNameTIL);

        mobileNoTextInputLayout = findViewById(R.id.mobileNoTIL);
        maleRadioButton = findViewById(R.id.maleRadioButton);
        femaleRadioButton = findViewById(R.id.femaleRadioButton);

        profileImageView = findViewById(R.id.profileImageView);
        profileProgressBar = findViewById(R.id.profileProgressBar);

        internalStatusLL = findViewById(R.id.internalStatusLL);
        activeSwitchButton = findViewById(R.id.activeSwitchButton);
        adminSwitchButton =findViewById(R.id.adminSwitchButton);

        activeSwitchPB =findViewById(R.id.activeSwitchPB);
        adminSwitchPB =findViewById(R.id.adminSwitchPB);

        handlerProfileImage = new ImageHandler(this, true);

        onDoctorAboutUpdateListner = this;

        if (null != objectStaff)
        {
            // Only on the own-profile path is the internal status section toggled, shown just for
            // admins; otherwise it keeps the visibility set in the layout.
            if (isFromNavigation)
            {
                if (objectStaff.isAdmin())
                {
                    internalStatusLL.setVisibility(View.VISIBLE);
                }
                else
                {
                    internalStatusLL.setVisibility(View.GONE);
                }
            }

            if (null!= profileImageView)
            {
                // With an image URL the download starts and the progress bar stays until
                // imageHandler hides it; without one the bar is hidden straight away.
                if (objectStaff.getImageURL() != null && !objectStaff.getImageURL().isEmpty())
                {
                    setProfileImage(objectStaff.getImageURL());
                }
                else
                {
                    if (null != profileProgressBar)
                    {
                        profileProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            if (null != objectStaff.getFirstName())
            {
                firstNameTextInputLayout.getEditText().setText(objectStaff.getFirstName());
                // Places the cursor after the prefilled text.
                firstNameTextInputLayout.getEditText().setSelection(objectStaff.getFirstName().length());
            }

            if (null != objectStaff.getLastName())
            {
                lastNameTextInputLayout.getEditText().setText(objectStaff.getLastName());
                lastNameTextInputLayout.getEditText().setSelection(objectStaff.getLastName().length());
            }

            if (null != objectStaff.getMobileNumber())
            {
                mobileNoTextInputLayout.getEditText().setText(objectStaff.getMobileNumber());
            }

            // Any gender other than "Male" (ignoring case) checks the female button; with no
            // gender neither button is checked.
            if (null != objectStaff.getGender())
            {
                if (objectStaff.getGender().equalsIgnoreCase("Male"))
                {
                    maleRadioButton.setChecked(true);
                }
                else
                {
                    femaleRadioButton.setChecked(true);
                }
            }

            // The switches are set here, before their listeners are attached below, so this
            // initial state does not send a status update to the server.
            if (objectStaff.isAdmin())
            {
                adminSwitchButton.setChecked(true);
            }
            else
            {
                adminSwitchButton.setChecked(false);
            }

            if (objectStaff.isActive())
            {
                activeSwitchButton.setChecked(true);
            }
            else
            {
                activeSwitchButton.setChecked(false);
            }

            // Each toggle hides the switch behind its progress bar until activeStatusChanged
            // restores it, which also keeps the user from toggling again while the request is
            // pending. Calling setChecked with the state the switch already has does not call this
            // listener again, since CompoundButton only notifies on a change.
            activeSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    activeSwitchButton.setVisibility(View.GONE);
                    activeSwitchPB.setVisibility(View.VISIBLE);

                    objectStaff.setActive(b);

                    if (b)
                    {
                        activeSwitchButton.setChecked(true);
                    }
                    else
                    {
                        activeSwitchButton.setChecked(false);
                    }

                    markAsActive();

                }
            });

            // Same flow as the active switch, using markAsAdmin and adminStatusChanged.
            adminSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    adminSwitchButton.setVisibility(View.GONE);
                    adminSwitchPB.setVisibility(View.VISIBLE);

                    objectStaff.setAdmin(b);

                    if (b)
                    {
                        adminSwitchButton.setChecked(true);
                    }
                    else
                    {
                        adminSwitchButton.setChecked(false);
                    }

                    markAsAdmin();

                }
            });

        }

        // Tapping the image asks ImageHandler for a gallery pick under
        // ID_REQUEST_CODE_GALLERY_PERMISSION; a granted permission result for that code calls
        // selectImage, and the picked image comes back through onActivityResult.
        profileImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                AnalyticsApplication.setEvent(getResources().getString(R.string.profile_image_upload), AnalyticsApplication.EventCategory.CLICK_ACTION);

                handlerProfileImage.selectImageFromGallery(ID_REQUEST_CODE_GALLERY_PERMISSION);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ID_REQUEST_CODE_GALLERY_PERMISSION)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                handlerProfileImage.selectImage(ID_REQUEST_CODE_GALLERY_PERMISSION);
            }
            else
            {
                Toast.makeText(EditProfileActivity.this, "Permission denied for gallery access", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick can deliver null data, which is ignored; otherwise ImageHandler puts
        // the chosen image into profileImageView.
        if ((data != null) && requestCode == ID_REQUEST_CODE_GALLERY_PERMISSION)
        {
            handlerProfileImage.processImageResultFromGallery(data, profileImageView, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from the providers this screen joins on save and on upload, so their later
        // callbacks no longer reach a destroyed activity.
        StaffDataProvider.getInstance().removeObserver(this);

        ImageUploadDtaProvider.getInstance().removeObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.save_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up navigation just closes the screen, without saving or setting a result.
        if (id == android.R.id.home)
        {
            finish();
        }

        if (id == R.id.action_save) {

            AnalyticsApplication.setEvent(getResources().getString(R.string.save_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);

            try
            {
                // The form is copied into objectStaff before serialising, so the JSON carries the
                // edited values.
                setData();

                if (null != objectStaff)
                {
                    JSONObject jsonObject = objectStaff.toJson();

                    String idStaff = objectStaff.getStaffId();

                    // Registered before the request so that the reply reaches staffDataChanged.
                    StaffDataProvider.getInstance().addObserver(this);

                    StaffDataProvider.getInstance().updateStaff(this, jsonObject, idStaff);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setData(int keyIndex, String value) {

    }

    /**
     * Copies the first and last name and the checked button's label text as gender into
     * objectStaff; the gender stays as it was if neither button is checked.
     */
    public void setData()
    {
        if (null != objectStaff)
        {
            objectStaff.setFirstName(firstNameTextInputLayout.getEditText().getText().toString());
            objectStaff.setLastName(lastNameTextInputLayout.getEditText().getText().toString());

            if (maleRadioButton.isChecked())
            {
                objectStaff.setGender(maleRadioButton.getText().toString());
            }

            if (femaleRadioButton.isChecked())
            {
                objectStaff.setGender(femaleRadioButton.getText().toString());
            }
        }
    }

    /**
     * Reply to updateStaff; only a JSONObject is handled, and its message field, named by a string
     * resource, becomes the dialog text. If that field is missing the dialog opens with no
     * message.
     */
    @Override
    public void staffDataChanged(final Object object)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (object instanceof JSONObject)
                {
                    JSONObject jsonObject = (JSONObject)object;

                    String  messagesStr = null;

                    try
                    {
                        messagesStr = jsonObject.getString(getResources().getString(R.string.message));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);

                    builder.setMessage(messagesStr);

                    builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only when editing one's own profile is the edited staff pushed into
                            // UserSingleton. In both cases it is returned to the caller with
                            // result code ADD_UPDATE_REQUEST_CODE, which StaffListFragment waits for.
                            if (isFromNavigation)
                            {
                                UserSingleton.getInstance().setObjStaff(objectStaff);
                            }

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(DashBoardActivity.STAFF_OBJECT_KEY, objectStaff);
                            setResult(StaffListFragment.ADD_UPDATE_REQUEST_CODE,returnIntent);
                            finish();
                        }
                    });
                    // The dialog is not shown once the activity is finishing, since its window
                    // would no longer be valid.
                    if (!EditProfileActivity.this.isFinishing())
                    {
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Starts the download with this activity as both the completion listener and the image
     * observer, so imageHandler receives the bitmap and DownloadtaskCompleteCallBack the file. The
     * doctor object from UserSingleton is passed as the request's source.
     */
    public void setProfileImage(String url)
    {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.objectSource = UserSingleton.getInstance().getObjDoctor();
        networkInteraction.addObserverImage(this);
        networkInteraction.downloadImage(url, this);
    }

    public void setCoverImage(String url)
    {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.objectSource = UserSingleton.getInstance().getObjDoctor();
        networkInteraction.addObserverImage(this);
        networkInteraction.downloadCoverImage(url, this);
    }

    /**
     * Re-encodes the downloaded file as PNG at quality 100 and uploads it as Base64 for the
     * current staff id; flag 0 is Base64.DEFAULT, which inserts line breaks. A null file, or one
     * BitmapFactory cannot decode, gives an empty string, which is still uploaded when objectStaff
     * exists.
     */
    @Override
    public void DownloadtaskCompleteCallBack(File myFile, ImageView imageView)
    {
        String encodedImage = "";

        if (null != myFile)
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(myFile));

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            if (null != myBitmap)
            {
                myBitmap.compress(Bitmap.CompressFormat.PNG,100, byteArrayOutputStream);
            }

            byte[] imageByte = byteArrayOutputStream.toByteArray();

            encodedImage = Base64.encodeToString(imageByte, 0);
        }

        ImageUploadDtaProvider.getInstance().addObserver(this);

        if (null != objectStaff)
        {
            ImageUploadDtaProvider.getInstance().profilePicUpload(this, encodedImage, objectStaff.getStaffId());
        }
    }

    @Override
    public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap myBitmap)
    {
        if (null != profileProgressBar)
        {
            profileProgressBar.setVisibility(View.GONE);
        }

        profileImageView.setImageBitmap(myBitmap);
    }

    @Override
    public void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap myBitmap) {

    }

    /**
     * Upload reply: the returned URL is stored on objectStaff, the same object later returned to
     * the caller after a save.
     */
    @Override
    public void updateProfileImageDataChanged(final JSONObject jsonObject)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    String imageUrl = jsonObject.getString(ImageUploadDtaProvider.UPLOAD_IMAGE_URL_Key);

                    if (null != objectStaff)
                    {
                        objectStaff.setImageURL(imageUrl);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateCoverImageDataChanged(final JSONObject jsonObject)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    jsonObject.getString(ImageUploadDtaProvider.UPLOAD_IMAGE_URL_Key);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateDataChanged() {

    }
    @Override
    public void errorDataChangedParentDoctor(VolleyError volleyError, Activity activity) {

    }

    /**
     * Sends the active flag that the switch listener has already written into objectStaff; the
     * reply arrives in activeStatusChanged.
     */
    public void markAsActive()
    {
        DoctorDataProvider.getInstance().addStatusObserver(this);

        DoctorDataProvider.getInstance().updateDoctorActiveStatus(this, objectStaff.isActive(), objectStaff.getStaffId());
    }

    /**
     * Sends the admin flag already written by the switch listener; the reply arrives in
     * adminStatusChanged.
     */
    public void markAsAdmin()
    {
        DoctorDataProvider.getInstance().addStatusObserver(this);

        DoctorDataProvider.getInstance().updateDoctorAdminStatus(this,objectStaff.isAdmin(), objectStaff.getStaffId());
    }

    /**
     * Posted to the UI thread before touching views; it reverses the hiding done in the active
     * switch listener.
     */
    @Override
    public void activeStatusChanged()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activeSwitchButton.setVisibility(View.VISIBLE);
                activeSwitchPB.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as activeStatusChanged, for the admin switch and its progress bar.
     */
    @Override
    public void adminStatusChanged() {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adminSwitchButton.setVisibility(View.VISIBLE);
                adminSwitchPB.setVisibility(View.GONE);
            }
        });
    }


}
