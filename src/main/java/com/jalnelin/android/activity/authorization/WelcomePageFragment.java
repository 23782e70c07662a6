/*
 * Runs an onboarding slide wizard: a ViewPager filled by WizardPagerAdapter, TabLayout dots linked
 * to it, and a next button that advances one slide or, on the last slide, asks the
 * AuthorizationActivity to show the welcome login page. A page listener logs each slide the user
 * lands on. The framework onCreateView is overridden to inflate the layout directly, so the
 * ViewGroup hook stays empty. eventLogger is built in onCreate, before onCreateView needs it.
 */
package com.jalnelin.android.activity.authorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.android.R;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class WelcomePageFragment extends AbstractAuthFragment {

  public static final String TAG = "welcome.page.frag";

  private ViewPager wizardPager;
  /**
   * Created in onCreate and read by onCreateView and the page listener.
   */
  private EventLogger eventLogger;

  protected String getFragmentTag() {
    return TAG;
  }

  protected int getFragmentTheme() {
    return R.style.ThemeMainColorFragment;
  }

  protected int getLayoutId() {
    return R.layout.lp_welcome_fragment;
  }

  protected AuthorizationFragmentState getState() {
    return AuthorizationFragmentState.WELCOME_PAGE;
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    eventLogger = EventFactory.createEventLogger(getContext());
  }

  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.lp_welcome_fragment, container, false);
    wizardPager = root.findViewById(R.id.wizardPager);
    // Uses the child fragment manager because the slide pages are nested inside this fragment.
    WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
    wizardPager.setAdapter(pagerAdapter);
    // Keeps up to five pages on each side of the current one alive instead of recreating them
    // while swiping.
    wizardPager.setOffscreenPageLimit(5);
    TabLayout tabLayout = root.findViewById(R.id.wizardDots);
    // The true argument makes the dots refresh when the adapter's contents change.
    tabLayout.setupWithViewPager(wizardPager, true);
    wizardPager.addOnPageChangeListener(new WelcomePageChangeListener());
    View nextButton = root.findViewById(R.id.nextSlideButton);
    nextButton.setOnClickListener(new OnNextSlideClickListener());
    // Logs the first slide as page 1 here, since the page listener reports only later selections.
    eventLogger.logInstructionPageWasVisited(1, uuid);
    return root;
  }

  protected void onCreateView(ViewGroup viewGroup) {
  }

  private class OnNextSlideClickListener implements View.OnClickListener {

    public void onClick(View view) {
      // On the last slide the button leaves the wizard; with 3 slides, index 2 opens the login
      // page.
      if (wizardPager.getCurrentItem() + 1 == wizardPager.getAdapter().getCount()) {
        ((AuthorizationActivity) getActivity()).showWelcomeLoginPage(view);
      } else {
        // The true argument animates the move to the next slide.
        wizardPager.setCurrentItem(wizardPager.getCurrentItem() + 1, true);
      }
    }
  }

  private class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {
    private WelcomePageChangeListener() {
    }

    /**
     * Both helpers compare against the adapter count; with 3 slides the last is position 2 and the
     * one before it is position 1.
     */
    private boolean isLastSlideVisible(int position) {
      return position + 1 == wizardPager.getAdapter().getCount();
    }

    private boolean isOneBeforeLast(int position) {
      return position == wizardPager.getAdapter().getCount() - 2;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
      // Positions are zero-based, so adding one logs the third slide as page 3, matching the
      // initial page 1.
      eventLogger.logInstructionPageWasVisited(position + 1, uuid);
    }
  }
}
