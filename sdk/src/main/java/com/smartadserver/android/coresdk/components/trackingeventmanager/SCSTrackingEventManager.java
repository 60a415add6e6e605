package com.smartadserver.android.coresdk.components.trackingeventmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.network.SCSPixelManagerInterface;
import com.smartadserver.android.coresdk.util.SCSUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * TrackingEventManager class. Calling {@link SCSTrackingEventManager#trackEvent(String, Map, Map)} allow to call tracking events in an encapsulated scope without risking to call consumable events twice.
 */
public class SCSTrackingEventManager {
    // list of events
    @NonNull
    private ArrayList<SCSTrackingEvent> events;

    /**
     * Macros applied to every event URL, before any per-call additional macros.
     */
    @NonNull
    private Map<String, String> macros;

    @NonNull
    private SCSPixelManagerInterface pixelManager;

    /** Constructor
     * @param trackingEventFactory The factory with all tracking events managed by this object
     * @param macros a set of macros to use when requesting an event url
     */
    public SCSTrackingEventManager(@NonNull SCSTrackingEventFactory trackingEventFactory, @NonNull Map<String, String> macros) {
        this(trackingEventFactory, macros, SCSPixelManager.getSharedInstance(null));
    }

    /** Optional Constructor to inject a specific pixel manager
     * @param trackingEventFactory The factory with all tracking events managed by this object
     * @param macros a set of macros to use when requesting an event url
     * @param pixelManager a pixel manager
     */
    SCSTrackingEventManager(@NonNull SCSTrackingEventFactory trackingEventFactory, @NonNull Map<String, String> macros, @NonNull SCSPixelManagerInterface pixelManager) {
        // create a copy of the events
        events = new ArrayList<>(trackingEventFactory.getTrackingEvents());
        // The caller's map is stored by reference, so later changes to it apply to URLs built
        // afterwards.
        this.macros = macros;
        this.pixelManager = pixelManager;
    }

    /**
     * Call all the remaining events having this name (if this event manager has any) with default and empty additional macros
     * @param eventName the name of the event to be tracked
     * @param dynamicVariables variables containing the new values for the variables present in the template URL
     * @return true if at least one event with this name was tracked, false if none was found
     */
    public boolean trackEvent(@NonNull String eventName, @NonNull Map<String, String> dynamicVariables) {
        return trackEvent(eventName, dynamicVariables, new HashMap<String, String>());
    }

    /**
     * Call all the remaining events having this name (if this event manager has any) with default and provided additional macros
     * @param eventName the name of the event to be tracked
     * @param dynamicVariables variables containing the new values for the variables present in the template URL
     * @param additionalMacros a map of additional macros to be replaced in the final URL
     * @return true if at least one event with this name was tracked, false if none was found
     */
    public boolean trackEvent(@NonNull String eventName, @NonNull Map<String, String> dynamicVariables, @NonNull Map<String, String> additionalMacros) {
        // collect the tracking events matching the name parameter
        ArrayList<SCSTrackingEvent> filteredEventsForName = new ArrayList<>();
        // Matches are collected first and fired in a second loop. Firing removes consumable events
        // from events, and doing that while iterating events would throw
        // ConcurrentModificationException.
        for (SCSTrackingEvent event : events) {
            if(event.getEventName().equals(eventName)) {
                filteredEventsForName.add(event);
            }
        }
        // No pixel is called when nothing matches, including when every matching event was
        // consumable and already fired.
        if(filteredEventsForName.size() == 0) {
            return false;
        }

        // track each matching event
        for (SCSTrackingEvent event : filteredEventsForName) {
            trackEvent(event, dynamicVariables, additionalMacros);
        }
        return true;
    }

    /**
     * Get a consumable list of SCSTrackingEvent
     *
     * @return A consumable list of SCSTrackingEvent
     */
    @NonNull
    public List<SCSTrackingEvent> getEvents() {
        // Returns the live list rather than a copy. Consumed events disappear from it, and changes
        // made through it alter what trackEvent can still fire.
        return events;
    }

    /**
     * Fire tracking event and removed it from the list of SCSTrackingEvents if it was once-only
     * @param event the event that will be actually called
     * @param dynamicVariables dynamic variables to be replaced in the URL
     */
    protected void trackEvent(@NonNull SCSTrackingEvent event, @NonNull Map<String, String> dynamicVariables) {
        trackEvent(event, dynamicVariables, new HashMap<String, String>());
    }

    /**
     * Fire tracking event and removed it from the list of SCSTrackingEvents if it was once-only
     * @param event the event that will be actually called
     * @param dynamicVariables dynamic variables to be replaced in the URL
     * @param additionalMacros a map of additional macros to be replaced in the final URL
     */
    protected void trackEvent(@NonNull SCSTrackingEvent event, @NonNull Map<String, String> dynamicVariables, @NonNull Map<String, String> additionalMacros) {
        // create final url
        String finalEventUrl = finalEventUrl(event.getEventUrl(), dynamicVariables, additionalMacros);

        // call the pixel
        pixelManager.callPixel(finalEventUrl, true);

        // check if the tracking has to be called once-only and remove it from the original list if needed
        if(event.isEventConsumable()) {
            // The list was copied in the constructor, so this removal leaves the factory's list
            // untouched. remove(Object) drops only the first element equal to event.
            events.remove(event);
        }
    }

    /**
     * Creates the final URL using the template URL and replacing static and dynamic variables
     * @param eventUrl the template URL
     * @param dynamicVariables dynamic variables to be replaced in the URL
     * @param additionalMacros a map of additional macros to be replaced in the url, even empty
     * @return the final URL
     */
    @NonNull
    private String finalEventUrl(@NonNull String eventUrl, @NonNull Map<String, String> dynamicVariables, @NonNull Map<String, String> additionalMacros) {
        // Macros are replaced first and dynamic variables afterwards, on the already substituted
        // URL. Within macro replacement, the instance macros go before additionalMacros.
        String result = eventUrlWithMacrosReplaced(eventUrl, additionalMacros);
        result = eventUrlWithSmartVariablesReplaced(result , dynamicVariables);
        return result;
    }

    /**
     * Creates an URL string by replacing the provided macros in a template URL.
     *
     * @param templateUrl  the template URL
     * @param additionalMacros additional macros to be replaced in the template URL
     * @return a valid URL, with the macros as defined above replaced
     */
    @NonNull
    String eventUrlWithMacrosReplaced(@NonNull String templateUrl, @NonNull Map<String, String> additionalMacros) {
        String result = SCSUrlUtil.replaceMacroInUrl(templateUrl, macros);
        result = SCSUrlUtil.replaceMacroInUrl(result, additionalMacros);
        return result;
    }

    /**
     * Creates an URL string by replacing the dynamic variables in a template URI.
     *
     * @param templateUrl  the template URL
     * @param variables a map of dynamic variables to be replaced in the templateUrl
     * @return a valid URL, with the dynamic variables as defined above replaced
     */
    @NonNull
    String eventUrlWithSmartVariablesReplaced(@NonNull String templateUrl, @NonNull Map<String, String> variables) {
        // An empty map returns the template unchanged, the same instance.
        if(variables.size() == 0) {
            return templateUrl;
        }

        String result = templateUrl;
        // Each variable is applied to the output of the previous one, in the map's iteration
        // order. A value containing another variable's plain text can therefore be replaced again.
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            result = stringByReplacingVariable(result, variable.getKey(), variable.getValue());
        }
        return result;
    }

    /**
     * Replaces the provided variable by its value in the provided url
     *
     * @param templateUrl    the template URL
     * @param variable  the name of the variable that needs to be replaced, containing a single "{...}" part, e.g. "{extension}"
     * @param value the value of the variable that has to replace the variable in the provided URL
     * @return the provided url with the variable replaced by its value
     */
    @NonNull
    private String stringByReplacingVariable(@NonNull String templateUrl, @NonNull String variable, @NonNull String value) {
        // Example: variable "file.{ext}" with value "mp4" gives plain text "file.ext" and
        // replacement "file.mp4". Every literal "file.ext" in the URL becomes "file.mp4".
        String plainVariable = plainVariableFromVariable(variable);
        String replacedVariable = replacedVariableWithValue(variable, value);

        // A variable without exactly one "{" and one "}" after it leaves the URL unchanged.
        if (replacedVariable == null) {
            return templateUrl;
        }

        if(!templateUrl.contains(plainVariable)) {
            return templateUrl;
        }

        // String.replace is literal, not regex, and replaces all occurrences.
        return templateUrl.replace(plainVariable, replacedVariable);
    }

    /**
     * Clean variable name by removing its braces
     *
     * @param variable The variable
     * @return The cleaned variable
     */
    @NonNull
    private String plainVariableFromVariable(@NonNull String variable) {
        // All braces are stripped, so "{a}{b}" becomes "ab". Such a variable is still skipped,
        // because replacedVariableWithValue returns null for it.
        String result = variable.replace("{", "");
        result = result.replace("}", "");
        return result;
    }

    /**
     * Replace the braced part of the variable with the provided value
     *
     * @param variable The variable
     * @param value The value
     * @return The replaced variable, or null if the variable does not contain exactly one braced part
     */
    @Nullable
    private String replacedVariableWithValue(@NonNull String variable, @NonNull String value) {
       // Pattern.quote is needed because "{" is a regex metacharacter. Limit -1 keeps trailing
       // empty parts, so "{x}" splits to ["", "x}"] and a second "{" gives 3 parts.
       String[] startArray = variable.split(Pattern.quote("{"), -1);
       if(startArray.length != 2) {
           return null;
       }
       String startString = startArray[0];

       // Example: "pre{x}post" leaves "x}post", which splits to ["x", "post"]. The result is "pre"
       // + value + "post".
       String[] endArray = startArray[startArray.length-1].split(Pattern.quote("}"), -1);
       if(endArray.length != 2) {
           return null;
       }
       String endString = endArray[endArray.length -1];

       return startString + value + endString;
    }
}
