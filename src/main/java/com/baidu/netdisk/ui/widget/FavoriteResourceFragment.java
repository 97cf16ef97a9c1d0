/*
 * Shows the user's favorite resources in a grid that is fed by a cursor from
 * FavoriteResourcePresenter. The adapter switches between normal mode 1 and selection mode 2. The
 * presenter is built in onCreate, starts loading in onActivityCreated and is stopped in onDestroy.
 * Its results come back through refreshData, which swaps the adapter's cursor and toggles the
 * empty view. The host injects a bottom box and a done button, and the box is hidden whenever
 * selection mode ends.
 */
package com.baidu.netdisk.ui.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.netdisk.ui.ResourceLauncherActivity;
import com.baidu.netdisk.ui.presenter.FavoriteResourcePresenter;
import com.baidu.netdisk.ui.view.IFavoriteResourceView;
import com.baidu.netdisk.ui.view.IOnItemLongClickListener;
import com.baidu.netdisk_ss.R;

public class FavoriteResourceFragment extends BaseFragment implements IFavoriteResourceView {
    private static final String TAG = "ResourceFavoritesFragment";

    /**
     * Created in onCreate with this fragment as its view and with the fragment's LoaderManager, so
     * it exists before onActivityCreated asks it to load.
     */
    FavoriteResourcePresenter mPresenter;
    /**
     * Bottom bar supplied by the host through setDoneBtnBox; it may stay null, and hideBottomBox
     * checks for that.
     */
    View mBottonBoxView;
    FavoriteResourceAdapter mAdapter;
    private IOnItemLongClickListener mOnItemlongClickListener;
    private NoScrollGridView mGridView;
    private LinearLayout mEmptyView;
    private ImageView mAddBtn;
    private View mDoneBtn;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FavoriteResourcePresenter(this, getLoaderManager());

    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mLayoutView is inherited from BaseFragment, and the findViewById calls below look inside
        // it, so inflation has to come first.
        mLayoutView = inflater.inflate(R.layout.favorite_resource_fragment, container, false);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mAddBtn = (ImageView) findViewById(R.id.add_btn);
        mAddBtn.setOnClickListener(new AddButtonClickListener(this));
        mGridView = (NoScrollGridView) findViewById(R.id.gridView);
        mAdapter = new FavoriteResourceAdapter(this, getContext());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemLongClickListener(new FavoriteItemLongClickListener(this));
        mGridView.setOnItemClickListener(new FavoriteItemClickListener(this));
        return mLayoutView;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter and empty view that refreshData touches already
        // exist when results arrive.
        mPresenter.loadFavorites();
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current rows on return without reloading the cursor.
        mAdapter.notifyDataSetChanged();
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.stopLoading();
    }

    /**
     * Storing the box hides it straight away, so it starts hidden. This goes through
     * hideBottomBox, which needs an attached host activity.
     */
    public void setDoneBtnBox(final View doneBtnBox) {
        mBottonBoxView = doneBtnBox;
        hideBottomBox();
    }

    public void setDoneBtn(View doneBtn) {
        mDoneBtn = doneBtn;
        if(null != mDoneBtn) {
            mDoneBtn.setOnClickListener(new DoneButtonClickListener(this));
        }
    }
    
    public void setOnItemLongClickListener(IOnItemLongClickListener listener) {
        mOnItemlongClickListener = listener; 
    }
    
    /**
     * Returns true only when the adapter was in selection mode 2 and has now been set back to mode
     * 1; in every other case nothing changes and it returns false.
     */
    public boolean change2NormalMode() {
        boolean change = false;
        // mode 2: selection mode, mode 1: normal mode
        if(mAdapter.getMode() == 2) {
            mAdapter.setMode(1);
            hideBottomBox();
            change =true;
        }
        return change;
    }
    
    /**
     * Hides the box only when it is set and visible, but always calls showParentTags on the host.
     * getActivity() must be a ResourceLauncherActivity or the cast throws ClassCastException.
     */
    final void hideBottomBox() {
        if(null != mBottonBoxView && mBottonBoxView.getVisibility() == View.VISIBLE) {
            mBottonBoxView.setVisibility(View.GONE);
        }
        ((ResourceLauncherActivity)getActivity()).showParentTags();
    }

    @Override
    public void refreshData(Cursor cursor) {
        // The adapter takes the new cursor first, so the count check below reads the same data
        // that the grid shows.
        mAdapter.swapCursor(cursor);
        // A null cursor, or one holding exactly one row, is handled as empty: the box is hidden,
        // mode 2 falls back to mode 1 and the empty view appears. Any other count, including zero,
        // hides the empty view.
        if(null == cursor || cursor.getCount() == 1) {
            hideBottomBox();
            if(2 == mAdapter.getMode()) {
                mAdapter.setMode(1);
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
