/*
 * Shows the invite screen and shares an invite message, with the user's referral link once known,
 * through a Facebook share dialog, a Twitter web intent, an SMS app or an email app. onCreate
 * builds a presenter that at once reads a stored link and calls back into setReferralLink, which
 * appends the link to inviteText and shows it in the text view. Every share method then reads
 * inviteText or referralLink. Each share path reports to both the Mixpanel and Google Analytics
 * managers. The SMS and email paths report only after an app was started.
 */
package com.bellezo.rusumat.android.invite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;

import io.fabric.sdk.android.services.network.UrlUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InviteFriendsActivity extends BaseActivity {

    /**
     * Labels passed to trackComicsShared so both analytics tools record which network was used.
     */
    private static final String FACEBOOK = "Facebook";
    private static final String TWITTER = "Twitter";

    private InviteFriendsActivityPresenter mInviteFriendsActivityPresenter;

    private TextView referralLinkTextView;
    /**
     * Null until the presenter supplies a stored link; until then inviteText is just the resource
     * string.
     */
    private String referralLink;
    private String inviteText;

    private MixpanelManager mixpanelManager;
    private GAManager gaManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        referralLinkTextView = findViewById(R.id.referralLinkTextView);
        mInviteFriendsActivityPresenter = new InviteFriendsActivityPresenter(this);
        // inviteText must be set before loadReferralLink, because the presenter may call
        // setReferralLink during that call and it appends to the current value.
        // referralLinkTextView is looked up above for the same reason.
        inviteText = getString(R.string.invite_text);
        mInviteFriendsActivityPresenter.loadReferralLink();
        initButtons();
        mixpanelManager = MixpanelManager.getSharedInstance(getApplication());
        gaManager = GAManager.getInstance((MainApplication) getApplication());
    }

    private void initButtons() {
        findViewById(R.id.btn_navigate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViaFacebookIntent();
            }
        });

        findViewById(R.id.twitterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViaTwitterIntent();
            }
        });

        findViewById(R.id.messageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViaSMS();
            }
        });

        findViewById(R.id.mailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViaEmailIntent();
            }
        });
    }

    private void sendViaFacebookIntent() {
        // The quote is the bare resource text rather than inviteText, since the link travels
        // separately as the content URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                // Before the referral link is stored, the invite text is shared without it, as by
                // the other buttons.
                .setContentUrl(referralLink != null ? Uri.parse(referralLink) : null)
                .setQuote(getString(R.string.invite_text))
                .build();

        // AUTOMATIC lets the Facebook SDK pick between the native app and a web dialog. The
        // tracking below runs as soon as the dialog is shown, whether or not the user posts.
        new ShareDialog(this).show(content, ShareDialog.Mode.AUTOMATIC);

        mixpanelManager.trackComicsShared(FACEBOOK);
        gaManager.trackComicsShared(FACEBOOK);
    }

    private void sendViaSMS() {
        // smsto: with no recipient opens the messaging app's composer, and the sms_body extra
        // prefills it with inviteText.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", inviteText);
        // Tracking runs after startActivity returns. If no SMS app resolves, the user sees a toast
        // and nothing is tracked.
        try {
            startActivity(intent);

            mixpanelManager.trackComicsSharedViaSMS();
            gaManager.trackComicsSharedViaSMS();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no messaging apps installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendViaEmailIntent(){
        Uri uri = Uri.fromParts("mailto:", "", null);
        Intent intent = new Intent(Intent.ACTION_SEND, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, inviteText);
        // setType clears the mailto data set in the constructor, so matching apps are found by the
        // message/rfc822 type alone. The subject is left empty.
        intent.setType("message/rfc822");
        try {
            startActivity(intent);
            mixpanelManager.trackComicsSharedViaEmail();
            gaManager.trackComicsSharedViaEmail();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendViaTwitterIntent() {
        // The invite text is URL-encoded into the tweet query, so spaces and the link's own
        // characters arrive as one text parameter.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s",
                UrlUtils.urlEncode(inviteText));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down to official Twitter app, if available:
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // Packages are matched by a lower-cased prefix. If several match, the last one wins;
            // if none match, the intent stays open to any handler, such as a browser.
            if (packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(packageName);
            }
        }

        startActivity(intent);

        mixpanelManager.trackComicsShared(TWITTER);
        gaManager.trackComicsShared(TWITTER);
    }

    public void setReferralLink(String referralLink) {
        this.referralLink = referralLink;
        // Builds on the current inviteText, e.g. text "T" and link "L" give "T L". The text view
        // shows the link alone.
        inviteText = String.format("%s %s", inviteText, referralLink);
        referralLinkTextView.setText(referralLink);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper so views inflated by this activity go
        // through that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
