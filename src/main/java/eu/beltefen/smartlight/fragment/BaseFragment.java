/*
 * Base fragment that inflates the layout whose resource id arrives in the LAYOUT argument, caches
 * the toolbar widgets from it, and gives subclasses getters plus helpers for titles, search bar,
 * loading bar and product image. onStart calls the subclass's setToolbar and onStop calls
 * resetToolbar, so each subclass configures the toolbar for every visible period. The widget
 * fields are only set once onCreateView has run, so the helpers must not be called earlier. The
 * image helpers also keep the large title's height in step with whether the image is shown.
 */
package eu.beltefen.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.mancj.materialsearchbar.MaterialSearchBar;

import eu.beltefen.smartlight.R;

public abstract class BaseFragment extends BleFragment {

    /**
     * Argument key for the layout resource id; it is read once, in onCreate.
     */
    public static String LAYOUT = "layout_xml";

    private ImageButton mRightTopBtn;
    private ImageButton mBackNav;
    private MaterialSearchBar mSearchBar;
    private TextView mToolbarLgTitle;
    private TextView mToolbarSmTitle;
    private TextView mToolbarParentTitle;
    private ImageView mProductImg;
    private ProgressBar mLoadingProgressBar;

    /**
     * Stays 0 when the fragment has no arguments, and inflating resource 0 in onCreateView then
     * fails.
     */
    private int mLayoutId;
    protected boolean smTitleDisplayed;
    protected boolean searchBarDisplayed;
    /**
     * search text
     */
    protected String mSearchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLayoutId = getArguments().getInt(LAYOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(mLayoutId, container, false);

        // Each lookup returns null when the inflated layout lacks that id. A helper that uses a
        // missing view then throws NullPointerException, so a layout only needs the views its
        // subclass actually touches.
        mLoadingProgressBar = root.findViewById(R.id.indeterminateBar);

        mRightTopBtn = root.findViewById(R.id.top_right_corner_btn);
        mBackNav = root.findViewById(R.id.back_nav);
        mToolbarLgTitle = root.findViewById(R.id.toolbar_lg_title);
        mToolbarSmTitle = root.findViewById(R.id.toolbar_title);
        mToolbarParentTitle = root.findViewById(R.id.toolbar_parent_title);
        mSearchBar = root.findViewById(R.id.searchBar);
        mProductImg = root.findViewById(R.id.toolbar_img);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so setToolbar can rely on the cached widgets.
        setToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with setToolbar and called on every stop, so toolbar changes made for one period
        // are undone before the next.
        resetToolbar();
    }

    protected ImageButton getRightTopBtn() {
        return mRightTopBtn;
    }

    protected ImageButton getBackNavBtn() {
        return mBackNav;
    }

    protected TextView getToolbarLgTitle() {
        return mToolbarLgTitle;
    }

    protected TextView getToolbarSmTitle() {
        return mToolbarSmTitle;
    }

    protected TextView getToolbarParentTitle() {
        return mToolbarParentTitle;
    }

    protected MaterialSearchBar getSearchBar() {
        return mSearchBar;
    }

    protected ProgressBar getLoadingProgressBar() {
        return mLoadingProgressBar;
    }

    protected boolean isSearchBarDisplayed() {
        return searchBarDisplayed;
    }

    /**
     * Records the flag so that isSearchBarDisplayed reports the last request. GONE also removes
     * the bar from layout rather than just hiding it.
     */
    protected void setSearchBarVisibility(boolean displayed) {
        this.searchBarDisplayed = displayed;
        if (displayed) {
            mSearchBar.setVisibility(View.VISIBLE);
        } else {
            mSearchBar.setVisibility(View.GONE);
        }
    }

    protected boolean isSmTitleDisplayed() {
        return smTitleDisplayed;
    }

    /**
     * Exactly one of the two titles is visible after this call: the small one when displayed is
     * true, the large one otherwise.
     */
    protected void setSmTitleVisibility(boolean displayed) {
        this.smTitleDisplayed = displayed;
        if (displayed) {
            mToolbarSmTitle.setVisibility(View.VISIBLE);
            mToolbarLgTitle.setVisibility(View.GONE);
        } else {
            mToolbarSmTitle.setVisibility(View.GONE);
            mToolbarLgTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets both titles so the text stays the same when setSmTitleVisibility switches between them.
     */
    protected void setTitle(String title) {
        mToolbarSmTitle.setText(title);
        mToolbarLgTitle.setText(title);
    }

    /**
     * post queues each update on the view's message queue, so it can be called from a background
     * thread; the two updates run as separate messages.
     */
    protected void setTitleFromNonUIThread(String title) {
        mToolbarLgTitle.post(() -> mToolbarLgTitle.setText(title));
        mToolbarSmTitle.post(() -> mToolbarSmTitle.setText(title));
    }

    /**
     * Showing the image also switches the large title to the taller height; hideProductImage
     * reverses both changes.
     */
    protected void showProductImage(int resId) {
        mProductImg.setVisibility(View.VISIBLE);
        mProductImg.setImageDrawable(getResources().getDrawable(resId));
        setLgTitleLgHeight();
    }

    protected void hideProductImage() {
        mProductImg.setVisibility(View.GONE);
        setLgTitleSmHeight();
    }

    protected void setProductImgTransitionName(String transitionName) {
        ViewCompat.setTransitionName(mProductImg, transitionName);
    }

    /**
     * Reads the current layout params, changes only the height, and assigns them back so the view
     * requests a new layout.
     */
    protected void setLgTitleSmHeight() {
        ViewGroup.LayoutParams params = mToolbarLgTitle.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.lg_title_without_img);
        mToolbarLgTitle.setLayoutParams(params);
    }

    /**
     * Same steps as setLgTitleSmHeight, using the taller dimension that is meant for when the
     * product image is shown.
     */
    protected void setLgTitleLgHeight() {
        ViewGroup.LayoutParams params = mToolbarLgTitle.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.lg_title_with_img);
        mToolbarLgTitle.setLayoutParams(params);
    }

    protected ImageView getProductImage() {
        return mProductImg;
    }

    /**
     * Initialize actionbar
     */
    protected abstract void setToolbar();

    /**
     * Reset actionbar when stopped
     */
    protected abstract void resetToolbar();
}
