package unnamed;

/**
 * Callbacks for the host screen's start, resume, pause, stop and destroy events.
 */
public interface BindActionView {

    void onHostStart();

    void onHostResume();

    void onHostPause();

    void onHostStop();

    void onHostDestroy();
}
