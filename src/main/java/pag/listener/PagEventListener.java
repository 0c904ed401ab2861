/*
 * Contract for receiving named events and then releasing resources.
 */
package pag.listener;

public interface PagEventListener {
    void onEvent(String event);

    void dispose();
}
