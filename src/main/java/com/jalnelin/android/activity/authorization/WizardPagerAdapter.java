/*
 * Supplies three fixed onboarding pages to a view pager. getItem builds a new slide fragment for
 * positions 0 to 2, and each slide subclass names only three resources: a header string, an
 * illustration and an emoticon image. The shared base class inflates one slide layout and fills it
 * from those resources. Adding a page therefore needs a new subclass, a new case in getItem and a
 * larger value from getCount.
 */
package com.jalnelin.android.activity.authorization;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.HtmlUtils;

class WizardPagerAdapter extends FragmentStatePagerAdapter {

    WizardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returning null means this adapter writes no fragment state into the pager's saved state, so
     * after recreation the pages come back through getItem rather than as restored instances.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall through the switch and return null; getCount keeps the
        // pager from asking for them.
        AbstractWizardSlide item = null;

        switch (position) {
            case 0:
                item = new WizardSlide1();
                break;
            case 1:
                item = new WizardSlide2();
                break;
            case 2:
                item = new WizardSlide3();
                break;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public static class WizardSlide1 extends AbstractWizardSlide {

        @Override
        int getHeaderTextId() {
            return R.string.introduction_page_1;
        }

        @Override
        int getImageDrawableId() {
            return R.drawable.ic_onboarding_1;
        }

        @Override
        int getEmoticon() {
            return R.drawable.ic_emoticon_1;
        }
    }

    public static class WizardSlide2 extends AbstractWizardSlide {

        @Override
        int getHeaderTextId() {
            return R.string.introduction_page_2;
        }

        @Override
        int getImageDrawableId() {
            return R.drawable.ic_onboarding_2;
        }

        @Override
        int getEmoticon() {
            return R.drawable.ic_emoticon_2;
        }
    }

    public static class WizardSlide3 extends AbstractWizardSlide {

        @Override
        int getHeaderTextId() {
            return R.string.introduction_page_3;
        }

        @Override
        int getImageDrawableId() {
            return R.drawable.ic_onboarding_3;
        }

        @Override
        int getEmoticon() {
            return R.drawable.ic_emoticon_3;
        }
    }

    /**
     * Subclasses return resource ids only, and the views are built per fragment in onCreateView,
     * so the three getters must work before the fragment has a view.
     */
    abstract static class AbstractWizardSlide extends Fragment {

        abstract int getHeaderTextId();
        abstract int getImageDrawableId();
        abstract int getEmoticon();

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.lp_wizard_slide, container, false);
            TextView textView = view.findViewById(R.id.slideHeader);
            // The header string resource is passed through HtmlUtils, so markup inside the string
            // is rendered rather than shown as text.
            textView.setText(HtmlUtils.fromHtml(FacebookSdk.getApplicationContext(), getHeaderTextId()));

            ImageView emoticon = view.findViewById(R.id.emoticon_iv);
            emoticon.setImageDrawable(getResources().getDrawable(getEmoticon()));

            ImageView imageView = view.findViewById(R.id.slideImage);
            // The illustration is loaded through Glide with disk caching turned off; its source is
            // a local drawable id, so no loaded copy is ever kept on disk.
            Glide.with(getActivity())
                    .load(getImageDrawableId())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imageView);

            return view;
        }
    }
}
