/*
 * Renders each liked person as a list card with photo, name, age, a line about when they were
 * liked or last seen, and a line about how often they were seen. getView reuses row views through
 * ViewHolder, reads the sorting choice from storage to pick the first line, and wires two clicks:
 * the row opens PersonSeenProfileActivity through showInfo, and the button opens a
 * DirectMessageDialog. setFragment must be called before rows are drawn, since getView calls the
 * fragment on every row and takes strings and the fragment manager from its activity.
 */
package me.tangle.tabs.people_liked;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.filters.SortingFragment;
import me.tangle.models.PersonSeenModel;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.people_liked.direct_message.DirectMessageDialog;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

public class PeopleLikedAdapter extends ArrayAdapter<PersonSeenModel> {

	private static final String TAG = PeopleLikedAdapter.class.getSimpleName();
	
	/**
	 * Tag under which the direct message dialog is shown in the fragment manager.
	 */
	public static final String DIRECT_MESSAGE = "directMessagelDialog";
	public static final int NOTHING = 0;
	private AnalyticsEventsHandler analyticsEventsHandler;
	
	private PeopleLikedListFragment fragment = null;
	
	/**
	 * The same list reference passed to ArrayAdapter; getView and getCount index it directly.
	 */
	private ArrayList<PersonSeenModel> peopleSeen;
	private DirectMessageDialog directMessageDialog;
	/**
	 * Overwritten on every getView call, so it only ever holds the photo URL of the last row
	 * drawn.
	 */
	private String personPicture;

	
	public PeopleLikedAdapter(Context context, int textViewResourceId, ArrayList<PersonSeenModel> peopleSeen)
	{
		super(context, textViewResourceId, peopleSeen);
		this.peopleSeen = peopleSeen;
		this.analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	/**
	 * Get peopleLiked list fragment.
	 * @return the fragment
	 */
	public PeopleLikedListFragment getFragment()
	{
		return fragment;
	}
	
	/**
	 * Set peopleLiked list fragment.
	 * @param fragment the fragment to set
	 */
	public void setFragment(PeopleLikedListFragment fragment)
	{
		this.fragment = fragment;
	}
		
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Runs on every row draw and needs the fragment set through setFragment first.
		fragment.settingBarFilterApplied();
		
		final PersonSeenModel personSeen = peopleSeen.get(position);
		
		View view = convertView;
		
		final ViewHolder holder;

		// A new row is inflated and its child views cached in a holder kept as the view's tag; a
		// recycled row reuses that holder, so every text below must be rewritten for the current
		// person.
		if(view == null)
		{
		
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.people_liked_list_item, null);
			
			holder = new ViewHolder();
			assert view != null;
			holder.personName = (TextView) view.findViewById(R.id.person_liked_item_info_name);
			holder.personPicture = (ImageView) view.findViewById(R.id.person_liked_item_picture);
			holder.personAge = (TextView) view.findViewById(R.id.person_liked_item_info_age);
			holder.order_time = (TextView) view.findViewById(R.id.person_liked_item_info_order_time);
			holder.frequency_pre = (TextView) view.findViewById(R.id.person_liked_item_info_frequency_pre);
			holder.frequency_time = (TextView) view.findViewById(R.id.person_liked_item_info_frequency_time);
			holder.direct_message = (TextView) view.findViewById(R.id.person_liked_item_button);
			view.setTag(holder);
		}else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		Log.d(TAG, "person liked number " + (position + 1) + " / " + getCount());
		
