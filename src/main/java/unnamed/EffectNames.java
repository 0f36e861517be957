package unnamed;

import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

/** The entries of the editor's effect list. */
public class EffectNames {
    /** Positions 0 to 33 are the effects, in EffectFragment's numbering. */
    public static String[] names = new String[EffectFragment.EFFECT_COUNT];

    static {
        for (int i = 0; i < names.length; i++) {
            names[i] = "Effect " + (i + 1);
        }
    }
}
