package com.bellezo.rusumat.android.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

/**
 * Account settings of the More menu: the e-mail, changed on the server, and the default payment
 * method that the comics details screen stores when the user pays "ALWAYS" one way.
 */
public class MyAccountFragment extends BaseFragment {

    private EditText emailEdit;
    private MyAccountFragmentPresenter myAccountFragmentPresenter;

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myAccountFragmentPresenter = new MyAccountFragmentPresenter(this);
        emailEdit = view.findViewById(R.id.email);
        User user = new UserDao(Realm.getDefaultInstance()).getCurrentUser();
        if (user != null) {
            emailEdit.setText(user.getEmail());
        }
        view.findViewById(R.id.changeEmailButton).setOnClickListener(v -> {
            hideKeyboard();
            myAccountFragmentPresenter.changeEmail(emailEdit.getText().toString());
        });

        // The rows keep the order of the payment dialog, so a row's index is the stored method:
        // 0 Google Play, 1 mobile phone number. -1, nothing stored yet, checks no row.
        RadioGroup paymentMethods = view.findViewById(R.id.paymentMethods);
        AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
        int paymentMethod = appPreferencesManager.getDefaultPaymentMethod(getContext());
        if (paymentMethod >= 0) {
            ((RadioButton) paymentMethods.getChildAt(paymentMethod)).setChecked(true);
        }
        paymentMethods.setOnCheckedChangeListener((group, checkedId) -> appPreferencesManager
                .setDefaultPaymentMethod(getContext(), group.indexOfChild(group.findViewById(checkedId))));
        onVisibilityChanged(true);
    }

    public void emailChanged() {
        showMessage(R.string.email_changed);
    }

    @Override
    public void onPause() {
        super.onPause();
        myAccountFragmentPresenter.onPause();
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {
    }

    /**
     * Sets the activity's title, and shows the back button, which the More menu hides, while
     * visible.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleForUser) {
        if (getActivity() != null) {
            if (isVisibleForUser) {
                ((BaseActivity) getActivity()).setViewTitle("My Account");
            }
            getActivity().findViewById(R.id.btn_navigate_back).setVisibility(isVisibleForUser ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
