/*
 * Shows one comic page in a CustomSubsamplingScaleImageView and, when the page has panel
 * rectangles, lets the reader step through them by zooming to each one. Page, panel list, URL and
 * mode flags are set through setters before the view exists; they are saved in onSaveInstanceState
 * and restored in onCreateView. showPanel turns a PanelCoord into a source-pixel centre and a
 * fitting scale. Swipes move between panels and hand control to ComicsReaderActivity past either
 * end. Several methods re-post themselves through a Handler until the image view is ready, so they
 * can be called early.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.reader.model.PanelCoord;

import java.util.ArrayList;

public class ZoomableBookView extends Fragment {
    private static final String TAG = "ZoomableBookView";
    private static final String BITMAP_URL = "bitmap_url";
    private static final String CURRENT_PANEL = "current_panel";
    private static final String IS_PANELS_AVAIL = "is_panels_available";
    private static final String IS_LEFT_DIRECTION = "is_left_direction";
    private static final String PAGE_NUM = "page_num";
    private static final String SHOW_PANELS = "show_panels";
    private static final String BUNDLE_BITMAP = "bitmap";
    private static final String PANELS = "panels";
    /**
     * Static, so setAnimationEnabled on any page changes whether showPanel animates on every
     * instance.
     */
    private static boolean isAnimationEnabled;
    private CustomSubsamplingScaleImageView imageView;
    private FrameLayout blurView;
    private ProgressBar pageProgressBar;
    private boolean isLeftDirection;
    /**
     * True while the user has pinched past the snap-back threshold; mirrored into customListener
     * so it knows whether to pass touches through.
     */
    private boolean isZooming;
    private Bitmap bitmap;
    private int currentPanel;
    private ArrayList<PanelCoord> panels;
    private boolean isPanelsAvailable;
    private Uri bitmapUrl;
    /**
     * True while the view is fitted to a single panel; onCreateView takes it from the activity's
     * getIsPanels rather than from the saved bundle.
     */
    private boolean isPanelView;
    private int pageNumber;
    /**
     * Scale at which the whole page fits, read once the image is ready; it is the baseline for the
     * pinch snap-back test and for mapping taps to panel percentages.
     */
    private float startScale;
    /**
     * Kept so a blurView inflated after changeSpinnerVisibility was called still starts with the
     * requested visibility.
     */
    private boolean isSpinnerVisible = false;
    protected int screenHeight;
    protected int screenWidth;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        // State is written only while a view exists.
        if (getView() != null) {
            outState.putParcelable(BUNDLE_BITMAP, bitmap);
            outState.putParcelable(BITMAP_URL, bitmapUrl);
            outState.putInt(CURRENT_PANEL, currentPanel);
            outState.putInt(PAGE_NUM, pageNumber);
            outState.putBoolean(SHOW_PANELS, isPanelView);
            outState.putParcelableArrayList(PANELS, panels);
            outState.putBoolean(IS_PANELS_AVAIL, isPanelsAvailable);
            outState.putBoolean(IS_LEFT_DIRECTION, isLeftDirection);
        }
    }

    void setPanels(ArrayList<PanelCoord> panels) {
        this.panels = panels;
    }

    public boolean isPanelsAvailable() {
        return isPanelsAvailable;
    }

    void setIsPanelsAvailable(boolean isPanelsAvailable) {
        this.isPanelsAvailable = isPanelsAvailable;
    }

    public Uri getBitmapUrl() {
        return bitmapUrl;
    }

    void setBitmapUrl(Uri bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public boolean isLeftDirection() {
        return isLeftDirection;
    }

    void setIsLeftDirection(boolean isLeftDirection) {
        this.isLeftDirection = isLeftDirection;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView: before currentPanel = " + currentPanel);

        // attachToRoot is false because the fragment manager attaches the returned root itself.
        View root = inflater.inflate(R.layout.zoomable_book_fragment, container, false);

        imageView = root.findViewById(R.id.imageView);
        pageProgressBar = root.findViewById(R.id.pageProgressBar);
        pageProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        blurView = root.findViewById(R.id.blurView);
        blurView.setVisibility(isSpinnerVisible ? View.VISIBLE : View.INVISIBLE);

        if (savedInstanceState != null) {
            Uri url = savedInstanceState.getParcelable(BITMAP_URL);
            Log.d(TAG, "onCreateView: " + url);
            // The == test compares references, not Uri contents. After recreation the field is
            // null, so every saved value is taken; a fragment given a URL through setBitmapUrl
            // keeps its own values unless the saved Uri is that same object.
            if ((bitmapUrl == null) || (bitmapUrl == url)) {
                bitmapUrl = url;
                currentPanel = savedInstanceState.getInt(CURRENT_PANEL);
                panels = savedInstanceState.getParcelableArrayList(PANELS);
                isPanelsAvailable = savedInstanceState.getBoolean(IS_PANELS_AVAIL);
                isLeftDirection = savedInstanceState.getBoolean(IS_LEFT_DIRECTION);
                pageNumber = savedInstanceState.getInt(PAGE_NUM);
                setStartScale();
            }
        }
        // Panel mode follows the activity's current setting, so all pages agree after a rotation.
        syncIsPanelView();

        Log.d(TAG, "onCreateView: after isPanels = " + isPanelView + ", page " + pageNumber);
        Log.d(TAG, "onCreateView: after currentPanel = " + currentPanel + ", page " + pageNumber);

        // Safe to call before setImage below: showPanel waits in 100 ms steps until the image is
        // ready.
        if (isPanelView)
            showPanel(currentPanel);

        // Only pages with panels get the 1 to 15 scale range, panning past the edges and the
        // swipe/double-tap listener; other pages just use a different dpi setting.
        if (isPanelsAvailable) {
            imageView.setMinimumDpi(20);
            imageView.setDoubleTapZoomDpi(20);
            imageView.setMaxScale(15);
            imageView.setMinScale(1);
            imageView.setPanLimit(CustomSubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);
            imageView.setOnTouchListener(customListener);
        } else {
            imageView.setMinimumDpi(40);
            imageView.setDoubleTapZoomDpi(40);
        }

        imageView.setOnImageEventListener(new CustomSubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                // The overlay is hidden once the image loads. It is shown again on a load error,
                // so it also acts as the error screen and still forwards taps.
                if (blurView != null && (blurView.getVisibility() == View.VISIBLE)) {
                    blurView.setVisibility(View.INVISIBLE);
                    isSpinnerVisible = false;
                }
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                if (blurView != null && (blurView.getVisibility() != View.VISIBLE)) {
                    blurView.setVisibility(View.VISIBLE);
                    isSpinnerVisible = true;
                }
            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });

        imageView.setImage(ImageSource.uri(bitmapUrl));
        // Called again after setImage so startScale is measured for this image once it is ready.
        setStartScale();

        // Both views forward single taps to the host activity, which must be a
        // ComicsReaderActivity for these casts.
        imageView.setOnClickListener(view -> ((ComicsReaderActivity) getActivity()).singleTapProcess());
        blurView.setOnClickListener(view -> ((ComicsReaderActivity) getActivity()).singleTapProcess());

        return root;
    }

    /**
     * When detached, the field is left unchanged.
     */
    private void syncIsPanelView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean isActivityPanelView = ((ComicsReaderActivity) activity).getIsPanels();
            if (isActivityPanelView != isPanelView)
                isPanelView = isActivityPanelView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + pageNumber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: " + pageNumber);
    }

    public void setCurrentPanel(int currentPanel) {
        this.currentPanel = currentPanel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        if (this.getActivity() != null) {
            Log.d(TAG, "onCreateView: onActivity created: " + ((ComicsReaderActivity) getActivity()).getIsPanels());
        }

        // getSupportActionBar must be non-null here, so the host needs an action bar.
        screenHeight = displayMetrics.heightPixels - ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight();
        screenWidth = displayMetrics.widthPixels;
    }

    public boolean isPanelView() {
        return isPanelView;
    }

    public void setIsPanelView(boolean isPanelView) {
        this.isPanelView = isPanelView;
    }

    /**
     * Retries every 50 ms on the current thread's Looper until the image is ready, with no retry
     * limit; each call that is not ready schedules exactly one more.
     */
    public void setStartScale() {
        if (imageView != null && imageView.isReady()) {
            startScale = imageView.getStartScale();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(this::setStartScale, 50);
        }
    }

    /**
     * Mode flags and outer-scroll blocking are set before the bounds check, so an index at or past
     * panels.size() leaves panel mode on without moving the image. Example: with four panels,
     * showPanel(4) returns after the flags are set.
     */
    public void showPanel(int i) {
        if (imageView == null || !imageView.isReady()) {
            Handler handler = new Handler();
            handler.postDelayed(() -> showPanel(i), 100);
            return;
        }
        if (panels == null)
            return;
        Log.d(TAG, "showPanel: " + i);
        currentPanel = i;
        isPanelView = true;
        customListener.setIsZooming(false);
        customListener.setIsPanels(isPanelView);
        imageView.setBlockOuterScrolling(true);

        if (currentPanel >= panels.size())
            return;
        PanelCoord newPanel = panels.get(currentPanel);

        // Both branches move to the same target; only the transition differs.
        if (isAnimationEnabled)
            imageView.animateScaleAndCenter(getScale(newPanel), getCenter(newPanel))
                    .withEasing(CustomSubsamplingScaleImageView.EASE_OUT_QUAD)
                    .start();
        else
            imageView.setScaleAndCenter(getScale(newPanel), getCenter(newPanel));

        // Reports the panel to the activity with isEdge false, since a panel, not the page, is now
        // shown.
        if (getActivity() != null) {
            ((ComicsReaderActivity) getActivity()).savePanel(currentPanel, false);
            Log.d("PanelTest", "CurrentPanel " + currentPanel);
        }
    }

    public void showFullPage() {
        showFullPage(false);
    }


    /**
     * isEdgePanel is true only when showNext or showPrev ran off the end of the panel list. It
     * reaches savePanel together with a null panel.
     */
    private void showFullPage(boolean isEdgePanel) {
        Log.d(TAG, "showFullPage: ");
        isPanelView = false;
        isZooming = false;
        customListener.setIsZooming(isZooming);
        customListener.setIsPanels(isPanelView);
        imageView.setBlockOuterScrolling(false);
        imageView.resetScaleAndCenter();

        FragmentActivity activity = getActivity();
        if (activity != null)
            ((ComicsReaderActivity) activity).savePanel(null, isEdgePanel);
    }

    /**
     * Advances within the list, or at the end resets to the full page and asks the activity for
     * the next page. Example: with 5 panels and currentPanel 4, 4 < 4 fails, so the page changes.
     * It does nothing when panels are unavailable, and it relies on panels being non-null whenever
     * isPanelsAvailable is true.
     */
    private void showNext() {
        if (isPanelsAvailable) {
            if (currentPanel < panels.size() - 1) {
                currentPanel++;
                showPanel(currentPanel);
            } else {
                showFullPage(true);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((ComicsReaderActivity) activity).showNext(pageNumber);
                }
            }
        }
    }

    /**
     * Mirror of showNext: at panel 0 it resets to the full page and asks the activity for the
     * previous page.
     */
    private void showPrev() {
        if (isPanelsAvailable) {
            if (currentPanel > 0) {
                currentPanel--;
                showPanel(currentPanel);
            } else {
                showFullPage(true);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((ComicsReaderActivity) activity).showPrev(pageNumber);
                }
            }
        }
    }

    /**
     * In reading order: with isLeftDirection the last panel is the highest index, otherwise it is
     * index 0; showFirstPanel picks the opposite end.
     */
    void showLastPanel() {
        if (panels != null) {
            if (isLeftDirection)
                showPanel(panels.size() - 1);
            else
                showPanel(0);
        }
    }

    void showFirstPanel() {
        if (panels != null) {
            if (isLeftDirection)
                showPanel(0);
            else
                showPanel(panels.size() - 1);
        }
    }

    // Panel coordinates are percentages of the image size; a tap outside every panel picks the nearest centre.
    private int getPanelForDoubleTap(float x, float y) {

        // The matrix translation is the screen offset of the image's top-left corner, so
        // subtracting it makes the tap relative to the image.
        float[] matrixValues = new float[9];
        imageView.getCurrentMatrix().getValues(matrixValues);

        float xMargin = matrixValues[Matrix.MTRANS_X];
        float yMargin = matrixValues[Matrix.MTRANS_Y];
        float[] distances = new float[panels.size()];
        int resultPanelPosition = 0;

        x = (x - xMargin);
        if (x < 0)
            x = 0;
        // Assumes the image sits at startScale. Example: tap x 300, margin 50, sWidth 1000,
        // startScale 0.5 gives 250 / 1000 / 0.5 * 100 = 50 percent. Taps left of or above the
        // image are clamped to 0.
        x = x / imageView.getSWidth() / startScale * 100;

        y = (y - yMargin);
        if (y < 0)
            y = 0;
        y = y / imageView.getSHeight() / startScale * 100;

        // The first panel containing the point is returned at once without touching currentPanel;
        // the caller's showPanel sets it. The centre distance is recorded only for panels before a
        // hit.
        for (int i = 0; i < panels.size(); i++) {
            PanelCoord panel = panels.get(i);
            if (x >= panel.getX() && x <= panel.getX() + panel.getWidth() && y >= panel.getY() &&
                    y <= panel.getY() + panel.getHeight())
                return i;
            else {
                float xDistFromCenter = x - (panel.getX() + (panel.getWidth() / 2.0F));
                float yDistFromCenter = y - (panel.getY() + (panel.getHeight() / 2.0F));
                distances[i] = (float) Math.sqrt(Math.pow(xDistFromCenter, 2) + Math.pow(yDistFromCenter, 2));
            }
        }
        // Linear search for the smallest distance; on ties the lower index wins. At least one
        // panel is required because distances[0] is read.
        float r = distances[0];
        for (int i = 1; i < distances.length; i++) {
            if (r > distances[i]) {
                r = distances[i];
                resultPanelPosition = i;
            }
        }
        currentPanel = resultPanelPosition;
        return resultPanelPosition;
    }

    /**
     * Converts the panel's percent centre into source pixels. Example: x 10, width 20 on sWidth
     * 2000 gives (10 + 10) * 2000 / 100 = 400.
     */
    private PointF getCenter(PanelCoord newPanel) {
        PointF newCenter = new PointF();
        float centerX = imageView.getSWidth() * (newPanel.getX() + (newPanel.getWidth() / 2.0F));
        centerX /= 100;
        float centerY = imageView.getSHeight() * (newPanel.getY() + (newPanel.getHeight() / 2.0F));
        centerY /= 100;
        newCenter.set(centerX, centerY);
        return newCenter;
    }

    /**
     * Compares the view's height-to-width ratio (bottom/right) with the panel's and fits the
     * limiting side. Example: view 1000 wide by 2000 high (ratio 2), panel 500 by 250 px (ratio
     * 0.5); 2 > 0.5, so the scale is 1000 / 500 = 2.
     */
    private float getScale(PanelCoord newPanel) {
        float screenRatio = (float) imageView.getBottom() / (float) imageView.getRight();
        float newPanelWidth = imageView.getSWidth() * newPanel.getWidth() / 100;
        float newPanelHeight = imageView.getSHeight() * newPanel.getHeight() / 100;
        float panelRatio = newPanelHeight / newPanelWidth;
        if (screenRatio > panelRatio) {
            return imageView.getRight() / newPanelWidth;
        } else return imageView.getBottom() / newPanelHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resetting lets the image recompute its fit for the new screen size.
        if (imageView != null)
            imageView.reset();
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        isAnimationEnabled = animationEnabled;
    }

    public int getPanelNumber() {
        return currentPanel;
    }

    /**
     * Hiding an overlay that is currently shown also reloads the image from bitmapUrl and
     * re-centres it, which recovers from a failed load.
     */
    public void changeSpinnerVisibility(boolean isSpinnerVisible) {
        this.isSpinnerVisible = isSpinnerVisible;
        if (blurView == null) {
            Handler handler = new Handler();
            // The retry reads the field, not the parameter, so the latest requested state wins if
            // calls overlap.
            handler.postDelayed(() -> changeSpinnerVisibility(this.isSpinnerVisible), 50);
        } else {
            Log.d("ShowPage", "ChangeSpinnerVisibility");
            if(!isSpinnerVisible && blurView.getVisibility() == View.VISIBLE) {
                imageView.setImage(ImageSource.uri(bitmapUrl));
                imageView.animateCenter(imageView.getCenter());
            }
            blurView.setVisibility(isSpinnerVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Built during field initialisation, before the fragment is attached, so getActivity() returns
     * null here.
     */
    private OnSwipeTouchListener customListener = new OnSwipeTouchListener(getActivity()) {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The base listener sees every event first so it can recognise swipes and taps.
            super.onTouch(v, event);

            // In panel view every touch is consumed, so the image cannot pinch or pan; only the
            // listener's gestures act.
            if (ZoomableBookView.this.isPanelView)
                return true;

            // A second finger going down, or a move while already zooming, enters zoom mode and
            // blocks outer scrolling so the page does not change mid-pinch.
            if ((event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) ||
                    (event.getAction() == MotionEvent.ACTION_MOVE && isZooming())) {
                Log.d("onTouch", "261 imageView.getScale() " + imageView.getScale() + " startScale " + startScale);
                ZoomableBookView.this.isZooming = true;
                setIsZooming(ZoomableBookView.this.isZooming);
                setIsPanels(false);
                imageView.setBlockOuterScrolling(ZoomableBookView.this.isZooming);
            }

            if ((event.getAction() == MotionEvent.ACTION_POINTER_2_UP) ||
                    (event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                Log.d("onTouch", "262 imageView.getScale() " + imageView.getScale() + " startScale " + startScale);
                // Snaps back to the full page if the scale is within 15 percent of the fit scale.
                // Example: startScale 0.5 gives 0.575; 0.55 resets, 0.6 stays zoomed.
                if (imageView.getScale() <= startScale * 1.15f) {
                    ZoomableBookView.this.isPanelView = false;
                    ZoomableBookView.this.isZooming = false;
                    setIsZooming(ZoomableBookView.this.isZooming);
                    setIsPanels(ZoomableBookView.this.isPanelView);
                    imageView.setBlockOuterScrolling(ZoomableBookView.this.isZooming);
                    imageView.resetScaleAndCenter();
                } else {
                    ZoomableBookView.this.isZooming = true;
                    setIsZooming(ZoomableBookView.this.isZooming);
                    setIsPanels(false);
                    imageView.setBlockOuterScrolling(ZoomableBookView.this.isZooming);
                }
            }
            // Returning true consumes the event so the image view ignores it. Only in zoom mode is
            // it passed through for pinching and panning; a second finger going down passes
            // because zoom mode was set above.
            return !ZoomableBookView.this.isZooming;
        }

        @Override
        public void onSwipeRight() {
            Log.d("bookView", "onSwipeRight");
            // With isLeftDirection a right swipe moves forward; otherwise it moves back.
            if (isLeftDirection) {
                ZoomableBookView.this.showNext();
            } else {
                ZoomableBookView.this.showPrev();
            }
        }

        @Override
        public void onSwipeLeft() {
            Log.d("bookView", "onSwipeLeft");
            if (isLeftDirection) {
                ZoomableBookView.this.showPrev();
            } else {
                ZoomableBookView.this.showNext();
            }
        }

        @Override
        public void onSingleTap() {
            if (ZoomableBookView.this.getActivity() != null) {
                ((ComicsReaderActivity) ZoomableBookView.this.getActivity()).singleTapProcess();
            }
        }

        // Cycles views: zoomed goes to the full page, full page goes to the panel at or nearest
        // the tap, panel view goes to the full page. The caught NullPointerException covers a null
        // panel list in getPanelForDoubleTap.
        @Override
        public boolean onDoubleTaped(MotionEvent event) {
            if (ZoomableBookView.this.isZooming) {
                imageView.setBlockOuterScrolling(false);
                Log.d("bookView", "isZooming onDoubleUNTaped");
                ZoomableBookView.this.isPanelView = false;
                ZoomableBookView.this.isZooming = false;
                setIsZooming(ZoomableBookView.this.isZooming);
                setIsPanels(ZoomableBookView.this.isPanelView);
                imageView.resetScaleAndCenter();
            } else {
                if (!ZoomableBookView.this.isPanelView) {
                    imageView.setBlockOuterScrolling(true);
                    ZoomableBookView.this.isPanelView = true;
                    setIsPanels(ZoomableBookView.this.isPanelView);
                    Log.d("bookView", "onDoubleTaped");
                    try {
                        ZoomableBookView.this.showPanel(getPanelForDoubleTap(event.getX(), event.getY()));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else
                    ZoomableBookView.this.showFullPage();
            }
            return true;
        }
    };

}
