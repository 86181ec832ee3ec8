/*
 * Reads AVR replies from a shared socket on a background thread, turns them into values in the
 * AppState's remoteState and reports changes to Android handlers. start() waits for any earlier
 * reader thread to end, stores the AppState, handler and socket, and launches run(). After a
 * one-second delay, run() loops on readResponse, which collects printable bytes until a read
 * timeout, a parser stop result or 5000 bytes. Each reply of at least 3 characters is then matched
 * field by field, and the last changed field id is sent as STATUS_CHANGED. setListening and
 * setAltListening add sound-setting and zone-name checks with their own handlers, and stop()
 * raises a flag that ends the loop after the current read, after which the input stream is closed.
 */
package app.telnet;

import android.os.Handler;
import android.util.Log;

import app.button.ByteStreamParser;
import app.button.RadioReplyParser;
import app.button.RemoteState;

import common.AppState;
import common.LogFunctions;

import com.taldeno.basefunctions.BaseFunctions;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Background worker that reads responses from the AVR over the given socket.
 * <p>
 * Recognized values (power, volume, mute, input, sound settings, zone names, etc.)
 * are written into the AppState and changes are reported to the handlers
 * via BaseFunctions.sendMessage.
 * <p>
 * A single shared instance is obtained through getInstance().
 */
public final class ResponseReader implements Runnable
{
    /**
     * Created eagerly and never replaced, so every getInstance caller, including RemoteControl
     * through avr.responseReader, shares this one reader and its fields.
     */
    private static ResponseReader INSTANCE = new ResponseReader();

    /**
     * These three are replaced only by start(), after any earlier thread has been joined, so a
     * running thread keeps the values it was started with.
     */
    private AppState avr = null;
    private Thread thread = null;
    private Handler handler = null;

    private Socket socket = null;
    private DataInputStream input = null;
    /**
     * Reused for every read: readResponse empties it first, so it only ever holds the reply
     * currently being collected.
     */
    private StringBuilder buffer = new StringBuilder(500);

    // Last response read from the socket, parsed by the read loop.
    private String lastResponse = "";
    /**
     * Public so RemoteControl can set it directly. While true, bytes skip both parsers, neither
     * early-exit rule applies, and a read ends only after 900 ms of silence or 5000 bytes. run()
     * clears it after every read, so it affects one reply at most.
     */
    public boolean commandMode = false;

    /**
     * Each flag is paired with the handler below it. The flag enables an extra group of field
     * checks in the read loop, and that group's result message goes to the paired handler rather
     * than to handler.
     */
    private boolean listeningMain = false;
    private Handler mainHandler = null;
    private boolean listeningAlt = false;
    private Handler altHandler = null;

    /**
     * Set by stop() or a read error, and cleared again by closeStream() and start(), so the shared
     * instance can be started again after it has stopped.
     */
    private volatile boolean stopped = false;

    /**
     * Pause before run() takes the socket's input stream.
     */
    public static final int CONNECT_DELAY_MS = 1000;
    /**
     * Byte timeout until the stream parser reports a response has begun; readResponse then raises
     * it to 1200 ms, or sets 900 ms in command mode.
     */
    public static final int READ_TIMEOUT_MS = 300;

    public static ResponseReader getInstance()
    {
        return INSTANCE;
    }


    /**
     * A new Thread is created on each call, and the thread field always points to the latest one;
     * start() joins it and run() checks its interrupt flag.
     */
    private void startThread()
    {
        try
        {
            AppState.log(8, 80, null, 0);
            thread = new Thread(this);
            thread.start();
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TEH002" + e);
        }
    }

