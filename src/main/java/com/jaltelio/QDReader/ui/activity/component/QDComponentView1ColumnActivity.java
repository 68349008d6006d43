/*
 * Demonstrates single-column card layouts: three rounded images, two top-rounded pictures in
 * cards, and two ViewPager carousels that share one list of ad items. onCreate fills adItems
 * first, then inflates the layout, styles the cards and starts the image loads. Each carousel gets
 * its own ImageViews, one per ad item in the same order, wrapped in an ImagePagerAdapter. The
 * adapter reads image URLs from the activity's adItems by position, and each page listener copies
 * that item's ActionText into its caption. Both carousels rely on adItems and their image lists
 * having equal length and order.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class QDComponentView1ColumnActivity extends BaseActivity {

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView topPicView;
    private ImageView bottomPicView;
    private CardView cardView;
    private CardView cardView2;
    private ViewPager viewPager;
    private TextView titleView;
    private ViewPager viewPager2;
    private TextView titleView2;
    /**
     * Public and mutable; both adapters and both page listeners index into it by pager position,
     * so its size and order must match each adapter's image list.
     */
    public ArrayList<BookStoreAdItem> adItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Index 0 of this list becomes the first page and the first caption of both carousels.
        BookStoreAdItem adItem = new BookStoreAdItem();
        adItem.ImageUrl = "https://img.example/common/349573/86109706ebaa81c3ad97f3d1d4115b01/0";
        adItem.ActionText = "挂神出道，异界无敌";
        adItems.add(adItem);

        adItem = new BookStoreAdItem();
        adItem.ImageUrl = "https://img.example/common/349573/23eea1c66c90cff00e0b4fef43475b93/0";
        adItem.ActionText = "躲过了栽赃嫁祸，没躲过叛徒告密！";
        adItems.add(adItem);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view_1);

        setTitle("1列");
        setSubTitle("1 Column");

        firstImage = findViewById(R.id.imageView1);
        secondImage = findViewById(R.id.imageView2);
        thirdImage = findViewById(R.id.imageView3);
        topPicView=findViewById(R.id.pic_view);
        bottomPicView=findViewById(R.id.pic_view2);
        cardView=findViewById(R.id.cardView);
        cardView2=findViewById(R.id.cardView2);
        viewPager=findViewById(R.id.viewPager);
        titleView=findViewById(R.id.tvTopicTitle);
        viewPager2=findViewById(R.id.viewPager1);
        titleView2=findViewById(R.id.tvTopicTitle1);

        // CardView takes radius and elevation in pixels, so these are 8px and 2px, not
        // density-scaled.
        cardView.setRadius(8);
        cardView.setElevation(2);
        cardView2.setRadius(8);
        cardView2.setElevation(2);

        // The corner radius is converted from dp here, while the two loadRoundedTop calls below
        // pass 8 without conversion.
        GlideLoaderUtil.loadRounded(firstImage, "https://img.example/common/349573/88e62438703622658af4ccef3e4deedf/0",
                dpToPx(2), 0, 0);
        GlideLoaderUtil.loadRounded(secondImage, "https://img.example/common/349573/e409e5a030dd951b8e334e9178fc95c3/0",
                dpToPx(2), 0, 0);
        GlideLoaderUtil.loadRounded(thirdImage, "https://img.example/common/349573/8d26248cf06037e9c0f3c2d397cde0f3/0",
                dpToPx(2), 0, 0);
        GlideLoaderUtil.loadRoundedTop(topPicView, "https://img.example/common/349573/23eea1c66c90cff00e0b4fef43475b93/0",
                8, 0, 0);
        GlideLoaderUtil.loadRoundedTop(bottomPicView, "https://img.example/common/349573/86109706ebaa81c3ad97f3d1d4115b01/0",
                8, 0, 0);

        // With an empty list, no adapter or page listener is installed for this carousel and its
        // caption is not set.
        if (adItems != null && adItems.size() > 0) {
            ArrayList<ImageView> adImages = new ArrayList<>();
            for (int i = 0; i < adItems.size(); i++) {
                ImageView imageAD = new ImageView(this);
                // Every page view in both carousels is given the same R.id.layoutAD id.
                imageAD.setId(R.id.layoutAD);
                imageAD.setPadding(getResources().getDimensionPixelOffset(R.dimen.length_8), 0, 0, 0);
                adImages.add(imageAD);
                imageAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The page listener is added only after setCurrentItem(0), so the first caption is set
            // by hand here.
            titleView.setText(adItems.get(0).ActionText);

            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(adImages);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The position equals the adItems index because one view was created per item
                    // in the same order.
                    BookStoreAdItem item = adItems.get(position);

                    titleView.setText(item.ActionText);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        if (adItems != null && adItems.size() > 0) {
            // Fresh ImageView instances are built for the second carousel because a view can have
            // only one parent, so the two pagers cannot share page views.
            ArrayList<ImageView> adImages = new ArrayList<>();
            for (int i = 0; i < adItems.size(); i++) {
                ImageView imageAD = new ImageView(this);
                imageAD.setId(R.id.layoutAD);
                imageAD.setPadding(getResources().getDimensionPixelOffset(R.dimen.length_8), 0, 0, 0);
                adImages.add(imageAD);
                imageAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            titleView2.setText(adItems.get(0).ActionText);

            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(adImages);
            viewPager2.setAdapter(imagePagerAdapter);
            viewPager2.setCurrentItem(0);
            viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // position indexes adItems directly; this holds because this adapter's page
                    // count equals adItems.size().
                    BookStoreAdItem item = adItems.get(position);

                    titleView2.setText(item.ActionText);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        withParams(this, new HashMap<>());
    }

    /**
     * Non-static inner class, so it can read the enclosing activity's adItems; the page views come
     * from the list passed in, and the image URLs come from adItems.
     */
    class ImagePagerAdapter extends PagerAdapter implements ItemProvider {
        private ArrayList<ImageView> images;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return loadImageView(container, position);
        }

        @Override
        public Object get(int i) {
            // Returns the ad item at index i, or null only when adItems is null.
            return getAdItem(i);
        }

        public ImagePagerAdapter(ArrayList<ImageView> adImages) {
            this.images = adImages;
        }

        @Override
        public int getCount() {
            // The page count follows the image list, not adItems; onCreate builds the two with
            // equal size.
            return this.images.size();
        }

        /**
         * Reuses the prebuilt view for this position, starts loading the item's URL into it again
         * on each instantiation, and adds it to the pager; that same view is the page key that
         * isViewFromObject compares by identity.
         */
        public ImageView loadImageView(ViewGroup container, int position) {
            String imageUrl = adItems.get(position).ImageUrl;
            ImageView imageView = images.get(position);
            GlideLoaderUtil.load(imageView, imageUrl);
            container.addView(imageView);
            return images.get(position);
        }

        /**
         * Removes by position rather than by the object argument; both are the same view, because
         * instantiateItem returned images.get(position).
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(images.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public BookStoreAdItem getAdItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside adItems.
            return adItems == null ? null : adItems.get(position);
        }
    }
}
