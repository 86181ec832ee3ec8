/*
 * Holds one service's type, ids and URLs together with its action and state variable lists. copy()
 * gives a new service with new lists that share the same UpnpServiceAction and UpnpValuePair
 * entries.
 */
package app.upnp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds one service from a device description. descriptionPath is a local file read by
 * UpnpFunctions.getService when no XML is given.
 */
@SuppressWarnings("unused")
public final class UpnpService {

    /**
     * Matched by substring in getService and by exact equality in getServiceAction, so its exact
     * text matters.
     */
    public String serviceType = "";
    public String serviceId = "";
    public String scpdUrl = "";
    public String controlUrl = "";
    public String eventSubUrl = "";

    public String descriptionPath = "";

    public ArrayList<UpnpServiceAction> actions = null;
    public ArrayList<UpnpValuePair> stateVariables = null;

    public UpnpService() {
        try {
            actions = new ArrayList();
            stateVariables = new ArrayList();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpService constructor()" + e);
        }
    } // end constructor

    /**
     * Only used by copy(); each new list holds the same element objects as a and b.
     */
    private UpnpService(ArrayList a, ArrayList b)  {
        try {
            actions = new ArrayList(a);
            stateVariables = new ArrayList(b);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpService constructor()" + e);
        }
    } // end constructor

    /**
     * Returns null on any exception; the field strings and list entries are shared with this
     * service.
     */
    public final UpnpService copy() {
        UpnpService copiedobject = null;
        try {
            // prepare arrays
            copiedobject = new UpnpService(actions, stateVariables);
            copiedobject.serviceType = serviceType;
            copiedobject.serviceId = serviceId;
            copiedobject.scpdUrl = scpdUrl;
            copiedobject.controlUrl = controlUrl;
            copiedobject.eventSubUrl = eventSubUrl;

            copiedobject.descriptionPath = descriptionPath;

            Collections.copy(copiedobject.actions, actions);
            Collections.copy(copiedobject.stateVariables, stateVariables);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpService copy()" + e);
            copiedobject = null;
        }

        return copiedobject;
    } // end copy

}  // end of class
