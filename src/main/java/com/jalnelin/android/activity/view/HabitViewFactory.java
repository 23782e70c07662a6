/*
 * Builds the list rows and the full detail pages for habits by inflating layouts and filling them
 * from a Habit and the user's stored UserHabit. Detail pages read the user repository at once.
 * They then run two chained evaluation lookups on the io scheduler and deliver the results on the
 * main thread, where they set the progress ring and the info box text. The inner listener classes
 * each keep only a habit id. When the user acts, they reload the UserHabit, change it and write it
 * back through the repository. For push settings they also arm the daily notification through
 * JalneLinScheduler.
 */
package com.jalnelin.android.activity.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.dialog.JalneLinDialogs;
import com.jalnelin.android.activity.evaluation.EvaluationQuestionsActivity;
import com.jalnelin.android.activity.paths.PathUtils;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.util.LinearLayoutMoreContentAvailable;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.habit.UserHabitUtils;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class HabitViewFactory {

    /**
     * Hands the top and bottom list indicators and the details scroll view to a new
     * LinearLayoutMoreContentAvailable; the instance is not stored here.
     */
    private static void addMoreItemListener(View view) {
        View topListIndicator = view.findViewById(R.id.habitTopListIndicator);
        View bottomListIndicator = view.findViewById(R.id.habitBottomListIndicator);
        ScrollView scrollView = view.findViewById(R.id.habitDetailsScroll);
        new LinearLayoutMoreContentAvailable(topListIndicator, bottomListIndicator, scrollView);
    }

    /**
     * Formats only the time of day, in the locale's short style. The deprecated Date constructor
     * fixes the date part (year 0 means 1900), and only hour and minute affect the label; for
     * example 14 and 5 give "2:05 PM" in a US locale.
     */
    private static void changePushTimeInLabel(TextView pushTime, int hour, int minute) {
        DateFormat sdf = DateFormat.getTimeInstance(DateFormat.SHORT);
        //noinspection deprecation
        Date date = new Date(0, 0, 0, hour, minute);
        pushTime.setText(sdf.format(date));
    }

    /**
     * Falls back to 8:00 when no notification time is stored, the same default
     * OnPushTimeClickListener offers in the picker.
     */
    private static void changePushTimeInLabel(UserHabit userHabit, TextView button) {
        int hour = 8;
        int minute = 0;
        UserHabitPushNotificationTime pnTime = userHabit.getPushNotificationTime();
        if (pnTime != null) {
            hour = pnTime.getHour();
            minute = pnTime.getMinute();
        }
        changePushTimeInLabel(button, hour, minute);
    }

    /**
     * Returns null for a null habit. Locked rows end with a padlock and unlocked rows with a
     * chevron, both tinted the same translucent black. The habit id is put in the view tag so a
     * click handler can tell which habit was tapped.
     */
    public static View createChapterHabitView(Context context, Habit habit, ViewGroup parent, boolean isLocked, int categoryId) {
        if (habit == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.hs_user_habit_row, parent, false);
        ((TextView) view.findViewById(R.id.hsHabitShortTitle)).setText(habit.getTitle());
        ImageView categoryImage = view.findViewById(R.id.hsHabitCategoryImage);
        categoryImage.setClipToOutline(true);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_habit_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context).load(habit.getThumbnail()).apply(requestOptions).into(categoryImage);
        categoryImage.setColorFilter(PathUtils.getColorFilter(context, categoryId));

        view.setTag(habit.getId());

        ImageView padlockImg = view.findViewById(R.id.hsPadlockImage);
        Drawable padlock;
        if (isLocked) {
            padlock = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icons8padlock);
        } else {
            padlock = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_chevron_right);
        }
        // MULTIPLY blends the icon with the tint colour, so the icon keeps its shape and only its
        // colour is darkened.
        padlock.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.blackColor33Alpha), PorterDuff.Mode.MULTIPLY);
        padlockImg.setImageDrawable(padlock);

        return view;
    }

    /**
     * A tap on the evaluation info box opens the questionnaire for this habit. The box's text and
     * visibility are set later, when the asynchronous lookup in fillHabitViewDetails returns.
     */
    static View createHabitDetailsView(Context context, ViewGroup parent, Habit habit, boolean isActive) {
        View view = LayoutInflater.from(context).inflate(R.layout.habit_view, parent, false);

        TextView infoBox = view.findViewById(R.id.evaluation_info_tv);
        infoBox.setOnClickListener(v -> onEvaluationButtonClick(v, habit));

        fillHabitViewDetails(context, view, habit, isActive);

        return view;
    }

    /**
     * Uses the same row layout as createChapterHabitView, but the end icon is always the chevron.
     * Active habits hide that chevron and show the progress ring and stars instead; inactive
     * habits hide both.
     */
    static View createUserHabitView(Context context, Habit habit, ViewGroup parent, View.OnClickListener clickListener, boolean isActive, int categoryId) {
        View view = LayoutInflater.from(context).inflate(R.layout.hs_user_habit_row, parent, false);
        view.setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.hsHabitShortTitle)).setText(habit.getTitle());
        ImageView categoryImage = view.findViewById(R.id.hsHabitCategoryImage);
        categoryImage.setClipToOutline(true);
        ImageView padlockImg = view.findViewById(R.id.hsPadlockImage);
        View progressView = view.findViewById(R.id.habitProgress);
        View starsLayout = view.findViewById(R.id.stars_layout);
        RelativeLayout contentLayout = view.findViewById(R.id.hsContentLayout);

        Drawable padlock = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_chevron_right);
        padlock.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.blackColor33Alpha), PorterDuff.Mode.MULTIPLY);
        padlockImg.setImageDrawable(padlock);

        if (isActive) {
            progressView.setVisibility(View.VISIBLE);
            starsLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.hsPadlockImage).setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            starsLayout.setVisibility(View.GONE);
        }

        // Anchoring the content both LEFT_OF and START_OF the end icon keeps it beside that icon
        // in left-to-right and right-to-left layouts.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, padlockImg.getId());

        params.addRule(RelativeLayout.START_OF, padlockImg.getId());
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_habit_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context).load(habit.getThumbnail()).apply(requestOptions).into(categoryImage);
        categoryImage.setColorFilter(PathUtils.getColorFilter(context, categoryId));

        view.setTag(habit.getId());

        return view;
    }

    /**
     * A view's context can be a ContextWrapper, such as a themed wrapper, around the activity.
     * This unwraps the chain until it reaches an AbstractJalneLinActivity, and throws if the
     * chain ends without one.
     */
    private static AbstractJalneLinActivity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AbstractJalneLinActivity) {
                return (AbstractJalneLinActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new RuntimeException("Couldn't cast context as AbstractJalneLinActivity");
    }

    /**
     * The UserHabit is read once here. When it is null or completed, the push controls and the
     * note field are hidden. showTopCover decides whether the book cover banner is loaded.
     */
    private static void fillHabitViewDetails(Context context, View habitDetailsView, Habit habit, boolean showTopCover) {
        UserHabit userHabit = RepositoryFactory.getUserRepository(context).getUserHabit(habit.getId());
        String stringEHBookTitleAndAuthor = context.getResources().getString(R.string.epHabitBookTitleAndAuthor);

        ((TextView) habitDetailsView.findViewById(R.id.habitTopTitle)).setText(habit.getTitle());

        CircleProgressView progressResult = habitDetailsView.findViewById(R.id.habitProgress);
        // Today's date is captured when the view is built. The evaluation callback later uses it
        // to measure days from today's midnight, not from the moment the result arrives.
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);


        // Evaluation state is looked up only for habits the user has taken up. For any other
        // habit, the info box and the progress ring keep their layout defaults.
        if (RepositoryFactory.getUserRepository(FacebookSdk.getApplicationContext()).loadAllUserHabits().hasHabit(habit.getId())) {

            // The first query yields a count of evaluation question sequences for this habit, and
            // only a count above zero starts the second query. Both subscribe on the io scheduler
            // and observe on the main thread, so the consumers can change views directly.
            EvaluationFactory
                    .getEvaluationQuestionSequency(RepositoryFactory.getEvaluationQuestionSequencyDao(FacebookSdk.getApplicationContext()))
                    .getEvaluationQuestionSequencyDao()
                    .isEvaluationQuestionSequencyForHabit(habit.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                                   @Override
                                   public void accept(Integer isNotEmpty) throws Exception {
                                       if (isNotEmpty.intValue() > 0) {
                                           // When no result is stored, defaultIfEmpty supplies a
                                           // placeholder with progress -1 dated now, which the
                                           // consumer reads as never evaluated.
                                           EvaluationFactory
                                                   .getEvaluationResults(RepositoryFactory.getEvaluationResultDao(FacebookSdk.getApplicationContext()))
                                                   .getEvaluationResultDao()
                                                   .getLastEvaluationResultForHabit(habit.getId())
                                                   .subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .defaultIfEmpty(new EvaluationResult(-1.f, new java.sql.Date(new Date().getTime()), habit.getId()))
                                                   .subscribe(new Consumer<EvaluationResult>() {
                                                       @Override
                                                       public void accept(EvaluationResult evaluationResult) throws Exception {

                                                           TextView infoBox = habitDetailsView.findViewById(R.id.evaluation_info_tv);

                                                           // -1 only comes from the placeholder, so the user is
                                                           // prompted and the ring is shown without setting a
                                                           // value.
                                                           if (evaluationResult.progress == -1.f) {
                                                               infoBox.setVisibility(View.VISIBLE);
                                                               infoBox.setText("Evaluate yourself");

                                                               progressResult.setVisibility(View.VISIBLE);

                                                           } else {
                                                               // Evaluations repeat every seven days. The gap is
                                                               // the absolute distance from today's midnight to the
                                                               // stored date, truncated to whole days. For example,
                                                               // a result saved three days ago at 10:00 is 2 days
                                                               // 14 hours from midnight, so diffDays is 2 and the
                                                               // label reads "Next in 5d". A gap of seven days or
                                                               // more shows the prompt again.
                                                               final long daysToEvaluationAgain = 7l;
                                                               //noinspection deprecation
                                                               Date from = new Date(year - 1900, month, day, 0, 0, 0);
                                                               long diff = Math.abs(from.getTime() - evaluationResult.date.getTime());
                                                               long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                                               infoBox.setVisibility(View.VISIBLE);
                                                               if (diffDays >= daysToEvaluationAgain) {
                                                                   infoBox.setText("Evaluate yourself");
                                                               } else {
                                                                   infoBox.setText("Next in " + (daysToEvaluationAgain - diffDays) + "d");
                                                               }
                                                               progressResult.setVisibility(View.VISIBLE);
                                                               // Progress is stored as a fraction. Dividing by 0.01
                                                               // and rounding gives a percentage, e.g. 0.734
                                                               // becomes 73.4 and the ring gets 73.
                                                               setProgressResult(progressResult, Math.round(evaluationResult.progress / 0.01f));

                                                           }
                                                       }
                                                   });
                                       }
                                   }
                               }
                    );
        }

        if (userHabit != null && !userHabit.isCompleted()) {
            SwitchCompat pushSwitch = habitDetailsView.findViewById(R.id.habitPushSwitch);
            // The listener is attached before setChecked. Turning the switch on here therefore
            // fires it, which writes the same flag back and schedules the daily notification at
            // the stored time.
            pushSwitch.setOnCheckedChangeListener(new OnSwitchValueChangeListener(habit.getId()));
            pushSwitch.setChecked(isPushSwitchOn(userHabit));
            TextView pushTime = habitDetailsView.findViewById(R.id.habitPushTime);
            View button = habitDetailsView.findViewById(R.id.habitPushTimeButton);
            // The label view goes to the listener so the time picked later can be shown without
            // searching the view again.
            button.setOnClickListener(new OnPushTimeClickListener(pushTime, habit.getId()));
            changePushTimeInLabel(userHabit, pushTime);
        } else {
            habitDetailsView.findViewById(R.id.habitPushNotifications).setVisibility(View.GONE);
        }

        // Custom habit text is wrapped in one paragraph, with its newlines kept as line breaks.
        // Other habits already carry markup, so their newlines and tabs are dropped and only the
        // tags decide the layout.
        if (habit.getHowTo() != null) {
            String howToText = habit.getHowTo();
            String html = null;
            //If it is a custom habit turn only \n into <br/> otherwise remove them
            if (habit.isCustomHabit()) {
                html = "<p>" + howToText.replaceAll("\n", "<br/>") + "</p>";
            } else {
                html = howToText.replaceAll("[\n\t]", "");
            }
            // A double line break is put before each closing list item tag, which spaces the items
            // apart when HtmlTextView renders them.
            html = html.replaceAll("</li>", "<br/><br/></li>");
            ((HtmlTextView) habitDetailsView.findViewById(R.id.textView)).setHtml("<html><head><style></style></head><body>" + html + "</body></html>");
        }

        // Newlines and tabs are dropped so that only the description's own markup breaks lines.
        if (habit.getDescription() != null) {
            ((HtmlTextView) habitDetailsView.findViewById(R.id.habitDescription)).setHtml(habit.getDescription().replaceAll("[\n\t]", ""));
        }

        if (habit.getBookTitle() != null && habit.getAuthor() != null) {
            // Replacements are quoted so '$' or '\' in a title or author is kept literally
            String noSpaceTitleBook = stringEHBookTitleAndAuthor.replaceFirst("%s", Matcher.quoteReplacement(habit.getBookTitle()));
            // After the first placeholder takes the title, the next "%s" is the second one, which
            // takes the author. Neither character is special in a regex, so the pattern matches
            // literally.
            String noSpaceTitleBookAndAuthor = noSpaceTitleBook.replaceFirst("%s", Matcher.quoteReplacement(habit.getAuthor()));
            ((HtmlTextView) habitDetailsView.findViewById(R.id.habitBookTitleAndAuthor)).setHtml(noSpaceTitleBookAndAuthor);
        }

        // Only non-custom habits get their id as the page tag.
        if (!habit.isCustomHabit()) {
            habitDetailsView.setTag(habit.getId());
        }

        ImageView topBgImage = habitDetailsView.findViewById(R.id.topBarImageView);
        EditText userNoteEditText = habitDetailsView.findViewById(R.id.habitUserNote);
        if (userHabit != null && !userHabit.isCompleted()) {
            // The note is saved when the field loses focus. The device UUID is read once, when the
            // view is built, and passed to the listener for event logging.
            userNoteEditText.setOnFocusChangeListener(new OnUserNoteViewEndEditingListener(habit.getId(), new DeviceUuidFactory(context).getDeviceUuid().toString()));
            if (userHabit.getUserNote() != null && !userHabit.getUserNote().isEmpty()) {
                userNoteEditText.setText(userHabit.getUserNote());
            }
        } else {
            userNoteEditText.setVisibility(View.GONE);
        }

        if (showTopCover) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.book_default_cover);

            // The cover comes from the habit's book, with book_default_cover shown while it loads.
            Glide.with(context).load(habit.getBook().getTopCover()).apply(requestOptions).into(topBgImage);
            topBgImage.setVisibility(View.VISIBLE);
        } else {
            topBgImage.setVisibility(View.GONE);
        }

    }

    /**
     * Reports off when no notification time is stored, so a habit without settings starts with the
     * switch unchecked.
     */
    private static boolean isPushSwitchOn(UserHabit userHabit) {
        boolean isOn = false;
        UserHabitPushNotificationTime pnTime = userHabit.getPushNotificationTime();
        if (pnTime != null) {
            isOn = pnTime.getIsOn();
        }
        return isOn;
    }

    /**
     * Builds the intent with the application context but starts it from the activity found behind
     * the clicked view. Starting from an activity does not need FLAG_ACTIVITY_NEW_TASK, and the
     * questionnaire joins that activity's task.
     */
    private static void onEvaluationButtonClick(View view, Habit habit) {
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), EvaluationQuestionsActivity.class);
        intent.putExtra(EvaluationQuestionsActivity.EXTRA_HABIT_ID, habit.getId());
        getActivity(view).startActivity(intent);
    }

    private static void setProgressResult(CircleProgressView progressResult, int value) {
        progressResult.setValue(value);
    }

    /**
     * Turns the index chosen in the dialog into the value at that position of
     * R.array.totalToRepeatSequence, so which must lie within that array. The value is shown in
     * the label, stored as the repeat total, and progress is recalculated from the habit's
     * progress step so it matches the new total before saving.
     */
    private static class OnTotalToRepeatChoiceListener implements DialogInterface.OnClickListener {

        private TextView countTextView;
        private long habitId;

        OnTotalToRepeatChoiceListener(TextView countTextView, long habitId) {
            this.countTextView = countTextView;
            this.habitId = habitId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context = countTextView.getContext();
            int countValue = context.getResources().getIntArray(R.array.totalToRepeatSequence)[which];
            countTextView.setText(context.getString(R.string.totalToRepeatValue, countValue));
            UserRepository userRepository = RepositoryFactory.getUserRepository(context);
            UserHabit userHabit = userRepository.getUserHabit(habitId);
            if (userHabit != null) {
                userHabit.setTotalToRepeat(countValue);
                userHabit.setProgress(UserHabitUtils.recalculateProgressForUserHabit(userRepository, habitId, userHabit.getProgressStep()));
                userRepository.updateUserHabit(userHabit);
            }
        }
    }

    /**
     * Acts only when focus leaves the field. Empty text is stored as null, so clearing the field
     * removes the note rather than keeping an empty string. The edit is logged on every focus
     * loss, whether or not the text changed.
     */
    private static class OnUserNoteViewEndEditingListener implements View.OnFocusChangeListener {

        private long habitId;
        private String uuid;

        OnUserNoteViewEndEditingListener(long habitId, String uuid) {
            this.habitId = habitId;
            this.uuid = uuid;
        }

        private void saveNote(UserRepository userRepository, String noteText) {
            UserHabit userHabit = userRepository.getUserHabit(habitId);
            if (userHabit != null) {
                userHabit.setUserNote(noteText);
            }
            userRepository.updateUserHabit(userHabit);
        }

        @Override
        public void onFocusChange(View noteViewForHabit, boolean gotFocus) {
            if (!gotFocus) {
                String noteText = ((EditText) noteViewForHabit).getText().toString();
                UserRepository userRepository = RepositoryFactory.getUserRepository(noteViewForHabit.getContext());
                if (noteText.isEmpty()) {
                    saveNote(userRepository, null);
                } else {
                    saveNote(userRepository, noteText);
                }
                getActivity(noteViewForHabit).getEventLogger().logEditedHabitNote(habitId, uuid);
            }
        }
    }

    /**
     * Receives the time picked in the dialog. It stores the time, updates the label, and arms the
     * daily notification only if notifications are switched on. When they are off, the new time is
     * kept for the moment they are turned on.
     */
    private static class OnTimeSelectedListener implements TimePickerDialog.OnTimeSetListener {
        private TextView pushTimeLabel;
        private long habitId;


        OnTimeSelectedListener(TextView pushTimeLabel, long habitId) {
            this.pushTimeLabel = pushTimeLabel;
            this.habitId = habitId;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            UserRepository repository = RepositoryFactory.getUserRepository(view.getContext());
            UserHabit userHabit = repository.getUserHabit(habitId);
            userHabit.setPushNotificationTime(hourOfDay, minute);
            repository.updateUserHabit(userHabit);

            changePushTimeInLabel(pushTimeLabel, hourOfDay, minute);
            if (userHabit.getPushNotificationTime().getIsOn()) {
                JalneLinScheduler.getInstance().setDailyNotificationForHabit(view.getContext(), hourOfDay, minute, habitId);
            }
        }
    }

    /**
     * Reloads the UserHabit on each tap so the picker opens at the latest stored time, or at 8:00
     * when none is stored.
     */
    private static class OnPushTimeClickListener implements View.OnClickListener {
        private TextView pushTimeLabel;
        private long habitId;

        OnPushTimeClickListener(TextView pushTimeLabel, long habitId) {
            this.pushTimeLabel = pushTimeLabel;
            this.habitId = habitId;
        }

        @Override
        public void onClick(View v) {
            UserHabit userHabit = RepositoryFactory.getUserRepository(v.getContext()).getUserHabit(habitId);
            int hour = 8;
            int minute = 0;
            UserHabitPushNotificationTime pnTime = userHabit.getPushNotificationTime();
            if (pnTime != null) {
                hour = pnTime.getHour();
                minute = pnTime.getMinute();
            }
            JalneLinDialogs.showTimePickerDialog(v.getContext(), new OnTimeSelectedListener(pushTimeLabel,habitId), hour, minute);
        }
    }

    /**
     * Stores the on or off flag, then reads back the stored time. Turning the switch on arms the
     * daily notification at that time; turning it off only stores the flag here.
     */
    private static class OnSwitchValueChangeListener implements CompoundButton.OnCheckedChangeListener {

        private long habitId;

        OnSwitchValueChangeListener(long habitId) {
            this.habitId = habitId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UserRepository userRepository = RepositoryFactory.getUserRepository(buttonView.getContext());
            UserHabit userHabit = userRepository.getUserHabit(habitId);
            userHabit.setPushNotificationOn(isChecked);
            userRepository.updateUserHabit(userHabit);
            int hour = userHabit.getPushNotificationTime().getHour();
            int minute = userHabit.getPushNotificationTime().getMinute();
            if (isChecked) {
                JalneLinScheduler.getInstance().setDailyNotificationForHabit(buttonView.getContext(), hour, minute, habitId);
            }
        }

    }

    /**
     * Toggles an explanation view and swaps the tapped label between the show and hide texts. When
     * expanding, the scroll is delayed 500 ms so the newly visible view has time to be laid out
     * before its position is read.
     */
    private static class ShowMoreOnClickListener implements View.OnClickListener {

        private String stringShowMore;
        private String stringShowLess;
        private View viewToShow;
        private ScrollView scrollView;

        ShowMoreOnClickListener(Context context, @NonNull View viewToShow, ScrollView scrollView) {
            stringShowMore = context.getResources().getString(R.string.habitShowExplanation);
            stringShowLess = context.getResources().getString(R.string.habitHideExplanation);
            this.viewToShow = viewToShow;
            this.scrollView = scrollView;
        }

        @Override
        public void onClick(View v) {
            if (viewToShow.getVisibility() == View.GONE) {
                viewToShow.setVisibility(View.VISIBLE);
                ((TextView) v).setText(stringShowLess);

                scrollView.postDelayed(new ScrollViewRunnable(scrollView, viewToShow), 500L);
            } else {
                viewToShow.setVisibility(View.GONE);
                ((TextView) v).setText(stringShowMore);
            }
        }
    }

    private static class ScrollViewRunnable implements Runnable {

        private ScrollView scrollView;
        private View targetView;

        ScrollViewRunnable(ScrollView scrollView, View targetView) {
            this.scrollView = scrollView;
            this.targetView = targetView;
        }

        @Override
        public void run() {
            // A height of zero means the target has not been measured yet, so no scroll is made.
            // Otherwise the target's top is placed one seventh of the viewport below the top edge;
            // for a 700 px scroll view that is the target's top minus 100.
            if (scrollView != null && targetView != null && targetView.getHeight() > 0) {
                scrollView.smoothScrollTo(0, targetView.getTop() - (scrollView.getHeight() / 7));
            }
        }
    }
}
