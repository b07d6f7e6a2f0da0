/*
 * Stand-in for the vendor multi-SIM SMS manager android.telephony.MSimSmsManager that some
 * dual-SIM ROMs ship in their framework; on such a ROM the framework's own class is loaded instead
 * of this one. The dual-SIM models only look for its default instance.
 */
package android.telephony;

public class MSimSmsManager {

    private static final MSimSmsManager DEFAULT = new MSimSmsManager();

    public static MSimSmsManager getDefault() {
        return DEFAULT;
    }
}
