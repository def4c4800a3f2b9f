/*
 * Turns a touch stream into a drag-to-dismiss gesture. A down starts a velocity tracker. Moves
 * past the touch slop switch to swiping and drag the view. Up or cancel then decides between
 * sliding out and snapping back. The tracker field marks a gesture in progress: it is set on down
 * and cleared on up or cancel.
 */
package com.jalnorio.squareroot.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways off the screen. The view follows the finger; let go past half its
 * width, or flung sideways, it slides out and the callback is told, else it slides back. Touches
 * that do not become a swipe are left to the touched view. Raw coordinates are used, since the
 * listener may sit on a child of the moving view.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(View view, Object token);
	}

	private final View view;
	private final Object token;
	private final OnDismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final long animationTime;
	private float downX;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
		this.view = view;
		this.token = token;
		this.callback = callback;
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		slop = configuration.getScaledTouchSlop();
		// The system minimum is multiplied by 16, so only a fast flick counts as a fling.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				swiping = false;
				velocityTracker = VelocityTracker.obtain();
				track(event);
				// Returning false lets the touched view keep handling the press, so a plain tap
				// still clicks.
				return false;
			case MotionEvent.ACTION_MOVE:
				// A move with no down before it is ignored.
				if (velocityTracker == null) {
					return false;
				}
				track(event);
				float deltaX = event.getRawX() - downX;
				if (!swiping && Math.abs(deltaX) > slop) {
					swiping = true;
					// Once swiping, parents such as scroll containers can no longer take over the
					// gesture.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					// The touched view forgets the press, so no click follows the swipe.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					view.setTranslationX(deltaX);
					// Alpha fades linearly with distance: dragging 150 px on a 300 px view gives
					// 0.5, and the value is clamped at 0 from full width on.
					view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
				}
				return swiping;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker == null) {
					return false;
				}
				// The flag is saved first because state is reset before the decision is made.
				boolean swiped = swiping;
				float distance = event.getRawX() - downX;
				track(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				swiping = false;
				if (!swiped) {
					return false;
				}
				// Only a real up can dismiss, either past half the width or with a fast fling in
				// the drag's direction. A 300 px view dragged 160 px goes, while one dragged 100
				// px slowly comes back. Cancel always snaps back.
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
					&& (Math.abs(distance) > view.getWidth() / 2
					|| (Math.abs(velocity) > minFlingVelocity && velocity * distance > 0));
				if (dismiss) {
					view.animate().translationX(Math.signum(distance) * view.getWidth()).alpha(0)
						.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// The view is left off screen, and removing it is up to the
								// callback.
								callback.onDismiss(view, token);
							}
						});
				} else {
					// Clearing the listener stops an earlier dismiss listener from firing when
					// this snap-back ends.
					view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				return true;
		}
		return false;
	}

	/**
	 * Feeds the tracker a copy moved to raw coordinates, so velocity agrees with the raw deltas
	 * while the view under the finger moves.
	 */
	private void track(MotionEvent event) {
		MotionEvent raw = MotionEvent.obtain(event);
		raw.setLocation(event.getRawX(), event.getRawY());
		velocityTracker.addMovement(raw);
		raw.recycle();
	}
}
