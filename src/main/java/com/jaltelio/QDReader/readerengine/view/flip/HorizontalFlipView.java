/*
 * Turns pages horizontally by sliding one of two stacked page views, with a 20-pixel gradient
 * shadow strip at the edge of the moving page. handleTouch passes each event to the gesture
 * detector. onScroll checks page limits, then onDragMove picks the direction and raises the moving
 * page before onPageOffset shifts it. On release the turn is finished, settled back after a
 * reversal, or committed at once, and computeScroll moves the page from the scroller each frame
 * until it resets the state.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.readerengine.view.content.GradientShadowView;

public class HorizontalFlipView extends BasePageView {

	private GradientShadowView	shadowView;
	// X position where the touch went down
	private float				downX;
	// last X position seen while dragging or animating
	private float				lastX;
	// X position where the drag direction last changed
	private float				switchX;
	// distance from switchX to the release point
	private float				dragDeltaX;

	public HorizontalFlipView(Context context, int bookId, int readerType){
		super(context, bookId, readerType);
	}

	/**
	 * At rest (no positions recorded and bookIndex 0), and for any unknown bookIndex, both pages
	 * sit at the origin and the shadow is hidden. For bookIndex 2, nextPager is parked just off
	 * the left side with one pixel showing (-pageWidth+1 to 1). Setting layoutReady lets onScroll
	 * and onPageOffset act.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){

		if(currentPager == null || nextPager == null){
			return;
		}

		if(lastX == 0 && downX == 0 && bookIndex == 0){
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.INVISIBLE);
			shadowView.layout(pageWidth - 1, 0, (pageWidth - 1) + 20, pageHeight);
		}else if(bookIndex == 1){
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.VISIBLE);
			shadowView.layout(pageWidth - 1, 0, (pageWidth - 1) + 20, pageHeight);
		}else if(bookIndex == 2){
			currentPager.layout(0, 0, pageWidth, pageHeight);
			nextPager.layout(-pageWidth + 1, 0, 1, pageHeight);
			shadowView.setVisibility(View.VISIBLE);
			shadowView.layout(0, 0, 20, pageHeight);
		}else{
			nextPager.layout(0, 0, pageWidth, pageHeight);
			currentPager.layout(0, 0, pageWidth, pageHeight);
			shadowView.setVisibility(View.INVISIBLE);
			shadowView.layout(pageWidth - 1, 0, (pageWidth - 1) + 20, pageHeight);
		}

		layoutReady = true;
	}

	@Override
	public void initPages(){
		// Removing all children first lets this run again without adding a second shadow. The
		// shadow is added last so it draws above the pages.
		removeAllViews();

		addNextPager();
		addCurrentPager();
		addShadowView();

	}

	private void addShadowView(){
		shadowView = new GradientShadowView(getContext(), 20, pageHeight, false);
		addView(shadowView, 20, -1);
	}

	/**
	 * The gesture detector sees the event before the release check. On a tap, onSingleTapUp
	 * therefore sets flipAnimating first, and the release skips the drag branch.
	 */
	@Override
	public boolean handleTouch(MotionEvent event, boolean useAlt){

		Logger.e("reader.engine", "onTouch: drag, x: " + event.getX() + ",y: " + event.getY());

		pendingFlip = useAlt;

		gestureDetector.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		if(event.getAction() == MotionEvent.ACTION_MOVE && this.editMode){
			dragMarkLine(x, y);
		}

		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			// A release counts as a drag only after more than 5 pixels of travel, and only when no
			// tap, long press, edit mode or blocking flag is active.
			float dragDistance = Math.abs(x - downX);
			if(!flipAnimating && !longPressing && !editMode && !chapterEdgeHandled && !pageLimitHit && dragDistance > 5){
				dragDeltaX = switchX - x;

				// This branch runs after an odd number of reversals (scrollFinished). If the
				// finger moved more than 20 pixels since the last reversal and less than 1000
				// overall, a page that already snapped to rest (chapterLoading) is reported as
				// turned; otherwise it settles back. Example: down at 500, reversal at 200,
				// release at 260 gives dragDeltaX -60, so the page settles.
				if(Math.abs(downX - x) < 1000 && Math.abs(dragDeltaX) > 20 && scrollFinished){
					if(chapterLoading){
						onFlipRelease();
					}else{
						onFlipCancelled();
					}
				}else{
					onFlipStart();
				}

			}else{
				if(editMode){
					if(longPressing || (markEditing && !flipAnimating)){
						onPressRelease(x, y);
					}
				}else if(!flipAnimating && !chapterEdgeHandled && scrollFinished){
					onFlipCancelled();
				}

				if(flipAnimating && showMarkPop && useAlt){
					flipListener.onMarkPopTap();
				}
			}

			resetState();
		}

		return true;
	}

	/**
	 * Finishing any turn and stopping the scroller before recording the start point means a touch
	 * during an animation begins a fresh gesture from rest.
	 */
	@Override
	public boolean onDown(MotionEvent e){

		onFlipFinish();
		abortScroll();

		float x = e.getX();
		float y = e.getY();
		lastX = x;
		downX = x;
		handleMarkDrag(x, y);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e){
		flipAnimating = true;
		if(!editMode && pendingFlip && !showMarkPop && !tapParagraphComment(e.getX(), e.getY())){
			onFlipAction(TouchZone.zoneOf(e.getX(), e.getY(), pageWidth, pageHeight));
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

		boolean isOpenNetDrag = false;

		float x = e2.getX();
		float y = e2.getY();

		if(!editMode && layoutReady && downX > 0){
			if(chapterEdgeHandled){
				return isOpenNetDrag;
			}
			if(pageLimitHit){
				return isOpenNetDrag;
			}

			if(controller == null){
				return isOpenNetDrag;
			}

			// On a locked controller, the first scroll compares the gesture's start X with its
			// current X. Heading toward a missing page, or having neither neighbour, sets
			// pageLimitHit, so later scrolls of the gesture return early. scrollFlipActive limits
			// this check to one run.
			if(controller.isLocked() && !scrollFlipActive && !animationLocked){
				int direction = TouchZone.compareX(e1.getX(), e2.getX());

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

				int direction = TouchZone.compareX(lastX, x);
				if(direction == 2 ? handleEdgeNext() && !controller.hasNextPage() : direction == 1 && handleEdgePrev() && !controller.hasPrevPage()){
					return isOpenNetDrag;
				}

			}

			scrolling = true;

			onDragMove(x, y);
			onPageOffset(distanceX);
			lastX = x;
		}

		return true;
	}

	/**
	 * When a direction is already set and it changes, switchX is recorded and scrollFinished is
	 * toggled, so scrollFinished is true after an odd count of reversals. Only the first movement,
	 * while animationLocked is false, raises a page and notifies the listener: currentPager for
	 * direction 1, nextPager for direction 2.
	 */
	@Override
	protected void onDragMove(float x, float y){

		final int direction = TouchZone.compareX(lastX, x);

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
			switchX = x;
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

	@Override
	protected void onFlipStart(){
		Logger.e("handleTouch");
		onFlipPrevious();
	}

	/**
	 * This path is used when the page has already snapped to rest, so no animation runs. The
	 * result is reported from interrupted, and the layout resets 50 ms later.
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

	@Override
	protected void onFlipCancelled(){
		if(dragDeltaX < 0){
			flipListener.onPageTurn(true);
			downX = 0;
			startSettleAnimation();
		}else{
			flipListener.onPageTurn(false);
			downX = pageWidth;
			startSettleAnimation();
		}
	}

	/**
	 * currentPager moves when exactly one of interrupted and scrollFinished is true; otherwise
	 * nextPager moves. distanceX is the previous X minus the current X, so a 12-pixel move to the
	 * right gives -12 and shifts the page by +12. After a reversal, a page that reaches its rest
	 * position is snapped there, its shadow is hidden and chapterLoading is set.
	 */
	@Override
	protected void onPageOffset(float offset){

		if(!layoutReady){
			return;
		}

		if((interrupted && !scrollFinished) || (!interrupted && scrollFinished)){

			if(scrollFinished){
				if(currentPager.getLeft() >= 0){
					chapterLoading = true;
					currentPager.layout(0, 0, pageWidth, pageHeight);
					shadowView.setVisibility(View.INVISIBLE);
				}else{
					shadowView.setVisibility(View.VISIBLE);
					currentPager.offsetLeftAndRight(-(int)offset);
					shadowView.offsetLeftAndRight(-(int)offset);
				}
			}else{
				shadowView.setVisibility(View.VISIBLE);
				currentPager.offsetLeftAndRight(-(int)offset);
				shadowView.offsetLeftAndRight(-(int)offset);
			}

		}else if((!interrupted && !scrollFinished) || (interrupted && scrollFinished)){

			if(scrollFinished){
				if(nextPager.getRight() <= 0){
					chapterLoading = true;
					nextPager.layout(-pageWidth, 0, 0, pageHeight);
					shadowView.setVisibility(View.INVISIBLE);
				}else{
					shadowView.setVisibility(View.VISIBLE);
					nextPager.offsetLeftAndRight(-(int)offset);
					shadowView.offsetLeftAndRight(-(int)offset);
				}
			}else{
				shadowView.setVisibility(View.VISIBLE);
				nextPager.offsetLeftAndRight(-(int)offset);
				shadowView.offsetLeftAndRight(-(int)offset);
			}

		}
	}

	/**
	 * This is a programmatic turn in direction 1. With currentPager at the origin, onFlipPrevious
	 * slides its right edge from pageWidth to 0.
	 */
	@Override
	public void onPageFlipped(){

		downX = pageWidth;
		lastX = pageWidth;
		bookIndex = 1;
		interrupted = true;

		bringChildToFront(currentPager);
		bringChildToFront(shadowView);

		shadowView.setVisibility(View.VISIBLE);

		pagerRect = new Rect(0, 0, pageWidth, pageHeight);
		refreshPageContent();

		onFlipPrevious();
	}

	@Override
	public void onFlipNext(){

		downX = 0;
		lastX = 0;
		bookIndex = 2;
		interrupted = false;

		bringChildToFront(nextPager);
		bringChildToFront(shadowView);

		shadowView.setVisibility(View.VISIBLE);

		pagerRect = new Rect(0, 0, pageWidth, pageHeight);
		refreshPageContent();

		onFlipPrevious();
	}

	/**
	 * Finishes a turn in 200 ms. With interrupted, currentPager's right edge runs to 0: a right
	 * edge at 700 gives startScroll(700, -700). Otherwise nextPager's left edge runs to 0, and a
	 * page still at rest is treated as starting at -pageWidth.
	 */
	@Override
	public void onFlipPrevious(){

		int startX, dx;
		animating = true;

		if(interrupted){
			startX = currentPager.getRight();
			dx = -startX;
		}else{
			startX = nextPager.getLeft();
			int endX = nextPager.getRight();
			if(startX == 0 && endX == pageWidth){
				startX = -pageWidth;
				endX = 0;
			}
			dx = pageWidth - endX;
		}

		scroller.startScroll(startX, 0, dx, 0, 200);
		flipListener.onScrollAnimationStart();

		invalidate();
	}

	/**
	 * Reverses a turn after a direction change. If switchX < lastX, currentPager returns until its
	 * right edge is pageWidth: left -300 and right 780 give a +300 scroll starting at -300.
	 * Otherwise nextPager returns until its right edge is 0.
	 */
	public void startSettleAnimation(){

		int startX, dx;
		animating = true;

		if(switchX < lastX){
			startX = currentPager.getLeft();
			int endX = currentPager.getRight();
			dx = pageWidth - endX;
		}else{
			startX = nextPager.getRight();
			dx = -startX;
		}

		scroller.startScroll(startX, 0, dx, 0, 200);
		flipListener.onScrollAnimationStart();

		invalidate();
	}

	@Override
	public void onFlipAbort(){
		Logger.e("stopAnimAndRefresh");
		flipListener.onStopAnimAndRefresh();
	}

	/**
	 * The page to move is chosen by the same rule as in onPageOffset. scrollFinished decides
	 * whether the scroller value is read as the page's left edge or its right edge, matching the
	 * start point used by startSettleAnimation or onFlipPrevious.
	 */
	@Override
	public void computeScroll(){
		super.computeScroll();

		if(scroller.computeScrollOffset()){

			if((interrupted && !scrollFinished) || (!interrupted && scrollFinished)){

				float left = 0;
				if(scrollFinished){
					left = scroller.getCurrX();
				}else{
					left = scroller.getCurrX() - pageWidth;
				}
				int right = (int)left + pageWidth;
				currentPager.layout((int)left, 0, right, pageHeight);
				shadowView.layout(right - 1, 0, (right - 1) + 20, pageHeight);

			}else if((!interrupted && !scrollFinished) || (interrupted && scrollFinished)){

				float left = 0;
				if(scrollFinished){
					left = scroller.getCurrX() - pageWidth;
				}else{
					left = scroller.getCurrX();
				}
				int right = (int)left + pageWidth;
				nextPager.layout((int)left, 0, right, pageHeight);
				shadowView.layout(right - 1, 0, (right - 1) + 20, pageHeight);

			}

			lastX = scroller.getCurrX();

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
	 * Because the state has just been cleared, the requested layout takes onLayout's rest branch:
	 * both pages go to the origin and the shadow is hidden.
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
		downX = 0;
		lastX = 0;
		switchX = 0;
		bookIndex = 0;
		interrupted = false;
		scrollFinished = false;
		chapterLoading = false;
	}

	@Override
	public void releasePages(){
		if(shadowView != null){
			shadowView.release();
		}
		super.releasePages();
	}

}
