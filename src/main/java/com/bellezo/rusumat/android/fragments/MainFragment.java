/*
 * Hosts the app's five main tabs in a non-swipeable pager with custom tab labels and a banner ad.
 * onCreateView finds the views and sets up the banner. onActivityCreated then builds the adapter,
 * links the tabs to the pager and dresses the tabs, in that order, since tab views exist only
 * after linking. Page changes, back presses and activity results are passed to the current page,
 * which must be a ViewPagerFragment, and the tab title goes to the host through
 * OnFragmentInteractionListener. The skip-registration preference decides whether the last tab
 * reads Sign up and whether My Comics is usable.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appodeal.ads.Appodeal;
import com.google.android.material.tabs.TabLayout;
import com.bellezo.rusumat.android.FragmentsStore;
import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.OnBackPressListener;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.appodeal.AppodealHelper;
import com.bellezo.rusumat.android.featured.FeaturedFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.more.InviteFriendsInformationFragment;
import com.bellezo.rusumat.android.more.MoreFragment;
import com.bellezo.rusumat.android.mycomics.MyComicsFragment;
import com.bellezo.rusumat.android.store.StoreFragment;
import com.bellezo.rusumat.android.utils.ViewPagerAdapter;
import com.bellezo.rusumat.android.widget.NonSwipeableViewPager;

import java.util.List;
import java.util.Stack;

public class MainFragment extends BaseFragment {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Set in onAttach, which rejects hosts that do not implement the interface, so it is null only
     * before attach.
     */
    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    /**
     * Created in setupViewPager from onActivityCreated; every callback that reads it assumes that
     * has already run.
     */
    private ViewPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        // The banner container id is registered before the AppodealHelper calls.
        Appodeal.setBannerViewId(R.id.appodealBannerViewMain);
        AppodealHelper.initAppodealForMain(getActivity());
        AppodealHelper.showBannerForApp(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setupWithViewPager, which creates one tab per page, and
        // setupTabIcons indexes those tabs, so this order cannot change.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the top fragment of the current tab's stack in FragmentsStore. That stack
        // is keyed by the child FragmentManager hash code, as a string, of the tab the pager
        // shows, which after a recreation is the restored one, not the adapter's new instance.
        // If the stack is empty, the result is dropped.
        Stack<Fragment> fragmentStack = FragmentsStore.getFragments(String.valueOf(adapter.getRegisteredFragment(viewPager.getCurrentItem()).getChildFragmentManager().hashCode()));

        if (!fragmentStack.isEmpty()) {
            Fragment fragment = fragmentStack.peek();
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Only the banner ad type is resumed, and only while an activity is attached.
            Appodeal.onResume(getActivity(), Appodeal.BANNER);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The current page is cast to both OnBackPressListener and ViewPagerFragment, so every
        // page must implement both. Whatever it returns, the page is then told it is visible
        // again.
        boolean backPressed = false;
        OnBackPressListener currentFragment = (OnBackPressListener) adapter
                .getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            backPressed = currentFragment.onBackPressed();
        }
        ((ViewPagerFragment)adapter.getRegisteredFragment(viewPager.getCurrentItem())).onVisibilityChanged(true);
        return backPressed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails at once
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isLoading) {
        //ignore
    }

    private void setupViewPager(ViewPager viewPager) {

        // Page order fixes the indices used throughout this class: 0 Store, 1 My Comics, 2
        // Featured, 3 Invite friends, 4 More.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(new StoreFragment(), "Store");
        adapter.addFrag(new MyComicsFragment(), "My Comics");
        adapter.addFrag(new FeaturedFragment(), "Featured");

        adapter.addFrag(InviteFriendsInformationFragment.newInstance(), "Invite friends");
        AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
        // Both branches add the same kind of fragment; only its page title, and so the reported
        // screen title, differs.
        if (appPreferencesManager.isSkipRegistration(getActivity())) {
            adapter.addFrag(new MoreFragment(), "Sign up");
        } else {
            adapter.addFrag(new MoreFragment(), "More");
        }
        viewPager.setAdapter(adapter);

        // When MainActivity reports NOT_CONNECTED, the pager starts on My Comics at index 1.
        if (getActivity() != null && ((MainActivity) getActivity()).getIsConnectedToInternet() == MainActivity.NOT_CONNECTED) {
            viewPager.setCurrentItem(1);
        }

        // A limit of 5 exceeds the four other pages, so once created every page stays alive and
        // getRegisteredFragment can reach it when visibility is broadcast.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * It's an override for when the tab is preselected
             * @param position The tab which was clicked as a number given from left to right (0 index)
             */
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
                // Every other attached page is told it is hidden, and the selected page hears
                // true. The pages are those the pager shows, which after a recreation are the
                // restored ones; a page it has not made yet, or with no host yet, is skipped.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i != position) {
                        Fragment fragment = adapter.getRegisteredFragment(i);
                        if (fragment != null && fragment.getHost() != null) {
                            ((ViewPagerFragment) fragment).onVisibilityChanged(false);
                        }

                    } else if (adapter.getRegisteredFragment(position) != null) {
                        ((ViewPagerFragment) adapter.getRegisteredFragment(position)).onVisibilityChanged(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a drag or settle is in progress the current page is told it is hidden; it
                // hears true again when scrolling goes idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ((ViewPagerFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).onVisibilityChanged(true);
                } else {
                    ((ViewPagerFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).onVisibilityChanged(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //ignore
            }
        });
        // The listener was added after setCurrentItem above, so the starting page's title is
        // pushed here directly.
        updateTitle(viewPager.getCurrentItem());
    }

    /**
     * Positions past the last page, or -1, show the new_label string: with five pages, position 5
     * gives 4 < 5 and so that label. A page with a null title sends null to the host.
     */
    public void updateTitle(int position) {
        if (mListener == null) {
            return;
        }
        String title = null;
        if (adapter.getCount() - 1 < position || position == -1) {
            title = getString(R.string.new_label);
        } else {
            CharSequence cTitle = adapter.getPageTitle(position);
            if(cTitle != null) {
                title = cTitle.toString();
            }
        }
        mListener.updateTitle(title);
    }


    /**
     * tabLayout.getChildAt(0) is the strip holding the tab views in page order, so its child i is
     * the view for tab i. Each one's padding is zeroed so the custom label fills it.
     */
    private void setupTabIcons() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        TextView storeView = (TextView) View.inflate(getContext(), R.layout.custom_tab, null);
        storeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        storeView.setText(R.string.store);
        tabLayout.getTabAt(0).setCustomView(storeView);
        View storeTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0);
        storeTab.setPadding(0,0,0,0);


        TextView myComicView = (TextView) View.inflate(getContext(), R.layout.custom_tab, null);
        myComicView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        myComicView.setText(R.string.my_comics);
        tabLayout.getTabAt(1).setCustomView(myComicView);
        updateMyComicsTab();
        View myComicsTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1);
        myComicsTab.setPadding(0,0,0,0);


        //----------------------------------------------------------------

        TextView inviteFriends = (TextView) View.inflate(getContext(), R.layout.custom_new_tab, null);
        inviteFriends.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        inviteFriends.setText("Invite Friends");
        // Invite Friends is tab 3 although it is built before Featured; tabs are matched by index,
        // not by creation order.
        tabLayout.getTabAt(3).setCustomView(inviteFriends);
        View inviteFriendsTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(3);
        inviteFriendsTab.setPadding(0,0,0,0);

        TextView featured = (TextView) View.inflate(getContext(), R.layout.custom_tab, null);
        // Featured alone wraps its width instead of matching the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        featured.setLayoutParams(params);
        featured.setText(R.string.featured);
        tabLayout.getTabAt(2).setCustomView(featured);
        View featuredTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2);
        featuredTab.setPadding(0,0,0,0);

        TextView moreView = (TextView) View.inflate(getContext(), R.layout.custom_tab, null);
        moreView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The More tab's text and tap handling are left to updateLastTab, which needs this custom
        // view set first.
        tabLayout.getTabAt(4).setCustomView(moreView);
        updateLastTab();
        View moreTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(4);
        moreTab.setPadding(0,0,0,0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Detect if native tab is clicked and visible is the first clicked on the stack
                if (tab.getPosition() == 4) {
                    Fragment fragment = adapter.getRegisteredFragment(tab.getPosition());
                    List<Fragment> firstFragmentStack = fragment.getChildFragmentManager().getFragments();

                    if (firstFragmentStack != null && !firstFragmentStack.isEmpty()) {
                        if (firstFragmentStack.get(0) != null && firstFragmentStack.get(0).isVisible()) {
                            onBackPressed();
                        }
                    }

                }
            }
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Call after the skip-registration preference changes, so both preference-driven tabs are
     * redrawn.
     */
    public void onUserAuthorized() {
        updateLastTab();
        updateMyComicsTab();
    }

    private void updateMyComicsTab() {
        View myComicsTab = ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1);
        AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
        // Skipping registration dims My Comics to 30% opacity and stops taps on it; code can still
        // select index 1, as the offline start does.
        if (appPreferencesManager.isSkipRegistration(getActivity())) {
            myComicsTab.setAlpha(0.3f);
            myComicsTab.setClickable(false);
            myComicsTab.setEnabled(false);
        } else {
            myComicsTab.setAlpha(1);
            myComicsTab.setClickable(true);
            myComicsTab.setEnabled(true);
        }
    }

    private void updateLastTab() {
        // Returns quietly before the views exist or before setupTabIcons has set the custom view,
        // so onUserAuthorized may be called early.
        if (tabLayout == null || tabLayout.getTabAt(4) == null)
            return;

        TextView moreView = (TextView) tabLayout.getTabAt(4).getCustomView();
        if (moreView == null) return;

        AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
        if (appPreferencesManager.isSkipRegistration(getActivity())) {
            moreView.setText("Sign up");
            // Tapping Sign up clears the skip flag, resets analytics and the session, and then
            // opens StartActivity.
            tabLayout.getTabAt(4).getCustomView().setOnClickListener(view -> {
                appPreferencesManager.setSkipRegistration(getActivity(), false);
                MixpanelManager.getSharedInstance(getActivity().getApplication()).reset();
                SessionManager.clearSession(getContext());
                StartActivity.start(getActivity());
            });
        } else {
            moreView.setText(R.string.more);
            // A Sign up tap handler set before the user signed in goes, so a tap selects the tab.
            moreView.setOnClickListener(null);
            moreView.setClickable(false);
        }
    }

}
