/*
 * Shows the user's profile: first name, avatar and a button that opens settings. User details are
 * reloaded from UserFactory on view creation, on resume and in updateView, and each time the
 * avatar is redrawn when a path is stored. A long press on the avatar checks the storage
 * permission and, when it is allowed, starts the camera. The camera writes into a new file whose
 * path is stored in the user details before the picture is taken. Inner listeners tie the tab
 * buttons and a view pager to the top tab bar.
 */
package com.jalnelin.android.activity.user_profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.TopTabBarButtons;
import com.jalnelin.android.activity.habit_summary.SettingsFragment;
import com.jalnelin.android.activity.util.PhotoUtils;
import com.jalnelin.android.user.UserDetails;
import com.jalnelin.android.user.UserFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserProfileFragment extends BaseFragment {

    public static final String TAG = "my.profile.frag";
    /**
     * Request code for the camera intent. The result goes to the hosting activity, because the
     * intent is started through getActivity().
     */
    public static final int REQUEST_CAPTURE_IMAGE = 100;
    private UserDetails mUserDetails;
    private ViewPager fragmentViewPager;
    private TopTabBarButtons topTabBarButtons;

    private ImageView mUserIV;
    private ImageView mSetingsIV;
    private TextView userName;
    private View topTabBar;
    private View topTabIndicator;
    private List<TextView> tabButtons;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Created only when missing here; onResume builds a new instance regardless, so the
        // resumed view starts from freshly loaded details.
        if (mUserDetails == null) {
            mUserDetails = UserFactory.createUserDetails(getContext());
        }

        initializeViews(view);
        initUserProfileInfo(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserDetails = UserFactory.createUserDetails(getContext());

        // An empty path means no avatar has been stored, so the image view keeps its layout
        // default.
        if (!mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()).equals("")) {
            PhotoUtils.scaleAndSetUserAvatar(mUserIV, mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()),
                    mUserDetails.getPhotoFromGalery(FacebookSdk.getApplicationContext()));
        }
    }

    private void initializeViews(View view) {
        mSetingsIV = view.findViewById(R.id.settings_image_view);
        mSetingsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsFragment();
            }
        });
    }

    public void showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        // Replaces the activity's main_layout container and adds the transaction to the back
        // stack, so back returns to this profile.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, settingsFragment, "findThisFragment").addToBackStack(null).commit();
    }

    private void initUserProfileInfo(View view) {
        mUserIV = view.findViewById(R.id.user_photo_image_view);
        if (!mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()).equals("")) {
            PhotoUtils.scaleAndSetUserAvatar(mUserIV, mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()),
                    mUserDetails.getPhotoFromGalery(FacebookSdk.getApplicationContext()));
        }

        mUserIV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Above LOLLIPOP, storage write permission is requested at runtime with request
                // code 2, also after an earlier denial. The camera starts only if it is already
                // granted, or on lower levels.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                        ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Request code 2 is separate from REQUEST_CAPTURE_IMAGE. This listener does
                    // not start the camera after requesting, so the user long-presses again once
                    // permission is granted.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                } else {
                    dispatchTakePictureIntent();
                }

                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });


        userName = view.findViewById(R.id.user_name_tv);
        userName.setText(mUserDetails.getFirstName());
    }

    @Override
    public void updateView() {
        // Needs onCreateView to have run, because userName and mUserIV are assigned there.
        mUserDetails = UserFactory.createUserDetails(getContext());
        userName.setText(mUserDetails.getFirstName());
        if (!mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()).equals("")) {
            PhotoUtils.scaleAndSetUserAvatar(mUserIV, mUserDetails.getUserAvatarPath(FacebookSdk.getApplicationContext()),
                    mUserDetails.getPhotoFromGalery(FacebookSdk.getApplicationContext()));
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app can handle the intent, nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // An IOException leaves photoFile null, so the camera is not started and no error is
            // shown.
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared as a content URI from FileProvider under this authority,
                // which has to match a FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                        "com.jalnelin.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                getActivity().startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the photo path in the user details
        mUserDetails.updateCurrentPhoto(FacebookSdk.getApplicationContext(), image.getAbsolutePath());
        return image;
    }

    // Listeners for the top tab bar and its view pager
    private class OnTabClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // The tab's position in tabButtons is used as the pager page index.
            int clickedItem = tabButtons.indexOf(v);
            fragmentViewPager.setCurrentItem(clickedItem);
        }
    }

    private class OnCustomPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // i is the left page and v the scroll fraction, so rounding switches the highlighted
            // tab halfway through a swipe: page 1 with offset 0.6 gives round(1.6) = 2, and with
            // offset 0.4 it gives 1.
            topTabBarButtons.tabChangedTo(Math.round(i + v));
        }

        @Override
        public void onPageSelected(int i) {
        }
    }
}
