package support.core.push;

/**
 * Implemented by an application that receives the console's push messages.
 */
public interface ChameleonSupport {
    /**
     * Receives each push message as a string.
     */
    void onPushMessage(String message);
}
