/*
 * Holds an action's name and its argument list. copy() makes a new action with its own list whose
 * ActionArgument entries are the same objects, so a value set through setServiceActionArg on the
 * copy is also seen by the source.
 */
package app.upnp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/*
*****************************
* an action inside a service
*****************************
*/
@SuppressWarnings("unused")
public final class UpnpServiceAction {

    public String name = "";
    /**
     * Searched in list order by setServiceActionArg and getServiceActionArg, which stop at the
     * first name containing the requested text.
     */
    public ArrayList<ActionArgument> arguments = null;

    public UpnpServiceAction() {
        try {
            arguments = new ArrayList();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpServiceAction constructor()" + e);
        }
    } // end constructor

    public UpnpServiceAction(String n) { // sets the action name
        try {
            name = n;
            arguments = new ArrayList();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpServiceAction constructor()" + e);
        }
    } // end constructor

    private UpnpServiceAction(ArrayList a) {
        try {
            arguments = new ArrayList(a);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpServiceAction constructor()" + e);
        }
    } // end constructor

    /**
     * Returns null on any exception.
     */
    public final UpnpServiceAction copy() {
        UpnpServiceAction copiedobject = null;
        try {
            // prepare arrays
            copiedobject = new UpnpServiceAction(arguments);
            copiedobject.name = name;
            Collections.copy(copiedobject.arguments, arguments);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpServiceAction copy()" + e);
            copiedobject = null;
        }

        return copiedobject;
    } // end copy
}  // end of class
