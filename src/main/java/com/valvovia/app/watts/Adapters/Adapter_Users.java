/*
 * Shows a list of UserModel records as person_list_item rows. Each row's child views are found
 * once and cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. On
 * each bind the row gets a profile picture and the user's name, age, about-me, gender and
 * location.
 */
package com.valvovia.app.watts.Adapters;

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
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Models.UserModel;
import com.valvovia.app.watts.R;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class Adapter_Users extends ArrayAdapter<UserModel> {
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads rows from this reference
     * by position.
     */
    private ArrayList<UserModel> dataSet;
    Context mContext;

    /**
     * Child views of one inflated row; an instance lives in the row's tag for as long as the
     * ListView recycles that row.
     */
    private static class ViewHolder {
        TextView name;
        TextView country;
        TextView age;
        ImageView pic;
        TextView aboutMe;
        TextView gender;
        TextView location;
    }

    public Adapter_Users(ArrayList<UserModel> data, Context context) {
        super(context, R.layout.person_list_item, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final UserModel dataModel = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // leaves attaching the row to the ListView.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.person_list_item, parent, false);
            viewHolder.name = convertView.findViewById(R.id.tv_name);
            viewHolder.age = convertView.findViewById(R.id.tv_ageValue);
            viewHolder.aboutMe = convertView.findViewById(R.id.tv_aboutMeValue);
            viewHolder.gender = convertView.findViewById(R.id.tv_genderValue);
            viewHolder.location = convertView.findViewById(R.id.tv_locationValue);
            viewHolder.pic = convertView.findViewById(R.id.iv_pic);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        try {
            // An empty picture name clears any Glide load still pending on this recycled
            // ImageView, so another row's image cannot arrive later, then shows the default
            // drawable.
            if (dataModel.getPic().equals("")) {
                Log.e("user pic" ,"not found");
                Glide.clear(viewHolder.pic);
                viewHolder.pic.setImageResource(R.drawable.ic_profile);
            } else {
                // The URL is Settings.imagesUrl followed by the picture name; both the memory and
                // disk caches are skipped, so every bind fetches the image again.
                Glide.with(mContext).load(Settings.imagesUrl + dataModel.getPic())
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.pic);
            }
        } catch (Exception e) {
            Log.e("glide excep" ,e.toString());
        }
        // An age of 30 is shown as "30 Year"; String.valueOf shows a null field as "null".
        viewHolder.name.setText(dataModel.getFirstName()+" "+dataModel.getLastName());
        viewHolder.age.setText(dataModel.getAge() + " Year");
        viewHolder.aboutMe.setText(String.valueOf(dataModel.getAboutMe()));
        viewHolder.gender.setText(String.valueOf(dataModel.getGender()));
        viewHolder.location.setText(String.valueOf(dataModel.getLocation()));
        // Return the completed view to render on screen
        return result;
    }
}
