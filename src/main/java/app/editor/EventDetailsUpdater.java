package app.editor;

import org.json.JSONObject;

/**
 * Lets implementations modify the details object of an event.
 */
public interface EventDetailsUpdater {
  /**
   * Receives the original properties and returns the JSONObject to use.
   */
  public JSONObject updateEventDetails(JSONObject originalEventProperties);
}
