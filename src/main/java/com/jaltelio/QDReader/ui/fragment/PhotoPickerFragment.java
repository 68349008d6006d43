/*
 * Shows photos in a grid and tracks which paths are selected. Column count, maximum selection
 * count and initial selection come from the arguments built by newInstance. The adapter is created
 * in initViews. Until then, setPhotos and setSelectedPaths only store their values, and afterwards
 * they also update the adapter and layout. A flag set through setRefreshing decides whether
 * initViews shows the loading view or the empty state. A scroll listener pauses image requests
 * during fast scrolls.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.component.entity.photo.OnPhotoCheckListener;
import com.jaltelio.QDReader.component.entity.photo.OnPhotoClickListener;
import com.jaltelio.QDReader.component.entity.photo.Photo;
import com.jaltelio.QDReader.core.text.FragmentHelper;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager.SpeedLayoutManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.PhotoPickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends BasePagerFragment
{
    private int columnCount;
    private List<Photo> photos;
    private int maxCount;
    private ArrayList<String> selectedPaths;
    private boolean refreshing;

    private PhotoPickerAdapter photoAdapter;
    private int scrollThreshold = 30;
    private QDRefreshLayout refreshLayout;

    public static PhotoPickerFragment newInstance(boolean supportCamera, boolean autoRaw, int column, int max, ArrayList<String> selectedPaths){
        // These keys are read back in onCreate.
        Bundle bundle = new Bundle();
        bundle.putInt("COLUMN", column);
        bundle.putInt("MAX_COUNT", max);
        bundle.putStringArrayList("SELECTED_PHOTOS", selectedPaths);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With no arguments the grid keeps 3 columns and maxCount stays 0. If arguments exist but
        // lack a key, the column count falls back to 3 and maxCount to 9.
        columnCount = 3;
        Bundle arguments = getArguments();
        if (arguments != null){
            columnCount = arguments.getInt("COLUMN", 3);
            maxCount = arguments.getInt("MAX_COUNT", 9);
            setSelectedPaths(arguments.getStringArrayList("SELECTED_PHOTOS"));
        }
    }

    public int getLayoutId(){
        return R.layout.qd_no_toolbar_layout;
    }

    protected void initViews(){
        super.initViews();
        refreshLayout = (QDRefreshLayout)contentView.findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setPadding(DensityUtil.dpToPx(3F), 0, DensityUtil.dpToPx(3F), 0);
        SpeedLayoutManager layoutManager = new SpeedLayoutManager(getActivity(), columnCount);
        refreshLayout.setLayoutManager(layoutManager);
        initAdapter();
        refreshLayout.setAdapter(photoAdapter);
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setEmptyViewInfo(getStringSafe(R.string.no_image), R.drawable.v7_ic_empty_msg_or_notice, false);
        // A loading state requested through setRefreshing before the view existed is shown now
        // instead of the empty state.
        if (refreshing){
            refreshLayout.showLoadingView();
        }else{
            refreshLayout.setEmptyData((photos == null) || (photos.size() < 1));
        }
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener(){

            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                // State 0 is RecyclerView's idle state, so requests resume once scrolling stops,
                // even if the last onScrolled call paused them.
                if (newState == 0){
                    resumeImageLoading();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                // fast scrolling pauses image requests
                if (Math.abs(dy) > scrollThreshold){
                    ImageLoader.pauseRequests(activity);
                    return;
                }
                resumeImageLoading();
            }
        });
    }

    private void resumeImageLoading(){
        // No resume happens when FragmentHelper reports this fragment as not alive.
        if (FragmentHelper.isFragmentAlive(this)){
            ImageLoader.resumeRequests(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7003 with RESULT_OK and a non-null intent replaces the selection; the
        // grid is then redrawn.
        if ((requestCode == 7003) && (resultCode == Activity.RESULT_OK) && (photoAdapter != null) && (data != null)){
            setSelectedPaths(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void initAdapter(){
        // The adapter is built only once. A null selection becomes an empty list first, so this
        // call never hands the adapter a null selectedPaths.
        if (photoAdapter == null){
            if(selectedPaths==null){
                selectedPaths=new ArrayList<>();
            }
            PhotoPickerAdapter adapter = new PhotoPickerAdapter(activity, this.maxCount, this.photos, this.selectedPaths);
            photoAdapter = adapter;
            if ((activity instanceof OnPhotoClickListener)){
                photoAdapter.setClickListener((OnPhotoClickListener)activity);
            }
            if ((activity instanceof OnPhotoCheckListener)){
                photoAdapter.setCheckListener((OnPhotoCheckListener)activity);
            }
        }
    }

    public void setRefreshing(boolean refreshing){
        this.refreshing = refreshing;
        if (refreshLayout != null)
        {
            // Turning loading on shows the loading view; turning it off only calls
            // setRefreshing(false) and does not recompute the empty state.
            if (refreshing){
                refreshLayout.showLoadingView();
                return;
            }
            refreshLayout.setRefreshing(false);
        }
    }

    public ArrayList<String> getSelectedPaths(){
        return this.selectedPaths;
    }

    /**
     * Returns the position in photos of the first selected path. It returns 0 when nothing is
     * selected, the path is blank or no photo matches. For example, selection [/b.jpg] with photos
     * /a.jpg, /b.jpg gives 1. A match at position 0 and no match both give 0.
     */
    public int getSelectedIndex(){
        int index = 0;
        if ((selectedPaths != null) && (selectedPaths.size() >= 1) && (photos != null) && (photos.size() >= 1)){
            String str = selectedPaths.get(0);
            if (!FormatUtils.isBlank(str)){
                for (int i = 0; i < photos.size(); i++){
                    if (str.equals(photos.get(i).getPath())){
                        return i;
                    }
                }
                return index;
            }
        }
        return index;
    }

    public void setPhotos(List<Photo> photos){
        this.photos = photos;
        if (refreshLayout != null){
            QDRefreshLayout layout = refreshLayout;
            boolean empty = false;
            if ((photos == null) || (photos.size() < 1)){
                empty = true;
            }
            layout.setEmptyData(empty);
        }
        if (photoAdapter != null){
            photoAdapter.setPhotos(photos);
        }
    }

    private void setSelectedPaths(ArrayList<String> selectedPaths){
        this.selectedPaths = selectedPaths;
        // Before initViews the adapter is null, and initAdapter later passes it the stored list
        // instead.
        if (photoAdapter != null){
            photoAdapter.setSelectedPaths(this.selectedPaths);
        }
    }

    public void clearSelection(){
        // Empties the list in place without notifying the adapter; refreshAdapter does the redraw.
        if (selectedPaths != null){
            selectedPaths.clear();
        }
    }

    public void refreshAdapter(){
        if (photoAdapter != null){
            photoAdapter.notifyDataSetChanged();
        }
    }
}
