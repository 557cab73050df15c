/*
 * Drives the comic details screen. It reads the comic from the local Realm store through
 * ComicsDao, fetches it from rusumatApi when it is missing, and hands the result to the fragment.
 * Network calls run off the main thread and report to observers built once in the constructor.
 * Those observers write results to Realm, update the fragment and, after purchases, set
 * MyComicsFragment.needUpdate. Between onResume and onPause the presenter also receives download
 * events from ComicsLoadingManager. The screenshot and similar-comics accessors read the cached
 * comicsDetailed field.
 */
package com.bellezo.rusumat.android.details;

import android.util.Log;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.models.ComicsBase;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.mycomics.MyComicsFragment;
import com.bellezo.rusumat.android.network.requests.AddRatingRequest;
import com.bellezo.rusumat.android.network.requests.CoinsTransactionRequest;
import com.bellezo.rusumat.android.network.requests.GoogleTransactionRequest;
import com.bellezo.rusumat.android.network.responses.AddRatingResponse;
import com.bellezo.rusumat.android.network.responses.ComicsDetailsResponse;
import com.bellezo.rusumat.android.network.responses.CreateFreeTransactionResponse;
import com.bellezo.rusumat.android.network.responses.CreateTransactionResponse;
import com.bellezo.rusumat.android.network.responses.FortumoBuyLinkResponse;
import com.bellezo.rusumat.android.network.responses.UserCoinsResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.ComicsDao;
import com.bellezo.rusumat.android.realm.RealmString;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.FileUtils;

