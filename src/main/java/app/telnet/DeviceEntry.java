package app.telnet;

/**
 * Entry holding a name, an active flag, an index and the list of state
 * query commands used for it.
 */
public final class DeviceEntry
{
    /**
     * Defaults to an empty string, so a no-argument entry never holds a null name.
     */
    public String name = "";
    public boolean active = false;
    public int index = -1;
    /**
     * This refers to the shared static array, not a copy, so changing an element here changes the
     * command list of every entry still using the default.
     */
    public String[] commands = DeviceEntry.mainCommands;

    // State query command lists for the main zone, zone 2, zone 3,
    // sound settings and zone names.
    public static final String[] mainCommands = {"PW?","MU?","MV?","SI?","MS?","ZM?","TFAN?","SLP?"};
    public static final String[] zone2Commands = {"PW?","Z2MU?","MV?","SI?","MS?","Z2?","TFAN?","Z2SLP?"};
    public static final String[] zone3Commands = {"PW?","Z3MU?","MV?","SI?","MS?","Z3?","TFAN?","Z3SLP?"};
    public static final String[] soundCommands = {"PSDYNEQ ?","PSDYNVOL ?","PSRSTR ?","PSSWR ?","PSMULTEQ: ?","CV?","MS?","PSDELAY ?"};
    public static final String[] zoneCommands = {"ZM?","Z2?","Z3?"};

    public DeviceEntry()
    {
    }

    public DeviceEntry(String name)
    {
        this.name = name;
    }
}
