/*
 * Fills rows of the person_list_item layout from a list of UserModel objects, one user per row.
 * Each row shows a full name, age, about-me text, gender, location and a profile picture loaded by
 * Glide. Row views handed back by the list are reused: their child views are found once, kept in a
 * ViewHolder stored in the view's tag, and rebound on each getView call.
 */
package com.example.app.wattsapp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;

import java.util.ArrayList;

public class Adapter_Users extends ArrayAdapter<UserModel> {
    Context mContext;
    private ArrayList<UserModel> dataSet;

    /**
     * The same list goes to the superclass, which uses it for the row count, so positions passed
     * to getView index straight into dataSet.
     */
    public Adapter_Users(ArrayList<UserModel> data, Context context) {
        super(context, R.layout.person_list_item, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UserModel dataModel = dataSet.get(position);


        final ViewHolder viewHolder; // view lookup cache stored in tag


        final View result;


        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are looked up once; otherwise the holder kept in the tag is used.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.person_list_item, parent, false);


            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.age = (TextView) convertView.findViewById(R.id.tv_ageValue);
            viewHolder.aboutMe = (TextView) convertView.findViewById(R.id.tv_aboutMeValue);
            viewHolder.gender = (TextView) convertView.findViewById(R.id.tv_genderValue);
            viewHolder.location = (TextView) convertView.findViewById(R.id.tv_locationValue);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);


            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        try {
            // Glide.clear cancels any load still pending on a reused image view, so an earlier
            // user's picture cannot land after the default icon is set. Any exception here, such
            // as one from a null picture name, is only logged, and the text fields below are still
            // filled.
            if (dataModel.getPic().equals("")) {
                Log.e("user pic", "not found");
                Glide.clear(viewHolder.pic);
                viewHolder.pic.setImageResource(R.drawable.ic_profile);
            } else {
                // Memory and disk caching are both off, so the picture is downloaded again each
                // time the row is bound.
                Glide.with(mContext)
                        .load(Settings.imagesUrl + dataModel.getPic())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.pic);
            }
        } catch (Exception e) {
            Log.e("glide excep", e.toString());
        }


        // First and last name are joined with one space: "Ann" and "Lee" give "Ann Lee".
        viewHolder.name.setText(dataModel.getFirstName() + " " + dataModel.getLastName());
        // An age of 30 is shown as "30 Year".
        viewHolder.age.setText(dataModel.getAge() + " Year");
        viewHolder.aboutMe.setText(String.valueOf(dataModel.getAboutMe()));
        viewHolder.gender.setText(String.valueOf(dataModel.getGender()));
        viewHolder.location.setText(String.valueOf(dataModel.getLocation()));

        return result;

    }

    // View lookup cache
    private static class ViewHolder {
        TextView name;
        TextView age;
        TextView aboutMe;
        TextView gender;
        TextView location;
        TextView country;
        ImageView pic;
    }

}
