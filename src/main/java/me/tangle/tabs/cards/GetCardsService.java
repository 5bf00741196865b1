/*
 * Fetches a batch of cards through the REST service base, either for the regular queue or for a
 * chosen city and time. Constructing it registers the instance with the cards fragment through the
 * handler's activity. run() then starts a GetCardsTask on FlashTask, and the task reads city, time
 * and mode back from this object.
 */
package me.tangle.tabs.cards;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class GetCardsService extends RESTService {

    private static final String TAG = GetCardsService.class.getSimpleName();
    private GetCardsTask task;

    private String cityId = null;
    /**
     * cityId and when stay null for the queue-update constructor, which is how a plain request
     * differs from a time-travel one.
     */
    private String when = null;

    private CardsHandler handler = null;
    /**
     * Defaults to 0 unless setMode is called before the task reads it.
     */
    private int mode;

    /* GetCardsService constructor for city and time travelling */
    public GetCardsService(CardsHandler handler, String cityId, String when) {
        setHandler(handler);
        setCityId(cityId);
        setWhen(when);
        // Must follow setHandler, because attachToFragment reaches the fragment through the
        // handler.
        attachToFragment();
    }

    /* GetCardsService constructor for update queue*/
    public GetCardsService(CardsHandler handler) {
        setHandler(handler);
        attachToFragment();
    }

    @Override
    public void run() {
        // A new task is built on every run; cancel acts only on the latest one.
        task = new GetCardsTask(this);
        FlashTask.flashExecute(task);
    }

    public void cancel() {
        // task is null until run() has been called, so calling cancel before run throws
        // NullPointerException.
        task.cancel(true);
    }

    public void attachToFragment() {
        handler.getActivity().getCardsFragment().setGetCardsService(this);
    }

    public void setHandler(CardsHandler handler) {
        this.handler = handler;
    }

    public CardsHandler getHandler() {
        return handler;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}
