/*
 * Shows native time and date pickers and reports the user's choice back to Unity as
 * comma-separated text sent to the "NAT Data Bridge" object. It also fetches network time over
 * SNTP on a background task. The task shuffles five server names read from a manifest meta value
 * and asks each in turn through SNTPClient until one answers, then reports the time and server
 * name to Unity. SNTPClient keeps the result of its last successful request in its fields, so
 * getNtpTime must be read after requestTime returns true.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.unity3d.player.UnityPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import xyz.alneno.asynctaskssimplified.AsyncTaskSimplified;
import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

public class DateTime {

    //--------------------------------------------------------------------------------------------//
    //-- Date Picker -----------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------//

    public static void OpenHourPicker(final Activity unityMainActivity, String pTitle) {

        // Create a variable to store the Unity Main Activity Context:
        Activity unityContext = unityMainActivity;

        // Get current time from the device:
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        // The final true selects the 24-hour view, matching the 0-23 HOUR_OF_DAY start value.
        // Values are sent unpadded, so 9:05 arrives as "9,5".
        TimePickerDialog mTimePicker = new TimePickerDialog(unityContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                UnityPlayer.UnitySendMessage("NAT Data Bridge", "DateTime_HourPickerDone", selectedHour + "," + selectedMinute);
            }
        }, hour, minute, true);

        //Create and show the Time Picker dialog:
        mTimePicker.setTitle(pTitle);
        // Not cancelable, so the back key or an outside tap cannot dismiss the picker.
        mTimePicker.setCancelable(false);
        mTimePicker.show();

    }

    /**
     * pMinDate and pMaxDate are passed straight to DatePicker.setMinDate/setMaxDate, which take
     * milliseconds since the Unix epoch.
     */
    public static void OpenDatePicker(final Activity unityMainActivity, String pTitle, long pMinDate, long pMaxDate) {

        // Create a variable to store the Unity Main Activity Context:
        Activity unityContext = unityMainActivity;

        // Get current date from the device:
        final Calendar mcurrentDate = Calendar.getInstance();
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mYear = mcurrentDate.get(Calendar.YEAR);
        DatePickerDialog mDatePicker = new DatePickerDialog(unityContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // Calendar months are zero-based, so January arrives as 0 and is sent as 1, giving
                // "year,1,day".
                UnityPlayer.UnitySendMessage("NAT Data Bridge","DateTime_DatePickerDone", selectedyear + "," + (selectedmonth+1) + "," + selectedday);
            }
        }, mYear, mMonth, mDay);

        // Setup Maximum and Minimum selectable dates on the Date Picker:
        mDatePicker.getDatePicker().setMinDate(pMinDate);
        mDatePicker.getDatePicker().setMaxDate(pMaxDate);

        //Create and show the Date Picker dialog:
        mDatePicker.setTitle(pTitle);
        mDatePicker.setCancelable(false);
        mDatePicker.show();

    }

    //--------------------------------------------------------------------------------------------//
    //-- DateTime Operations ---------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------//

    public static void LoadCurrentTimeOfNTP(final Context pContext) {

        // Initialize the AsyncTaskSimplified:
        // After this operation ends, an UMessage will be sent to Unity.
        new AsyncTaskSimplified(pContext, new AsyncTaskSimplified.Listener() {

            @Override
            public void onStartTask_RunMainThread(Context myContext, String[] args) {
                // Task started in Main Thread (Usually used to initialize Progress Bars)
            }

            @Override
            public String[] onExecuteTask_RunBackground(Context myContext, String[] args, AsyncTaskSimplified.ThreadTools pThreadTools) {

                // Create a new SNTPClient instance:
                SNTPClient myTimeClient = new SNTPClient();

                // Request the NTP time to the remote server:
                long ObtainedTime = -1;
                String ServerName = "";
                // The meta value must hold at least five "!!"-separated names or the indexing
                // below throws; entries past the fifth are ignored.
                String[] ntpArray = GLOBAL.GetManifestMetaValue(myContext, "ntpServers").split("!!");
                List<String> ntpServersList = new ArrayList<>();
                ntpServersList.add(ntpArray[0]);
                ntpServersList.add(ntpArray[1]);
                ntpServersList.add(ntpArray[2]);
                ntpServersList.add(ntpArray[3]);
                ntpServersList.add(ntpArray[4]);
                // Shuffling makes each call try the servers in a different order.
                Collections.shuffle(ntpServersList);

                // Parse the array of NTP servers:

                for (int i = 0; i < ntpServersList.size(); i++) {

                    // 5000 ms is the socket receive timeout per server. If every server fails,
                    // ObtainedTime stays -1 and ServerName stays empty.
                    if(myTimeClient.requestTime(ntpServersList.get(i), 5000)) {
                        // Get the result and end the ForLoop, if the result was positive:
                        ObtainedTime = myTimeClient.getNtpTime();
                        ServerName = ntpServersList.get(i);
                        Log.w("NATLibrary", "The time was obtained from the NTP server " + "\"" + ntpServersList.get(i) + "\"" + " successfully! Time is: " + ObtainedTime);
                        break;
                    }
                    // Try with the next NTP server, if the last one did not allow us to get the time:
                    else {
                        Log.w("NATLibrary", "There was an error getting the time from the NTP server " + "\"" + ntpServersList.get(i) + "\"" + ". Trying with the next NTP server on the list...");
                        continue;
                    }

                }

                // Pass the Obtained Time as a string over the STRING ARRAY result:
                String[] myMessageArray = {String.valueOf(ObtainedTime), ServerName};
                return myMessageArray;

            }

            @Override
            public void onNewProgress_RunMainThread(Context myContext, String currentProgressMessage) {
                // While the task is being executed, new messages can be delivered.
            }

            // Joins the two result entries with a comma, e.g. "-1," when no server answered.
            @Override
            public void onDoneTask_RunMainThread(Context myContext, String[] resultDataPack) {
                // Task ended in Main Thread
                UnityPlayer.UnitySendMessage("NAT Data Bridge","DateTime_DoneNTPRequest", resultDataPack[0] + "," + resultDataPack[1]);
            }

        }, new String[0]).Execute(AsyncTaskSimplified.ExecutionMode.ExecutorServiceThreadSingle);

    }

    /**
     * elapsedRealtime is monotonic and keeps counting through deep sleep, so changes to the wall
     * clock do not affect it.
     */
    public static long GetElapsedRealtimeSinceBoot() {
        return SystemClock.elapsedRealtime(); //Using this we can get the time in milliseconds since the last device boot (time since then we have the battery powering the dispositive).
    }

    /**
     * Minimal SNTP client: one blocking request per requestTime call, with the results stored in
     * the fields below.
     */
    public static class SNTPClient {

        private static final String TAG = "SNTPClient";

        private static final int NTP_PORT = 123;
        private static final int NTP_MODE_CLIENT = 3;
        private static final int NTP_VERSION = 3;

        private static final int NTP_PACKET_SIZE = 48;

        /**
         * Byte offsets of the 8-byte NTP timestamps inside the 48-byte packet.
         */
        private static final int REFERENCE_TIME_OFFSET = 16;
        private static final int ORIGINATE_TIME_OFFSET = 24;
        private static final int RECEIVE_TIME_OFFSET = 32;
        private static final int TRANSMIT_TIME_OFFSET = 40;

        /**
         * Seconds between the NTP epoch (1900) and the Unix epoch (1970): 70 years of 365 days
         * plus 17 leap days = 25567 days × 86400 = 2,208,988,800.
         */
        private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        /**
         * Server-corrected Unix time in ms, as of the moment the response arrived.
         */
        private long mNtpTime;

        /**
         * elapsedRealtime at that same moment, so a later time can be derived as mNtpTime plus the
         * elapsedRealtime that has passed since.
         */
        private long mNtpTimeReference;

        private long mRoundTripTime;

        public SNTPClient() {
        }

        public boolean requestTime(String ntpServerHost, int timeoutInMillis) {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(timeoutInMillis);

                InetAddress address = InetAddress.getByName(ntpServerHost);

                byte[] buffer = new byte[NTP_PACKET_SIZE];

                DatagramPacket request = new DatagramPacket(buffer,
                        buffer.length, address, NTP_PORT);

                // 3 | (3 << 3) = 27: leap indicator 0, version 3, mode 3 (client).
                buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

                // Wall-clock time goes into the packet, but the monotonic reading is used to time
                // the round trip, so a clock change during the wait does not distort it.
                long requestTicks = System.currentTimeMillis();
                long requestTicks_Monotonic = SystemClock.elapsedRealtime();
                writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

                socket.send(request);

                // The reply reuses the request buffer, so the originate field read back is the
                // server's echo of the transmit stamp written above.
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);

                socket.receive(response);

                long responseTicks = SystemClock.elapsedRealtime();
                long roundTripTime = responseTicks - requestTicks_Monotonic;
                // Wall-clock time at arrival, estimated as send time plus the monotonic round
                // trip.
                long responseTicks_Estimated = requestTicks + roundTripTime;

                long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
                long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
                long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

                // Standard NTP offset. Example: originate 1000, receive 1600, transmit 1610,
                // arrival 1100 gives ((600) + (510)) / 2 = 555, so ntpTime = 1655.
                long clockOffset =
                        ((receiveTime - originateTime) + (transmitTime - responseTicks_Estimated))/2;
                long ntpTime = responseTicks_Estimated + clockOffset;

                mNtpTime = ntpTime;
                mNtpTimeReference = responseTicks;
                // Subtracts the server's hold time; with the example above, 100 - 10 = 90 ms.
                mRoundTripTime = roundTripTime - (transmitTime - receiveTime);

            } catch (Exception e) {
                // Any failure (DNS, timeout, I/O) returns false and leaves the fields from the
                // previous success untouched; finally still closes the socket.
                return false;
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }

            return true;
        }

        /**
         * Returns 0 until a request has succeeded.
         */
        public long getNtpTime() {
            return mNtpTime;
        }

        public long getNtpTimeReference() {
            return mNtpTimeReference;
        }

        public long getRoundTripTime() {
            return mRoundTripTime;
        }

        /**
         * Reads a big-endian unsigned 32-bit value; each signed byte is mapped to 0-255, e.g. byte
         * -1 becomes 127 + 128 = 255.
         */
        private long read32(byte[] buffer, int offset) {
            int i0 = buffer[offset];
            int i1 = buffer[offset+1];
            int i2 = buffer[offset+2];
            int i3 = buffer[offset+3];
            i0 = ((i0 & 0x80) == 0x80) ? (i0 & 0x7F) + 0x80 : i0;
            i1 = ((i1 & 0x80) == 0x80) ? (i1 & 0x7F) + 0x80 : i1;
            i2 = ((i2 & 0x80) == 0x80) ? (i2 & 0x7F) + 0x80 : i2;
            i3 = ((i3 & 0x80) == 0x80) ? (i3 & 0x7F) + 0x80 : i3;
            return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
        }

        /**
         * Converts the NTP seconds.fraction format to Unix ms; a fraction of 0x80000000 gives
         * 2147483648 × 1000 / 2^32 = 500 ms.
         */
        private long readTimeStamp(byte[] buffer, int offset) {
            long seconds = read32(buffer, offset);
            long fraction = read32(buffer, offset + 4);
            return ((seconds - OFFSET_1900_TO_1970) * 1000)
                    + ((fraction * 1000L) / 0x100000000L);
        }

        /**
         * Inverse of readTimeStamp. For time 1500, seconds = 1 and milliseconds = 500; the epoch
         * offset is added and the fraction becomes 0x80000000.
         */
        private void writeTimeStamp(byte[] buffer, int offset, long time) {
            long seconds = time / 1000L;
            long milliseconds = time - seconds * 1000L;
            seconds += OFFSET_1900_TO_1970;

            buffer[offset++] = (byte)(seconds >> 24);
            buffer[offset++] = (byte)(seconds >> 16);
            buffer[offset++] = (byte)(seconds >> 8);
            buffer[offset++] = (byte)(seconds >> 0);

            long fraction = milliseconds * 0x100000000L / 1000L;
            buffer[offset++] = (byte)(fraction >> 24);
            buffer[offset++] = (byte)(fraction >> 16);
            buffer[offset++] = (byte)(fraction >> 8);

            // The lowest byte is filled with a random value instead of the fraction's low byte.
            buffer[offset] = (byte)(Math.random() * 255.0);

        }
    }

}
