package unnamed;

/** The entries of the editor's effect list. */
public class ebm {
    /** Positions 0 to 33 are the effects, in EffectFragment's numbering. */
    public static String[] a = new String[34];

    static {
        for (int i = 0; i < a.length; i++) {
            a[i] = "Effect " + (i + 1);
        }
    }
}
