/*
 * Shows the store screen: a loading spinner, a search box and a recycler list whose first row is a
 * banner slider and whose later rows are comics grouped by category. A StoreFragmentPresenter
 * created in onViewCreated starts the list and banner requests at once and calls back into
 * setStoreList, setBanners and changeLoadingSpinnerVisibility. Banner data lives in one list owned
 * here and handed to each new StoreListAdapter, so setBanners refills it in place. Taps on comics,
 * categories, banners and search each push a new fragment through showFragment.
 */
package com.bellezo.rusumat.android.store;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.appodeal.AppodealHelper;
import com.bellezo.rusumat.android.comicslist.ComicsListFragment;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.details.ComicsDetailsFragment;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.models.BannerImage;
import com.bellezo.rusumat.android.models.ComicsBase;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BaseFragment implements StoreListAdapter.OnStoreClickListener {

  private static final int NUMBER_OF_COLS = 3;
  private StoreFragmentPresenter storeFragmentPresenter;
  private RecyclerView recyclerView;
  private StoreListAdapter listAdapter;
  private EditText searchEditText;
  /**
   * Passed by reference to every adapter built in setStoreList, so it is mutated in place rather
   * than reassigned.
   */
  private ArrayList<BannerImage> banners = new ArrayList<>(0);
  private ProgressBar loadingProgressBar;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.fragment_store, container, false);
  }

  @Override
  public void onViewCreated(final View view,Bundle bundle){
    super.onViewCreated(view, bundle);

    loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
    // Seeds one empty BannerImage so the slider row has an entry before the banner request
    // answers; setBanners clears it.
    banners.add(new BannerImage());
    recyclerView = view.findViewById(R.id.recycler_view);
    // Must come after loadingProgressBar is found, because the presenter's constructor turns the
    // spinner on right away.
    storeFragmentPresenter = new StoreFragmentPresenter(this);
    searchEditText = view.findViewById(R.id.searchEditText);
    searchEditText.setOnKeyListener((v, keyCode, event) -> {
      // Only the key-down of Enter runs the search, so one press opens one list; true consumes it,
      // and false lets other keys reach the text box.
      if ((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
        String query = searchEditText.getText().toString();
        hideKeyboard();
        showFragment(ComicsListFragment.newInstance(null, null, query, null, 0, null));
        MixpanelManager.getSharedInstance(MainApplication.getInstance()).trackComicsSearched(query);
        GAManager.getInstance(MainApplication.getInstance()).trackComicsSearched(query);
        return true;
      }

        return false;
      });

    // A stored book id opens its details once; a value that does not parse as an int is dropped,
    // and the id is cleared either way so it won't reopen.
    String bookId = AppPreferencesManager.getInstance().getBookId();
    if (bookId != null) {
      try {
        onComicsSelected(Integer.parseInt(bookId));
      } catch (Exception ignore) {
      }
      AppPreferencesManager.getInstance().setBookId(null);
    }
  }

  @Override public void onStart() {
    super.onStart();
    // The adapter is null until the first list arrives, and then subscribes itself in its
    // constructor.
    ComicsLoadingManager.INSTANCE.addSubscriber(storeFragmentPresenter);
    if (listAdapter != null) {
      listAdapter.onStart();
    }
  }

  @Override public void onStop() {
    super.onStop();
    ComicsLoadingManager.INSTANCE.removeSubscriber(storeFragmentPresenter);
    if (listAdapter != null) {
      listAdapter.onStop();
    }
  }

  public void setStoreList(List<ComicsBase> items) {
    // A fresh adapter replaces any earlier one on each call.
    listAdapter = new StoreListAdapter(MainApplication.getInstance(), items, NUMBER_OF_COLS);
    listAdapter.setBanners(banners);
    listAdapter.setOnComicsSelectListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance()));
    recyclerView.setAdapter(listAdapter);
  }

  /**
   * Copies into the shared list and re-applies it so the adapter rebinds the slider row; before
   * the first list arrives the data just waits here.
   */
  public void setBanners(List<BannerImage> banners) {
    this.banners.clear();
    this.banners.addAll(banners);
    if (listAdapter != null) {
      listAdapter.setBanners(this.banners);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    AppodealHelper.onResumeBanner(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancels pending list and banner requests; they are only started in the presenter's
    // constructor.
    storeFragmentPresenter.onPause();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    GAManager.getInstance(MainApplication.getInstance()).trackStoreViewed();
  }

  @Override
  public void onComicsSelected(Integer id) {
    showFragment(ComicsDetailsFragment.newInstance(id));
  }

  @Override
  public void onCategorySelected(String category) {
    ComicsListFragment comicsListFragment = ComicsListFragment.newInstance(category, null, null, null, 0,null);
    GAManager.getInstance(MainApplication.getInstance()).trackComicsCategoryViewed(category);
    showFragment(comicsListFragment);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    // An open child fragment gets the visibility change instead and must be a ViewPagerFragment;
    // otherwise becoming visible sets the "Store" title and logs a store view.
    Fragment fragment = getChildFragment();
    if(fragment != null){
      ((ViewPagerFragment)fragment).onVisibilityChanged(visible);
    } else {
      if(visible) {
        if (getActivity() != null) {
          ((BaseActivity) getActivity()).setViewTitle("Store");
        }
        GAManager.getInstance(MainApplication.getInstance()).trackStoreViewed();
      }
    }
  }

  @Override
  public void changeLoadingSpinnerVisibility(boolean isVisible) {
    // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
    loadingProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

}
