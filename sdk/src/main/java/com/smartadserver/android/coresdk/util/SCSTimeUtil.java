package com.smartadserver.android.coresdk.util;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util class.
 */
public class SCSTimeUtil {

    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------
    private static final int NUMBER_OF_SECONDS_PER_HOUR = 3600;
    private static final int NUMBER_OF_SECONDS_PER_MINUTES = 60;
    private static final int NUMBER_OF_MILLISECONDS_PER_SECOND = 1000;

    /**
     * Helper class to ease storing time as a an object.
     */
    static class TimeTuple {

        // ---------------------------------------------------------------------------------------------
        // Public API
        // ---------------------------------------------------------------------------------------------
        /**
         * Constructor.
         * @param h one hour unit.
         * @param m one minute unit.
         * @param s one second unit.
         */
        TimeTuple(long h, long m, long s){
            hours = h;
            minutes = m;
            seconds = s;
        }

        @SuppressWarnings("WeakerAccess")
        long hours = 0;

        @SuppressWarnings("WeakerAccess")
        long minutes = 0;

        @SuppressWarnings("WeakerAccess")
        long seconds = 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Parser
    // ---------------------------------------------------------------------------------------------
    public enum TimeOffsetType {
        PERCENTAGE,
        DURATION,
        INVALID
    }

    /**
     * Returns the type of the input time offset.
     *
     * @param timeOffsetString is the offset expressed as a String
     *                         SCSTimeUtil.TimeOffsetType the offset type (percentage or duration with or without milliseconds)
     * @return PERCENTAGE, DURATION, or INVALID.
     */
    @NonNull
    public static TimeOffsetType timeOffsetType (@Nullable String timeOffsetString){
        // The duration of 1 only checks the format. Any valid percentage then gives 0 or 1, never
        // -1.
        if (timeOffsetString == null || timeOffsetString.isEmpty()) {
            return TimeOffsetType.INVALID;
        }

        if (parsePercentageTimeOffset(timeOffsetString, 1) != -1) {
            return TimeOffsetType.PERCENTAGE;
        }

        if (parseDurationTimeOffset(timeOffsetString) != -1) {
            return TimeOffsetType.DURATION;
        }

        return TimeOffsetType.INVALID;
    }

    /**
     * Parses the string representation of a time offset using the Video Ad Serving Template (VAST) spec.
     *
     * @param timeOffsetString is the offset expressed as a String
     * @param duration         the video duration
     * @return the absolute time in msec
     */
    public static int parseTimeOffset(@Nullable String timeOffsetString, long duration) {
        // Returns -1 for null, empty or unparseable input. Percentage is tried first, so "25%"
        // with duration 20000 gives 5000 ms.
        if (timeOffsetString == null || timeOffsetString.isEmpty()) {
            return -1;
        }

        // parse percentage
        int time = parsePercentageTimeOffset(timeOffsetString, duration);
        if (time != -1) {
            return time;
        }

        // parse as a duration offset
        time = parseDurationTimeOffset(timeOffsetString);
        if (time != -1) {
            return time;
        }

        // unknown
        return -1;
    }

