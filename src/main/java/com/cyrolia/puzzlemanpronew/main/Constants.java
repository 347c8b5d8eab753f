/*
 * Holds shared values for piece sizes, rotation and animation timing, plus screen and game sizes
 * that are filled in at runtime, and a formatter that turns milliseconds into an hh:mm:ss string.
 */
package com.cyrolia.puzzlemanpronew.main;

public class Constants {
    public static final float SIZE_MULT_1 = 1.6f;
    public static final float SIZE_MULT_2 = 1.8f;
    public static final int TAMANY_FICHA = 100;
    public static final int TAMANY_FICHA2 = 50;

    public static final int TAMANY_INTERIOR = 66;

    /**
     * Paired by index, each (X, Y) entry is one of four unit directions: (-1,0), (0,1), (1,0),
     * (0,-1).
     */
    public static final float[] vecRotacioX = {-1, 0, 1, 0};
    public static final float[] vecRotacioY = {0, 1, 0, -1};

    public static final int ACTIVITY_RESULT_SELECT_IMAGE = 3;
    public static final String OWN_COLLECTION_ID = "000";

    public static final int DURACIO_MOSTRA = 2000;
    public static final int DURACIO_FINISH = 2000;
    public static final int DURACIO_ANIMACIO = 1000;
    /**
     * This is integer division: 1000 / 50 is 20, stored as 20.0f.
     */
    public static final float DURACIO_JOIN = DURACIO_ANIMACIO / 50;

    // Real physical resolution
    public static int DEVICE_WIDTH;
    public static int DEVICE_HEIGHT;

    // Size used by the game to render the puzzle
    public static int GAME_WIDTH;
    public static int GAME_HEIGHT;

    /**
     * Pads only single digits: 7 gives "07", while 123 stays "123".
     */
    private static String addZeros(long val) {
        if (val < 10)
            return "0" + val;
        else
            return "" + val;
    }

    public static String getTimeStr(long time) {

        String secondsString;
        String minutesString;
        String hoursString;

        // 3725500 ms is 3725 s, so 3725 % 60 = 5, 3725 % 3600 / 60 = 2 and 3725 / 3600 = 1, giving
        // "01:02:05". A negative time prints as "00:00:00", and hours have no cap, so 100 hours
        // print as three digits.
        long seconds = time / 1000;
        if (seconds < 0) {
            seconds = 0;
        }

        secondsString = addZeros(seconds % 60);
        minutesString = addZeros(seconds % 3600 / 60);
        hoursString = addZeros(seconds / 3600);

        return hoursString + ":" + minutesString + ":" + secondsString;
    }

}
