/*
 * Static helpers that build, wire and immediately show the app's dialogs. None of them return the
 * dialog, so callers cannot keep a handle. Simple confirmations use AlertDialog.Builder with the
 * AlertDialogStyle theme. Custom ones inflate a layout into an AppCompatDialog with no title,
 * either by hand or through JalneLinDialogBuilder. Button handlers dismiss the dialog, log events
 * through an EventLogger, or call a listener the caller supplied. Some prompt text is looked up by
 * resource name through MultiProjectUtils with the Facebook SDK's application context.
 */
package com.jalnelin.android.activity.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.facebook.FacebookSdk;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class JalneLinDialogs {

    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        // AlertDialog buttons dismiss the dialog after their listener runs, so onClickListener
        // only adds behaviour.
        builder.setPositiveButton("OK", onClickListener);
        builder.show();
    }

    public static void showAskForFeedbackDialog(final AppCompatActivity activity) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);
        View contentView = activity.getLayoutInflater().inflate(R.layout.send_us_feedback_dialog, null);
        TextView questionTextView = contentView.findViewById(R.id.send_us_feedback_dialog_question_tv);
        // The question text is looked up by resource name, not by a generated R id.
        questionTextView.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "what_can_we_do_to_make_you_happy"));
        Button sendButton = contentView.findViewById(R.id.sendFeedbackButton);
        final EditText userFeedbackEditText = contentView.findViewById(R.id.userFeedback);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no length check, so an empty field is still logged as feedback.
                String text = userFeedbackEditText.getText().toString();
                EventLogger eventLogger = EventFactory.createEventLogger(FacebookSdk.getApplicationContext());
                // Each feedback entry is tagged with the device UUID from DeviceUuidFactory.
                eventLogger.logFeedback(text, new DeviceUuidFactory(activity.getApplicationContext()).getDeviceUuid().toString()); // TODO: abstract this to be an agent function: getuuid
                Toast.makeText(activity.getApplicationContext(), R.string.after_feedback_sent_message, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // The no-title feature is requested before setContentView, as Android requires.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Unlike the builder dialogs, a tap outside closes this one without sending.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showAskToRateDialog(AppCompatActivity activity, final AskToRateApplyListener onAskToRateListener) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);
        View contentView = activity.getLayoutInflater().inflate(R.layout.ask_to_rate_app_dialog, null);
        TextView questionTextView = contentView.findViewById(R.id.ask_to_rate_question_tv);
        questionTextView.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "how_would_you_rate"));
        // If the layout starts this button as GONE, it stays hidden until the first rating change.
        final Button sendButton = contentView.findViewById(R.id.sendRateButton);
        final AppCompatRatingBar ratingBar = contentView.findViewById(R.id.app_rating_bar);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The float rating is truncated, so 3.5 stars is reported as 3. The dialog is
                // dismissed before the listener runs.
                int rating = (int) ratingBar.getRating();
                onAskToRateListener.onRate(rating);
            }
        });

        RatingBar.OnRatingBarChangeListener ratingBarTouched = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // It only ever reveals the button: the first change shows it and later changes do
                // nothing.
                if (sendButton.getVisibility() == View.GONE) {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        };

        ratingBar.setOnRatingBarChangeListener(ratingBarTouched);

        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showAskToRateOnAppStoreDialog(final AbstractJalneLinActivity activity) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.ask_to_store_rate_dialog, null);

        View dismissButton = dialogView.findViewById(R.id.dismiss_store_rate);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the choice with the user's uuid before dismissing, and does nothing else.
                activity.getEventLogger().logClickedRateLater(activity.getUuid());
                dialog.dismiss();
            }
        });

        View acceptButton = dialogView.findViewById(R.id.accept_store_rate);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getEventLogger().logClickedRateNow(activity.getUuid());
                // Builds a market: link for this app's own package. If no installed app handles
                // it, startActivity throws ActivityNotFoundException before the dialog is
                // dismissed.
                String url = "market://details?id=" + activity.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Outside taps do not close it, so one of the two buttons or the Back key is needed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so only OK or CANCEL closes it. The caller's OK listener
     * does the deletion, and the dialog then dismisses itself.
     */
    public static void showConfirmDeleteHabitDialog(AppCompatActivity activity, DialogInterface.OnClickListener okDialogOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setPositiveButton("OK", okDialogOnClickListener);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setTitle("Please confirm");
        builder.setMessage("Are you sure?");

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same pattern as the delete confirmation, with the app name as the title. Logging out is left
     * to the caller's OK listener.
     */
    public static void showConfirmLogoutButton(AppCompatActivity activity, DialogInterface.OnClickListener okDialogOnClickListener) {
        new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setPositiveButton("OK", okDialogOnClickListener)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage("Are you sure you want to log out?")
                .create()
                .show();

    }

    /**
     * A hand-built version of the JalneLinDialogBuilder setup: no title, a transparent background,
     * outside taps ignored, and only Done closes it apart from Back.
     */
    public static void showDailyWelcomeDialog(final AppCompatActivity activity) {
        final AppCompatDialog dailyWelcomeDialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.daily_welcome_dialog, null);

        View doneButton = dialogView.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailyWelcomeDialog.dismiss();
            }
        });
        dailyWelcomeDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dailyWelcomeDialog.setContentView(dialogView);
        dailyWelcomeDialog.setCanceledOnTouchOutside(false);


        Window dialogWindow = dailyWelcomeDialog.getWindow();
        if (dialogWindow != null) {
            dailyWelcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dailyWelcomeDialog.show();
    }


    /**
     * Built through JalneLinDialogBuilder, so it has no title, a transparent background, and
     * ignores outside taps.
     */
    public static void showFirstHabitDialog(AppCompatActivity activity) {
        new JalneLinDialogBuilder(activity, R.layout.first_habit_show_dialog)
                .dismissOnViewClick(R.id.doneButton).build().show();
    }

    public static void showPromoCodeRequestDialog(AppCompatActivity activity, View.OnClickListener listener) {
        // Cancel just closes the dialog. Confirm closes it and then calls the caller's listener
        // with the confirm button as the view.
        new JalneLinDialogBuilder(activity, R.layout.promo_code_dialog)
                .dismissOnViewClick(R.id.cancel_button)
                .onViewClickActionWithDismiss(R.id.confirm_button, listener)
                .build()
                .show();
    }

    /**
     * Outside-touch cancel is not set here, so it follows the theme default, and the background is
     * not made transparent.
     */
    public static void showResetPasswordSuccessDialog(final AppCompatActivity activity) {
        final AppCompatDialog resetPasswordSuccessDialog = new AppCompatDialog(activity, R.style.AlertDialogStyle);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.lp_reset_password_success_dialog, null);

        View doneButton = dialogView.findViewById(R.id.lpDialogGotIt);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPasswordSuccessDialog.dismiss();
            }
        });
        resetPasswordSuccessDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        resetPasswordSuccessDialog.setContentView(dialogView);

        resetPasswordSuccessDialog.show();
    }

    public static void showTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener, int hourOfDay, int minutes) {
        // hourOfDay (0–23) and minutes (0–59) are the initial values. 12- or 24-hour mode follows
        // the device setting.
        TimePickerDialog tpd = new TimePickerDialog(context, R.style.TimePickerDialogTheme, onTimeSetListener, hourOfDay, minutes, DateFormat.is24HourFormat(context));
        // Applied to the window before show(), on the dialog that was just constructed.
        tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        tpd.show();
    }

}