    /**
     * Tries to parse the given string as a percentage time offset
     *
     * @param timeOffsetString the offset expressed as a String
     * @param duration         the video duration
     * @return the absolute time in msec
     */
    public static int parsePercentageTimeOffset(@NonNull String timeOffsetString, long duration) {

        try {
            // Only values from 0 to 100 with a positive duration are accepted; anything else
            // returns -1.
            if ((timeOffsetString.endsWith("%")) && (duration > 0)) {
                // remove percentage sign and parse value
                timeOffsetString = timeOffsetString.substring(0, timeOffsetString.length() - 1);
                double percentageValue = Double.parseDouble(timeOffsetString);
                if (percentageValue < 0 || percentageValue > 100) {
                    return -1;
                }

                // scale offset according to video duration
                return (int) ((duration * percentageValue) / 100);
            } else {
                return -1;
            }

        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Tries to parse the given string as a duration time offset
     *
     * @param timeOffsetString the offset expressed as a String
     * @return the absolute time in msec
     */
    @SuppressLint("SimpleDateFormat")
    public static int parseDurationTimeOffset(@NonNull String timeOffsetString) {

        try {
            // try parsing as a value in sec
            return (int) (Double.parseDouble(timeOffsetString) * NUMBER_OF_MILLISECONDS_PER_SECOND);
        } catch (NumberFormatException ignored) {

            // how many character are in the milliseconds part of the string ?
            int msSeparatorIndex = timeOffsetString.indexOf('.');
            if (msSeparatorIndex < 0) {
                msSeparatorIndex = timeOffsetString.length();
                timeOffsetString += ".";
            }

            // SimpleDateFormat reads SSS as a millisecond count, so ".5" would mean 5 ms. The
            // fraction is first set to exactly three digits: "00:01:05.5" becomes "00:01:05.500",
            // a missing fraction becomes ".000", and "01.12345" is cut to "01.123".
            int numberOfZerosToAdd = 3 - (timeOffsetString.length() - 1 - msSeparatorIndex);
            // add zeros until milliseconds represent three characters
            for (int i = 0; i < numberOfZerosToAdd; i++) {
                timeOffsetString += "0";
            }

            // remove extra milliseconds
            timeOffsetString = timeOffsetString.substring(0, msSeparatorIndex + 4);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

            // Non-lenient, so out-of-range fields such as 61 minutes are rejected instead of
            // rolled over.
            sdf.setLenient(false);
            Date referenceDate;
            try {
                // Both dates use the same formatter and time zone, so their difference is the
                // offset in ms whatever the device zone. For example, "00:01:05.500" gives 65500.
                referenceDate = sdf.parse("00:00:00.000");
            } catch (ParseException e) {
                return -1;
            }
            Date offsetDate;
            try {
                offsetDate = sdf.parse(timeOffsetString);
            } catch (ParseException e) {
                // try hours free format
                sdf = new SimpleDateFormat("mm:ss.SSS");
                try {
                    offsetDate = sdf.parse(timeOffsetString);
                } catch (ParseException ignored1) {
                    return -1;
                }
            }

            if (offsetDate != null && referenceDate != null) {
                return (int) (offsetDate.getTime() - referenceDate.getTime());
            }
        }

        return -1;
    }


    // ---------------------------------------------------------------------------------------------
    // Duration related util
    // ---------------------------------------------------------------------------------------------

    @NonNull
    static TimeTuple timeTupleFromDuration(long duration){
        // Input is in ms and is truncated to whole seconds, so 3725999 gives 1 h, 2 min, 5 s.
        long secondsDuration = duration / NUMBER_OF_MILLISECONDS_PER_SECOND;

        long hours = (secondsDuration / NUMBER_OF_SECONDS_PER_HOUR);
        long minutes = ((secondsDuration % NUMBER_OF_SECONDS_PER_HOUR) / NUMBER_OF_SECONDS_PER_MINUTES);
        long seconds = ((secondsDuration % NUMBER_OF_SECONDS_PER_HOUR) % NUMBER_OF_SECONDS_PER_MINUTES);

        return new TimeTuple(hours, minutes, seconds);
    }

    /**
     * Returns a String representation of the given duration padded with zeros
     *
     * @param duration       the duration value
     * @param numberOfDigits the number of digits to represent the duration (left-padded with zeros)
     * @return the string representation of the duration
     */
    @Nullable
    static String paddedStringDuration(long duration, int numberOfDigits){

        // nothing to do with negative duration
        if (duration < 0) {
            return null;
        }

        String stringDuration = String.valueOf(duration);
        // Returns null when the value has more digits than requested: (5, 2) gives "05" and (123,
        // 2) gives null.
        int paddingSize = numberOfDigits - stringDuration.length();
        if (paddingSize < 0) {
            return null;
        }

        // A new char array holds only '\0' characters, which are replaced by '0' to build the pad.
        String pad = new String(new char[paddingSize]).replace("\0", "0");
        return pad + stringDuration;
    }

    /**
     * Returns a String representation of the given duration time.
     *
     * @param duration the duration time in msec
     * @return a string representation of the time
     */
    @Nullable
    public static String timeRepresentationFromDuration(long duration) {

        // nothing to do with negative duration
        if (duration < 0) {
            return null;
        }

        long secondsDuration = duration / NUMBER_OF_MILLISECONDS_PER_SECOND;

        TimeTuple timeTuple = timeTupleFromDuration(duration);
        String m = paddedStringDuration(timeTuple.minutes, 2);
        String s = paddedStringDuration(timeTuple.seconds, 2);

        // Hours appear only from one hour up, so 65000 gives "01:05" and 3725000 gives "01:02:05".
        if (secondsDuration < NUMBER_OF_SECONDS_PER_HOUR) {
            if (m != null && s != null) {
                return m + ":" + s;
            }
        } else {
            String hh = paddedStringDuration(timeTuple.hours,2);
            if (m != null && s != null) {
                return hh + ":" + m + ":" + s;
            }
        }

        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // VAST macros
    // ---------------------------------------------------------------------------------------------

    /**
     * Return a timestamp compatible with VAST macros
     *
     * @return timestamp string
     */
    public static String timestampForVastMacro() {
        // Uses local time, millisecond precision and a numeric zone offset such as +0100.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault());
        Date now = new Date();
        return formatter.format(now);
    }
}
