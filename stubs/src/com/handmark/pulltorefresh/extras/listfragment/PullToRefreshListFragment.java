// Stand-in for Android-PullToRefresh's list fragment extra (com.handmark.pulltorefresh, not
// served): a support ListFragment whose standard layout has its ListView replaced by a
// PullToRefreshListView; getListView() is that view's refreshable ListView, so setListShown,
// setEmptyText and onListItemClick work as in a plain ListFragment.
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(list.getContext());
		mPullToRefreshListView.getRefreshableView().setDrawSelectorOnTop(false);
		parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
		return layout;
	}

	public final PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
