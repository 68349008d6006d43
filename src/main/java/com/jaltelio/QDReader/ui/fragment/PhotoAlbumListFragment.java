/*
 * Shows a list of PhotoAlbum entries in a QDRefreshLayout with refresh and load-more turned off,
 * plus an empty-state message when there are no albums. The adapter and an empty album list are
 * created in onCreate. After that, setAlbums works whether or not the view exists: the adapter
 * gets the list at once, and the empty state is applied either now or when onCreateView runs.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.photo.OnPhotoClickListener;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbum;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.PhotoAlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumListFragment extends BasePagerFragment
{
    private List<PhotoAlbum> albums;
    private PhotoAlbumAdapter adapter;
    private QDRefreshLayout refreshLayout;

    public static PhotoAlbumListFragment newInstance(){
        return new PhotoAlbumListFragment();
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        albums = new ArrayList<>();
        adapter = new PhotoAlbumAdapter(activity, albums);
    }

    public int getLayoutId(){
        return R.layout.activity_component_view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Builds its own view from qd_no_toolbar_layout rather than from getLayoutId. It reads
        // albums at this point, so a list set earlier decides the empty state.
        View view = inflater.inflate(R.layout.qd_no_toolbar_layout, container, false);
        refreshLayout = ((QDRefreshLayout)view.findViewById(R.id.qdRefreshRecycleView));
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setBackgroundResource(R.drawable.white);
        refreshLayout.setEmptyViewInfo(getStringSafe(R.string.no_album), R.drawable.v7_ic_empty_msg_or_notice, false);
        refreshLayout.setEmptyData((albums == null) || (albums.size() < 1));
        // Item clicks reach the host only if the host activity implements OnPhotoClickListener;
        // otherwise the adapter gets no listener.
        if ((activity != null) && ((activity instanceof OnPhotoClickListener))){
            adapter.setClickListener((OnPhotoClickListener)activity);
        }
        return view;
    }

    public void setAlbums(List<PhotoAlbum> albums){
        this.albums = albums;
        if (refreshLayout != null){
            QDRefreshLayout layout = refreshLayout;
            boolean empty = false;
            if ((this.albums == null) || (this.albums.size() < 1)){
                empty = true;
            }
            layout.setEmptyData(empty);
        }
        if (adapter != null){
            adapter.setAlbums(this.albums);
        }
    }

    /**
     * This only redraws; setAlbums is what replaces the list and updates the empty state.
     */
    public void refreshAlbums(){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }


}
