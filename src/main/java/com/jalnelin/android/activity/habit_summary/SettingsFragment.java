/*
 * Builds the settings screen: it shows the account tier, login provider, first name and the daily
 * reminder switch and time, and sends taps to the about, legal, purchase, promo code, contact and
 * logout flows. onCreateView inflates the themed layout and binds views and listeners once.
 * onResume reloads the user settings, account and event logger on every resume and refreshes the
 * account, reminder, login and name views from them, so those fields are null until the first
 * resume. One onClick dispatches by view id. A promo code goes from a dialog button to the
 * scheduler, comes back through a listener that shows the answer on the UI thread, and on OK is
 * applied to the user repository.
 */
package com.jalnelin.android.activity.habit_summary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.common.base.Optional;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.about.AboutActivity;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.user.AllPremiumPlansActivity;
import com.jalnelin.android.activity.user.ContactUsActivity;
import com.jalnelin.android.activity.user.GetFreeAccessActivity;
import com.jalnelin.android.activity.user.RestorePurchaseActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.web.WebViewActivity;
import com.jalnelin.android.application.NotificationEventsReceiver;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.action.Action;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.user.UserAccount;
import com.jalnelin.android.model.user.UserSettings;
import com.jalnelin.android.model.user.UserUtils;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.repository.UserSettingsRepository;
import com.jalnelin.android.service.promo_code.PromoCodeRequestListener;
import com.jalnelin.android.service.promo_code.PromoCodeResponse;
import com.jalnelin.android.user.UserDetails;
import com.jalnelin.android.user.UserFactory;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fragment that is also the click listener for most of its own buttons; the id checks in onClick
 * must cover every view registered in addListenerToSettingsButtons.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "settings.frag";
    /**
     * Request code for the gallery pick; it is passed to the host activity's
     * startActivityForResult, so the picked image arrives in the activity's result callback, not
     * in this fragment's.
     */
    private static final int RESULT_LOAD_IMAGE = 101;
    /**
     * The repository, settings and logger are replaced on each onResume, so a save always goes
     * through the repository that loaded the current settings object.
     */
    private UserSettingsRepository userSettingsRepository;
    private UserSettings userSettings;
    private EventLogger eventLogger;
    private SwitchCompat dailySettingsSwitch;
    private TextView userTypeTextView;
    private TextView loginTypeLabel;
    private TextView loginTypeDetailsLabel;
    private TextView nameTypeDetailsLabel;
    /**
     * Created lazily in onCreateView or onResume, whichever runs first, and then kept for the life
     * of the fragment instance.
     */
    private UserDetails mUserDetails;
    private TextView notLoggedInDescription;
    private TextView upgradeNowButton;
    private TextView getFreeAccessButton;
    private TextView dailyPushHourTextView;
    private TextView promoCodeButton;
    private TextView changeAvatarLabel;
    private TextView restorePurchaseButton;

    private View upgradeNowDivider;
    private View restorePurchaseDivider;

    /**
     * Device id computed once in onCreate and passed with every reminder toggle event.
     */
    private String uuid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cloning the inflater with a themed context applies the settings style to this layout
        // only, without changing the host activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.SettingsFragmentStyle));
        View rootView = localInflater.inflate(R.layout.fragment_settings, container, false);

        setupSystemBarColor();
        // The null check keeps an instance created earlier (for example by onResume before a view
        // rebuild) rather than replacing it.
        if (mUserDetails == null) {
            mUserDetails = UserFactory.createUserDetails(getContext());
        }

        nameTypeDetailsLabel = rootView.findViewById(R.id.sfNameTypeDetailLabel);
        nameTypeDetailsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openAlertForName();
            }
        });

        TextView sfAboutButtonText = rootView.findViewById(R.id.sfAboutButton);
        // The about label text is looked up by resource name through the project utility rather
        // than by a fixed id, so each flavour can supply its own string.
        sfAboutButtonText.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "sfAboutButtonText"));

        loginTypeLabel = rootView.findViewById(R.id.sfLoginTypeLabel);
        loginTypeDetailsLabel = rootView.findViewById(R.id.sfLoginTypeDetailLabel);
        notLoggedInDescription = rootView.findViewById(R.id.sfNotLoggedInDescription);
        dailySettingsSwitch = rootView.findViewById(R.id.saDailyReminderSwitch);
        userTypeTextView = rootView.findViewById(R.id.sfUserType);
        upgradeNowButton = rootView.findViewById(R.id.sfUpgradeNowButton);
        restorePurchaseButton = rootView.findViewById(R.id.sfRestorePurchase);
        getFreeAccessButton = rootView.findViewById(R.id.sfGetFreeAccess);
        dailyPushHourTextView = rootView.findViewById(R.id.sfRemindMeTime);
        promoCodeButton = rootView.findViewById(R.id.sfPromoCode);
        changeAvatarLabel = rootView.findViewById(R.id.sfAvatarTypeLabel);

        changeAvatarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhotoFromGalery();
            }
        });

        upgradeNowDivider = rootView.findViewById(R.id.upgrade_now_divider);
        restorePurchaseDivider = rootView.findViewById(R.id.restore_purchase_divider);


        // Must run after promoCodeButton, upgradeNowButton, dailyPushHourTextView and
        // getFreeAccessButton are assigned above, because the method sets listeners on those
        // fields directly.
        addListenerToSettingsButtons(rootView);
        // Hides the purchase rows for the mentor flavour right away; onResume repeats this after
        // refreshPremiumViews has set them visible again.
        customizationForProductivityMentor();

        return rootView;
    }

    /**
     * Shows a dialog prefilled with the current first name; OK saves whatever was typed, an empty
     * string included, and Cancel discards it.
     */
    private void openAlertForName() {
        // The context is captured when the dialog opens and reused in the OK handler to save the
        // name.
        final Context context = getContext();
        LayoutInflater li = LayoutInflater.from(context);
        View alertEditItemLayout = li.inflate(R.layout.alert_edit_item, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext());
        alertDialogBuilder.setView(alertEditItemLayout);
        TextView title = alertEditItemLayout.findViewById(R.id.title_tv);
        title.setText(R.string.settings_fragment_your_name);

        final EditText userInput = alertEditItemLayout.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(mUserDetails.getFirstName());
        // Not cancelable, so back or an outside tap does not close it; only OK or Cancel end the
        // dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The host cast assumes an AbstractJalneLinActivity; the null
                                // check only covers a detached fragment.
                                if (getActivity() != null) {
                                    ((AbstractJalneLinActivity) getActivity()).setExtendedLogs(true);
                                }
                                mUserDetails.updateFirstName(context, userInput.getText().toString());
                                // The label is updated right away from mUserDetails, so it shows
                                // the new name without waiting for the next resume.
                                refreshNameType();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // The productivity mentor flavour has no purchase options
    private void customizationForProductivityMentor() {
        String projectName = MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext());
        if (projectName.equals("_productivitymentor")) {
            upgradeNowDivider.setVisibility(View.GONE);
            upgradeNowButton.setVisibility(View.GONE);
            restorePurchaseButton.setVisibility(View.GONE);
            restorePurchaseDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mUserDetails == null) {
            mUserDetails = UserFactory.createUserDetails(getContext());
        }
        // Reloaded on every resume so changes made on other screens, such as a purchase or a trial
        // granted through a promo code, show when the user returns.
        userSettingsRepository = RepositoryFactory.getUserSettingsRepository(getContext());
        userSettings = userSettingsRepository.loadUserSettings();
        eventLogger = EventFactory.createEventLogger(getContext());

        UserRepository userRepository = RepositoryFactory.getUserRepository(getContext());
        UserAccount userAccount = userRepository.loadUserAccount();
        // The order matters: customizationForProductivityMentor runs last so its hiding overrides
        // the VISIBLE states set here.
        refreshPremiumViews(userAccount);

        refreshPushNotificationSwitcher();
        refreshPushNotificationHour();
        refreshLoginType();
        refreshNameType();

        customizationForProductivityMentor();
    }

    @Override
    public void updateView() {

    }

    /**
     * Logs out only after the user confirms; the current screen is then replaced by the
     * authorization screen, started with a flag marking that it came from settings.
     */
    public void askBeforeLogout() {
        JalneLinDialogs.showConfirmLogoutButton((AppCompatActivity) getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign-out runs before the authorization activity starts and before the host
                // finishes.
                logout();
                startActivity(new Intent(getActivity(), AuthorizationActivity.class).putExtra("from.settings.started", true));
                getActivity().finish();
            }
        });
    }

    /**
     * Formats only the stored hour and minute in the device's short time style; the date part of
     * the Date is a placeholder and is never shown.
     */
    void refreshPushNotificationHour() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Year 0, month 0 and day 0 are offsets from 1900, so the date rolls back to the last day
        // of 1899; with hour 9 and minute 5 an English US locale shows 9:05 AM.
        Date time = new Date(0, 0, 0, userSettings.getDailyTipPushHour(), userSettings.getDailyTipPushMinute());
        String dateFormatted = format.format(time);
        dailyPushHourTextView.setText(dateFormatted);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here, including the name and avatar labels, have their own listeners and
        // are ignored.
        int id = view.getId();
        if (id == R.id.sfAboutButton) {
            getContext().startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (id == R.id.sfLogout) {
            askBeforeLogout();
        } else if (id == R.id.sfTermsOfUseButton) {
            goToTermsOfService();
        } else if (id == R.id.sfPrivacyPolicyButton) {
            goToPrivacyPolicy();
        } else if (id == R.id.sfUpgradeNowButton) {
            upgradeToPremium();
        } else if (id == R.id.sfGetFreeAccess) {
            getFreeAccess();
        } else if (id == R.id.sfRemindMeTime) {
            // The picker starts at the stored time; the chosen time is handled by OnHourSelected,
            // which receives this fragment.
            JalneLinDialogs.showTimePickerDialog(getActivity(), new OnHourSelected(this), getUserSettings().getDailyTipPushHour(), getUserSettings().getDailyTipPushMinute());
        } else if (id == R.id.sfRestorePurchase) {
            restorePurchase();
        } else if (id == R.id.sfPromoCode) {
            usePromoCodeClicked();
        } else if (id == R.id.contact_us_tv) {
            contactUs();
        }
    }

    /**
     * The first six views are found by id only to attach the listener, while the last four are
     * fields also changed elsewhere in this class.
     */
    private void addListenerToSettingsButtons(View rootView) {
        rootView.findViewById(R.id.sfAboutButton).setOnClickListener(this);
        rootView.findViewById(R.id.sfLogout).setOnClickListener(this);
        rootView.findViewById(R.id.sfTermsOfUseButton).setOnClickListener(this);
        rootView.findViewById(R.id.sfPrivacyPolicyButton).setOnClickListener(this);
        rootView.findViewById(R.id.sfRestorePurchase).setOnClickListener(this);
        rootView.findViewById(R.id.contact_us_tv).setOnClickListener(this);
        promoCodeButton.setOnClickListener(this);
        upgradeNowButton.setOnClickListener(this);
        dailyPushHourTextView.setOnClickListener(this);
        getFreeAccessButton.setOnClickListener(this);
    }

    private void goToPrivacyPolicy() {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        // The web view screen reads the page address from the "URL" extra; the terms page uses the
        // same key.
        i.putExtra("URL", getResources().getString(R.string.hrPrivacyPolicyLink));
        startActivity(i);
    }

    private void setupSystemBarColor() {
        // Only applied on API 23 and above; older devices keep the activity's own status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    private void goToTermsOfService() {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("URL", getResources().getString(R.string.hrTermsOfServiceLink));

        startActivity(i);
    }

    private void upgradeToPremium() {
        startActivity(new Intent(getActivity(), AllPremiumPlansActivity.class));
    }

    private void getFreeAccess() {
        startActivity(new Intent(getActivity(), GetFreeAccessActivity.class));
    }

    private void restorePurchase() {
        startActivity(new Intent(getActivity(), RestorePurchaseActivity.class));
    }

    private void contactUs(){
        startActivity(new Intent(getActivity(), ContactUsActivity.class));
    }

    private void usePromoCodeClicked() {
        // The listener is given the id of the code input so it can find that field from the tapped
        // button.
        JalneLinDialogs.showPromoCodeRequestDialog((AbstractJalneLinActivity) getActivity(), new PromoCodeTypedListener(R.id.promoCodeInput));
    }

    /**
     * The order of steps: local evaluation data and preferences first, then the reminder
     * broadcast, then the push email, Facebook and Firebase sign-outs.
     */
    private void logout() {
        clearDataFromPersonalDateFromDatabase();
        // An explicit broadcast to the app's notification receiver with the
        // REMOVE_DAILY_NOTIFICATION action, so the daily reminder tagged "push-notification" is
        // removed for the next user.
        getActivity().sendBroadcast(new Intent(getActivity(), NotificationEventsReceiver.class)
                .setAction(Action.REMOVE_DAILY_NOTIFICATION.name())
                .putExtra(NotificationEventsReceiver.EXTRA_PUSH_TAG, "push-notification"));
        LoginManager loginManager = LoginManager.getInstance();
        OneSignal.logoutEmail();
        if (loginManager != null) {
            loginManager.logOut();
        }
        // Firebase sign-out is skipped when no user is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    /**
     * Deletes all stored evaluation results and answers, and sets both flags in "user_auth_data"
     * to true rather than removing them.
     */
    private void clearDataFromPersonalDateFromDatabase() {
        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(getContext())).deleteAll();
        EvaluationFactory.getEvaluationAnswers(RepositoryFactory.getEvaluationAnswerDao(getContext())).deleteAll();

        SharedPreferences userAuthData = FacebookSdk.getApplicationContext()
                .getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userAuthData.edit();
        editor.putBoolean("FIRST_DATE_SEND", true);
        editor.putBoolean("EXTENDED_LOGS", true);
        // apply writes the preferences in the background, so the call returns before they reach
        // disk.
        editor.apply();
    }


    /**
     * Maps the Firebase providers to a label: a list containing "facebook.com" gives Facebook, any
     * other list, even an empty one, gives email, and no user or a null list gives absent.
     */
    private Optional<String> resolveLoginProviderName() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return Optional.absent();
        }
        // The current user is read a second time here; the null check above tests the first read.
        List<String> providers = FirebaseAuth.getInstance().getCurrentUser().getProviders();
        if (providers != null) {
            String fb = "facebook.com";
            if (!providers.contains(fb)) {
                return Optional.of("email");
            } else {
                return Optional.of("Facebook");
            }
        }
        return Optional.absent();
    }

    private String getUsername() {
        UserDetails userDetails = UserFactory.createUserDetails(getActivity());
        // Prefers the email, then the display name, and falls back to an empty string, so the
        // label is never given null.
        return userDetails.getEmail().or(userDetails.getDisplayName()).or("");
    }

    /**
     * With a provider the label reads "logged via" that provider, otherwise the plain "logged as"
     * text; both cases then show the username.
     */
    private void refreshLoginType() {
        Optional<String> loginTypeOptional = resolveLoginProviderName();
        if (loginTypeOptional.isPresent()) {
            loginTypeLabel.setText(getResources().getString(R.string.sfLoggedVia, loginTypeOptional.get()));
        } else {
            loginTypeLabel.setText(getResources().getString(R.string.sfLoggedAs));
        }
        String username = getUsername();
        loginTypeDetailsLabel.setText(username);
        // Clearing the listener and hiding the not-logged-in note leave the detail label as plain
        // text.
        loginTypeDetailsLabel.setOnClickListener(null);
        notLoggedInDescription.setVisibility(View.GONE);
    }

    private void refreshNameType() {
        nameTypeDetailsLabel.setText(mUserDetails.getFirstName());
    }

    private void refreshPushNotificationSwitcher() {
        // The stored state is applied with no listener attached, neither an earlier resume's nor
        // this one's, so loading it is not recorded as a user toggle.
        dailySettingsSwitch.setOnCheckedChangeListener(null);
        dailySettingsSwitch.setChecked(userSettings.isDailyTipPushEnabled());
        dailySettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle updates the settings, logs an event with the device uuid, saves, and
                // then asks the host to refresh the user and send its app state to Firebase.
                if (isChecked) {
                    userSettings.enableDailyTipNotification();
                    eventLogger.dailyTipNotificationWasEnabled(uuid);
                } else {
                    userSettings.disableDailyTipNotification();
                    eventLogger.dailyTipNotificationWasDisabled(uuid);
                }
                userSettingsRepository.saveUserSettings(userSettings);

                // The host is cast to MainUserActivity; a null check covers only the case where
                // the fragment is detached when the switch changes.
                MainUserActivity mainUserActivity = (MainUserActivity) getActivity();
                if (mainUserActivity != null) {
                    mainUserActivity.refreshUser();
                    mainUserActivity.sendUserAppStateToFirebase(false);
                }
            }
        });
    }

    /**
     * Free and trial accounts both show the upgrade, free access, restore and promo code rows; any
     * other account is treated as premium and all four are hidden.
     */
    private void refreshPremiumViews(UserAccount userAccount) {
        if (userAccount.isFreeUser()) {
            String projectName = MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext());
            // In the mentor flavour a free account is labelled as a trial member.
            if (projectName.equals("_productivitymentor")) {
                userTypeTextView.setText(getResources().getString(R.string.sfTrialMember));
            } else {
                userTypeTextView.setText(getResources().getString(R.string.sfFreeMember));
            }
            upgradeNowButton.setVisibility(View.VISIBLE);
            getFreeAccessButton.setVisibility(View.VISIBLE);
            restorePurchaseButton.setVisibility(View.VISIBLE);
            promoCodeButton.setVisibility(View.VISIBLE);
        } else if (userAccount.isTrialUser()) {
            userTypeTextView.setText(getResources().getString(R.string.sfTrialMember));
            upgradeNowButton.setVisibility(View.VISIBLE);
            getFreeAccessButton.setVisibility(View.VISIBLE);
            restorePurchaseButton.setVisibility(View.VISIBLE);
            promoCodeButton.setVisibility(View.VISIBLE);
        } else {
            userTypeTextView.setText(getResources().getString(R.string.sfPremiumMember));
            upgradeNowButton.setVisibility(View.GONE);
            getFreeAccessButton.setVisibility(View.GONE);
            restorePurchaseButton.setVisibility(View.GONE);
            promoCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private accessors give same-package classes the state loaded in onResume; each
     * returns null before the first resume.
     */
    EventLogger getEventLogger() {
        return eventLogger;
    }

    UserSettings getUserSettings() {
        return userSettings;
    }

    UserSettingsRepository getUserSettingsRepository() {
        return userSettingsRepository;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so uuid is set before any switch listener can log with it.
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getContext());
        uuid = deviceUuidFactory.getDeviceUuid().toString();
    }

    private void getPhotoFromGalery() {
        // Without the permission, a request with code 2 is made on every tap, also after an earlier
        // denial. The permission result goes to the host activity.
        if (ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        } else {
            // Opens the system picker for images in shared storage; the result goes to the host
            // activity under RESULT_LOAD_IMAGE.
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * Starts the camera only when some app can handle the capture intent; if the target file
     * cannot be created, the IOException leaves photoFile null and nothing starts.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the app manifest,
                // otherwise getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                        "com.jalnelin.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result goes to the host activity, as with the gallery pick.
                getActivity().startActivityForResult(takePictureIntent, MainUserActivity.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The prefix uses a yyyyMMdd_HHmmss timestamp, and createTempFile appends random digits
        // before ".jpg", so two files in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null, and createTempFile then falls back to the system
        // temp directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        // The path is stored as the current photo as soon as the empty file exists, before the
        // camera has written anything to it.
        mUserDetails.updateCurrentPhoto(FacebookSdk.getApplicationContext(), image.getAbsolutePath());
        return image;
    }

    /**
     * Click listener for the promo code dialog's submit button; it reads the typed code and starts
     * a request.
     */
    private class PromoCodeTypedListener implements View.OnClickListener {
        private int inputId;

        PromoCodeTypedListener(int inputId) {
            this.inputId = inputId;
        }

        // The input field sits two levels above the button in the dialog layout
        private EditText getEditTextUsingButtonView(View view) {
            // Both casts assume the dialog layout: the button's grandparent must be a LinearLayout
            // that contains the input with inputId.
            LinearLayout linear = (LinearLayout) view.getParent().getParent();
            return linear.findViewById(inputId);
        }

        @Override
        public void onClick(View view) {
            String typedCode = getEditTextUsingButtonView(view).getText().toString();

            // An empty code sends no request; text with only spaces is not trimmed and is sent as
            // typed.
            if (!typedCode.isEmpty()) {
                JalneLinScheduler.getInstance().schedulePromoCodeRequest(getContext(), typedCode, new PromoCodeListener());
            }
        }
    }

    /**
     * Receives the promo code result from the scheduler and shows it as an alert under the promo
     * code title.
     */
    private class PromoCodeListener implements PromoCodeRequestListener {
        private String dialogTitle;

        PromoCodeListener() {
            // The title is resolved when the request is made, while the fragment is still
            // attached, so callbacks need no context to build it.
            this.dialogTitle = getContext().getString(R.string.promoCode);
        }

        @Override
        public void success(final PromoCodeResponse response) {
            // The scheduler may call back off the main thread, so dialogs are shown via
            // runOnUiThread. When the user has left the settings screen, no answer is shown.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The OK button applies the response's trial days and price code through
                    // PromoCodeAlertOkClickListener.
                    JalneLinDialogs.showAlert(activity, dialogTitle, response.getMessage(), new PromoCodeAlertOkClickListener(response));
                }
            });
        }

        @Override
        public void failed(final Exception e) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure shows only the exception message, and OK changes nothing.
                    JalneLinDialogs.showAlert(activity, dialogTitle, e.getMessage(), null);
                }
            });
        }
    }

    /**
     * Applies a successful promo code when the user taps OK; a response can grant both a trial and
     * a discount code.
     */
    private class PromoCodeAlertOkClickListener implements DialogInterface.OnClickListener {
        private PromoCodeResponse response;

        PromoCodeAlertOkClickListener(PromoCodeResponse response) {
            this.response = response;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // When the fragment is detached by the time OK is tapped, nothing is applied.
            if (getContext() == null) {
                return;
            }
            UserRepository userRepository = RepositoryFactory.getUserRepository(getContext());
            // Zero free days means no trial; any other value is passed to giveTrial as is.
            if (response.getFreeDaysOfTrial() != 0L) {
                UserUtils.giveTrial(userRepository, response.getFreeDaysOfTrial());
            }

            if (response.getPriceCode() != null) {
                // The discount code is stored before the premium plans screen opens, so that
                // screen can read it.
                userRepository.setPremiumDiscountPurchaseCode(response.getPriceCode());
                upgradeToPremium();
            }
        }
    }
}
