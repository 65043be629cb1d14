// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh, not served): a vertical layout
// holding the refreshable view between a top and a bottom "Loading..." line. Dragging down at the
// top (or up at the end) of the content, or calling setRefreshing(Mode), starts a refresh from
// that end when the mode allows it and tells the OnRefreshListener; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mBeingPulled;
	private float mDownY;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = createLoadingView(context);
		mFooter = createLoadingView(context);
		mRefreshableView = createRefreshableView(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private static TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setText("Loading...");
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 16, 0, 16);
		view.setVisibility(GONE);
		return view;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/** The end (PULL_FROM_START or PULL_FROM_END) that the current or last refresh came from. */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Starts a refresh as a pull from the given end (PULL_FROM_START or PULL_FROM_END) would. Does
	 * nothing while refreshing or when the mode does not allow that end.
	 */
	public final void setRefreshing(Mode from) {
		if (mRefreshing || !allows(from)) {
			return;
		}
		mRefreshing = true;
		mCurrentMode = from;
		(from == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private boolean allows(Mode from) {
		return (from == Mode.PULL_FROM_START || from == Mode.PULL_FROM_END)
				&& (mMode == from || mMode == Mode.BOTH);
	}

	/** The end a drag of dy pixels pulls from, or null when it pulls from none. */
	private Mode pulledFrom(float dy) {
		if (dy > mTouchSlop && allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (-dy > mTouchSlop && allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mBeingPulled = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mBeingPulled = pulledFrom(ev.getY() - mDownY) != null;
		}
		return mBeingPulled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			Mode from = pulledFrom(dy);
			mBeingPulled = false;
			// A pull counts once it is four touch slops long.
			if (from != null && Math.abs(dy) > 4 * mTouchSlop) {
				setRefreshing(from);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingPulled = false;
			return true;
		default:
			return true;
		}
	}
}
