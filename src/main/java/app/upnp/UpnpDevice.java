/*
 * Holds the fields parsed from a device description, its list of services, a selection index and
 * the AVTransport service chosen for it. copy() builds a second device whose services list is new
 * but holds the same UpnpService objects, so edits to one service show through both devices.
 */
package app.upnp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/* includes 2 objects:
data from xml response and selected service

*/
@SuppressWarnings("unused")
public final class UpnpDevice {

    // *** device from xml response
    public String deviceType = "";
    public String friendlyName = "";
    public String manufacturer = "";
    public String modelName = "";
    public String modelDescription = "";
    public String modelNumber = "";
    public String serialNumber = "";
    public String udn = "";
    public String presentationUrl = "";
    public String iconUrl = "";
    public String baseUrl = "";

    public String location = "";
    public String uuid = "";
    public int selectedIndex = 0; // index of selected device
    /**
     * Filled by the XML parser; getAVTransportService in UpnpFunctions can add a generated
     * AVTransport entry to it.
     */
    public ArrayList<UpnpService> services = null;   // UpnpService entries
    public String description = "";

    // *** selected service ***
    public UpnpService avTransportService = null;

    /**
     * Starts with an empty services list so parsers can add entries to it.
     */
    public UpnpDevice() {
        try {
            services = new ArrayList();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpDevice constructor()" + e);
        }
    } // end constructor

    /**
     * Used only by copy(); the new list holds the same element references as s.
     */
    private UpnpDevice(ArrayList s) {
        try {
            services = new ArrayList(s);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpDevice constructor()" + e);
        }
    } // end constructor

    /**
     * Returns null if any step throws. avTransportService is not copied and stays null in the
     * copy, so it is looked up again on first use.
     */
    public final UpnpDevice copy() {
        UpnpDevice copiedobject = null;
        try {
            // prepare arrays
            copiedobject = new UpnpDevice(services);
            copiedobject.deviceType = deviceType;
            copiedobject.description = description;
            copiedobject.friendlyName = friendlyName;
            copiedobject.manufacturer = manufacturer;
            copiedobject.modelName = modelName;
            copiedobject.modelDescription = modelDescription;
            copiedobject.modelNumber = modelNumber;
            copiedobject.serialNumber = serialNumber;
            copiedobject.udn = udn;
            copiedobject.presentationUrl = presentationUrl;
            copiedobject.iconUrl = iconUrl;
            copiedobject.baseUrl = baseUrl;

            copiedobject.location = location;
            copiedobject.uuid = uuid;
            copiedobject.selectedIndex = selectedIndex;
            Collections.copy(copiedobject.services, services);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpDevice copy()" + e);
            copiedobject = null;
        }

        return copiedobject;
    } // end copy

}  // end of class
