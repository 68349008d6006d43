package com.jaltelio.QDReader.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration
{
	private int spacing;

	public SpaceItemDecoration(int spacing)
	{
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// Each side gets half, so neighbours are spacing apart; an odd value loses one pixel, for
		// example 5 gives 2 plus 2.
		if (spacing>0){
			outRect.left = spacing/2;
			outRect.right = spacing/2;
		}
	}
}