    private String readResponse()
    {
        boolean responseStarted = false;

        try
        {
            // Starts from an empty buffer and the short timeout, so a quiet socket makes readByte
            // throw after 300 ms and the read returns an empty string.
            buffer.delete(0,buffer.length());
            socket.setSoTimeout(READ_TIMEOUT_MS);

            long timer = 0;

            try
            {
                long startTime = System.currentTimeMillis();
                // While slots[0].pending is set, polls every 50 ms for a little over 3000 ms
                // before reading. A stop or an interrupt thrown by sleep ends the wait early, and
                // the read goes on either way.
                while ((avr.slots[0].pending) && !stopped)
                {
                    AppState.log(8, 82, null, 0);
                    Thread.sleep(50);
                    timer = System.currentTimeMillis() - startTime;
                    if (timer > 3000)
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("REMOTECONTROL", "TEH007" + e);
            }

            int matchResult = 0;
            byte b = 0;
            int result = 0;

            // Parser slots and the last reply code are reset before each reply, so matching never
            // carries over from the previous reply.
            ByteStreamParser.resetSlots(avr.slots);
            avr.remoteState.lastCode = 0;
            // At most 5000 bytes per call; hitting the bound returns normally with what was
            // buffered, without waiting for a timeout.
            for (int i = 0; i < 5000; i++)
            {
                if (commandMode)
                {
                    // Set before every byte in command mode, so it overrides both the 300 ms start
                    // value and the 1200 ms value.
                    socket.setSoTimeout(900);
                }

                // Blocks until a byte arrives or the timeout elapses. At end of stream it throws
                // EOFException, which is not a timeout, so the catch below sets stopped.
                b = input.readByte();

                if (commandMode == false)
                {
                    result = ByteStreamParser.parseStreamByte(b, avr.slots);
                }
                else
                {
                    result = 0;
                }

                // Only the first positive parser result raises the timeout to 1200 ms. From then
                // on responseStarted stays true, so matchSequenceStep is no longer called for the
                // rest of this reply.
                if ((responseStarted == false) && (result > 0))
                {
                    responseStarted = true;
                    socket.setSoTimeout(1200);
                }

                if ((responseStarted == false) && (commandMode == false))
                {
                    matchResult = RadioReplyParser.matchSequenceStep(b, avr.remoteState);
                }
                else
                {
                    matchResult = 0;
                }

                // A carriage return becomes a space, because byte 13 fails the printable test
                // below; bytes P, W, O, N, 13 are buffered as "PWON ". Bytes 128 to 255 are
                // negative as Java bytes and are dropped.
                if (b == '\r')
                {
                    buffer.append(" ");
                }
                if ((b >= 32) && (b < 127))
                {
                    buffer.append((char)b);
                }

                // Either parser can end the read as soon as it reports its end result, without
                // waiting for the timeout; in command mode both results are ignored.
                if ((matchResult == 2) && (commandMode == false))
                {
                    break;
                }
                if ((result == 4) && (commandMode == false))
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // A read timeout is the normal end of a response. Any other error (the receiver closed
            // the connection, the network dropped) ends the reader, which would else read again
            // at once, forever.
            if (!(e instanceof SocketTimeoutException))
            {
                stopped = true;
            }
        }

        // Whatever was buffered up to that point is returned, which may be an empty string.
        String response = "";
        // Whatever was buffered before the timeout, error, bound or early exit is returned, so a
        // partial reply still reaches the caller.
        try
        {
            response = buffer.toString();
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TEH006" + e);
        }

        return response;
    }

    /**
     * Performs the same pending wait as the start of readResponse: it polls every 50 ms and gives
     * up after a little over 3000 ms or once stopped is set.
     */
    private void waitForData()
    {
        try
        {
            long timer = 0;
            long startTime = System.currentTimeMillis();

            while ((avr.slots[0].pending) && !stopped)
            {
                AppState.log(8, 82, null, 0);
                Thread.sleep(50);
                timer = System.currentTimeMillis() - startTime;
                if (timer > 3000)
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TEH007" + e);
        }
    }

    /**
     * Skips replies under 3 characters and does nothing once stopped. The zone-name and sound
     * groups always message their own handler, with STATUS_NOT_CHANGED and 0 when nothing changed,
     * while the main checks message handler only when some id changed.
     */
    private void processResponse()
    {
        if ((lastResponse.length() >= 3) && !stopped)
        {
            try
            {
                AppState.log(8, 83, lastResponse, 0);
                // True whenever RemoteState.currentZone is nonzero. In that case the reply goes
                // to parseCommandReply, and volume, input, mute and sleep are left untouched.
                boolean otherZone = RemoteState.currentZone != 0;
                int result = -1;

                if (listeningAlt == true)
                {
                    String value = "";
                    String cmd = "";

                    cmd = "ZMO";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(200, value))
                    {
                        result = 200;
                    }

                    cmd = "Z2O";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(201, value))
                    {
                        result = 201;
                    }

                    cmd = "Z3O";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(202, value))
                    {
                        result = 202;
                    }

                    if (result != -1)
                    {
                        LogFunctions.logAvrSoundSettingStateValues(avr);
                        BaseFunctions.sendMessage("STATUS_CHANGED", altHandler, result);
                    }
                    else
                    {
                        BaseFunctions.sendMessage("STATUS_NOT_CHANGED", altHandler, 0);
                    }
                }

                if (listeningMain == true)
                {
                    String value = "";
                    String cmd = "";
                    result = -1;

                    cmd = "PSDELAY ";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(107, value))
                    {
                        result = 107;
                    }

                    cmd = "PSDYNEQ ";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(100, value))
                    {
                        result = 100;
                    }

                    cmd = "PSDYNVOL ";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(101, value))
                    {
                        result = 101;
                    }

                    cmd = "PSRSTR ";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(102, value))
                    {
                        result = 102;
                    }

