/*
 * Gives doodle tools their shared state and default behaviour: bounds, touch, draw and scale
 * matrices, a selected flag, a timestamp, the owning DalsaTorDoodleView and a listener list.
 * Subclasses report tool events through the final notify methods, and each of these passes the
 * tool and a boolean state to every registered ToolListener in list order. Selection changes go
 * through setSelected, which notifies only when the flag really flips. Touch handling, reset and
 * getAction are defaults that return false, do nothing and return null, for subclasses to
 * override.
 */
package com.jaltelio.QDReader.comic.screenshot.b;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jaltelio.QDReader.comic.screenshot.c.DoodleAction;
import com.jaltelio.QDReader.comic.screenshot.ui.DalsaTorDoodleView;

import java.util.List;

public abstract class BaseDoodleTool implements DoodleTool{
	protected RectF bounds;

	protected Matrix touchMatrix;
	protected Matrix drawMatrix;

	protected Matrix scaleMatrix;

	/**
	 * 选择状态
	 */
	protected boolean selected;

	protected long timestamp;

	/**
	 * 监听器列表
	 */
	protected List<ToolListener> listeners;

	protected DalsaTorDoodleView doodleView;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		// Checking for a real change means repeated calls with the same value fire onSelectChanged
		// only once: going from false to true notifies, and a second true is ignored.
		if(this.selected != selected) {
			this.selected = selected;
			notifySelectChanged(this, this.selected);
		}
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * By default this declines every event by returning false, and tools that react to touch
	 * override it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * A null or empty listener list makes this method, like every other notify method, a no-op;
	 * otherwise listeners are called one by one on the caller's thread.
	 */
	protected final void notifyStateChanged(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onStateChanged(tool, state);
			}
		}
	}

	protected final void notifyDrawStart(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onDrawStart(tool, state);
			}
		}
	}

	protected final void notifyDrawEnd(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onDrawEnd(tool, state);
			}
		}
	}

	protected final void notifySelectChanged(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onSelectChanged(tool, state);
			}
		}
	}

	protected final void notifyMove(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onMove(tool, state);
			}
		}
	}

	protected final void notifyScale(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onScale(tool, state);
			}
		}
	}

	protected final void notifyRotate(BaseDoodleTool tool, boolean state) {
		if (listeners != null && listeners.size() > 0) {
			for (ToolListener lis : listeners) {
				lis.onRotate(tool, state);
			}
		}
	}

	public void reset(){

	}

	@Override
	public DoodleAction getAction(){
		return null;
	}

	/**
	 * 监听器
	 */
	public interface ToolListener {

		/**
		 * 工具状态改变
		 */
		void onStateChanged(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 绘制开始
		 */
		void onDrawStart(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 绘制结束
		 */
		void onDrawEnd(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 设置选择
		 */
		void onSelectChanged(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 移动
		 */
		void onMove(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 缩放
		 */
		void onScale(BaseDoodleTool tool, boolean keyboardShow);

		/**
		 * 旋转
		 */
		void onRotate(BaseDoodleTool tool, boolean keyboardShow);
	}

}
