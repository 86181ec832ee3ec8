package app.upnp;

/*
******************************************
* general class to hold 2 string values  *
******************************************
*/
public final class UpnpValuePair {

    // *** variable definition ***
    public String name = "";
    /**
     * Both fields start as empty strings rather than null until assigned.
     */
    public String value = "";

} // end of UpnpValuePair
