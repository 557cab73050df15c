/*
 * Loads the legal texts for InformationActivity. It first shows what is stored in Realm, then
 * requests the terms-and-policy XML on an IO thread. On the main thread it cuts the three CDATA
 * sections out of the response by string search, stores them and shows the stored copy again. The
 * subscription is kept so onPause can cancel a pending request.
 */
package com.bellezo.rusumat.android.information;

import com.bellezo.rusumat.android.models.Legal;
import com.bellezo.rusumat.android.models.Legals;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.InformationDao;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationActivityPresenter extends BasePresenter {

    private Subscription informationSubscription;
    private InformationActivity informationActivity;

    public InformationActivityPresenter(InformationActivity informationActivity) {
        this.informationActivity = informationActivity;
    }

    /**
     * Results arrive on the main thread, so onNext can update the activity's views directly. On
     * error the stack trace is printed and whatever was shown from storage stays.
     */
    private Observer<String> informationResponseObserver = new Observer<String>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(String s) {
            String terms;
            String privacy;
            String contentPublishing;

            // Each offset skips its marker text: 22 is the length of "<![CDATA[Terms of Use:", so
            // the terms start right after the colon. They end at the first "]]>" in the whole
            // response, so the terms section must come before any other CDATA.
            terms = s.substring(s.indexOf("<![CDATA[Terms of Use:") + 22, s.indexOf("]]>"));

            // Privacy and content publishing are first cut down to their enclosing elements so
            // that their own "]]>" is the one found. 9 and 19 are the lengths of the opening tags,
            // and 24 and 37 the lengths of the CDATA markers.
            privacy = s.substring(s.indexOf("<privacy>") + 9, s.indexOf("</privacy>"));
            privacy = privacy.substring(privacy.indexOf("<![CDATA[Privacy Policy:") + 24, privacy.indexOf("]]>"));

            contentPublishing = s.substring(s.indexOf("<contentPublishing>") + 19, s.indexOf("</contentPublishing>"));
            contentPublishing = contentPublishing.substring(contentPublishing.indexOf("<![CDATA[CONTENT PUBLISHING AGREEMENT") + 37, contentPublishing.indexOf("]]>"));

            Legals legals = new Legals();
            Legal legal = new Legal();
            legal.setContentPublishing(contentPublishing);
            legal.setPrivacy(privacy);
            legal.setTerms(terms);
            legals.setLegal(legal);

            InformationDao informationDao = new InformationDao(Realm.getDefaultInstance());
            informationDao.saveInformation(legals);

            // The screen is refreshed from the stored copy rather than the parsed object, so it
            // shows what saveInformation kept.
            setLegal();
        }
    };

    /**
     * With nothing stored yet, the activity is left as it is.
     */
    private void setLegal() {
        InformationDao informationDao = new InformationDao(Realm.getDefaultInstance());
        Legals information = informationDao.getInformation();
        if(information != null){
            informationActivity.setData(information.getLegal());
        }
    }

    /**
     * Cached text shows at once, and the network result replaces it when it arrives.
     */
    public void loadInformation() {
        setLegal();
        informationSubscription = xmlAPIInterface.getAppTermsAndPolicy()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(informationResponseObserver);
    }

    public void onPause() {
        if (informationSubscription != null && !informationSubscription.isUnsubscribed()) {
            informationSubscription.unsubscribe();
        }
    }
}
