package app.clipboard;

/**
 * Implemented by the application object that holds the clipboard policy handler, so that views
 * and helpers can reach it from their context.
 */
public interface ServiceListener {

    /**
     * The clipboard policy handler of this application.
     */
    ServiceStatus getServiceStatus();
}
