package app.telnet;

import android.os.Handler;
import android.util.Log;

import common.AppState;

import com.taldeno.basefunctions.BaseFunctions;

import java.net.Socket;

/**
 * App-level static facade for managing the Telnet-based AVR connection. Provides helpers to:
 * <ul>
 *     <li>Start/stop the {@link TelnetClient}.</li>
 *     <li>Start/stop a {@link ResponseReader} attached to the shared socket.</li>
 *     <li>Toggle listening modes on the reader.</li>
 *     <li>Step through the candidate AVR IP addresses.</li>
 * </ul>
 * All methods are static; the {@link AppState} instance is passed in explicitly.
 */
public final class RemoteControl
{
    // --- Client lifecycle ---
    public static void stopMainListener(AppState avr)
    {
        // The reference is cleared so that startMainListener creates and initialises a client
        // again.
        try {
            if (avr.telnetClient != null)
            {
                avr.telnetClient.stop();
                avr.telnetClient = null;
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF002" + e);
        }
    }

    /**
     * Does nothing while a client is already held, so a second call cannot initialise it twice.
     */
    public static void startMainListener(AppState avr, Handler handler)
    {
        try {
            if (avr.telnetClient == null)
            {
                avr.telnetClient = TelnetClient.getInstance();
                avr.telnetClient.init(avr, handler);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF001" + e);
        }
    }

    // --- Response reader lifecycle (attached to the shared socket) ---
    private static void startSocketListener(AppState avr, Handler handler, Socket socket)
    {
        try {
            if (avr.responseReader == null)
            {
                avr.responseReader = ResponseReader.getInstance();
                avr.responseReader.start(avr, handler, socket);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF003" + e);
        }
    }

    public static void setListening(AppState avr, boolean b, final Handler handler)
    {
        try
        {
            if (avr.responseReader != null)
            {
                avr.responseReader.setListening(b, handler);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF007" + e);
        }
    }

    /**
     * Returns -1 when remoteState is null, powerKnown is false, or an exception occurs. Returns 0
     * once addressIndex has passed the last slot. Otherwise returns 1 after restarting the
     * client.
     */
    public static int advanceAddress(AppState avr, Handler handler)
    {
        int r = -1;

        try
        {
            if ((avr.remoteState != null) && (avr.remoteState.powerKnown))
            {
                if (avr.addressIndex == 0)
                {
                    buildAddressList(avr);
                }
                int l = avr.addresses.length;

                if (avr.addressIndex < l)
                {
                    // The loop variable only bounds the tries; addressIndex itself moves past "0"
                    // entries. If all remaining entries are "0", amplifierIp stays unchanged
                    // but the client is still restarted.
                    for (int i = avr.addressIndex; i < l; i++)
                    {
                        if (!avr.addresses[avr.addressIndex].equals("0"))
                        {
                            avr.amplifierIp = avr.addresses[avr.addressIndex];
                            avr.addressIndex = avr.addressIndex + 1;
                            break;
                        }
                        else
                        {
                            avr.addressIndex = avr.addressIndex + 1;
                        }
                    }

                    // The client connects to amplifierIp, also when a discovered device was selected.
                    if (avr.selectedDevice != null)
                    {
                        avr.selectedDevice.selectedIndex = 1;
                    }

                    stopMainListener(avr);

                    startMainListener(avr, handler);

                    r = 1;
                }
                else // No more addresses to try
                {
                    r = 0;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF008" + e);
        }

        return r;
    }


    public static void stopSocketListener(AppState avr)
    {
        try {
            if (avr.responseReader != null)
            {
                avr.responseReader.stop();
                avr.responseReader = null;
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF005" + e);
        }
    }

    /**
     * stop() only flags the old thread. Because getInstance returns the same object, start() then
     * launches a new thread on that same instance, once the old thread has ended.
     */
    private static void restartSocketListener(AppState avr, Handler handler, Socket socket)
    {
        try {
            RemoteControl.stopSocketListener(avr);
            try
            {
                if (avr.responseReader == null)
                {
                    avr.responseReader = ResponseReader.getInstance();
                    avr.responseReader.start(avr, handler, socket);
                }
            }
            catch (Exception e)
            {
                Log.e("REMOTECONTROL", "TF003" + e);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF004" + e);
        }
    }

    public static void setSocketListening(AppState avr, boolean b, final Handler handler)
    {
        try
        {
            if (avr.responseReader != null)
            {
                avr.responseReader.setAltListening(b, handler);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF007A" + e);
        }
    }

    /**
     * Sets command mode for one read only, so that read collects raw text and does not stop early.
     */
    private static void setCommandMode(AppState avr)
    {
        try
        {
            if (avr.responseReader != null)
            {
                avr.responseReader.commandMode = true;
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF006" + e);
        }
    }

    /**
     * Slot 0 holds the range-check address and slot 1 the discovery address, each "0" when unset.
     * From slot 2 on, the last octet steps alternately down and up. With a last octet of 50, slots
     * 2..5 get 49, 51, 48 and 52.
     */
    private static void buildAddressList(AppState avr)
    {
        try
        {
            AppState.log(8, 76, avr.localIp, 0);

            // Last AVR address found by the range check
            String found_by_range_check_ip = BaseFunctions.getStringPreference("FOUND_BY_RANGE_CHECK_AVR_IP", "0", avr.context);

            // Last AVR address found by discovery
            String found_by_discovery_ip = BaseFunctions.getStringPreference("FOUND_BY_DISCOVERY_AVR_IP", "0", avr.context);

            avr.addresses[0] = found_by_range_check_ip;
            avr.addresses[1] = found_by_discovery_ip;

            String lastToken = BaseFunctions.getToken(avr.localIp, ".", 4);
            // Throws if the last token is not numeric; the catch then leaves only slots 0 and 1
            // updated.
            int number = Integer.parseInt(lastToken);

            // The prefix keeps its trailing dot, so appending a number gives a full address.
            String prefix = avr.localIp.substring(0, avr.localIp.length() - lastToken.length());

            int c = 0;

            int l = avr.addresses.length;

            for (int i = 2; i < l; i++)
            {
                if ((i == 0) || (i == 2) || (i == 4) || (i == 6) || (i == 8) || (i == 10) || (i == 12))
                {
                    c = c + 1;
                }

                int n = 0;

                if ((i == 0) || (i == 2) || (i == 4) || (i == 6) || (i == 8) || (i == 10) || (i == 12))
                {
                    n = number - c;
                }
                else
                {
                    n = number + c;
                }

                // Values outside 1..254 become "0", which advanceAddress skips.
                if ((n > 0) && (n < 255))
                {
                    avr.addresses[i] = prefix + n;
                }
                else
                {
                    avr.addresses[i] = "0";
                }
            }

            l = avr.addresses.length;

            for (int i = 0; i < l; i++)
            {
                AppState.log(8, 77, "" + avr.addresses[i], i);
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TF009" + e);
        }
    }

}