		if(peopleSeen != null)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					Log.v(TAG, "Before Calling PersonSeenActivity");
					showInfo(personSeen, position);
				}
			});

		
			//Photo
			personPicture = personSeen.getProfilePhotoUrl();
		     
			// CENTER keeps the placeholder unscaled while loading; CENTER_CROP makes the loaded
			// photo fill the frame.
			TangleApplication.getImageLoader().displayImage(personPicture, holder.personPicture, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_TANGLED_PEOPLE, new SimpleImageLoadingListener() {
				   @Override
				   public void onLoadingStarted(String imageUri, View view) {
					   holder.personPicture.setScaleType(ImageView.ScaleType.CENTER);
				   }

				   @Override
				   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					   holder.personPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				   }
			   }
			);		     
		     
			holder.personName.setText(personSeen.getTangleUser().getFirstName());
			
			holder.personAge.setText(", " + personSeen.getTangleUser().getAge());		
			Log.e(TAG, "Debugging name " + personSeen.getTangleUser().getFirstName());

			Log.e(TAG, "Debugging LikeDateTime " + personSeen.getLikeDateTime());
			
			// The choice is read from storage on each row; null is treated like sorting by time
			// liked.
			String filter = TangleApplication.getStorage().getString("SORTING_ORDER");
			// Cleared first so a recycled row shows no stale text when no branch below sets it, as
			// with an unknown filter value.
			holder.order_time.setText("");
			if(filter == null || filter.equals(SortingFragment.SORTING_ORDER_TIME_LIKED))
			{
				// Only "f" or "female" selects the "her" wording; any other gender value gets
				// "him".
				if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
				{
					holder.order_time.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_liked) + getFragment().getActivity().getResources().getString(R.string.person_seen_her) + " " + DateTimeUtility.getDateTimeCards(personSeen.getLikeDateTime()));
				}else
				{
					holder.order_time.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_liked) + getFragment().getActivity().getResources().getString(R.string.person_seen_him) + " " + DateTimeUtility.getDateTimeCards(personSeen.getLikeDateTime()));
	
				}

			}else if(filter.equals(SortingFragment.SORTING_ORDER_TIME_LAST_SEEN))
			{
				String order;
				// With distance 0 order_time stays empty on this path.
				if(personSeen.getDistance() != 0)
				{	
					// Distance 180 gives the walked-past wording, 400 the near wording.
					if(personSeen.getDistance() <= 250)
					{
						order = getFragment().getActivity().getResources().getString(R.string.person_seen_walked_past);					
					}else
					{
						order = getFragment().getActivity().getResources().getString(R.string.person_seen_near);
					}
					
					if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
					{
						holder.order_time.setText(order + getFragment().getActivity().getResources().getString(R.string.person_seen_her) + " " + DateTimeUtility.getDateTimeCards(personSeen.getLastTimeSeen()));
					}else
					{
						holder.order_time.setText(order + getFragment().getActivity().getResources().getString(R.string.person_seen_him) + " " + DateTimeUtility.getDateTimeCards(personSeen.getLastTimeSeen()));
		
					}
	
				}
			}

			// Counts of 1 or less (0 and negatives included) get first-time or once wording, 2
			// gets twice, and 3 or more compare the first-sighting day difference d with the
			// count; every branch writes both frequency texts, which keeps recycled rows correct.
			int numTimeSeen = personSeen.getNumberTimesSeen();
			
			if(numTimeSeen <= 1)
			{	
				// Seen once and last seen today gives the first-time wording with an empty prefix;
				// otherwise "saw her/him" plus "once".
				if(DateTimeUtility.isToday(personSeen.getLastTimeSeen()))
				{
								
					if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
					{
						holder.frequency_pre.setText("");
						holder.frequency_time.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_first_time) + getFragment().getActivity().getResources().getString(R.string.person_seen_her));
					}else
					{
						holder.frequency_pre.setText("");
						holder.frequency_time.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_first_time) + getFragment().getActivity().getResources().getString(R.string.person_seen_him));
					}		
				}else
				{						
					if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
					{
						holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_saw) + getFragment().getActivity().getResources().getString(R.string.person_seen_her));
					}else
					{
						holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_saw) + getFragment().getActivity().getResources().getString(R.string.person_seen_him));
					}
					holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_once));
				}
				
			}else if(numTimeSeen == 2)
			{
				if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
				{
					holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_saw) + getFragment().getActivity().getResources().getString(R.string.person_seen_her));
				}else
				{
					holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_saw) + getFragment().getActivity().getResources().getString(R.string.person_seen_him));
				}
				holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_twice));
				
			}else if(numTimeSeen >= 3)
			{

				if(personSeen.getTangleUser().getGender().equals("f") || personSeen.getTangleUser().getGender().equals("female"))
				{
					holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_see) + getFragment().getActivity().getResources().getString(R.string.person_seen_her));
				}else
				{
					holder.frequency_pre.setText(getFragment().getActivity().getResources().getString(R.string.person_seen_see) + getFragment().getActivity().getResources().getString(R.string.person_seen_him));
				}
				
				// Value d from DateTimeUtility.getDiffDays for the first sighting, compared
				// against the count below.
				int firstTimeSeen = DateTimeUtility.getDiffDays(personSeen.getFirstTimeSeen());
								
				if(numTimeSeen >= 3 && numTimeSeen <= 8)
				{				
					// For 3 to 8 sightings the allowance is count + 1: count 5 with d = 6 shows
					// every day, with d = 7 sometimes.
					if(firstTimeSeen <= numTimeSeen + 1)
					{
						holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_every_day));

					}else
					{	
						holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_sometimes));

					}

				}else if(numTimeSeen >= 9)
				{
					
					// From 9 sightings the allowance is count + 2: count 10 with d = 12 shows
					// every day, with d = 13 often.
					if(firstTimeSeen <= numTimeSeen + 2)
					{		
						holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_every_day));
	
					}else
					{
						holder.frequency_time.setText(""+getFragment().getActivity().getResources().getString(R.string.person_seen_often));
					}
				}							
			}
				
			
			holder.direct_message.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{

					Log.e(TAG, "gender " +personSeen.getTangleUser().getGender());

					String gender = "";
					
					// Unlike the card text, "male" or "m" is checked explicitly here; any other
					// gender value gets the "both" wording.
					if(personSeen.getTangleUser().getGender().equals("female") || personSeen.getTangleUser().getGender().equals("f"))
					{
						gender = "" + TangleApplication.getAppContext().getResources().getString(R.string.person_seen_her);
						
					}else if(personSeen.getTangleUser().getGender().equals("male") || personSeen.getTangleUser().getGender().equals("m"))
					{
						gender = "" + TangleApplication.getAppContext().getResources().getString(R.string.person_seen_him);

					}else
					{
						gender = "" + TangleApplication.getAppContext().getResources().getString(R.string.person_seen_both);
					}
	
					
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_BUTTON_CLICKED_LIST);
					
					// A new dialog is built per click, filled with the person's first name, the
					// gender wording and the recipient, then shown through the activity's support
					// fragment manager.
					directMessageDialog = new DirectMessageDialog(getFragment());
					directMessageDialog.settingValues(personSeen.getTangleUser().getFirstName(), gender);
					directMessageDialog.setPersonRecipient(personSeen);
					directMessageDialog.show(getFragment().getActivity().getSupportFragmentManager(), DIRECT_MESSAGE);
					
				}
			});
		}

		
		return view;
	}
	
	/**
	 * Views of a liked person list item.
	 */
	static class ViewHolder
	{
		TextView personName;
		ImageView personPicture;
		TextView personAge;
		TextView order_time;
		TextView order_pre;
		TextView order_gender;
		TextView frequency_pre;
		TextView frequency_time;
		TextView frequency_gender;
		TextView direct_message;
	}
	
	public void showInfo(PersonSeenModel personSeen, int position)
	{
		
		Log.i(TAG, "Show Info");
		
		Log.v(TAG, "Before Calling PersonSeenProfileActivity");
		
		HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PERSON_LIKED_VIEW_CLICKED);
		
		Intent intent = new Intent(TangleApplication.getAppContext(), PersonSeenProfileActivity.class);
		
		intent.putExtra("id", personSeen.getTangleUser().getUserId());
		intent.putExtra("first_name", personSeen.getTangleUser().getFirstName());
		intent.putExtra("age", personSeen.getTangleUser().getAge());
		intent.putExtra("from_fragment", 1);
		intent.putExtra("position", position);
		intent.putExtra("is_from_push", false);
		intent.putExtra("liked", true);

		// The activity is started from the application context rather than an activity, which
		// requires FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses the profile screen if it is already
		// on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		TangleApplication.getAppContext().startActivity(intent);

	}

	@Override
	public int getCount() {
	
		// The row count comes straight from the backing list.
		return peopleSeen.size();
	}
	

}
