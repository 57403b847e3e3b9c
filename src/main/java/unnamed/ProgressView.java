/*
 * Single callback that receives the new unread count as an int.
 */
package unnamed;

public interface ProgressView extends BaseView {
    void onUnreadCountChanged(int count);
}
