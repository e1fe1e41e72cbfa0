/*
 * Feeds a RecyclerView with a doctor's patient appointments. Each row shows a numbered name with
 * salutation, the spouse, the reason, the arrival or waiting status and colored markers, and row
 * taps, reason taps and an overflow menu lead to the detail screen, reason picking, arrival or
 * departure updates and calls. Marking a row done or undone removes it from the shared list, sends
 * the change through PatientIntentDataProvider and then notifies the DonePatient observer. For app
 * patients not yet marked in, pendingRemoval first asks for a time through ShowDialogTime, which
 * answers through setData, and only then finishes the removal. Several actions depend on the
 * static DoctorPatientIntentActivity.isFromCurrentWeek flag.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.OnPatientIntentDeleteListener;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.ReasonSelectionDialogAdapter;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.PatientDetailActivity;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.interfaces.OnListItemSelected;
import com.lorrelix.neodoctor.models.Data;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.ShowDialogTime;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoctorPatientIntentListAdapter extends RecyclerView.Adapter<DoctorPatientIntentListAdapter.ViewHolder> implements OnListItemSelected
{
	/**
	 * Last row view inflated by onCreateViewHolder; setData wraps this one view in a fresh
	 * ViewHolder instead of the row of the patient it handles.
	 */
	private View view;
	private Activity activity;
	private OnCallListener onCallListener;
	/**
	 * Position given to the latest pendingRemoval call; markInPreviousArrivedPatient removes this
	 * position once a time has been picked.
	 */
	private int selectedPosition;
	/**
	 * Online patient waiting for an arrival time from the dialog opened in pendingRemoval; setData
	 * reads it back.
	 */
	private PatientIntent markInPatientIntent;
	/**
	 * Rows in display order; it is the very list object passed to fetchPatientIntent, so removals
	 * here also change the caller's list.
	 */
	private List<PatientIntent> filteredPatientIntentList;
	/**
	 * Observer notified after every done or undone change; remove and removeDone call it without a
	 * null check, so addObserverPatientDone must run before either is reached.
	 */
	private DonePatient donePatient;
	/**
	 * Patients whose rows are hidden while a done or undone change is under way; onBindViewHolder
	 * and isPendingRemoval look items up by equals().
	 */
	private List<PatientIntent> itemsPendingRemoval;
	private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
	/**
	 * Reset for each row. A row whose doctor has no salutation for the patient's gender shows
	 * none.
	 */
	private String salutation = "";


	/**
	 * Starts with an empty list, so getItemCount reports zero until fetchPatientIntent supplies
	 * data.
	 */
	public DoctorPatientIntentListAdapter(Activity activity, OnPatientIntentDeleteListener onPatientIntentDeleteListener, OnCallListener onCallListener)
	{
		itemsPendingRemoval = new ArrayList<>();
		this.filteredPatientIntentList = new ArrayList<>();
		this.activity = activity;
		this.onPatientIntentDeleteListener = onPatientIntentDeleteListener;
		this.onCallListener = onCallListener;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole data set and redraws every row; passing null makes getItemCount return
	 * zero.
	 */
	public void fetchPatientIntent(ArrayList<PatientIntent> filteredPatientIntentList)
	{
		this.filteredPatientIntentList = filteredPatientIntentList;
		notifyDataSetChanged();
	}


	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Inflated with attachToRoot false because RecyclerView attaches the row itself; the view
		// is also kept in the field for setData.
		view
		        = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Binds one row in several passes: name and background, spouse, status text and colors, the
	 * phone icon, the reason, the avatar, the click handlers, and finally visibility. Most passes
	 * set their view in every branch, since recycled holders would otherwise keep another
	 * patient's values. The status, icon, reason and avatar passes run only when the status view
	 * exists.
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{

		if (holder.textViewPatientName != null)
		{
			if (filteredPatientIntentList != null && filteredPatientIntentList.size() > 0)
			{
				holder.circleImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

					}
				});

				salutation = "";
				// Any gender other than the localized male string, null included, takes the
				// doctor's female salutation; a null salutation leaves the field empty.
				if (activity.getResources().getString(R.string.male_lowercase).equalsIgnoreCase(filteredPatientIntentList.get(position).getObjectPatient().getGender()))
				{
					if (filteredPatientIntentList.get(position).getObjectDoctor().getMaleSalutation() != null)
						salutation = filteredPatientIntentList.get(position).getObjectDoctor().getMaleSalutation();
				}
				else
				{
					if (filteredPatientIntentList.get(position).getObjectDoctor().getFemaleSalutation() != null)
						salutation = filteredPatientIntentList.get(position).getObjectDoctor().getFemaleSalutation();
				}

				// Name is first plus last, first only, or last only. If both are null, the name
				// text is cleared.
				holder.textViewPatientName.setText("");
				// Example: at position 2 with an empty salutation and only a first name, the text
				// is "3. " followed by a double space and the first name, the extra space coming
				// from the empty salutation.
				if (filteredPatientIntentList.get(position).getObjectPatient().getFirstName() != null)
				{
					if (filteredPatientIntentList.get(position).getObjectPatient().getLastName() != null)
					{
						String patientFullName = filteredPatientIntentList.get(position).getObjectPatient().getFirstName() + " " + filteredPatientIntentList.get(position).getObjectPatient().getLastName();
						holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFullName);
					}
					else
					{
						String patientFullName = filteredPatientIntentList.get(position).getObjectPatient().getFirstName();
						holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFullName);
					}
				}
				else
				{
					if (filteredPatientIntentList.get(position).getObjectPatient().getLastName() != null)
					{
						String patientFullName = filteredPatientIntentList.get(position).getObjectPatient().getLastName();
						holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFullName);
					}
				}
				// App patients get a tinted background, and alpha 100 out of 255 leaves it about
				// 39% opaque; walk-in rows get plain white, which also clears any tint left by a
				// recycled row.
				if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
				{
					holder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
					holder.regularLayout.getBackground().setAlpha(100); // partly transparent
				}
				else
					holder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
			}
		}


		// The spouse name is cleared when absent, so a recycled row does not show an earlier
		// patient's spouse. This pass indexes the list without the null and size checks of the
		// name pass.
		if (holder.textViewPatientSpouseName != null && filteredPatientIntentList.get(position).getObjectPatient().getSpouseName() != null)
			holder.textViewPatientSpouseName.setText(filteredPatientIntentList.get(position).getObjectPatient().getSpouseName());
		else if (holder.textViewPatientSpouseName != null)
			holder.textViewPatientSpouseName.setText(null);


		// Everything from here to the avatar runs only when the row layout has a status view.
		if (holder.textViewMeetingStatus != null)
		{
			// US locale keeps the AM/PM markers of "h:mm a" in English; the date form is
			// day/month/two-digit year.
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yy", Locale.US);

			if (filteredPatientIntentList != null)
			{
				// Done rows show how long the patient waited when the stored wait is positive, and
				// otherwise the done date; both cases paint the text and side bar gray.
				if (filteredPatientIntentList.get(position).isDone())
				{
					int waitingTimeInSecong = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
					if(waitingTimeInSecong>0)
					{
						// Example: 5400 seconds gives 5,400,000 ms, so hours = 1 and minutes = 30,
						// shown as "Wait: 1 H , 30 M". Hours are not wrapped at 24, so 90000
						// seconds shows "Wait: 25 H , 0 M".
						long calcuatedWaitTime = waitingTimeInSecong * 1000;
						long seconds = (calcuatedWaitTime / 1000) % 60;
						long minutes = (calcuatedWaitTime / (1000 * 60)) % 60;
						long hours = (calcuatedWaitTime / (1000 * 60 * 60));
						int daystDays = (int) calcuatedWaitTime / (1000 * 60 * 60 * 24);
						// Under an hour only minutes are shown; app patients also get their app
						// arrival count appended with "Times".
						if (hours > 0)
						{
							if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
							{

								String waitingTime = "Wait: " + hours + " H , " + minutes + " M , " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
								holder.textViewMeetingStatus.setText(waitingTime);
							}
							else
							{
								String waitingTime = "Wait: " + hours + " H , " + minutes + " M";
								holder.textViewMeetingStatus.setText(waitingTime);
							}
						}
						else
						{
							if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
							{
								String waitingTime = "Wait: " + minutes + " M , " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
								holder.textViewMeetingStatus.setText(waitingTime);
							}
							else
							{
								String waitingTime = "Wait: " + minutes + " M";
								holder.textViewMeetingStatus.setText(waitingTime);
							}
						}
						holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
						holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
					}
					else
					{
						// A zero or negative wait falls back to the done date, so getDoneAt is
						// expected to be non-null on this path.
						String waitingTime = "";
						if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
							waitingTime = "Done: " + formatterDate.format(filteredPatientIntentList.get(position).getDoneAt()) + " , " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
						else
							waitingTime = "Done: " + formatterDate.format(filteredPatientIntentList.get(position).getDoneAt());

						holder.textViewMeetingStatus.setText(waitingTime);

						holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
						holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
					}
				}
				else if (filteredPatientIntentList.get(position).getEstimatedMeetingTime() != null)
				{
					String waitingTime = "";
					if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
					{
						if (filteredPatientIntentList.get(position).isAppPatientArrived())
						{
							if (filteredPatientIntentList.get(position).getAppPatientArrivedAt() != null)
							{
								Date appPatientArrivedTime = filteredPatientIntentList.get(position).getAppPatientArrivedAt();
								Date systemCurrentTIme = new Date();
								long hours = 0;
								long minutes = 0;
								long difference = 0;
								// Elapsed time runs from the recorded arrival to now. Minutes wrap
								// at 60 and hours at 24, so 95 minutes gives 1H, 35M and 25 hours
								// gives 1H, 0M.
								if (systemCurrentTIme.getTime() > 0 && appPatientArrivedTime.getTime() > 0)
								{

									difference = systemCurrentTIme.getTime() - appPatientArrivedTime.getTime();
									minutes = (difference / (1000 * 60)) % 60;
									hours = (difference / (1000 * 60 * 60)) % 24;
								}

								// A wait of an hour or more gives red text with a green side bar.
								// Under an hour, more than 30 minutes turns both red and 30 or
								// fewer turns both green; for example 45 minutes is red and 20 is
								// green.
								if (hours > 0)
								{

									holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
									holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
									waitingTime = "IN: " + formatter.format(filteredPatientIntentList.get(position).getAppPatientArrivedAt()) + ", Wait: " + hours + "H, " + minutes + "M, " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
									holder.textViewMeetingStatus.setText(waitingTime);
								}
								else
								{
									// The test is strictly greater, so exactly 30 minutes still
									// counts as green.
									if (minutes > 30)
									{
										holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
										holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));

									}
									else
									{
										holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
										holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
									}
									waitingTime = "IN: " + formatter.format(filteredPatientIntentList.get(position).getAppPatientArrivedAt()) + ", Wait: " + minutes + "M, " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
									holder.textViewMeetingStatus.setText(waitingTime);
								}
							}
							else
							{
								// Marked arrived but with no timestamp, the row is shown like a
								// non-arrived app patient: expected time plus arrival count.
								waitingTime = activity.getResources().getString(R.string.expected) + " " + formatter.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()) + ", " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
								holder.textViewMeetingStatus.setText(waitingTime);
								holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
								holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
							}
						}
						else
						{
							waitingTime = activity.getResources().getString(R.string.expected) + " " + formatter.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()) + " , " + filteredPatientIntentList.get(position).getCountArrivalByAppForPatient() + " Times";
							holder.textViewMeetingStatus.setText(waitingTime);
							holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
							holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
						}

					}
					else
					{
						// Walk-in patients show only the expected time, with no app arrival count.
						waitingTime = activity.getResources().getString(R.string.expected) + " " + formatter.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime());
						holder.textViewMeetingStatus.setText(waitingTime);
						holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
						holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
					}
				}
				else
				{
					// Without an estimated time the status text is cleared, but the accent colors
					// are still applied.
					holder.textViewMeetingStatus.setText("");
					holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
					holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
				}


				// The phone icon appears only for app patients: gray once done, green while
				// pending after an arrival timestamp exists, and hidden otherwise. The computer
				// icon marks an arrival set by the system; the smartphone icon is used in every
				// other case.
				if (holder.ic_phone != null)
				{
					if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag())
					{
						if (filteredPatientIntentList.get(position).isDone())
						{
							holder.ic_phone.setVisibility(View.VISIBLE);

							if (filteredPatientIntentList.get(position).isMarkedInBySystem())
							{

								Drawable iconComputerDrawable = activity.getResources().getDrawable(R.drawable.if_computer_accept);
								holder.ic_phone.setImageDrawable(iconComputerDrawable);
								ImageViewCompat.setImageTintList(holder.ic_phone, ColorStateList.valueOf(activity.getResources().getColor(R.color.neo_medium_gray_color)));
							}
							else
							{
								Drawable iconComputerDrawable = activity.getResources().getDrawable(R.drawable.smartphone);
								holder.ic_phone.setImageDrawable(iconComputerDrawable);
								ImageViewCompat.setImageTintList(holder.ic_phone, ColorStateList.valueOf(activity.getResources().getColor(R.color.neo_medium_gray_color)));
							}
						}
						else
						{
							if (filteredPatientIntentList.get(position).isAppPatientArrived())
							{
								if (filteredPatientIntentList.get(position).getAppPatientArrivedAt() != null)
								{
									holder.ic_phone.setVisibility(View.VISIBLE);

									if (filteredPatientIntentList.get(position).isMarkedInBySystem())
									{
										Drawable iconComputerDrawable = activity.getResources().getDrawable(R.drawable.if_computer_accept);
										holder.ic_phone.setImageDrawable(iconComputerDrawable);
										ImageViewCompat.setImageTintList(holder.ic_phone, ColorStateList.valueOf(activity.getResources().getColor(R.color.neo_green_color)));
									}
									else
									{
										Drawable iconComputerDrawable = activity.getResources().getDrawable(R.drawable.smartphone);
										holder.ic_phone.setImageDrawable(iconComputerDrawable);
										ImageViewCompat.setImageTintList(holder.ic_phone, ColorStateList.valueOf(activity.getResources().getColor(R.color.neo_green_color)));
									}
								}
								else
								{
									holder.ic_phone.setVisibility(View.GONE);
								}
							}
							else
							{
								holder.ic_phone.setVisibility(View.GONE);
							}
						}
					}
					else
					{
						holder.ic_phone.setVisibility(View.GONE);
					}
				}


				if (holder.textViewReasonName != null)
				{
					if (filteredPatientIntentList != null)
					{
						// Shows the reason's nickname, or "+" when no reason or nickname is set.
						if (filteredPatientIntentList.get(position).getObjReason() != null && filteredPatientIntentList.get(position).getObjReason().getNickName() != null)
						{
							String reason = filteredPatientIntentList.get(position).getObjReason().getNickName();
							holder.textViewReasonName.setText(reason);
						}
						else
							holder.textViewReasonName.setText("+");
					}


					// The reason picker is wired only when a call listener exists and the static
					// current-week flag is set at bind time; rows bound otherwise get no new
					// listener here.
					if (onCallListener != null && DoctorPatientIntentActivity.isFromCurrentWeek)
					{
						holder.textViewReasonName.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								final Dialog dialogListView = new Dialog(activity, R.style.custom_dialog_box);
								dialogListView.setContentView(R.layout.remaining_meetings_listview);
								dialogListView.setCanceledOnTouchOutside(false);
								dialogListView.show();
								ReasonSelectionDialogAdapter dialogListAdapter;
								ListView lv = dialogListView.findViewById(R.id.listviewRemainingMeetings);

								// The list is filled only if the dialog layout has the list view;
								// the dialog is already shown either way.
								if (lv != null)
								{
									dialogListAdapter = new ReasonSelectionDialogAdapter(activity, filteredPatientIntentList.get(position), dialogListView);
									lv.setAdapter(dialogListAdapter);
									dialogListAdapter.notifyDataSetChanged();
								}
								// On dismissal the whole list rebinds, so a reason changed through
								// the dialog's adapter is drawn.
								dialogListView.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										notifyDataSetChanged();
									}
								});
							}
						});
					}
				}
			}

			if (holder.circleImageView != null && filteredPatientIntentList != null)
			{
				// The avatar compares against the literal "Male" rather than the localized string
				// used for the salutation; any other value, null included, gets the female
				// placeholder.
				if ("Male".equalsIgnoreCase(filteredPatientIntentList.get(position).getObjectPatient().getGender()))
					holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
				else
					holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
			}
		}


		// Row and menu handlers are installed only when a call listener was supplied.
		if (onCallListener != null)
		{
			holder.mainItemRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Captures the whole window through the drawing cache and encodes it as
					// full-quality PNG bytes; opening the detail screen also needs the
					// current-week flag.
					View rootView = v.getRootView();
					rootView.setDrawingCacheEnabled(true);
					Bitmap bitmap = rootView.getDrawingCache();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					System.out.print(bitmapDrawable);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
					byte[] byteArray = bao.toByteArray();
					if (DoctorPatientIntentActivity.isFromCurrentWeek)
					{
						onItemSelectedListView(byteArray, position);
					}
				}
			});
			if (holder.ll_dots != null)
			{
				holder.ll_dots.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						//creating a popup menu
						PopupMenu popup = new PopupMenu(activity, holder.ll_dots);
						//inflating menu from xml resource
						popup.inflate(R.menu.popup_menu);

						// The patient is read at click time, using the position captured when the
						// row was bound.
						final PatientIntent objPatientIntent = filteredPatientIntentList.get(position);

						// Menu item 0 is the in/out toggle and item 1 the call action, by their
						// index in the inflated menu. The toggle is visible only for pending app
						// patients in the current week, titled "Out" when already arrived and "IN"
						// otherwise; all other rows have it hidden.
						if (!objPatientIntent.isDone() && objPatientIntent.getObjectPatient().isOnlinePatientFlag())
						{
							if (DoctorPatientIntentActivity.isFromCurrentWeek)
								popup.getMenu().getItem(0).setVisible(true);
							else
								popup.getMenu().getItem(0).setVisible(false);

							if (objPatientIntent.isAppPatientArrived())
								popup.getMenu().getItem(0).setTitle("Out");
							else
								popup.getMenu().getItem(0).setTitle("IN");
						}
						else
						{
							if (DoctorPatientIntentActivity.isFromCurrentWeek)
								popup.getMenu().getItem(0).setVisible(false);
							else
								popup.getMenu().getItem(0).setVisible(false);

						}
						// Call is disabled, not hidden, when the patient has no phone number.
						if (objPatientIntent.getObjectPatient().getPhone() != null)
						{
							popup.getMenu().getItem(1).setEnabled(true);
						}
						else
							popup.getMenu().getItem(1).setEnabled(false);

						//adding click listener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick(MenuItem item)
							{
								int id = item.getItemId();
								if (id == R.id.ic_action_in_out)
								{
									// Unlike the row's salutation field, this value has no empty
									// fallback, so a missing salutation is concatenated into the
									// message as the text null.
									String salutation = activity.getResources().getString(R.string.male_lowercase).equalsIgnoreCase(objPatientIntent.getObjectPatient().getGender()) ? objPatientIntent.getObjectDoctor().getMaleSalutation() : objPatientIntent.getObjectDoctor().getFemaleSalutation();
									AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(activity);

									if (objPatientIntent.isAppPatientArrived())
									{
										// An arrival set by the system is not changed from here;
										// only an information alert is shown.
										if (objPatientIntent.isMarkedInBySystem())
										{
											AlertDialog.Builder alert = new AlertDialog.Builder(activity);
											alert.setMessage("This Patient is already marked in by server, so cannot be changed.");
											alert.setPositiveButton("Ok", new
													DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int which)
														{
															dialog.dismiss();
														}
													});
											alert.show();
										}
										else
										{
											alertDialogbuilder.setTitle("Out Confirmation");

											String patientName = "";
											// The name in the message is the first name plus an
											// optional last name; a null first name leaves it
											// empty even when a last name exists.
											if (objPatientIntent.getObjectPatient().getFirstName() != null)
											{
												patientName += objPatientIntent.getObjectPatient().getFirstName();
												if (objPatientIntent.getObjectPatient().getLastName() != null)
													patientName += " " + objPatientIntent.getObjectPatient().getLastName();
											}
											alertDialogbuilder.setMessage("Are you sure " + salutation + " " + patientName + " out from hospital?");
											alertDialogbuilder.setPositiveButton("Yes", new
													DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int which)
														{

															// Clears the arrival on the object before sending,
															// so the provider receives false and the rebind
															// draws the pending state.
															if (objPatientIntent.isAppPatientArrived())
																objPatientIntent.setAppPatientArrived(false);

															appPatientInOut(objPatientIntent);
															notifyItemChanged(position);
															AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "Yes");
														}
													});
											alertDialogbuilder.setNegativeButton("No", new
													DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int which)
														{
															dialog.dismiss();
														}
													});
											alertDialogbuilder.show();
										}
									}
									else
									{
										alertDialogbuilder.setTitle("Arrival Confirmation");
										String patientName = "";
										if (objPatientIntent.getObjectPatient().getFirstName() != null)
										{
											patientName += objPatientIntent.getObjectPatient().getFirstName();
											if (objPatientIntent.getObjectPatient().getLastName() != null)
												patientName += " " + objPatientIntent.getObjectPatient().getLastName();
										}
										alertDialogbuilder.setMessage("Are you sure " + salutation + " " + patientName + " has arrived at the hospital?");

										alertDialogbuilder.setPositiveButton("Yes", new
												DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														// The arrival time is set to now only if the patient
														// was not already arrived; then the change is sent
														// and the row redrawn.
														if (!objPatientIntent.isAppPatientArrived())
														{
															objPatientIntent.setAppPatientArrived(true);
															objPatientIntent.setAppPatientArrivedAt(new Date());
														}
														appPatientInOut(objPatientIntent);
														notifyItemChanged(position);
														AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "Yes");
													}
												});
										alertDialogbuilder.setNegativeButton("No", new
												DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														dialog.dismiss();
													}
												});
										alertDialogbuilder.show();
									}
									// Runs as soon as the dialog is shown, before any answer; the
									// Yes handlers rebind the row again themselves.
									notifyItemChanged(position);
								}
								else if (id == R.id.ic_action_call)
								{
									// Hands the phone number to the host listener; the menu
									// disables this item when the number is null.
									onCallListener.onCall(objPatientIntent.getObjectPatient().getPhone());
									AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_call_button) + " " + objPatientIntent.getObjectPatient().getPhone(), "Click", "");
								}
								return true;
							}
						});

						//displaying the popup
						popup.show();
					}
				});
			}
		}


		// Hides rows still listed in itemsPendingRemoval. This pass runs on every bind, without
		// the list null checks used above.
		final PatientIntent item = filteredPatientIntentList.get(position);
		if (itemsPendingRemoval.contains(item))
			holder.regularLayout.setVisibility(View.GONE);
		else
			holder.regularLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount()
	{
		// Zero rows when no list is set.
		if (filteredPatientIntentList != null)
			return filteredPatientIntentList.size();
		else
			return 0;
	}

	/**
	 * Bounds-checked lookup that returns null for any position outside 0 to size - 1 or when no
	 * list is set.
	 */
	public Object getItem(int position)
	{
		if (filteredPatientIntentList != null && (position < filteredPatientIntentList.size()) && (position >= 0))
		{
			return filteredPatientIntentList.get(position);
		}
		return null;
	}

	/**
	 * Receives the answer of the time dialog that pendingRemoval opens with this adapter as
	 * listener. With RESULT_OK the patient is left unchanged and the list redraws. Any other
	 * result reads data's name as the chosen minutes, for example "15" becomes 15, marks the
	 * patient arrived and completes the done removal. Integer.parseInt throws
	 * NumberFormatException for a non-numeric name.
	 */
	@Override
	public void setData(int requestCode, Data data, int resultCode)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			// The holder is built on the last inflated view, not necessarily the pending patient's
			// row; notifyDataSetChanged then rebinds all rows.
			ViewHolder holder = new ViewHolder(view);
			if (itemsPendingRemoval.contains(markInPatientIntent))
				holder.regularLayout.setVisibility(View.GONE);
			else
				holder.regularLayout.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
		}
		else
		{
			markInPatientIntent.setAppPatientArrived(true);
			markInPreviousArrivedPatient(markInPatientIntent, Integer.parseInt(data.getName()));
		}
	}

	/**
	 * Each field is found by id; a view missing from row_item comes back null, and
	 * onBindViewHolder checks most of them for that.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public LinearLayout regularLayout;
		private final LinearLayout linearLayout;
		private final CircleImageView circleImageView;
		private final TextView textViewPatientName;
		private final TextView textViewPatientSpouseName;
		private final TextView textViewMeetingStatus;
		private final TextView textViewReasonName;
		private final View viewLeft;
		private final LinearLayout ll_dots;
		private RelativeLayout mainItemRelativeLayout;
		private final ImageView ic_phone, optionImageview;

		public ViewHolder(View view)
		{
			super(view);
			regularLayout = view.findViewById(R.id.regularLayout);
			mainItemRelativeLayout = view.findViewById(R.id.mainItemRelativeLayout);
			linearLayout = view.findViewById(R.id.profileRL);
			ll_dots = view.findViewById(R.id.ll_dots);
			textViewPatientName = view.findViewById(R.id.patientFirstNameTextView);
			ic_phone = view.findViewById(R.id.ic_phone);
			textViewPatientSpouseName = view.findViewById(R.id.patientSpouseNameTextView);
			textViewMeetingStatus = view.findViewById(R.id.patientMeetingStatusTextView);
			textViewReasonName = view.findViewById(R.id.reasonNameTextView);
			circleImageView = view.findViewById(R.id.profilePhotoImageView);
			viewLeft = view.findViewById(R.id.viewLeft);
			optionImageview = view.findViewById(R.id.iv_three_dots);
		}
	}

	/**
	 * Opens the detail screen with the row's patient intent and its 1-based number, which matches
	 * the prefix shown before the row's name.
	 */
	public void onItemSelectedListView(final byte[] byteArray, final int position)
	{

		final Intent detailIntent;
		detailIntent = new Intent(activity, PatientDetailActivity.class);
		detailIntent.putExtra("SelectedPatientObject", filteredPatientIntentList.get(position));
		detailIntent.putExtra("position", position + 1);
		activity.startActivity(detailIntent);
	}


	/**
	 * Registers the single observer; a later call replaces it.
	 */
	public void addObserverPatientDone(DonePatient donePatient)
	{
		this.donePatient = donePatient;
	}

	public interface DonePatient
	{
		void patientDone();
	}

	/**
	 * Marks a row done. Walk-ins and app patients already marked arrived are removed at once
	 * through remove. An app patient not yet arrived is kept in markInPatientIntent while a time
	 * dialog opens, and removal waits for setData.
	 */
	public void pendingRemoval(int position)
	{
		this.selectedPosition = position;
		final PatientIntent item = filteredPatientIntentList.get(position);

		if (!item.getObjectPatient().isOnlinePatientFlag())
		{
			if (!itemsPendingRemoval.contains(item))
			{
				// Added to the pending set so a rebind hides the row, though remove takes it out
				// of that set again before it finishes.
				itemsPendingRemoval.add(item);
				remove(filteredPatientIntentList.indexOf(item));
				// Full refresh after remove has already reported the removal; notifyItemChanged
				// then targets the old position, which now holds the following row.
				notifyDataSetChanged();
				notifyItemChanged(position);
			}
		}
		else
		{
			if (item.isAppPatientArrived())
			{
				if (!itemsPendingRemoval.contains(item))
				{
					itemsPendingRemoval.add(item);
					remove(filteredPatientIntentList.indexOf(item));
					notifyDataSetChanged();
					notifyItemChanged(position);
				}
			}
			else
			{
				markInPatientIntent = item;
				// offer arrival times from 5 to 90 minutes in steps of 5
				ArrayList<Data> dataList = new ArrayList<>();
				// Builds 18 choices, 5, 10 up to 90, stored as numeric strings that setData parses
				// back.
				for (int index = 5; index <= 90; index += 5)
				{
					Data data = new Data();
					data.setName("" + index);
					dataList.add(data);
				}
				new ShowDialogTime().ShowDialogTime(activity, "Patient Not Marked In", 0, dataList, this);
			}
		}
	}


	/**
	 * Undoes a done mark: follows the same steps as pendingRemoval for walk-ins but calls
	 * removeDone, which clears the done flag. Positions at or beyond the list size are ignored,
	 * while a negative one fails in get.
	 */
	public void doneRemoval(int position)
	{
		if (filteredPatientIntentList != null)
		{
			if (filteredPatientIntentList.size() > position)
			{
				final PatientIntent item = filteredPatientIntentList.get(position);
				if (!itemsPendingRemoval.contains(item))
				{
					itemsPendingRemoval.add(item);
					removeDone(filteredPatientIntentList.indexOf(item));
					notifyDataSetChanged();
					notifyItemChanged(position);
				}
			}
		}
	}


	/**
	 * Drops the row, marks it done with the current time, sends the done state to the provider,
	 * notifies the observer and logs analytics. Positions outside the list are ignored, and
	 * missing name parts appear as null in the analytics text.
	 */
	private void remove(int position)
	{
		if (filteredPatientIntentList != null)
		{
			if (filteredPatientIntentList.size() > position)
			{
				final PatientIntent item = filteredPatientIntentList.get(position);
				if (itemsPendingRemoval.contains(item))
				{
					itemsPendingRemoval.remove(item);
				}
				if (filteredPatientIntentList != null && filteredPatientIntentList.size() > 0)
				{
					if (filteredPatientIntentList.contains(item))
					{
						// The row is removed from the list and reported to RecyclerView before the
						// done state is set and sent.
						filteredPatientIntentList.remove(position);
						notifyItemRemoved(position);
						item.setDone(true);
						item.setDoneAt(new Date());
						actionDone(item);
						donePatient.patientDone();
						notifyDataSetChanged();
						AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_done_button) + " " + item.getObjectPatient().getFirstName() + " " + item.getObjectPatient().getLastName(), "", "Click");

					}
				}
			}
		}
	}

	/**
	 * Follows the same steps as remove but clears the done flag while still stamping doneAt with
	 * the current time. It checks only that the list is non-empty, so callers must pass a valid
	 * index, as doneRemoval does.
	 */
	private void removeDone(int position)
	{
		if (filteredPatientIntentList != null && filteredPatientIntentList.size() > 0)
		{
			final PatientIntent item = filteredPatientIntentList.get(position);
			if (itemsPendingRemoval.contains(item))
			{
				itemsPendingRemoval.remove(item);
			}
			if (filteredPatientIntentList.contains(item))
			{
				filteredPatientIntentList.remove(position);
				notifyItemRemoved(position);
				item.setDone(false);
				item.setDoneAt(new Date());
				actionDone(item);
				donePatient.patientDone();
				notifyDataSetChanged();
				AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_un_done_button) + " " + item.getObjectPatient().getFirstName() + " " + item.getObjectPatient().getLastName(), "", "Click");
			}
		}
	}

	/*
	 * Returns true if pending for removal
	 */
	public boolean isPendingRemoval(int position)
	{

		// A missing list or a position that is negative or too large reports false.
		if (filteredPatientIntentList != null && (position < filteredPatientIntentList.size()) && (position >= 0))
		{
			final PatientIntent item = filteredPatientIntentList.get(position);
			return itemsPendingRemoval.contains(item);
		}
		else
			return false;
	}

	/**
	 * Sends the patient's id and current done flag, so callers set the flag first.
	 */
	private void actionDone(PatientIntent patientIntent)
	{
		PatientIntentDataProvider.getInstance().donePatientIntent(activity, patientIntent.getIdPatientIntent(), patientIntent.isDone());
	}

	/**
	 * Sends the id and the arrival flag as already changed on the object by the confirmation
	 * handlers.
	 */
	private void appPatientInOut(PatientIntent patientIntent)
	{
		PatientIntentDataProvider.getInstance().appPatientInOut(activity, patientIntent.getIdPatientIntent(), patientIntent.isAppPatientArrived());
	}

	/**
	 * Sends the id and the picked minutes, then finishes the pending done through remove at the
	 * position saved by pendingRemoval.
	 */
	private void markInPreviousArrivedPatient(PatientIntent patientIntent, int time)
	{
		PatientIntentDataProvider.getInstance().markInPreviousArrivedPatient(activity, patientIntent.getIdPatientIntent(), time);
		remove(selectedPosition);
	}
}
