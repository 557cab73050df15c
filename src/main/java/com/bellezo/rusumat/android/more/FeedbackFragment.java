/*
 * Shows a feedback text box with a send button and keeps the box usable while the soft keyboard is
 * open. After the first layout the box is made square. A global layout listener keeps the measured
 * keyboard height up to date, and a tap on the box uses that height to shrink the box, pad the
 * container and scroll it into view. Send passes the text to FeedbackFragmentPresenter, which
 * calls back feedbackAdded or showError. The activity's back button is shown or hidden to follow
 * resume, pause and visibility changes.
 */
package com.bellezo.rusumat.android.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.utils.DialogUtils;

public class FeedbackFragment extends BaseFragment {

    /**
     * Recomputed on every global layout pass, so it is 0 until the first pass has run. It is used
     * both as the container's bottom padding and as space taken away from the edit text.
     */
    private int mKeyboardHeight = 0;
    /**
     * Gates the resize logic in the edit text's click handler. The IME back handler clears it when
     * the user closes the keyboard.
     */
    private boolean mKeyboardVisible = false;
    private FeedbackFragmentPresenter feedbackFragmentPresenter;
    private LinearLayout container;
    private BackAwareEditText feedbackEditText;
    private ScrollView scrollContainer;
    private Button sendButton;
    private TextView feedbackDescription;
    /**
     * Read in feedbackAdded to choose between finishing the host activity and popping the fragment
     * back stack.
     */
    private boolean isFromActivity = false;

    /**
     * Returns this so it can be chained, e.g.
     * FeedbackFragment.newInstance().setIsFromActivity(true).
     */
    public FeedbackFragment setIsFromActivity(boolean isFromActivity) {
        this.isFromActivity = isFromActivity;
        return this;
    }

    /**
     * The host activity's navigation button, found in onViewCreated. It stays null until then,
     * which is why the lifecycle callbacks check it first.
     */
    View backButton;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter keeps this fragment to deliver its results, so one is created for each
        // view.
        feedbackFragmentPresenter = new FeedbackFragmentPresenter(this);
        container = view.findViewById(R.id.container);
        feedbackDescription = view.findViewById(R.id.feedbackDescription);
        feedbackEditText = view.findViewById(R.id.feedbackEditText);

        // Posting waits until the view has been measured, so container.getWidth() is not 0. Using
        // the width for both dimensions makes the box square: a 1080 px container gives a 1080 by
        // 1080 box.
        feedbackEditText.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(container.getWidth(), container.getWidth());
                feedbackEditText.setLayoutParams(params);
            }
        });

        feedbackEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the window to show the soft keyboard when it next takes input focus.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                return false;
            }
        });

        feedbackEditText.requestFocus();

        // Closing the keyboard with back removes the bottom padding, so the layout goes back to
        // full height.
        feedbackEditText.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
            @Override
            public void onImeBack(BackAwareEditText editText) {
                mKeyboardVisible = false;
                container.setPadding(0, 0, 0, 0);
            }
        });
        scrollContainer = view.findViewById(R.id.scrollContainer);
        sendButton = view.findViewById(R.id.sendButton);
        feedbackEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: scroll view 1800, keyboard 800, button 150, margin 24 gives 1800
                // - 800 - 150 - 48 = 802. A 1080 px box shrinks to 802, while a box already under
                // 802 keeps its height.
                if (!mKeyboardVisible) {
                    // space left for the edit text above the keyboard and the send button
                    int emptySpace =
                            (scrollContainer.getHeight() - mKeyboardHeight) -
                                    sendButton.getHeight() -
                                    getResources().getDimensionPixelSize(R.dimen.rounded_button_margin_vertical) * 2;


                    if (emptySpace < feedbackEditText.getHeight()) {
                        feedbackEditText.getLayoutParams().height = emptySpace;
                        feedbackEditText.requestLayout();
                    }
                    // Bottom padding equal to the keyboard height lifts the content so it ends at
                    // the keyboard's top edge.
                    container.setPadding(0, 0, 0, mKeyboardHeight);
                    container.requestLayout();
                    // Posting lets the requested layout finish first, so the scroll uses the new
                    // sizes. Scrolling by the description's bottom coordinate moves the
                    // description up and out of view and leaves the edit text near the top.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollContainer.smoothScrollTo(0, feedbackDescription.getBottom());
                        }
                    });
                }

            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference between the root height and the scroll view height, e.g. root
                // 2200 and scroll view 1400 give 800. It also counts any other views outside the
                // scroll view.
                mKeyboardHeight = scrollContainer.getRootView().getHeight() - scrollContainer.getHeight();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current text exactly as typed. The text is not checked here.
                feedbackFragmentPresenter.addFeedback(feedbackEditText.getText().toString());
            }
        });


        // While a finger is down on the edit text, the parent is told not to intercept, so drags
        // scroll the text instead of the scroll view. ACTION_UP hands touches back. Returning
        // false keeps normal focus, cursor and click handling. This listener replaces the one
        // above, so it also asks for the keyboard.
        feedbackEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                if (v.getId() == R.id.feedbackEditText) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking removes the pointer-index bits, so ACTION_UP is still matched during
                    // multi-touch gestures.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setViewTitle("Feedback");
        }
        // Looked up in the activity rather than in this fragment's view, because the button
        // belongs to the activity layout.
        backButton = getActivity().findViewById(R.id.btn_navigate_back);
        backButton.setVisibility(View.VISIBLE);

    }

    /**
     * Called by the presenter on the main thread after a successful send. It hides the keyboard,
     * records the two analytics events, then shows a confirmation whose OK button closes this
     * screen.
     */
    public void feedbackAdded() {
        hideKeyboard();
        MixpanelManager.getSharedInstance(getActivity().getApplication()).trackEmailFeedback();
        GAManager.getInstance((MainApplication) getActivity().getApplication()).trackEmailFeedbackSent();
        DialogUtils.showDialog(getContext(),
                R.string.ok,
                R.string.message,
                R.string.feedback_successfully_sent,
                new DialogUtils.OnPositiveButtonClickedListener() {

                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog) {
                        dialog.dismiss();
                        if (isFromActivity)
                        {
                            getActivity().finish();
                        } else
                        {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
    }

    /**
     * Called by the presenter when the request fails. Dismissing only closes the dialog, so the
     * typed text stays for another try.
     */
    public void showError() {
        DialogUtils.showDialog(getContext(),
                R.string.dismiss,
                R.string.error,
                R.string.bad_internet_connection_error,
                new DialogUtils.OnPositiveButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling the presenter's pending send here stops its callbacks from reaching a paused
     * fragment, and the shared back button is hidden for whichever screen comes next.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (feedbackFragmentPresenter != null) {
            feedbackFragmentPresenter.onPause();
        }
        if (backButton != null) backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Driven by the hosting pager. It restores the title and back button when the screen is shown
     * and hides the button when it is not.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleForUser) {
        super.onVisibilityChanged(isVisibleForUser);
        if (isVisibleForUser) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).setViewTitle("Feedback");
            }
            if (backButton != null) backButton.setVisibility(View.VISIBLE);
        } else {
            if (backButton != null) backButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
