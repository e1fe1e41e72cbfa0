/*
 * Shows a fixed three-row list in place of content after a Volley request fails: an error row with
 * a tap-to-retry image, then two more rows built from their own layouts. The first row's message
 * depends on the type of the VolleyError passed to the constructor. When that error is null, a
 * generic connection hint is shown instead. Tapping the image calls notifyError, which forwards to
 * the ErrorHandle last registered through addObserver so the caller can rerun its request.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorAdapter extends BaseAdapter{
    private Activity activity;
    /**
     * May be null. In that case getView shows the check-your-internet text rather than a
     * type-specific message.
     */
    private VolleyError volleyError;
    /**
     * There is a single observer slot. Each addObserver call replaces the previous observer, and
     * the slot stays null until one is set.
     */
    private ErrorHandle errorHandle;

    public interface ErrorHandle{void retry();}
    public ErrorAdapter(Activity activity, VolleyError volleyError) {
        this.activity = activity;
        this.volleyError = volleyError;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Each position has its own view type, so a recycled convertView already has that
        // position's layout and only needs rebinding.
        if (view == null) {
            if (position == 0)
                view = activity.getLayoutInflater().inflate(R.layout.tap_refresh_error_row, null);
            else if (position == 1)
                view = activity.getLayoutInflater().inflate(R.layout.calling_two_line_textview, null);
            else if (position == 2)
                view = activity.getLayoutInflater().inflate(R.layout.pps_footer, null);
        }

        if (view != null) {
            if (position == 0) {
                ImageView imageViewTapRefresh = view.findViewById(R.id.imageViewTapRefresh);
                TextView textViewServerErrorMessage = view.findViewById(R.id.textViewServerErrorMessage);
                if (volleyError != null) {
                    // In Volley, NoConnectionError extends NetworkError, so it must be tested
                    // before NetworkError to get its own message. ServerError and TimeoutError
                    // both map to server_down. Any other subclass leaves the text as inflated.
                    if (volleyError instanceof ServerError) {
                        if (textViewServerErrorMessage != null) {
                            textViewServerErrorMessage.setText(activity.getResources().getString(R.string.server_down));
                        }
                    } else if (volleyError instanceof NoConnectionError) {
                        if (textViewServerErrorMessage != null) {
                            textViewServerErrorMessage.setText(activity.getResources().getString(R.string.no_connection));
                        }
                    } else if (volleyError instanceof NetworkError) {
                        if (textViewServerErrorMessage != null) {
                            textViewServerErrorMessage.setText(activity.getResources().getString(R.string.network_failed));
                        }
                    } else if (volleyError instanceof TimeoutError) {
                        if (textViewServerErrorMessage != null) {
                            textViewServerErrorMessage.setText(activity.getResources().getString(R.string.server_down));
                        }
                    }
                } else {
                    if (textViewServerErrorMessage != null)
                        textViewServerErrorMessage.setText(activity.getResources().getString(R.string.check_your_internet));
                }
                if (imageViewTapRefresh != null) {
                    imageViewTapRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            notifyError();
                        }
                    });
                }
            }
        }
        return view;
    }


    public void addObserver(ErrorHandle errorHandle) {
        this.errorHandle = errorHandle;
    }

    /**
     * Does nothing when no observer has been registered.
     */
    public void notifyError() {
        if (errorHandle != null) {
            errorHandle.retry();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Returning the position gives positions 0, 1 and 2 the types 0, 1 and 2, which matches the
     * type count of 3 above.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
