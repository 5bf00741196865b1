/*
 * Carries the inputs for one like request and the object that will learn its outcome; run() wraps
 * it in a new SendLikeTask and starts that through FlashTask.flashExecute. The constructor chooses
 * the mode. The model-only constructor marks the like as coming from a direct message and sets no
 * handler. The profile-handler constructor sets handlerType to true, and the CardsHandler
 * constructor leaves both flags false. SendLikeTask reads getUrl, getPersonLiked, getHandler and
 * isHandlerType back from this object.
 */
package me.tangle.person_seen;

import android.util.Log;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.PersonSeenModel;
import me.tangle.person_seen.profile.PersonSeenProfileHandler;
import me.tangle.tabs.cards.CardsHandler;

public class SendLikeService extends RESTService {
    private static final String TAG = SendLikeService.class.getSimpleName();
    private CardsHandler handler;
    private BigInteger personLikedId;
    private PersonSeenModel personLiked;
    /**
     * Passed to the task, which sends it as the request's "accepted" field and uses it to suppress
     * CardsHandler messages on most outcomes.
     */
    private boolean isFromDirectMessage = false;
    /**
     * True only for the profile-handler constructor; the task then posts nothing to the
     * CardsHandler.
     */
    private boolean handlerType = false;
    
    private PersonSeenProfileHandler personHandler;



    public SendLikeService(PersonSeenModel personLiked) {
        setPersonLiked(personLiked);
        isFromDirectMessage = true;
    }

    public SendLikeService(PersonSeenProfileHandler personHandler, PersonSeenModel personLiked) {
        this.personHandler = personHandler;
        setPersonLiked(personLiked);
        isFromDirectMessage = false;
        setHandlerType(true);
    }

    public SendLikeService(CardsHandler handler, PersonSeenModel personLiked) {
        this.handler = handler;
        setPersonLiked(personLiked);
        isFromDirectMessage = false;
    }

    @Override
    public void run() {
        Log.i(TAG, "Run SendLike RESTService");
        // A fresh task is built on every run call, so each call sends its own request.
        SendLikeTask task = new SendLikeTask(this, isFromDirectMessage);
        FlashTask.flashExecute(task);
    }

    public CardsHandler getHandler() {
        return handler;
    }

    public void setHandler(CardsHandler handler) {
        this.handler = handler;
    }

    public PersonSeenProfileHandler getPersonHandler() {
        return personHandler;
    }

    public void setPersonHandler(PersonSeenProfileHandler personHandler) {
        this.personHandler = personHandler;
    }


    public BigInteger getPersonLikedId() {
        return personLikedId;
    }

    public void setPersonLikedId(BigInteger personLikedId) {
        this.personLikedId = personLikedId;
    }

    public PersonSeenModel getPersonLiked() {
        return personLiked;
    }

    public void setPersonLiked(PersonSeenModel personLiked) {
        this.personLiked = personLiked;
    }

    public boolean isHandlerType() {
        return handlerType;
    }

    public void setHandlerType(boolean handlerType) {
        this.handlerType = handlerType;
    }
}
