/*
 * Sends text commands to a host over a TCP socket from one background worker thread. init stores
 * the state and UI handler, waits for any earlier worker, and starts a thread running run(). run()
 * connects, reports the result to the handler, then polls for a command placed by queueCommand and
 * sends it, reconnecting first when needed. stop() only sets a flag that each step checks; the
 * worker then closes the listener, stream and socket and clears the flag. Socket, stream, command
 * and flags are fields shared by whichever worker is current and by the callers.
 */
package app.telnet;

import android.os.Handler;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

import common.AppState;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

@SuppressWarnings("unused")
public final class TelnetClient implements Runnable {

    /**
     * connect() takes the port from avr.telnetPort, not from this constant.
     */
    public final static int PORT = 23;
    /**
     * Upper bound for socket.connect, and also how long init waits for the previous worker to end.
     */
    public final static int CONNECT_TIMEOUT_MS = 2000;
    /**
     * Pause in run() between the first connect and the connection check whose result is reported.
     */
    public final static int STARTUP_DELAY_MS = 250;

    /**
     * Created when the class loads; every caller of getInstance shares its socket, command and
     * flags.
     */
    private static TelnetClient INSTANCE = new TelnetClient();

    private AppState avr = null;
    private DataOutputStream output = null;
    private Socket socket = null;
    private Thread thread = null;
    private Handler handler = null;
    /**
     * Set while the worker sends a command; queueCommand drops new commands during that time
     * instead of holding them.
     */
    public volatile boolean busy = false;
    /**
     * Raised by queueCommand and cleared by the worker under the same lock; the worker's loop
     * polls it.
     */
    private volatile boolean commandPending = false;
    /**
     * The command the worker sends next; a second queueCommand before the worker takes it replaces
     * the first.
     */
    private volatile DeviceEntry command = null;
    /**
     * Checked before each connect and write; the worker clears it after tearing down, so a later
     * init can send again.
     */
    private volatile boolean stopped = false;

    public static TelnetClient getInstance() {
        return INSTANCE;
    }

    private void startThread() {
        try {
            AppState.log(8, 70, null, 0);
            // The thread runs run() on this instance, and run() reads this field for its interrupt
            // check.
            thread = new Thread(this);
            thread.start();
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH002" + e);
        }
    }

