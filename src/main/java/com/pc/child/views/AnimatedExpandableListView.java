package com.pc.child.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with their rows growing in or shrinking away.
 * Its adapter must extend AnimatedExpandableListAdapter, which takes getRealChildView and
 * getRealChildrenCount in place of getChildView and getChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final long ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The adapter must be an AnimatedExpandableListAdapter.
	 */
	@Override
	public void setAdapter(android.widget.ExpandableListAdapter adapter) {
		this.adapter = (AnimatedExpandableListAdapter) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Expands the group; its rows grow in as they are laid out.
	 */
	public boolean expandGroupWithAnimation(int groupPos) {
		adapter.animatedGroup = groupPos;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.animatedGroup = -1;
			}
		}, ANIMATION_DURATION);
		return expandGroup(groupPos);
	}

	/**
	 * Shrinks the group's visible rows, then collapses it. -1 (no group) and a group that is not
	 * expanded are ignored.
	 */
	public boolean collapseGroupWithAnimation(final int groupPos) {
		if (groupPos < 0 || !isGroupExpanded(groupPos)) {
			return false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			long position = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(position) == groupPos) {
				getChildAt(i).startAnimation(rowAnimation(1f, 0f));
			}
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPos);
			}
		}, ANIMATION_DURATION);
		return true;
	}

	private static Animation rowAnimation(float fromY, float toY) {
		Animation animation = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	/**
	 * Adapter of an AnimatedExpandableListView: subclasses give the child rows through
	 * getRealChildView and getRealChildrenCount, and this class animates the rows of a group that is
	 * being expanded.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		private int animatedGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (groupPosition == animatedGroup) {
				view.startAnimation(rowAnimation(0f, 1f));
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