                    cmd = "PSSWR ";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(103, value))
                    {
                        result = 103;
                    }

                    cmd = "MULTEQ:";
                    value = RadioReplyParser.extractValueOrEmpty(lastResponse,cmd);
                    if (avr.remoteState.setName(104, value))
                    {
                        result = 104;
                    }

                    value = RadioReplyParser.formatDecimalFromField(lastResponse, "CVSW ");
                    if (avr.remoteState.setName(105, value))
                    {
                        result = 105;
                    }

                    value = RadioReplyParser.parsePsMode(lastResponse);
                    if (avr.remoteState.setName(106, value))
                    {
                        result = 106;
                    }

                    if (result != -1)
                    {
                        LogFunctions.logAvrSoundSettingStateValues(avr);
                        BaseFunctions.sendMessage("STATUS_CHANGED", mainHandler, result);
                    }
                    else
                    {
                        BaseFunctions.sendMessage("STATUS_NOT_CHANGED", mainHandler, 0);
                    }
                }

                // The ids below follow one precedence: each later change overwrites result, so
                // with several changes the last one checked is the one reported.
                result = -1;
                if (otherZone)
                {
                    result = RadioReplyParser.parseCommandReply(lastResponse, avr);
                }

                if (!otherZone)
                {
                    String volume = RadioReplyParser.formatDecimalValue(lastResponse);
                    if (avr.remoteState.setName(2, volume))
                    {
                        result = 2;
                    }
                }

                if (!otherZone)
                {
                    String input = RadioReplyParser.extractValueOrEmpty(lastResponse,"SI");
                    if (avr.remoteState.setName(3, input))
                    {
                        result = 3;
                    }
                }


                if (!otherZone)
                {
                    String mute = RadioReplyParser.extractValueOrEmpty(lastResponse,"MUO");
                    if (avr.remoteState.setName(1, mute))
                    {
                        result = 1;
                    }
                }

                if (!otherZone)
                {
                    String sleep = RadioReplyParser.extractValueOrEmpty(lastResponse,"SLP");
                    if (avr.remoteState.setName(7, sleep))
                    {
                        result = 7;
                    }
                }

                String musicCastMode = RadioReplyParser.parsePsMode(lastResponse);
                if (avr.remoteState.setName(4, musicCastMode))
                {
                    result = 4;
                }

                String power = RadioReplyParser.extractValueOrEmpty(lastResponse,"PW");
                if (avr.remoteState.setName(0, power))
                {
                    result = 0;
                }

                String tfan = RadioReplyParser.formatTfanFrequency(lastResponse);
                if (avr.remoteState.setName(6, tfan))
                {
                    result = 6;
                }

                // Counting is done by the stream parser; once slots[0] holds 9 or more, flag 8 is
                // set and pending is raised, which makes the next read wait up to about 3 s first.
                if(avr.slots[0].count >= 9)
                {
                    avr.remoteState.setFlag(8,true);
                    result = 8;
                    avr.slots[0].pending = true;
                }

                if (result != -1)
                {
                    try
                    {
                        if (AppState.debugEnabled)
                        {
                            AppState.log("STATUS_PWR     <" + avr.remoteState.getName(0) + ">");
                            AppState.log("STATUS_MUSIC   <" + avr.remoteState.getName(4) + ">");
                            AppState.log("STATUS_MUTE    <" + avr.remoteState.getName(1) + ">");
                            AppState.log("STATUS_INPUT   <" + avr.remoteState.getName(3) + ">");
                            AppState.log("STATUS_VOLUME  <" + avr.remoteState.getName(2) + ">");
                            AppState.log("STATUS_TFAN    <" + avr.remoteState.getName(6) + ">");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("REMOTECONTROL", "LogFunctions logAvrStateValues()" + e);
                    }

                    BaseFunctions.sendMessage("STATUS_CHANGED", handler, result);
                }
            }
            catch (Exception e)
            {
                Log.e("REMOTECONTROL", "TEH008" + e);
            }
        }
    }

    /**
     * Closing the DataInputStream also closes the socket's input stream, which java.net.Socket
     * ties to closing the socket itself. Clearing stopped here lets the shared instance be started
     * again.
     */
    private void closeStream()
    {
        try
        {
            if (input != null)
            {
                input.close();
            }
            input = null;
            stopped = false;
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TEH009" + e);
        }
    }

    // --- Thread entry point and lifecycle ---
    @Override
    public final void run()
    {
        try
        {
            // The loop body always breaks on its first pass, so this is one delayed step. If
            // getInputStream throws, the outer catch ends the thread without reaching closeStream.
            while (true)
            {
                Thread.sleep(ResponseReader.CONNECT_DELAY_MS);
                this.input = new DataInputStream(this.socket.getInputStream());
                break;
            }
            for (;;)
            {
                // Two exits: an interrupt of the current thread goes to the break below, and
                // stopped breaks here. Both lead to closeStream.
                if (!this.thread.isInterrupted())
                {
                    if (this.stopped)
                    {
                        break;
                    }
                    // commandMode is cleared after each read, so setListening(true) changes how
                    // only one reply is read; the listening flags stay set until they are turned
                    // off.
                    this.lastResponse = this.readResponse();
                    this.commandMode = false;
                    // Drops replies under 3 characters, such as the empty string returned when 300
                    // ms pass with no data.
                    if (this.lastResponse.length() >= 3)
                    {
                        // A read that ended in an error has set stopped, so its partial reply is
                        // skipped and the next pass breaks out of the loop.
                        if (this.stopped)
                        {
                            continue;
                        }
                        try
                        {
                            AppState.log(8, 83, this.lastResponse, 0);

                            boolean otherZone = false;
                            int result = -1;

                            // True when RemoteState.currentZone is nonzero. The reply then goes
                            // to parseCommandReply, and volume, input, mute and sleep are not
                            // updated.
                            otherZone = RemoteState.currentZone != 0;

                            // The flag is read once, so a single reply takes one consistent branch
                            // even if setAltListening changes the field meanwhile.
                            boolean listeningAlt = this.listeningAlt;
                            if (listeningAlt)
                            {
                                String extracted = "";
                                int altResult = -1;
                                // Zone names go to ids 200, 201 and 202, in that order, so if the
                                // names for ZMO and Z3O both change, 202 is the one reported.
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"ZMO");
                                if (this.avr.remoteState.setName(200, extracted))
                                {
                                    altResult = 200;
                                }

                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"Z2O");
                                if (this.avr.remoteState.setName(201, extracted))
                                {
                                    altResult = 201;
                                }

                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"Z3O");
                                if (this.avr.remoteState.setName(202, extracted))
                                {
                                    altResult = 202;
                                }

                                // altHandler receives a message for every reply of at least 3
                                // characters, STATUS_NOT_CHANGED with 0 when no name changed.
                                if (altResult != -1)
                                {
                                    LogFunctions.logAvrSoundSettingStateValues(this.avr);
                                    BaseFunctions.sendMessage("STATUS_CHANGED", this.altHandler, altResult);
                                }
                                else
                                {
                                    BaseFunctions.sendMessage("STATUS_NOT_CHANGED", this.altHandler, 0);
                                }
                            }
                            boolean listeningMain = this.listeningMain;
                            if (listeningMain)
                            {
                                // Sound settings map to ids 107 and 100 to 106, checked in that
                                // order. For a reply that changes both PSDYNEQ and PSSWR,
                                // mainResult ends as 103.
                                String extracted = "";
                                int mainResult = -1;
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PSDELAY ");
                                if (this.avr.remoteState.setName(107, extracted))
                                {
                                    mainResult = 107;
                                }
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PSDYNEQ ");
                                if (this.avr.remoteState.setName(100, extracted))
                                {
                                    mainResult = 100;
                                }
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PSDYNVOL ");
                                if (this.avr.remoteState.setName(101, extracted))
                                {
                                    mainResult = 101;
                                }
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PSRSTR ");
                                if (this.avr.remoteState.setName(102, extracted))
                                {
                                    mainResult = 102;
                                }
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PSSWR ");
                                if (this.avr.remoteState.setName(103, extracted))
                                {
                                    mainResult = 103;
                                }
                                extracted = RadioReplyParser.extractValueOrEmpty(this.lastResponse,"MULTEQ:");
                                if (this.avr.remoteState.setName(104, extracted))
                                {
                                    mainResult = 104;
                                }
                                extracted = RadioReplyParser.formatDecimalFromField(this.lastResponse, "CVSW ");
                                if (this.avr.remoteState.setName(105, extracted))
                                {
                                    mainResult = 105;
                                }
                                // The same parsePsMode value feeds both id 106 here and id 4
                                // below, so one reply can report a mode change to both handlers.
                                extracted = RadioReplyParser.parsePsMode(this.lastResponse);
                                if (this.avr.remoteState.setName(106, extracted))
                                {
                                    mainResult = 106;
                                }
                                if (mainResult != -1)
                                {
                                    LogFunctions.logAvrSoundSettingStateValues(this.avr);
                                    BaseFunctions.sendMessage("STATUS_CHANGED", this.mainHandler, mainResult);
                                }
                                else
                                {
                                    BaseFunctions.sendMessage("STATUS_NOT_CHANGED", this.mainHandler, 0);
                                }
                            }
                            // For a nonzero zone, the result starts from parseCommandReply's
                            // return value. It is kept unless a later check for mode, power, TFAN
                            // or the slot count changes it.
                            if (otherZone)
                            {
                                result = RadioReplyParser.parseCommandReply(this.lastResponse, this.avr);
                            }
                            // These four main-zone checks run in the order volume 2, input 3, mute
                            // 1, sleep 7.
                            if (!otherZone)
                            {
                                if (this.avr.remoteState.setName(2, RadioReplyParser.formatDecimalValue(this.lastResponse)))
                                {
                                    result = 2;
                                }
                            }
                            if (!otherZone)
                            {
                                if (this.avr.remoteState.setName(3, RadioReplyParser.extractValueOrEmpty(this.lastResponse,"SI")))
                                {
                                    result = 3;
                                }
                            }

                            if (!otherZone)
                            {
                                if (this.avr.remoteState.setName(1, RadioReplyParser.extractValueOrEmpty(this.lastResponse,"MUO")))
                                {
                                    result = 1;
                                }
                            }

                            if (!otherZone)
                            {
                                if (this.avr.remoteState.setName(7, RadioReplyParser.extractValueOrEmpty(this.lastResponse,"SLP")))
                                {
                                    result = 7;
                                }
                            }

                            if (this.avr.remoteState.setName(4, RadioReplyParser.parsePsMode(this.lastResponse)))
                            {
                                result = 4;
                            }
                            // Power is checked after mode and before TFAN. For a reply that
                            // changes both mute and power, result ends as 0 because power comes
                            // later.
                            if (this.avr.remoteState.setName(0, RadioReplyParser.extractValueOrEmpty(this.lastResponse,"PW")))
                            {
                                result = 0;
                            }

                            if (this.avr.remoteState.setName(6, RadioReplyParser.formatTfanFrequency(this.lastResponse)))
                            {
                                result = 6;
                            }



                            // This check comes last, so a slot count of 9 or more always reports
                            // 8, whatever else changed in the reply.
                            if (this.avr.slots[0].count >= 9)
                            {
                                this.avr.remoteState.setFlag(8, true);
                                this.avr.slots[0].pending = true;
                                result = 8;
                            }

                            // When no tracked value changed, the main handler gets no message,
                            // unlike the two listening handlers.
                            if (result == -1)
                            {
                                continue;
                            }
                            try
                            {
                                if (AppState.debugEnabled)
                                {
                                    AppState.log("STATUS_PWR     <" + avr.remoteState.getName(0) + ">");
                                    AppState.log("STATUS_MUSIC   <" + avr.remoteState.getName(4) + ">");
                                    AppState.log("STATUS_MUTE    <" + avr.remoteState.getName(1) + ">");
                                    AppState.log("STATUS_INPUT   <" + avr.remoteState.getName(3) + ">");
                                    AppState.log("STATUS_VOLUME  <" + avr.remoteState.getName(2) + ">");
                                    AppState.log("STATUS_TFAN    <" + avr.remoteState.getName(6) + ">");
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("REMOTECONTROL", "LogFunctions logAvrStateValues()" + e);
                            }
                            // Exactly one message is sent to handler per changed reply, carrying
                            // only the last changed id; its other values are read from
                            // remoteState.
                            BaseFunctions.sendMessage("STATUS_CHANGED", this.handler, result);
                            continue;
                        }
                        catch (Exception e)
                        {
                            Log.e("REMOTECONTROL", "TEH008" + e);
                            continue;
                        }
                    }
                    continue;
                }
                // Reached only when the thread has been interrupted.
                break;
            }
            this.closeStream();
        }
        catch (Exception e)
        {
            Log.e("REMOTECONTROL", "TEH004" + e);
        }
    }

    // --- Command setup and listener configuration ---
    public final void start(final AppState avr, final Handler handler, final Socket socket)
    {
        try
        {
            // A stopped reader ends after its current read, and one that failed may never clear
            // stopped: the new thread starts after the old one has ended, with stopped cleared.
            // The wait has no time limit, as an old thread still running would close the stream
            // that the new one reads.
            if (this.thread != null)
            {
                this.thread.join();
            }
            this.stopped = false;
            // These fields are written only after the old thread has ended, so that thread never
            // reads the new AppState or socket.
            this.avr = avr;
            this.handler = handler;
            this.socket = socket;
            this.startThread();
        }
        catch (Exception cause)
        {
            Log.e("REMOTECONTROL", "TEH001A" + cause);
        }
    }

    public final void setListening(final boolean b, final Handler mainHandler)
    {
        try
        {
            if (b)
            {
                // Turning listening on also puts the next read in command mode. Turning it off
                // clears the handler, so no later sound-setting message can go to a stale target.
                this.commandMode = true;
                this.listeningMain = true;
                this.mainHandler = mainHandler;
            }
            else
            {
                this.commandMode = false;
                this.listeningMain = false;
                this.mainHandler = null;
            }
        }
        catch (Exception cause)
        {
            Log.e("REMOTECONTROL", "TEH005" + cause);
        }
    }

    public final void setAltListening(final boolean b, final Handler altHandler)
    {
        try
        {
            if (b)
            {
                // Follows the same rules as setListening but for the zone-name group; both methods
                // write the same commandMode field, so whichever runs last decides it.
                this.commandMode = true;
                this.listeningAlt = true;
                this.altHandler = altHandler;
            }
            else
            {
                this.commandMode = false;
                this.listeningAlt = false;
                this.altHandler = null;
            }
        }
        catch (Exception cause)
        {
            Log.e("REMOTECONTROL", "TEH005A" + cause);
        }
    }

    public final void stop()
    {
        try
        {
            AppState.log(8, 81, null, 0);
            // Sets only the flag, with no interrupt and no socket close. The thread ends once its
            // current readResponse returns, which can take the pending wait of about 3 s plus a
            // read that lasts until a 300, 900 or 1200 ms gap.
            this.stopped = true;
        }
        catch (Exception cause)
        {
            Log.e("REMOTECONTROL", "TEH003" + cause);
            // If logging fails, the stream is closed from the calling thread, which also clears
            // the stopped flag set just before.
            this.closeStream();
        }
    }
}
