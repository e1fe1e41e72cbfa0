/*
 * Lists hospitals with name, address, contact number and an image. The image comes from a bitmap
 * cached on the Hospital object; when none is cached and an image URL is present, getView shows a
 * default icon and starts a NetworkInteraction download, with this adapter as observer and the
 * hospital as objectSource. imageHandler then stores the bitmap on that hospital and redraws, so
 * later binds of that hospital use the cached bitmap instead of downloading.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import java.util.ArrayList;
import java.util.List;

public class HospitalListAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver {
    private Activity activity;
    private List<Hospital> hospitalArrayList;

    public HospitalListAdapter(Activity activity, List<Hospital> hospitalArrayList) {
        this.activity = activity;
        // A null list is replaced by an empty one so getCount returns 0; a non-null list is used
        // as given, so the caller's later changes show after notifyDataSetChanged.
        if (hospitalArrayList != null) {
            this.hospitalArrayList = hospitalArrayList;
        } else {
            this.hospitalArrayList = new ArrayList<Hospital>();
        }
    }

    @Override
    public int getCount() {
        return hospitalArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for an empty list; any other index goes straight to List.get, e.g.
        // index 4 on 2 hospitals throws IndexOutOfBoundsException.
        if (hospitalArrayList != null && hospitalArrayList.size() > 0) {
            return hospitalArrayList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.hospital_list_item_layout, parent, false);
        }

        if (convertView != null) {

            ImageView hospitalImageView = convertView.findViewById(R.id.imageView);
            TextView hospitalNameTextView = convertView.findViewById(R.id.hospitalNameTextView);
            TextView addressTextView = convertView.findViewById(R.id.addressTextView);
            TextView mobileNoTextView = convertView.findViewById(R.id.mobileNoTextView);
            final Hospital hospital = (Hospital) hospitalArrayList.get(position);
            if (hospitalNameTextView != null) {
                hospitalNameTextView.setText(hospital.getHospitalName());
            }
            if (addressTextView != null) {
                addressTextView.setText(hospital.getHospitalAddress());
            }
            if (mobileNoTextView != null) {
                mobileNoTextView.setText(hospital.getHospitalContactNumber());
            }
            if (hospitalImageView != null) {
                // A bitmap cached on the hospital by an earlier download is shown directly, with
                // no network call.
                if(hospital.getBitmap()!=null){
                    hospitalImageView.setImageBitmap(hospital.getBitmap());
                }
                else {
                    // Both branches show the default icon; with a URL it stays only until the
                    // download result triggers a redraw.
                    if(hospital.getHospitalImageUrl()==null || hospital.getHospitalImageUrl().isEmpty()){
                        hospitalImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hospital_new_icon));
                    }else{
                        hospitalImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hospital_new_icon));
                        // Download the image; imageHandler caches it on the hospital
                        NetworkInteraction networkInteraction = new NetworkInteraction();
                        networkInteraction.addObserverImage(this);
                        networkInteraction.objectSource = hospital;
                        networkInteraction.downloadImage(hospital.getHospitalImageUrl(),
                                activity);
                    }
                }
            }

        }
        return convertView;
    }



    @Override
    public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
        ((Hospital)networkInteraction.objectSource).setBitmap(bitmap);
        // A failed download keeps the default icon, as a rebind would start it again.
        if (bitmap != null)
            notifyDataSetChanged();
    }

    @Override
    public void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {

    }
}
