package app.upnp;

/*
******************************************
* one argument of a service action       *
******************************************
*/
public final class ActionArgument {

    public String name = "";
    /**
     * Set before a request for "in" arguments, filled from the reply for "out" arguments.
     */
    public String value = "";
    /**
     * "in" or "out", as the SCPD lists it.
     */
    public String direction = "";
    /**
     * The relatedStateVariable of the SCPD.
     */
    public String stateVariable = "";

} // end of ActionArgument
