/*
 * Turns pages vertically by sliding one of two stacked page views, with a 20-pixel gradient shadow
 * strip along the bottom edge of the moving page. Each touch goes through the gesture detector.
 * Scrolls fix the direction once per gesture and shift the moving page by distanceY, and the
 * release finishes the turn, reverses it or commits it at once. computeScroll then drives the page
 * from the scroller's Y value and resets everything when the animation ends.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.readerengine.view.content.GradientShadowView;

public class VerticalFlipView extends BasePageView {

	private GradientShadowView	shadowView;
	// Y position where the touch went down
	private float				downY;
	// last Y position seen while dragging or animating
	private float				lastY;
	// Y position where the drag direction last changed
	private float				switchY;
	// distance from switchY to the release point
	private float				dragDeltaY;

	public VerticalFlipView(Context context, int bookId, int readerType){
		super(context, bookId, readerType);
	}

	/**
	 * At rest both pages sit at the origin and the shadow is hidden below the bottom edge;
	 * bookIndex 1 shows the shadow there. For bookIndex 2, nextPager is parked above the view with
	 * one row showing (-pageHeight+1 to 1), and the shadow sits at the top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		Logger.e("onLayout");

		if(currentPager == null || nextPager == null){
			return;
		}

		if(lastY == 0 && downY == 0 && bookIndex == 0){
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.INVISIBLE);
			shadowView.layout(0, pageHeight - 1, pageWidth, (pageHeight - 1) + 20);
		}else if(bookIndex == 1){
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.VISIBLE);
			shadowView.layout(0, pageHeight - 1, pageWidth, (pageHeight - 1) + 20);
		}else if(bookIndex == 2){
			currentPager.layout(0, 0, pageWidth, pageHeight);
			nextPager.layout(0, -pageHeight + 1, pageWidth, 1);
			shadowView.setVisibility(View.VISIBLE);
			shadowView.layout(0, 0, pageWidth, 20);
		}else{
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.INVISIBLE);
			shadowView.layout(0, pageHeight - 1, pageWidth, (pageHeight - 1) + 20);
		}

		layoutReady = true;
	}

	@Override
	public void initPages(){
		removeAllViews();

		addNextPager();
		addCurrentPager();
		addShadowView();

	}

	private void addShadowView(){
		shadowView = new GradientShadowView(getContext(), pageWidth, 20, true);
		addView(shadowView, -1, 20);
	}

	/**
	 * The gesture detector runs before the release check. On a tap, onSingleTapUp therefore sets
	 * flipAnimating, which keeps the release off the drag branch.
	 */
	@Override
	public boolean handleTouch(MotionEvent event, boolean useAlt){

		pendingFlip = useAlt;
		gestureDetector.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		if(event.getAction() == MotionEvent.ACTION_MOVE && this.editMode){
			dragMarkLine(x, y);
		}

		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			float dragDistance = Math.abs(y - downY);
			// More than 5 pixels of vertical travel, with no blocking flag set, counts as a drag.
			if(!flipAnimating && !longPressing && !editMode && !chapterEdgeHandled && !pageLimitHit && dragDistance > 5){
				dragDeltaY = switchY - y;
				// This branch runs after an odd number of reversals, with more than 20 pixels
				// since the last one and less than 1000 overall. A page that already snapped to
				// rest (chapterLoading) is reported as turned; otherwise it settles back. Example:
				// down at 900, reversal at 400, release at 450 gives dragDeltaY -50, so the page
				// settles. Other drags finish in their current direction.
				if(Math.abs(downY - y) < 1000 && Math.abs(dragDeltaY) > 20 && scrollFinished){
					if(chapterLoading){
						onFlipRelease();
					}else{
						onFlipCancelled();
					}
				}else{
					onFlipStart();
				}
			}else if(editMode){
				if(longPressing || (markEditing && !flipAnimating)){
					onPressRelease(x, y);
				}
				// In this view, a popup tap is forwarded only from the edit-mode branch.
				if(flipAnimating && showMarkPop && useAlt){
					flipListener.onMarkPopTap();
				}
			}else if(!flipAnimating && !chapterEdgeHandled && scrollFinished){
				onFlipCancelled();
			}
			resetState();
		}

		return true;
	}

	/**
	 * Finishing any turn and stopping the scroller before recording downY means a touch during an
	 * animation starts a fresh gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e){
		Logger.e("onDown");

		onFlipFinish();
		abortScroll();

		float x = e.getX();
		float y = e.getY();
		lastY = y;
		downY = y;
		handleMarkDrag(x, y);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		flipAnimating = true;
		if(!editMode && pendingFlip && !showMarkPop && !tapParagraphComment(e.getX(), e.getY())){
			onFlipAction(TouchZone.zoneOfVertical(e.getX(), e.getY(), pageWidth, pageHeight));
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

		boolean isOpenNetDrag = false;

		float x = e2.getX();
		float y = e2.getY();

		// downY stays 0 after onFlipCancelled's first branch until the next onDown, so scrolls in
		// that window are ignored.
		if(!editMode && layoutReady && downY > 0){
			if(chapterEdgeHandled){
				return isOpenNetDrag;
			}
			if(pageLimitHit){
				return isOpenNetDrag;
			}

			if(controller == null){
				return isOpenNetDrag;
			}

			// On a locked controller, the first scroll of a gesture checks the direction. Heading
			// toward a missing page, or having neither neighbour, sets pageLimitHit, so the rest
			// of the gesture's scrolls return early.
			if(controller.isLocked() && !scrollFlipActive && !animationLocked){

				int direction = TouchZone.compareX(e1.getY(), e2.getY());

				if(direction == 1 && !controller.hasPrevPage()){
					pageLimitHit = true;
					return isOpenNetDrag;
				}

				if(direction == 2 && !controller.hasNextPage()){
					pageLimitHit = true;
					return isOpenNetDrag;
				}

				if(!controller.hasPrevPage() && !controller.hasNextPage()){
					pageLimitHit = true;
					return isOpenNetDrag;
				}

				scrollFlipActive = true;
			}

			if(!animationLocked){

				int direction = TouchZone.compareX(lastY, y);
				if(direction == 2 ? handleEdgeNext() && !controller.hasNextPage() : direction == 1 && handleEdgePrev() && !controller.hasPrevPage()){
					return isOpenNetDrag;
				}

			}

			scrolling = true;

			// onDragMove must choose the moving page before onPageOffset shifts it. lastY is
			// updated last because onDragMove compares against the previous value.
			onDragMove(x, y);
			onPageOffset(distanceY);
			lastY = y;
		}

		return true;
	}

	@Override
	protected void onFlipStart(){
		onFlipPrevious();
	}

	/**
	 * Moves currentPager when exactly one of interrupted and scrollFinished holds; otherwise moves
	 * nextPager. distanceY is the previous Y minus the current Y, so a 15-pixel move down gives
	 * -15 and shifts the page down 15. Snapping a returning page to rest also re-lays the other
	 * page and sets chapterLoading.
	 */
	@Override
	protected void onPageOffset(float offset){

		if(!layoutReady){
			return;
		}

		if((interrupted && !scrollFinished) || (!interrupted && scrollFinished)){

			if(scrollFinished){
				if(currentPager.getTop() >= 0){
					chapterLoading = true;
					nextPager.layout(0, 0, pageWidth, pageHeight);
					currentPager.layout(0, 0, pageWidth, pageHeight);
					shadowView.setVisibility(View.INVISIBLE);
				}else{
					shadowView.setVisibility(View.VISIBLE);
					currentPager.offsetTopAndBottom(-(int)offset);
					shadowView.offsetTopAndBottom(-(int)offset);
				}
			}else{
				shadowView.setVisibility(View.VISIBLE);
				currentPager.offsetTopAndBottom(-(int)offset);
				shadowView.offsetTopAndBottom(-(int)offset);
			}

		}else if((!interrupted && !scrollFinished) || (interrupted && scrollFinished)){

			if(scrollFinished){
				if(nextPager.getBottom() <= 0){
					chapterLoading = true;
					currentPager.layout(0, 0, pageWidth, pageHeight);
					nextPager.layout(0, -pageHeight, pageWidth, 0);
					shadowView.setVisibility(View.INVISIBLE);
				}else{
					shadowView.setVisibility(View.VISIBLE);
					nextPager.offsetTopAndBottom(-(int)offset);
					shadowView.offsetTopAndBottom(-(int)offset);
				}
			}else{
				shadowView.setVisibility(View.VISIBLE);
				nextPager.offsetTopAndBottom(-(int)offset);
				shadowView.offsetTopAndBottom(-(int)offset);
			}

		}
	}

	/**
	 * Reports the result from interrupted without animating, because the page is already at rest,
	 * and resets the layout 50 ms later.
	 */
	@Override
	protected void onFlipRelease(){

		if(interrupted){
			flipListener.onPageTurn(false);
		}else{
			flipListener.onPageTurn(true);
		}

		postDelayed(new Runnable() {

			@Override
			public void run(){
				onFlipFinish();
			}

		}, 50);
	}

	/**
	 * A negative dragDeltaY means the release has a larger Y than switchY. Setting downY to 0 then
	 * makes onScroll ignore further scrolls.
	 */
	@Override
	protected void onFlipCancelled(){
		if(dragDeltaY < 0){
			flipListener.onPageTurn(true);
			downY = 0;
			startSettleAnimation();
		}else{
			flipListener.onPageTurn(false);
			downY = pageHeight;
			startSettleAnimation();
		}
	}

	/**
	 * When an already set direction changes, switchY is recorded and scrollFinished is toggled, so
	 * it is true after an odd count of reversals. Only the first movement, while animationLocked
	 * is false, raises a page and notifies the listener: currentPager for direction 1, nextPager
	 * for direction 2.
	 */
	@Override
	protected void onDragMove(float x, float y){
		final int direction = TouchZone.compareY(lastY, y);

		if(direction == 0){
			return;
		}

		if(bookIndex != direction && bookIndex > 0){
			bookIndex = direction;
			if(direction == 1){
				interrupted = true;
			}else if(direction == 2){
				interrupted = false;
			}
			switchY = y;
			if(!scrollFinished){
				scrollFinished = true;
			}else{
				scrollFinished = false;
			}
		}

		if(!animationLocked){

			bookIndex = direction;

			if(direction == 1){

				interrupted = true;

				bringChildToFront(currentPager);
				bringChildToFront(shadowView);
				requestLayout();

				flipListener.onFlipPrev();

				pagerRect = new Rect(0, 0, pageWidth, pageHeight);
				refreshPageContent();

				animationLocked = true;

			}else if(direction == 2){

				interrupted = false;

				bringChildToFront(nextPager);
				bringChildToFront(shadowView);
				requestLayout();

				flipListener.onFlipNext();

				pagerRect = new Rect(0, 0, pageWidth, pageHeight);
				refreshPageContent();

				animationLocked = true;
			}
		}
	}

	/**
	 * This is a programmatic turn in direction 1: onFlipPrevious slides currentPager's bottom edge
	 * from pageHeight to 0.
	 */
	@Override
	public void onPageFlipped(){

		downY = pageHeight;
		lastY = pageHeight;
		bookIndex = 1;
		interrupted = true;

		bringChildToFront(currentPager);
		bringChildToFront(shadowView);

		pagerRect = new Rect(0, 0, pageWidth, pageHeight);
		refreshPageContent();

		onFlipPrevious();
	}

	/**
	 * This is a programmatic turn in direction 2: nextPager at rest is treated as starting at
	 * -pageHeight and slides down to 0.
	 */
	@Override
	public void onFlipNext(){

		downY = 0;
		lastY = 0;
		bookIndex = 2;
		interrupted = false;

		bringChildToFront(nextPager);
		bringChildToFront(shadowView);

		pagerRect = new Rect(0, 0, pageWidth, pageHeight);
		refreshPageContent();

		onFlipPrevious();
	}

	/**
	 * Finishes a turn in 200 ms. With interrupted, currentPager's bottom runs to 0: a bottom at
	 * 1200 gives startScroll(0, 1200, 0, -1200), and computeScroll sets top to currY - pageHeight.
	 * Otherwise nextPager's top runs to 0.
	 */
	@Override
	public void onFlipPrevious(){

		int startY, dy;
		animating = true;

		if(interrupted){
			startY = currentPager.getBottom();
			dy = -startY;
		}else{
			startY = nextPager.getTop();
			int endY = nextPager.getBottom();
			if(startY == 0 && endY == pageHeight){
				startY = -pageHeight;
				endY = 0;
			}
			dy = pageHeight - endY;
		}

		scroller.startScroll(0, startY, 0, dy, 200);
		flipListener.onScrollAnimationStart();

		invalidate();
	}

	/**
	 * Undoes a turn after a reversal. If switchY < lastY, currentPager returns until its bottom is
	 * pageHeight: top -500 and bottom 1420 with a pageHeight of 1920 give +500 starting at -500.
	 * Otherwise nextPager returns until its bottom is 0.
	 */
	public void startSettleAnimation(){

		int startY, dy;
		animating = true;

		if(switchY < lastY){
			startY = currentPager.getTop();
			int endY = currentPager.getBottom();
			dy = pageHeight - endY;
		}else{
			startY = nextPager.getBottom();
			dy = -startY;
		}

		scroller.startScroll(0, startY, 0, dy, 200);
		flipListener.onScrollAnimationStart();

		invalidate();
	}

	@Override
	public void onFlipAbort(){
		flipListener.onStopAnimAndRefresh();
	}

	/**
	 * The page to move is chosen by onPageOffset's rule. With scrollFinished, the scroller Y is
	 * read as the edge that startSettleAnimation started from; otherwise it is read as
	 * onFlipPrevious's start. lastY follows the scroller.
	 */
	@Override
	public void computeScroll(){
		super.computeScroll();

		if(scroller.computeScrollOffset()){
			if((interrupted && !scrollFinished) || (!interrupted && scrollFinished)){

				float top = 0;
				if(scrollFinished){
					top = scroller.getCurrY();
				}else{
					top = scroller.getCurrY() - pageHeight;
				}
				int bottom = (int)top + pageHeight;
				currentPager.layout(0, (int)top, pageWidth, bottom);
				shadowView.layout(0, bottom - 1, pageWidth, (bottom - 1) + 20);

			}else if((!interrupted && !scrollFinished) || (interrupted && scrollFinished)){

				float top = 0;
				if(scrollFinished){
					top = scroller.getCurrY() - pageHeight;
				}else{
					top = scroller.getCurrY();
				}
				int bottom = (int)top + pageHeight;
				nextPager.layout(0, (int)top, pageWidth, bottom);
				shadowView.layout(0, bottom - 1, pageWidth, (bottom - 1) + 20);

			}

			lastY = scroller.getCurrY();

			postInvalidate();

		}else if(scroller.isFinished() && animating){

			animating = false;
			scrolling = false;

			onPageChanged();

			flipListener.onScrollAnimationEnd(true);

			postDelayed(new Runnable() {

				@Override
				public void run(){

					onFlipFinish();
					pagerRect = new Rect(0, 0, 0, 0);
					refreshPageContent();
				}
			}, 50);
		}

	}

	/**
	 * Because the state is cleared, the requested layout goes through onLayout's rest branch.
	 */
	@Override
	public void onFlipFinish(){

		onPageChanged();

		bringChildToFront(currentPager);
		bringChildToFront(shadowView);
		requestLayout();

		layoutReady = true;
	}

	@Override
	public void onPageChanged(){
		downY = 0;
		lastY = 0;
		switchY = 0;
		bookIndex = 0;
		interrupted = false;
		scrollFinished = false;
		chapterLoading = false;
	}

}