import io.realm.Realm;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComicsDetailsFragmentPresenter extends BasePresenter implements ComicsFile.FileLoadingListener {
    private static final String TAG = ComicsDetailsFragmentPresenter.class.getSimpleName();
    private final ComicsDetailsFragment comicsDetailsFragment;
    private Subscription addRatingSubscription;
    /**
     * One field is shared by the Google, free and coins purchase calls, and each new call
     * overwrites it, so onPause can cancel only the most recent one.
     */
    private Subscription createTransactionSubscription;
    private Subscription comicsDetailsSubscription;
    private Subscription fortumoSubscription;

    private Observer<ComicsDetailsResponse> comicsDetailsObserver;
    private Observer<AddRatingResponse> addRatingObserver;
    private Observer<CreateTransactionResponse> createTransactionObserver;
    private Observer<CreateFreeTransactionResponse> createFreeTransactionObserver;
    private Observer<CreateTransactionResponse> createCoinsTransactionObserver;
    private Observer<FortumoBuyLinkResponse> fortumoBuyLinkResponseObserver;

    /**
     * This id is fixed at construction, and every request and store lookup in this class uses it.
     */
    private Integer comicsId;
    /**
     * Holds the cached comic, which stays null until getComics or a response fills it; the
     * screenshot and similar accessors read it.
     */
    private ComicsDetailed comicsDetailed;

    boolean isPreview = false;

    ComicsDetailsFragmentPresenter(ComicsDetailsFragment comicsDetailsFragment, final Integer comicsId) {
        this.comicsDetailsFragment = comicsDetailsFragment;
        this.comicsId = comicsId;

        comicsDetailsObserver = new Observer<ComicsDetailsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Passing null makes setComicsDetailed fall back to whatever Realm already holds,
                // so a failed refresh can still show cached data.
                setComicsDetailed(null);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(ComicsDetailsResponse comicsDetailsResponse) {
                // On success the book is saved to Realm and then read back by id, so the fragment
                // receives the stored object rather than the raw response.
                if (comicsDetailsResponse.isSuccess()) {
                    ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
                    comicsDao.saveComicsDetails(comicsDetailsResponse.getBook());
                    setComicsDetailed(comicsDao.getComicsDetailed(comicsId));
                    comicsDao.close();
                }
            }
        };

        this.addRatingObserver = new Observer<AddRatingResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "addRating: ", e);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(AddRatingResponse addRatingResponse) {
                // A response that reports failure is dropped without any message to the user.
                if (!addRatingResponse.isSuccess()) {
                    return;
                }
                // The reload refreshes the stored details, while ratingAdded shows the returned
                // rating and vote count right away.
                loadComicsDetails(comicsId);
                comicsDetailsFragment.ratingAdded(addRatingResponse.getRating(), addRatingResponse.getVotes());
            }
        };

        this.createTransactionObserver = new Observer<CreateTransactionResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "createTransaction: ", e);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(CreateTransactionResponse createTransactionResponse) {
                if (createTransactionResponse.isSuccess()) {
                    Realm realm = Realm.getDefaultInstance();
                    ComicsDao comicsDao = new ComicsDao(realm);
                    ComicsDetailed comicsDetailed = comicsDao.getComicsDetailed(comicsId);
                    // Realm only allows managed objects to change inside a write transaction, so
                    // the bought flag is set between begin and commit and then saved again.
                    realm.beginTransaction();
                    comicsDetailed.setAlreadyBought(true);
                    realm.commitTransaction();
                    comicsDao.saveComicsDetails(comicsDetailed);
                    setComicsDetailed(comicsDetailed);
                    comicsDao.close();
                }
                // These two lines run whether or not the response succeeded; the fragment receives
                // the success flag and acts on it.
                MyComicsFragment.needUpdate = true;
                comicsDetailsFragment.transactionCreated(createTransactionResponse.isSuccess());
            }
        };

        this.createFreeTransactionObserver = new Observer<CreateFreeTransactionResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "createFreeTransaction: ", e);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(CreateFreeTransactionResponse createFreeTransactionResponse) {
                if (createFreeTransactionResponse.isSuccess()) {
                    // Unlike the Google path, the fragment is told first; then the store is
                    // updated and the details are fetched again from the server.
                    comicsDetailsFragment.freeComicsBought();
                    Realm realm = Realm.getDefaultInstance();
                    ComicsDao comicsDao = new ComicsDao(realm);
                    ComicsDetailed comicsDetailed = comicsDao.getComicsDetailed(comicsId);
                    realm.beginTransaction();
                    comicsDetailed.setAlreadyBought(true);
                    realm.commitTransaction();
                    comicsDao.saveComicsDetails(comicsDetailed);
                    setComicsDetailed(comicsDetailed);
                    comicsDao.close();
                    loadComicsDetails(comicsId);
                    MyComicsFragment.needUpdate = true;
                }
            }
        };

        this.createCoinsTransactionObserver = new Observer<CreateTransactionResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "createCoinsTransaction: ", e);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(CreateTransactionResponse createCoinsTransactionResponse) {
                if (createCoinsTransactionResponse.isSuccess()) {
                    // A successful coins purchase is handled exactly like a free one, including
                    // the freeComicsBought callback and the refetch.
                    comicsDetailsFragment.freeComicsBought();
                    Realm realm = Realm.getDefaultInstance();
                    ComicsDao comicsDao = new ComicsDao(realm);
                    ComicsDetailed comicsDetailed = comicsDao.getComicsDetailed(comicsId);
                    realm.beginTransaction();
                    comicsDetailed.setAlreadyBought(true);
                    realm.commitTransaction();
                    comicsDao.saveComicsDetails(comicsDetailed);
                    setComicsDetailed(comicsDetailed);
                    comicsDao.close();
                    loadComicsDetails(comicsId);
                    MyComicsFragment.needUpdate = true;
                }
            }
        };

        this.fortumoBuyLinkResponseObserver = new Observer<FortumoBuyLinkResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "fortumo buy link: ", e);
                handleSimpleError(comicsDetailsFragment, e);
            }

            @Override
            public void onNext(final FortumoBuyLinkResponse fortumoBuyLinkResponse) {
                // Only a successful response passes its link to the fragment; failures are
                // ignored.
                if (fortumoBuyLinkResponse.isSuccess()) {
                    comicsDetailsFragment.processFortumoTransaction(fortumoBuyLinkResponse.getLink());
                }
            }
        };

    }

    /**
     * Works local-first: it shows the stored comic if Realm has one and otherwise starts a network
     * load, whose observer then fills the fragment.
     */
    void getComics() {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        ComicsDetailed comicsDetailed = comicsDao.getComicsDetailed(comicsId);
        if (comicsDetailed != null) {
            this.comicsDetailed = comicsDetailed;
            comicsDetailsFragment.setComicsDetails(comicsDetailed);
        } else {
            loadComicsDetails(comicsId);
        }
    }

    /**
     * Each details load also refreshes the user's coin balance. A new call overwrites
     * comicsDetailsSubscription, so onPause cancels only the latest load. Each request runs on a
     * fresh thread, and its result is delivered on the main thread so the observer can touch
     * views.
     */
    private void loadComicsDetails(Integer comicsId) {
        loadUserCoins();
        comicsDetailsSubscription = rusumatApi.getComicsDetails(comicsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comicsDetailsObserver);
    }

    /**
     * Cancelling the tracked requests stops their observers from reaching the fragment after a
     * pause, and removing the subscriber stops download events until onResume.
     */
    public void onPause() {
        if (comicsDetailsSubscription != null && !comicsDetailsSubscription.isUnsubscribed()) {
            comicsDetailsSubscription.unsubscribe();
        }

        if (addRatingSubscription != null && !addRatingSubscription.isUnsubscribed()) {
            addRatingSubscription.unsubscribe();
        }
        if (createTransactionSubscription != null && !createTransactionSubscription.isUnsubscribed()) {
            createTransactionSubscription.unsubscribe();
        }

        if (fortumoSubscription != null && !fortumoSubscription.isUnsubscribed()) {
            fortumoSubscription.unsubscribe();
        }
        ComicsLoadingManager.INSTANCE.removeSubscriber(this);
    }

    public void onResume() {
        // This call pairs with removeSubscriber in onPause, so progress events arrive only while
        // the screen is in the foreground.
        ComicsLoadingManager.INSTANCE.addSubscriber(this);
    }

    /**
     * A non-null value is shown directly. For null, the comic is read again from Realm by
     * comicsId, and the fragment is updated only if that lookup finds one. If nothing is cached,
     * the screen is left as it was.
     */
    private void setComicsDetailed(ComicsDetailed comicsDetailed) {
        this.comicsDetailed = comicsDetailed;
        if (comicsDetailed != null) {
            comicsDetailsFragment.setComicsDetails(comicsDetailed);
        } else {
            ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
            this.comicsDetailed = comicsDao.getComicsDetailed(comicsId);
            if (this.comicsDetailed != null) {
                comicsDetailsFragment.setComicsDetails(this.comicsDetailed);
            }
        }
    }

    int getNumberOfScreenshots() {
        // Returning 0 before any comic is known gives callers an empty count instead of a failure.
        if (comicsDetailed == null) {
            return 0;
        }
        return comicsDetailed.getScreenshots().size();
    }

    String getScreenshotURL(int position) {
        RealmString realmString = comicsDetailed.getScreenshots().get(position);
        // A null entry at the position gives an empty string rather than null.
        if (realmString != null) {
            return realmString.getValue();
        }
        return "";
    }

    int getNumberOfSimilars() {
        // Returns 0 when either the comic or its similars list is absent.
        if (comicsDetailed == null || comicsDetailed.getSimilars() == null) {
            return 0;
        }

        return comicsDetailed.getSimilars().size();
    }

    ComicsBase getSimilar(int position) {
        return comicsDetailed.getSimilars().get(position);
    }

    ComicsDetailed getComicsDetailed() {
        return comicsDetailed;
    }

    List<RealmString> getScreenshots() {
        // Returns null, not an empty list, when no comic is loaded.
        if (comicsDetailed == null) {
            return null;
        }
        return comicsDetailed.getScreenshots();
    }

    /**
     * Download progress is forwarded to the fragment as it arrives and is also logged.
     */
    @Override
    public void onLoadingProgress(FileLoadingDetails event) {
        comicsDetailsFragment.setComicsLoadingProgress(event);
        Log.d(TAG, "Loading progress " + event.getProgress());
    }

    @Override
    public void onError(int comicsId, Throwable t) {
        // The comicsId parameter of these callbacks is not used, so the fragment gets every event
        // passed to this listener.
        comicsDetailsFragment.setComicsLoadingError(t);
    }

    @Override
    public void onCompleted(int comicsId) {
        comicsDetailsFragment.setComicsLoaded();
    }

    /**
     * Needs comicsDetailed to be set first; this presenter is registered as the listener for
     * progress, error and completion.
     */
    void loadComics() {
        ComicsLoadingManager.INSTANCE.loadComics(comicsDetailed.getId(), this);
    }

    void saveRating(final int rating) {
        addRatingSubscription = rusumatApi.addRating(comicsId, new AddRatingRequest(rating))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addRatingObserver);
    }

    boolean isComicsFileAvailable(Integer comicsId) {
        return FileUtils.comicsFileUnzipped(comicsId);
    }

    /**
     * Files are removed first, then the manager's record of the loaded comic, and only then is the
     * fragment told the comic is gone.
     */
    void deleteComics() {
        FileUtils.removeComics(comicsId);
        ComicsLoadingManager.INSTANCE.removeLoadedComics(comicsId);
        comicsDetailsFragment.comicsDeleted();
    }

    void createTransaction(String originalJson, String signature) {
        // The request is built from this comic's id, the purchase JSON, the app's package name and
        // the signature.
        GoogleTransactionRequest request = new GoogleTransactionRequest(comicsId, originalJson, MainApplication.getInstance().getPackageName(), signature);
        createTransactionSubscription = rusumatApi.createGoogleTransaction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTransactionObserver);
    }

    /**
     * This call reuses createTransactionSubscription, so starting it replaces any purchase request
     * still tracked.
     */
    void createFreeTransaction() {
        createTransactionSubscription = rusumatApi.createFreeTransaction(comicsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createFreeTransactionObserver);
    }

    boolean isComicsFileLoading() {
        return ComicsLoadingManager.INSTANCE.isFileLoading(comicsId);
    }

    void createCoinsTransaction() {
        createTransactionSubscription = rusumatApi.createCoinsTransaction(new CoinsTransactionRequest(comicsId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createCoinsTransactionObserver);
    }

    void createFortumoTransaction() {
        // Uses the io scheduler, unlike the other requests, and the returned link goes to the
        // fragment through processFortumoTransaction.
        fortumoSubscription = rusumatApi.getFortumoBuyLink(comicsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fortumoBuyLinkResponseObserver);
    }

    /**
     * The subscription is not stored, so onPause does not cancel it. subscribeOn still moves the
     * request to io even though it comes after observeOn, because in RxJava its place in the chain
     * does not matter.
     */
    private void loadUserCoins() {
        rusumatApi.getUserCoins()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserCoinsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(UserCoinsResponse userCoinsResponse) {
                        // On success the balance, minimum rate, exchange rate and availability are
                        // saved through UserDao before the fragment refreshes; failures are only
                        // printed.
                        if (!userCoinsResponse.isSuccess()) {
                            return;
                        }
                        new UserDao(Realm.getDefaultInstance()).saveCurrentUserCoins(
                                userCoinsResponse.getCoins(),
                                userCoinsResponse.getMinRate(),
                                userCoinsResponse.getExchangeRate(),
                                userCoinsResponse.isAvailable());

                        comicsDetailsFragment.refresh();
                    }
                });
    }
}
