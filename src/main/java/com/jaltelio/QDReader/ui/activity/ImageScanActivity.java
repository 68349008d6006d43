/*
 * Hosts three page views in a ViewPager that goToPage drives, starting at the page index from the
 * intent. The intent also supplies a file path, a type, the static clipMode flag and isClip. When
 * isClip is false, a request for index 2 does not show that page. It compresses the current image
 * into a new file, stores the resulting path in QDUserManager and finishes with a result.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDNoScrollViewPager;
import com.jaltelio.QDReader.other.EmptyCallback;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.ClipImageView;
import com.jaltelio.QDReader.ui.widget.ImageGridView;
import com.jaltelio.QDReader.ui.widget.ImageScanView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片预览页面
 */
public class ImageScanActivity extends BaseActivity
{
	private QDNoScrollViewPager viewPager;
	private ImageScanView imageScanView;
	private ClipImageView thirdPage;
	private ImageGridView secondPage;
	private ListPagerAdapter pagerAdapter;// 滑动页适配器
	private ArrayList<View> pages;

	private String currentPath;

	private List<String> imagePaths;

	private int pageIndex = 0;

	private String filePath = "";

	private String imageUrl;

	// 是否需要裁剪图片
	public static boolean clipMode = false;

	public int type = 0;

	/**
	 * Read from the isClip extra with a default of true; false makes goToPage skip the page at
	 * index 2.
	 */
	private boolean isClip = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_mobile_activity);
		viewPager = (QDNoScrollViewPager) findViewById(R.id.mViewPager);

		Intent intent = getIntent();
		if (intent!=null&&intent.hasExtra("PageIndex"))
		{
			pageIndex = intent.getIntExtra("PageIndex", 0);
		}
		if (intent!=null&&intent.hasExtra("FilePath"))
		{
			filePath = intent.getStringExtra("FilePath");
		}
		if (intent!=null&&intent.hasExtra("Type"))
		{
			type = intent.getIntExtra("Type", 0);
		}
		if (intent!=null&&intent.hasExtra("clipType"))
		{
			// Any non-zero clipType turns clip mode on.
			clipMode = intent.getIntExtra("clipType", 0)!=0;
		}
		isClip = intent.getBooleanExtra("isClip",true);
		if (!TextUtils.isEmpty(filePath))
		{
			// Only a non-empty FilePath extra sets currentPath, which goToPage later decodes.
			setCurrentPath(filePath);
		}
		initPages();
		goToPage(pageIndex);
		withParams(ImageScanActivity.this, new HashMap<String, Object>());
	}

	private void initPages()
	{
		// The order of adds fixes the indices goToPage uses: 0 is ImageScanView, 1 ImageGridView,
		// 2 ClipImageView.
		pages  = new ArrayList<View>();
		
		imageScanView = new ImageScanView(ImageScanActivity.this);
		imageScanView.refresh();
		pages.add(imageScanView);
		
		secondPage = new ImageGridView(ImageScanActivity.this);
		pages.add(secondPage);

		thirdPage = new ClipImageView(ImageScanActivity.this);
		pages.add(thirdPage);

		pagerAdapter = new ListPagerAdapter<View>(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				View view = pages.get(position);
				// Pages implementing EmptyCallback get onEmpty each time they are selected.
				if(view instanceof EmptyCallback)
				{
					((EmptyCallback)view).onEmpty();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
	}


	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getCurrentPath()
	{
		return currentPath;
	}

	public void setCurrentPath(String currentPath)
	{
		this.currentPath = currentPath;
	}

	public List<String> getImagePaths()
	{
		return imagePaths;
	}

	public void setImagePaths(List<String> imagePaths)
	{
		this.imagePaths = imagePaths;
	}

	/**
	 * With clipping off, index 2 never opens the clip page. The image path is stored in
	 * QDUserManager and the activity finishes with RESULT_OK, even after an out-of-memory error.
	 * A decodable image over 5 MB stores no path and finishes with RESULT_CANCELED.
	 */
	public void goToPage(int index)
	{
		if (!isClip && index == 2)
		{
			try
			{
				boolean isGuoDa = false;
				Bitmap bitmap = BitmapLoader.decodeFile(currentPath);
				// Output goes to a .jpg named by the current time in milliseconds, under the
				// QDReader folder of external storage.
				String finishPath = Environment.getExternalStorageDirectory() + "/QDReader/" + System
						.currentTimeMillis() + ".jpg";
				if (bitmap!=null)
				{
					// getFileSizeMb rounds down, so this is true only from 6,291,456 bytes up; a
					// 6,000,000-byte file gives 5 and is compressed instead.
					if (getFileSizeMb(currentPath)>5)
					{
						isGuoDa = true;
					}else BitmapLoader.compressToFile(bitmap, finishPath, 500);
				}else
				{
					// An image that fails to decode is passed on with its original path.
					finishPath = currentPath;
				}

				if(isGuoDa)
				{
					QDToast.show(this,getString(R.string.tupian_guoda_tishi),Toast.LENGTH_SHORT);
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				QDUserManager.getInstance().setClipImagePath(finishPath);
			}catch (java.lang.OutOfMemoryError OutE)
			{
				QDToast.show(this,getString(R.string.tupian_guoda_tishi),Toast.LENGTH_SHORT);
			}
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			viewPager.setCurrentItem(index, true);
		}
	}

	protected boolean useFullScreen() {
		return true;
	}

	/**
	 * 获取文件大小，以M为单位
	 */
	public long getFileSizeMb( String filePath)
	{
		// Both integer divisions round down: 3,500,000 bytes gives 3417, then 3.
		return (new File(filePath).length()/1024)/1024;
	}

	@Override
	protected void onDestroy()
	{
		// Reset here so a later instance does not start in clip mode.
		clipMode = false;
		super.onDestroy();
	}

}
