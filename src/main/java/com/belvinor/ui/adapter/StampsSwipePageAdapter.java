/*
 * Builds one swipeable page per branch, showing that branch's stamp card, a reward offer, or a
 * load-failure message depending on its StampInfo. getView inflates a layout that is looked up by
 * name, styles it from ALCSettings, and then picks which frames to show. The fragment tagged
 * "Stamp", cast to PointsPagedFragment, receives every button click, the loading-view toggles and
 * the requests to fetch or reset a branch's stamps. A branch with no StampInfo yet triggers
 * requestStampData instead of being drawn, and the fragment is expected to fill it in later.
 */
package com.belvinor.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.parse.Branch;
import com.belvinor.parse.StampInfo;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.PointsPagedFragment;
import com.belvinor.ui.widget.PagedAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

/**
 * Pages are backed directly by mBranchList, and the position doubles as both the item id and the
 * index that is sent to the fragment.
 */
public class StampsSwipePageAdapter extends PagedAdapter {

    private FragmentActivity activity;
    private Branch mBranch;
    private StampInfo mStampInfo;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it with
     * one taken from the newest activity.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Branch> mBranchList;

    /**
     * The caller's list reference is stored as given, so later changes to that list show up in
     * getCount and getItem.
     */
    public StampsSwipePageAdapter(FragmentActivity a, ArrayList<Branch> branchList) {

        this.activity = a;
        this.mBranchList = branchList;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The page count follows the list size; an empty list gives zero pages, and a null list would
     * throw here.
     */
    public int getCount() {
        return mBranchList.size();
    }

    public Object getItem(int position) {
        return mBranchList.get(position);
    }

    /**
     * The id is just the index, so it is not stable if branches are reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused, so a fresh view and a fresh ViewHolder are built for every
     * call; view and resource ids are all resolved by name through ALCUtils.getResourceId.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(ALCUtils.getResourceId("layout", "stamps_page"), parent, false);

        ViewHolder holder = new ViewHolder();

        holder.contentView = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "content_view"));

        /** Stamp Card **/
        holder.branchName = (TextView) view.findViewById(ALCUtils.getResourceId("id", "branch_name"));
        holder.stampCardFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "stampcard_frame"));
        holder.stampCardImg = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "stampcard_img"));

        holder.buttonReloadBackground = view.findViewById(ALCUtils.getResourceId("id", "btn_reload_background"));
        holder.buttonReloadFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "btn_reload_frame"));

        holder.buttonGetStampBackground = view.findViewById(ALCUtils.getResourceId("id", "btn_getstamps_background"));
        holder.buttonGetStampFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "btn_getstamps_frame"));

        holder.offerDesc = (TextView) view.findViewById(ALCUtils.getResourceId("id", "offer_desc_text"));
        holder.stampExpiredText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "expired_text"));

        holder.reloadStampButton = (ImageButton) view.findViewById(ALCUtils.getResourceId("id", "btn_reload"));
        // The fragment is looked up when the click happens, not when the view is built. The
        // activity must be a BelviNorTabActivity or the cast throws. The clicked view is passed
        // on, and it carries the branch position as its tag, which is set later in getView.
        holder.reloadStampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PointsPagedFragment) ((BelviNorTabActivity) activity).getSupportFragmentManager().findFragmentByTag("Stamp")).onStampReloadClick(v);
            }
        });

        holder.getStampButton = (ImageButton) view.findViewById(ALCUtils.getResourceId("id", "btn_getstamp"));
        // Unlike reload and reset, no view or position is passed here, so the fragment has to work
        // out the target branch by itself.
        holder.getStampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PointsPagedFragment) ((BelviNorTabActivity) activity).getSupportFragmentManager().findFragmentByTag("Stamp")).onGetStampClick();
            }
        });

        // Reset forwards the clicked button, but no tag is set on it in this adapter.
        holder.resetStampButton = (Button) view.findViewById(ALCUtils.getResourceId("id", "btn_reset"));
        holder.resetStampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PointsPagedFragment) ((BelviNorTabActivity) activity).getSupportFragmentManager().findFragmentByTag("Stamp")).onStampResetClick(v);
            }
        });

        /** Offer Frame **/
        holder.offerFrame = (FrameLayout) view.findViewById(ALCUtils.getResourceId("id", "offer_frame"));
        holder.offerLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "of_offer_layout"));
        holder.congratsText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "congrats_text"));
        holder.offerDescText = (TextView) view.findViewById(ALCUtils.getResourceId("id", "of_offer_desc_text"));
        holder.offerExpiry = (TextView) view.findViewById(ALCUtils.getResourceId("id", "offer_exp_text"));

        /** Load Failed Frame **/
        holder.loadFailed = (TextView) view.findViewById(ALCUtils.getResourceId("id", "load_failed_text"));

        /** Setting styles **/

        holder.branchName.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        // Sizes are given in scaled pixels, so they follow the user's font-size setting.
        holder.branchName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);
        holder.branchName.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

        holder.offerDesc.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.offerDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);
        holder.offerDesc.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

        ((GradientDrawable) holder.buttonGetStampBackground.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
        ((GradientDrawable) holder.buttonReloadBackground.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);

        holder.offerLayout.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        holder.congratsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);

        holder.offerDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_TITLE_FONT_SIZE);

        holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        holder.loadFailed.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        holder.loadFailed.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

        // These fields are overwritten on every getView call, so they always hold the most
        // recently built page, which is not necessarily the page on screen.
        mBranch = mBranchList.get(position);
        mStampInfo = mBranch.getStampInfo();

        holder.branchName.setText(mBranch.getBranchName());
        holder.stampExpiredText.setVisibility(View.GONE);

        // The animation is attached to the expired label even when the label is hidden.
        // setFillAfter keeps the label at the animation's end rotation instead of snapping back.
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(activity, ALCUtils.getResourceId("anim", "rotate"));
        rotateAnimation.setFillAfter(true);
        holder.stampExpiredText.setAnimation(rotateAnimation);

        // A null StampInfo means this branch has not been loaded yet, so the page is hidden and a
        // fetch is started in the final else branch.
        if (mStampInfo != null) {

            // setMargins takes raw pixels, so these 20 and 15 offsets do not scale with screen
            // density.
            if (ALCUtils.isSmallScreen()) {

                LinearLayout.LayoutParams paramsDesc = (LinearLayout.LayoutParams) holder.offerDesc.getLayoutParams();
                paramsDesc.setMargins(0, 20, 0, 0);
                holder.offerDesc.setLayoutParams(paramsDesc);

                LinearLayout.LayoutParams paramsExp = (LinearLayout.LayoutParams) holder.offerExpiry.getLayoutParams();
                paramsExp.setMargins(0, 15, 0, 20);
                holder.offerExpiry.setLayoutParams(paramsExp);
            }

            // A successful load removes the failure text and the reload button before choosing
            // between the offer view and the stamp card.
            if (mStampInfo.getSuccess()) {

                holder.loadFailed.setVisibility(View.GONE);
                holder.buttonReloadFrame.setVisibility(View.GONE);

                // The position tag is what lets the reload click handler tell the fragment which
                // branch to reload.
                holder.reloadStampButton.setTag(position);

                // The expiry line is only filled when the date string is non-empty; a null date
                // string would throw here.
                if (mStampInfo.getStampExpiryDate().length() != 0) {
                    holder.offerExpiry.setText("Expires: " + DateUtils.systemFormatDate(mStampInfo.getStampExpiryDate(), "yyyy-MM-dd"));
                }

                // When the card qualifies for its offer, the offer frame replaces the stamp card,
                // the get-stamp button and the small offer description.
                if (mStampInfo.getIsValidForOffer()) {

                    ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).hideLoadingView(true);

                    holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                    holder.offerExpiry.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.offerExpiry.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.CARD_OFFER_FONT_SIZE);

                    holder.offerDescText.setText(mStampInfo.getStampCardOffer());
                    holder.offerFrame.setVisibility(View.VISIBLE);
                    holder.stampCardFrame.setVisibility(View.GONE);
                    holder.buttonGetStampFrame.setVisibility(View.GONE);
                    holder.offerDesc.setVisibility(View.GONE);

                } else {

                    holder.offerExpiry.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

                    holder.stampCardFrame.setVisibility(View.VISIBLE);
                    holder.buttonGetStampFrame.setVisibility(View.VISIBLE);
                    holder.buttonReloadFrame.setVisibility(View.GONE);

                    // The card image is only replaced when the branch uses a stamp card. Otherwise
                    // the image keeps whatever the layout defines.
                    if (mBranch.getIsUsingStampCard()) {
                        // The picture is chosen from the card size and the number of stamps
                        // collected; for example, type 10 with 4 stamps asks for the drawable
                        // "stamp10_4".
                        holder.stampCardImg.setImageResource(getStampCardTypeDrawableId(mStampInfo.getStampCardType(), mStampInfo.getStampCollected()));
                        holder.stampCardImg.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
                    }

                    // Expiry is judged by the fragment against the server time converted to local
                    // time, not against the device clock.
                    if (mStampInfo.getStampExpiryDate().length() != 0) {

                        boolean isExpired = ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp"))
                                .isStampExpired(mStampInfo.getStampExpiryDate(), ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).
                                        covertServerToLocalTimeZone(mStampInfo.getServerTime()));
                        // INVISIBLE rather than GONE keeps the button's space, so the card layout
                        // does not shift when the expired label appears over it.
                        if (isExpired) {
                            holder.buttonGetStampFrame.setVisibility(View.INVISIBLE);
                            // Raising the label puts it above its siblings, so it draws over the
                            // card image.
                            holder.stampExpiredText.bringToFront();
                            holder.stampExpiredText.setVisibility(View.VISIBLE);
                            holder.offerExpiry.setVisibility(View.VISIBLE);
                        } else {
                            holder.stampExpiredText.setVisibility(View.GONE);
                        }

                    } else {
                        // No expiry date: the card is shown as expired
                        holder.buttonGetStampFrame.setVisibility(View.INVISIBLE);
                        holder.stampExpiredText.bringToFront();
                        holder.stampExpiredText.setVisibility(View.VISIBLE);
                        // With no date there is nothing to show, but INVISIBLE keeps the expiry
                        // line's height so the layout stays the same.
                        holder.offerExpiry.setVisibility(View.INVISIBLE);
                    }

                    holder.offerDesc.setText(mStampInfo.getStampCardOffer());
                    ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).hideLoadingView(true);

                }
                // Only the success path shows the content here. The failure path leaves the
                // content view as the layout defines it.
                holder.contentView.setVisibility(View.VISIBLE);

            } else {

                // Failure path: the failure text and the reload button are shown, and the tag
                // below lets a reload target this branch.
                holder.loadFailed.setVisibility(View.VISIBLE);
                holder.buttonReloadFrame.setVisibility(View.VISIBLE);

                holder.reloadStampButton.setTag(position);

                holder.buttonGetStampFrame.setVisibility(View.GONE);
                ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).hideLoadingView(true);

                // After the card is hidden, the fragment is asked to reset this branch's stamp
                // state by its position.
                holder.stampCardFrame.setVisibility(View.GONE);
                ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).resetStampsForBranch(position);

            }

        } else {

            // Nothing is drawn yet; the returned view stays with hidden content until the fragment
            // fetches the data and the page is built again.
            requestStampData(holder, position);

        }

        return view;
    }

    /**
     * The fragment's loading view is shown first, then the content is made INVISIBLE so its space
     * is kept, and only then is the fetch started for the branch at pos.
     */
    public void requestStampData(ViewHolder holder, int pos) {

        ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).hideLoadingView(false);
        holder.contentView.setVisibility(View.INVISIBLE);
        ((PointsPagedFragment) activity.getSupportFragmentManager().findFragmentByTag("Stamp")).requestStampDataForRestaurantID(pos);
    }

    /**
     * Only groups the looked-up views within one getView call. It is not stored as the view's tag,
     * so it is never reused.
     */
    public static class ViewHolder {

        public LinearLayout contentView;

        public TextView branchName;
        public TextView offerDesc;
        public TextView offerExpiry;
        public TextView stampExpiredText;

        public LinearLayout offerLayout;

        public FrameLayout stampCardFrame;
        public ImageView stampCardImg;

        public View buttonReloadBackground;
        public FrameLayout buttonReloadFrame;

        public View buttonGetStampBackground;
        public FrameLayout buttonGetStampFrame;

        public ImageButton reloadStampButton;
        public ImageButton getStampButton;
        public Button resetStampButton;

        public TextView loadFailed;

        public FrameLayout offerFrame;

        public TextView congratsText;
        public TextView offerDescText;

    }

    /**
     * Maps a card size of 5, 8 or 10 to a drawable named "stamp<size>_<collected>". For example,
     * size 8 with 3 collected looks up "stamp8_3".
     */
    public int getStampCardTypeDrawableId(int stampCardType, int stampCollected) {
        // Any other card size falls through to the default branch, and the method returns this 0.
        int stampCardResId = 0;
        switch (stampCardType) {
            case 8:
                stampCardResId = ALCUtils.getResourceId("drawable", "stamp8_" + stampCollected);
                break;
            case 10:
                stampCardResId = ALCUtils.getResourceId("drawable", "stamp10_" + stampCollected);
                break;
            case 5:
                stampCardResId = ALCUtils.getResourceId("drawable", "stamp5_" + stampCollected);
                break;
            default:
                break;

        }
        return stampCardResId;
    }

}
