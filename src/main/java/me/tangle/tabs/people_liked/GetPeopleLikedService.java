package me.tangle.tabs.people_liked;

import android.os.AsyncTask;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

/**
 * Wraps the request for the people liked list. run() starts a new GetPeopleLikedTask each time,
 * and cancel() acts only on the task started last.
 */
public class GetPeopleLikedService extends RESTService
{
	/**
	 * Values for the sorting order, which the task sends as the sorting query parameter when it is
	 * not null.
	 */
	public static final String LAST_TIME_SEEN_ORDER = "last_time_seen";
	public static final String LIKE_TIME_ORDER = "like_time";
	
	private static final String TAG = GetPeopleLikedService.class.getSimpleName();

	private PeopleLikedHandler handler;
	private GetPeopleLikedTask task;
	
	private int numPage;
	private int mode;
	private String sortingOrder;
	
	public GetPeopleLikedService(PeopleLikedHandler handler)
	{
		super();
		this.handler = null;
		this.sortingOrder = null;
		// The handler must be set before attachToFragment, which reaches the fragment through the
		// handler's activity.
		this.setHandler(handler);
		this.setSortingOrder(null);
		this.attachToFragment(); //register this service with the people liked fragment
	}
	
	public GetPeopleLikedService(PeopleLikedHandler handler, String sortingOrder)
	{
		super();
		this.handler = null;
		this.sortingOrder = null;
		this.setHandler(handler);
		this.setSortingOrder(sortingOrder);
		this.attachToFragment(); //register this service with the people liked fragment
	}
	
	
	
	@Override
	public void run()
	{	
		task = new GetPeopleLikedTask(this);
		FlashTask.flashExecute(task, new Void[0]);
	}

	/**
	 * Call only after run(), since the task is created there.
	 */
	public void cancel()
	{
		task.cancel(true);
	}

	/**
	 * True once the task started by run() has ended, whatever its answer.
	 */
	public boolean isFinished()
	{
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}

	public void attachToFragment()
	{
		this.handler.getActivity().getPeopleLikedFragment().setGetPeopleLikedService(this);	
	}
	
	/**
	 * Get people liked service handler.
	 * @return the handler
	 */
	public PeopleLikedHandler getHandler()
	{
		return handler;
	}

	/**
	 * Set people liked service handler.
	 * @param handler the handler to set
	 */
	public void setHandler(PeopleLikedHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Get page number.
	 * @return the numPage
	 */
	public int getNumPage()
	{
		return numPage;
	}
	
	/**
	 * Set page number.
	 * @param numPage the numPage to set
	 */
	public void setNumPage(int numPage)
	{
		this.numPage = numPage;
	}
	
	/**
	 * Get people liked mode.
	 * @return the mode
	 */
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Set people liked mode.
	 * @param mode the mode to set
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Get the sorting order.
	 * @return the sortingOrder
	 */
	public String getSortingOrder()
	{
		return sortingOrder;
	}

	/**
	 * Set the sorting order.
	 * @param sortingOrder the sortingOrder to set
	 */
	public void setSortingOrder(String sortingOrder)
	{
		this.sortingOrder = sortingOrder;
	}
		
}
