/*
 * Id of the current run of the app's actions, stamped on aspect check contexts so that the
 * checks of one run can be told apart; it is made once per process.
 */
package registry;

import java.util.UUID;

public class RunId {
    private static final String CURRENT_ID = UUID.randomUUID().toString();

    public static String getCurrentId() {
        return CURRENT_ID;
    }
}
