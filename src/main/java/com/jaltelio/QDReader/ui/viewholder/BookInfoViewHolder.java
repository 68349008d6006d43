/*
 * Caches the child views of a book-information list item so an adapter can fill them without
 * looking each one up on every bind. All lookups happen once in the constructor, and the fields
 * are not reassigned anywhere else in this class. The holder sets no text, images or listeners
 * itself.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class BookInfoViewHolder extends BaseViewHolder {
    public RelativeLayout rootLayout;
    public View topGapView;
    public ImageView adLabelImage;
    public ImageView bookIconImage;
    public TextView bookNameText;
    public TextView authorNameText;
    /**
     * The five tab fields map one-to-one to ids tab1 through tab5 and are only filled with views
     * here; what each tab shows is set by the caller.
     */
    public TextView tab1Text;
    public TextView tab2Text;

    public TextView tab3Text;
    public TextView tab4Text;
    public TextView tab5Text;
    public TextView recommendText;
    /**
     * Fields typed as plain View need no cast, so any widget type in the layout is accepted for
     * these ids.
     */
    public View recommendLayout;
    public TextView bookDescText;
    public TextView date1Text;
    public TextView date2Text;
    public View dateLayout;
    public TextView preReadText;
    public TextView addBookText;
    public View noDataView;
    public View bottomGapView;
    public View mainView;
    public View tabLayout;
    public View bottomLayout;
    public ImageView moreImage;
    public TextView guessYouLikeText;


    /**
     * Each findViewById returns null when the inflated layout has no view with that id, which
     * leaves the field null. A cast succeeds on null but throws ClassCastException if an id names
     * a view of an incompatible type, so layout and field types must agree.
     */
    public BookInfoViewHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
        topGapView = itemView.findViewById(R.id.mTopGapView);
        adLabelImage = (ImageView) itemView.findViewById(R.id.ad_label);
        bookIconImage = (ImageView) itemView.findViewById(R.id.mBookIcon);
        bookNameText = (TextView) itemView.findViewById(R.id.mBookNameTextView);
        authorNameText = (TextView) itemView.findViewById(R.id.mAuthorNameTextView);
        tabLayout = itemView.findViewById(R.id.mTabLayout);
        bottomLayout = itemView.findViewById(R.id.mBottomLayout);
        tab1Text = (TextView) itemView.findViewById(R.id.tab1);
        tab2Text = (TextView) itemView.findViewById(R.id.tab2);
        tab3Text = (TextView) itemView.findViewById(R.id.tab3);
        tab4Text = (TextView) itemView.findViewById(R.id.tab4);
        tab5Text = (TextView) itemView.findViewById(R.id.tab5);
        recommendText = (TextView) itemView.findViewById(R.id.mRecommendText);
        recommendLayout = itemView.findViewById(R.id.mRecommendLayout);
        bookDescText = (TextView) itemView.findViewById(R.id.mBookDescTextView);
        date1Text = (TextView) itemView.findViewById(R.id.mDate1);
        date2Text = (TextView) itemView.findViewById(R.id.mDate2);
        dateLayout = itemView.findViewById(R.id.mDateLayout);
        preReadText = (TextView) itemView.findViewById(R.id.mPreRead);
        addBookText = (TextView) itemView.findViewById(R.id.mAddBook);
        noDataView = itemView.findViewById(R.id.mNoDataView);
        bottomGapView = itemView.findViewById(R.id.mBottomGapView);
        mainView = itemView.findViewById(R.id.mainView);

        moreImage = (ImageView) itemView.findViewById(R.id.ivMore);


        guessYouLikeText = (TextView) itemView.findViewById(R.id.tvGuessYouLike);
    }
}
