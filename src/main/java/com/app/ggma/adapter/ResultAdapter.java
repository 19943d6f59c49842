/*
 * Binds user profiles to list rows, showing the first company's name and logo, a brand or
 * user-name heading, the joined brand names, a star rating, a follower count and an optional
 * follow button. getView builds or reuses a row through a cached holder, then fills most fields
 * inside their own try blocks, so a missing or malformed part of a profile blanks only that field.
 * Row clicks and follow clicks go back to the hosting BaseActivity, together with the row's
 * position and the activity type. refresh swaps in a new list and redraws.
 */
package com.app.ggma.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webkey;
import com.app.ggma.model.BrandModel;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ResultAdapter extends BaseAdapter implements Constant, Webkey {
    ArrayList<UserProfileModel> userContactData = new ArrayList<UserProfileModel>();
    Context mContext;
    /**
     * When true, a row whose first brand has grade A gets the highlight background; when false,
     * every row uses the default background.
     */
    boolean isAllow;
    /**
     * Passed unchanged to the activity's callResult and callFollow.
     */
    int typeActivity = 0;
    /**
     * The follow button can appear only when this is true.
     */
    boolean isMyFav;
    SharedPreferences preferences;

    @SuppressWarnings("static-access")
    public ResultAdapter(ArrayList<UserProfileModel> temp, boolean allow,
                         Context context, int type, boolean isFav) {

        this.preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        userContactData = temp;
        // Row clicks and follow clicks cast this context to BaseActivity, so the adapter only
        // works inside one.
        mContext = context;
        isAllow = allow;
        typeActivity = type;
        isMyFav = isFav;
    }

    @Override
    public int getCount() {
        return userContactData.size();
    }

    /**
     * Replaces the list reference and redraws, so click positions taken after this are read
     * against the new list.
     */
    public void refresh(ArrayList<UserProfileModel> items) {
        this.userContactData = items;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns no item; the click handlers look up rows in userContactData by position instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder mHolder;
        // Only a fresh row pays for inflation and the ten findViewById lookups; the holder travels
        // as the view tag for later reuse.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mHolder = new Holder();
            // Inflating against parent without attaching gives the row layout params from the list
            // view.
            convertView = mInflater.inflate(R.layout.list_user, parent, false);
            mHolder.textCompName = (TextView) convertView
                    .findViewById(R.id.textCompName);
            mHolder.textUser = (TextView) convertView
                    .findViewById(R.id.textUserName);
            mHolder.textDec = (TextView) convertView.findViewById(R.id.textDec);
            mHolder.textBrand = (TextView) convertView
                    .findViewById(R.id.textBrand);
            mHolder.textRatingTotal = (TextView) convertView
                    .findViewById(R.id.textRatingTotal);
            mHolder.textFollowCount = (TextView) convertView
                    .findViewById(R.id.textFollowCount);
            mHolder.layoutMain = (LinearLayout) convertView
                    .findViewById(R.id.layoutMain);
            mHolder.imageComp = (ImageView) convertView
                    .findViewById(R.id.imageComp);
            mHolder.butFollow = (Button) convertView
                    .findViewById(R.id.butFollow);
            mHolder.ratingUser = (RatingBar) convertView
                    .findViewById(R.id.ratingUser);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        UserProfileModel mProfileData = userContactData.get(position);

        ArrayList<BrandModel> brandModels = mProfileData.getBrandModels();
        ArrayList<CompanyModel> companyModels = mProfileData.getCompanyModels();
        ArrayList<UserModel> userModels = mProfileData.getUserModels();
        // The heading is the first company's brand name in upper case; when that is blank it falls
        // back to the users' names joined with commas, and any exception, such as an empty company
        // list, leaves the heading empty.
        try {
            String brandName = companyModels.get(0).getBrand_name()
                    .trim();
            if (brandName.length() == 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < userModels.size(); i++) {
                    builder.append(userModels.get(i).getName()).append(", ");
                }
                // drop the trailing comma
                String userName = builder.toString().trim();
                // Example: users Ann and Bo build "Ann, Bo, ", trim gives "Ann, Bo," and dropping
                // the last character gives "Ann, Bo"; with no users the string is empty,
                // substring(0, -1) throws, and the catch blanks the heading.
                userName = userName.substring(0, userName.length() - 1);
                mHolder.textUser.setText(userName);
            } else {
                mHolder.textUser.setText(brandName.toUpperCase(Locale.US));
            }
        } catch (Exception e) {
            mHolder.textUser.setText("");
        }

        // Company name and brand detail share one try, so an empty company list clears both.
        try {
            mHolder.textCompName.setText(companyModels.get(0)
                    .getCompany_name().toUpperCase(Locale.US));
            mHolder.textDec.setText(mProfileData.getBrand_detail());
        } catch (Exception e) {
            mHolder.textCompName.setText("");
            mHolder.textDec.setText("");
        }

        // A non-blank logo URL on the first company loads with FIT_XY scaling; a blank logo or any
        // exception loads the fixed default icon instead.
        try {
            if (mProfileData.getCompanyModels().get(0).getLogo().trim()
                    .length() != 0) {

                String stringPhoto = mProfileData.getCompanyModels().get(0)
                        .getLogo();

                Picasso.with(mContext).load(stringPhoto)
                        .into(mHolder.imageComp);
                mHolder.imageComp.setScaleType(ImageView.ScaleType.FIT_XY);

            } else {
                Picasso.with(mContext)
                        .load("http://cdn.example/ggma/images/default_icon.jpg")
                        .into(mHolder.imageComp);
            }

        } catch (Exception e) {

            Picasso.with(mContext)
                    .load("http://cdn.example/ggma/images/default_icon.jpg")
                    .into(mHolder.imageComp);
        }

        try {
            // Each brand name is followed by a comma, so brands X and Y show as "X,Y,"; a null
            // brand list throws and clears the field.
            StringBuilder builderBrand = new StringBuilder();
            for (int i = 0; i < brandModels.size(); i++) {

                builderBrand.append(brandModels.get(i).getName()).append(",");
            }
            String userBrand = builderBrand.toString();
            mHolder.textBrand.setText(userBrand);
        } catch (Exception e) {

            mHolder.textBrand.setText("");
        }

        // Only when isAllow is set and the first brand's grade is exactly "A" does the row get
        // grade_select; every other path, including an empty brand list, sets grade_default, which
        // a recycled row needs so that an earlier highlight does not remain.
        if (isAllow) {
            try {
                if (brandModels.get(0).getGrade().equals("A")) {
                    mHolder.layoutMain.setBackgroundColor(mContext
                            .getResources().getColor(R.color.grade_select));
                    mHolder.textCompName.setTextColor(mContext.getResources()
                            .getColor(R.color.black));

                } else {
                    mHolder.layoutMain.setBackgroundColor(mContext
                            .getResources().getColor(R.color.grade_default));
                    mHolder.textCompName.setTextColor(mContext.getResources()
                            .getColor(R.color.black));
                }

            } catch (Exception e) {

                mHolder.layoutMain.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.grade_default));
                mHolder.textCompName.setTextColor(mContext.getResources()
                        .getColor(R.color.black));
            }
        } else {
            mHolder.layoutMain.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.grade_default));
            mHolder.textCompName.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }
        // A profile without a company has nothing to follow, so it gets no follow button.
        if (!isMyFav || companyModels.isEmpty() || companyModels.get(0) == null) {
            mHolder.butFollow.setVisibility(View.GONE);
        } else {
            mHolder.butFollow.setVisibility(View.VISIBLE);
            // The click handler below reads this tag back as a string and parses it to the row
            // position.
            mHolder.butFollow.setTag(position);

            try {
                // A fav_detail of the string "true" means the company is already followed, so the
                // button offers unfollow; any other value, or a missing follow model, offers
                // follow.
                if (mProfileData.getFollowModel().getFav_detail()
                        .equals("true")) {

                    mHolder.butFollow.setText(mContext.getString(R.string.unfollow));
                    mHolder.butFollow.setBackgroundResource(R.drawable.button_click_close);
                } else {
                    mHolder.butFollow.setText(mContext.getString(R.string.follow));
                    mHolder.butFollow.setBackgroundResource(R.drawable.button_click_open);
                }

            } catch (Exception e) {

                mHolder.butFollow.setText(mContext.getString(R.string.follow));
                mHolder.butFollow.setBackgroundResource(R.drawable.button_click_open);
            }
        }

        mHolder.butFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tagged position selects the row, and that row's first company supplies the
                // id passed to callFavourite.
                int mPosition = Integer.valueOf(v.getTag().toString());
                callFavourite(mPosition,
                        userContactData.get(mPosition).getCompanyModels()
                                .get(0).getComp_id());
            }
        });

        // rating_average is parsed from a string and halved for the bar, so a stored 8 shows as 4
        // stars.
        float rating = Float.valueOf(mProfileData.getResultModel
                ().getRating_average());
        mHolder.ratingUser.setRating(rating / 2);
        // The rating count is shown in parentheses, for example "(12)".
        mHolder.textRatingTotal.setText("(" + mProfileData.getResultModel
                ().getRating_count() + ")");
        // The follower count is shown after a leading space and before the follower string
        // resource.
        mHolder.textFollowCount.setText(" " + mProfileData.getFollowModel()
                .getFav_count() + mContext.getString(R.string.follower) );
        // The id is reset to the current position on every bind, because a recycled row still
        // carries the id from its last position; the click handler reads it back to pick the
        // profile.
        convertView.setId(position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int mPosition = arg0.getId();
                UserProfileModel dataObject = userContactData.get(mPosition);
                ((BaseActivity) mContext).callResult(dataObject, mPosition,
                        typeActivity);
            }
        });
        return convertView;
    }

    private class Holder {

        TextView textUser, textDec, textCompName, textBrand, textRatingTotal,
                textFollowCount;
        ImageView imageComp;
        RatingBar ratingUser;
        Button butFollow;
        LinearLayout layoutMain;
    }

    /**
     * Only a user whose app_user preference holds the string "true" can follow; anyone else,
     * including when the key is absent and the default "false" is used, is sent to the activity's
     * verify view. The check reads the activity's preferences, not this adapter's own field.
     */
    protected void callFavourite(int pos, String mCompId) {
        BaseActivity activity = (BaseActivity) mContext;
        if (!activity.preferences.getString("app_user", "false").equals("true")) {
            activity.callVerifyView();
        } else {
            activity.callFollow(mCompId, pos, typeActivity);
        }
    }

}