    private void connect() {
        try {
            if (stopped)
                return;
            String hostIp = "0.0.0.0";
            // No selected device, or selectedIndex 1, targets avr.amplifierIp; selectedIndex 0
            // uses the device's serialNumber field as the host.
            if (avr.selectedDevice == null || avr.selectedDevice.selectedIndex == 1) hostIp = avr.amplifierIp;
            if (avr.selectedDevice != null && avr.selectedDevice.selectedIndex == 0) hostIp = avr.selectedDevice.serialNumber;
            if (! hostIp.equals("0.0.0.0")) {
                AppState.log(8, 72, hostIp, 0);
                // A failed or earlier socket is closed before it is replaced.
                if (socket != null) {
                    socket.close();
                }
                socket = new Socket();
                socket.setReuseAddress(true);
                // Port avr.telnetPort (23) with a 2000 ms timeout. On failure the exception is
                // logged and output is not replaced, so isConnected() reports false for the new socket.
                socket.connect(new InetSocketAddress(hostIp, avr.telnetPort), CONNECT_TIMEOUT_MS);
                // Buffered, so each command needs the flush in sendCommand or writeCommand before
                // its bytes leave.
                output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                // start the receiver for this socket if none is running
                try {
                    // The old receiver is stopped first so that any receiver created below reads
                    // from this new socket. One is only created if avr.responseReader is null
                    // at that point.
                    RemoteControl.stopSocketListener(avr);
                    try {
                        if (avr.responseReader == null) {
                            avr.responseReader = ResponseReader.getInstance();
                            avr.responseReader.start(avr, handler, socket);
                        }
                    } catch(Exception e) {
                        Log.e("REMOTECONTROL", "TF003" + e);
                    }
                } catch(Exception e) {
                    Log.e("REMOTECONTROL", "TF004" + e);
                }
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH004" + e);
        }
    }

    /**
     * With command.active, each string in command.commands is written into command.name and sent
     * after a 100 ms pause; for 3 entries that is 300 ms of pauses, and name ends as the last
     * entry. Otherwise command.name is sent once.
     */
    private void sendCommands() {
        try {
            if (stopped)
                return;
            if (command.active) {
                try {
                    if (avr.responseReader != null) {
                        avr.responseReader.commandMode = true;
                    }
                } catch(Exception e) {
                    Log.e("REMOTECONTROL", "TF006" + e);
                }
                for (int i = 0, max = command.commands.length; i < max; i++) {
                    Thread.sleep(100);
                    command.name = command.commands[i];
                    sendCommand();
                }
            } else {
                sendCommand();
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH006" + e);
        }
    }

    /**
     * True only when both a socket and an output stream exist and the socket is open and
     * connected; a socket whose connect failed counts as not connected.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            if (socket != null && output != null) {
                if (! socket.isClosed() && socket.isConnected())
                    connected = true;
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH007" + e);
        }

        return connected;
    }

    /**
     * Reconnects before writing if needed: up to four tries (count 0 to 3), each after a 1.5 s
     * pause, so about 6 s plus connect timeouts before returning without sending.
     */
    private void sendCommand() {
        try {
            if (stopped)
                return;
            if (! isConnected()) {
                int count = 0;
                while (count <= 3) {
                    AppState.log(8, 74, null, 0);
                    Thread.sleep(1500);
                    connect();
                    if (isConnected()) break; /* connection ok ? */
                    ++ count;
                }
                if (count > 3) /* if connection not ok return */
                    return;
            }
            try {
                if (stopped) return;
                AppState.log(8, 75, command.name, 0);
                // writeBytes keeps only the low byte of each char; byte 13, a carriage return,
                // then ends the command.
                output.writeBytes(command.name);
                output.writeByte(13);
                output.flush();
            } catch(Exception e) {
                Log.e("REMOTECONTROL", "TRH010" + e);
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH009" + e);
        }
    }

    /**
     * Sends command.name with no reconnect attempt; if output is null the write throws and is only
     * logged.
     */
    private void writeCommand() { // don't check if socket is connected !!!
        try {
            if (stopped) return;
            try {
                AppState.log(8, 75, command.name, 0);
                output.writeBytes(command.name);
                output.writeByte(13);
                output.flush();
            } catch(Exception e) {
                Log.e("REMOTECONTROL", "TRH010" + e);
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH010" + e);
        }
    }

    /**
     * Same teardown as the end of run(): stops the listener, closes stream and socket, nulls both
     * and clears stopped.
     */
    private void disconnect() {
        try {
            RemoteControl.stopSocketListener(avr);

            if (output != null) {
                try { output.close(); } catch (Exception ignored) {}
            }
            if (socket != null && ! socket.isClosed())
                socket.close();
            output = null;
            socket = null;
            stopped = false;
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH011" + e);
        }
    }

    /**
     * queueCommand only takes effect once a worker started here is polling.
     */
    public final void init(AppState appState, Handler uiHandler) {
        try {
            avr = appState;
            handler = uiHandler; // message handler
            // A stopped worker closes its socket and clears stopped as it ends; the new worker
            // shares those fields, so it starts only after the old one has ended.
            if (thread != null) thread.join(CONNECT_TIMEOUT_MS);
            startThread();
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH001A" + e);
        }
    }

    /**
     * Synchronized with the worker's hand-off block. A command arriving while busy is logged and
     * discarded; after stop() and until the worker clears the flag, commands are ignored.
     */
    public final synchronized void queueCommand(DeviceEntry newCommand) {
        try {
            if (stopped) return;
            if (busy) {
                AppState.log(8, 73, null, 0);
            } else {
                command = newCommand;
                commandPending = true;
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH008" + e);
        }
    }

    public final void stop() {
        try {
            AppState.log(8, 71, null, 0);
            // Only sets the flag; the worker sees it between steps, so a running sleep or connect
            // finishes first.
            stopped = true;
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH003" + e);
        }
    }

    @Override
    public final void run() {
        try {
            // A failure here is only reported, since sendCommand reconnects on demand.
            connect();
            Thread.sleep(STARTUP_DELAY_MS);
            boolean connected = isConnected();
            String msg = connected ? "TELNET_CONNECTION_OK" : "TELNET_CONNECTION_ERROR";
            BaseFunctions.sendMessage(msg, handler, 0);
            // Loops until stop() sets stopped or the thread is interrupted; each pass only checks
            // commandPending.
            while (! thread.isInterrupted() && ! stopped) {
                if (commandPending) {
                    // Taken under the same lock as queueCommand, so a command is not replaced
                    // while the worker takes it.
                    synchronized (this) {
                        busy = true;
                        commandPending = false;
                    }

                    sendCommands();

                    // busy is cleared before the finished message, so a command queued in reaction
                    // to that message is accepted.
                    busy = false;
                    BaseFunctions.sendMessage("TELNET_COMMAND_FINISHED", handler, command.index);
                }
            }
            // Clearing stopped at the end lets a later init start a fresh worker that can send
            // again.
            try {
                RemoteControl.stopSocketListener(avr);
                if (output != null) {
                    try { output.close(); } catch (Exception ignored) {}
                }
                if (socket != null && ! socket.isClosed())
                    socket.close();
                output = null;
                socket = null;
                stopped = false;
            } catch(Exception e) {
                Log.e("REMOTECONTROL", "TRH011" + e);
            }
        } catch(Exception e) {
            Log.e("REMOTECONTROL", "TRH005" + e);
        }
    }

}
