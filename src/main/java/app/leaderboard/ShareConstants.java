package app.leaderboard;

/**
 * Class for keeping global variables
 */
public class ShareConstants {

    /**
     * Both codes are mutable statics; keep the two values distinct.
     */
    public static int FIRST_CODE = 19;



    public static int SECOND_CODE = 20;

}
