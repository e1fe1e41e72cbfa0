/*
 * Lists the current doctor's assistant doctors as "Dr. First Last" rows, each with a Glide-loaded
 * image or a gender placeholder. getCount and getView read the list from DoctorDataProvider on
 * every call, and getView sorts that shared list by first name before reading its row.
 * imageHandler stores a downloaded bitmap on the current doctor, detaches from that doctor's image
 * network interaction and redraws.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;

public class NewProfileListAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver {

    private ProgressBar progressBar;
    private Activity activity;

    public NewProfileListAdapter(Activity oactivity) {

        this.activity = oactivity;

    }

    /**
     * Returns 0 when the assistant list is null.
     */
    @Override
    public int getCount() {
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors != null)
            return DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // Reuses a recycled row and looks up its views again on each call.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.single_row_imageview_textview, null);
        }

        TextView textViewAssistantDoctorName = convertView.findViewById(R.id.textViewAssistantDoctorName);
        final CircleImageView circleImageView = convertView.findViewById(R.id.profileImageAssistantDoctor);
        final ProgressBar progressBarAssistant = convertView.findViewById(R.id.progressBarAssistantDoctorRow);

        // Sorts the shared list in place on every bind, so position indexes the sorted order. For
        // example, first names "Lee" and "Amit" put Amit at 0.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors != null)
            Collections.sort(DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors, new Comparator<Doctor>() {
                @Override
                public int compare(Doctor lhs, Doctor rhs) {
                    return lhs.getFirstName().compareTo(rhs.getFirstName());
                }
            });

        if (null != textViewAssistantDoctorName)
            textViewAssistantDoctorName.setText("Dr. " + DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getFirstName() + " " + DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getLastName());

        if (null != circleImageView) {
            // The tag holds the Glide target from the previous bind of this recycled view.
            // Clearing it cancels that load, so a late bitmap cannot land on the wrong row.
            if (circleImageView.getTag(R.id.profileImageAssistantDoctor) instanceof SimpleTarget)
                Glide.clear((SimpleTarget<?>) circleImageView.getTag(R.id.profileImageAssistantDoctor));
            circleImageView.setTag(R.id.profileImageAssistantDoctor, null);
            // The load bypasses the disk and memory caches, so every bind fetches again. The
            // bitmap and the hidden spinner are applied only in onResourceReady.
            if(DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getImageURL() != null) {
                circleImageView.setTag(R.id.profileImageAssistantDoctor, Glide.with(activity).load(DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getImageURL())
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        circleImageView.setImageBitmap(resource);
                        if (progressBarAssistant != null)
                            progressBarAssistant.setVisibility(View.GONE);


                    }

                }));
            }else if(DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getGender() != null) {


                // "Male" in any letter case gets the male placeholder, and any other non-null
                // gender gets the female one.
                if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.get(position).getGender().equalsIgnoreCase("Male"))
                    circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                else
                    circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));

                if (progressBarAssistant != null)
                    progressBarAssistant.setVisibility(View.GONE);
            }

        }

        return convertView;
    }


    /**
     * Caches the bitmap on the current doctor, unregisters from its network interaction and drops
     * that reference, then redraws the list.
     */
    @Override
    public void imageHandler(Activity activity, NetworkInteraction objNetworkInteraction, Bitmap bitmap) {
        DoctorDataProvider.getInstance().getObjCurrentDoctor().setBitmap(bitmap);
        DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage.removeObserverImage(this);
        DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage = null;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        notifyDataSetChanged();
    }
}
