/*
 * Carries the id of a person being passed and the handler that will learn the outcome; run() wraps
 * it in a new SendPassTask and starts that through FlashTask.flashExecute. Each constructor sets
 * handlerType to match the handler it stores: true with a PersonSeenProfileHandler and false with
 * a CardsHandler. SendPassTask reads the id, the handler and that flag back to build its URL and
 * choose where to send its result.
 */
package me.tangle.person_seen;

import java.math.BigInteger;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.person_seen.profile.PersonSeenProfileHandler;
import me.tangle.tabs.cards.CardsHandler;

public class SendPassService extends RESTService {
    private static final String TAG = SendPassService.class.getSimpleName();
    private CardsHandler handler;
    /**
     * Appended directly to the request URL, so its decimal string form becomes the last path
     * segment.
     */
    private BigInteger personPassesId;
    private boolean handlerType = false;

    private PersonSeenProfileHandler personHandler;

    public SendPassService(PersonSeenProfileHandler personHandler, BigInteger personPassesId) {
        this.personPassesId = personPassesId;
        this.personHandler = personHandler;
        setHandlerType(true);
    }

    public SendPassService(CardsHandler handler, BigInteger personPassesId) {
        this.personPassesId = personPassesId;
        this.handler = handler;
        setHandlerType(false);
    }

    @Override
    public void run() {
        // A new task is created on each run call, so each call sends its own request.
        SendPassTask task = new SendPassTask(this);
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


    public BigInteger getPersonPassesId() {
        return personPassesId;
    }

    public void setPersonPassesId(BigInteger personPassesId) {
        this.personPassesId = personPassesId;
    }

    public boolean isHandlerType() {
        return handlerType;
    }

    public void setHandlerType(boolean handlerType) {
        this.handlerType = handlerType;
    }
}
