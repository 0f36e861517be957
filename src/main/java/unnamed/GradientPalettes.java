/*
 * Static factories for the colours a text can use. Each gradient method builds a new array of
 * Android ARGB colour ints, and getSolidColors builds a new list of twelve. Every call makes a
 * fresh array or list, so a caller may change what it gets without affecting any other caller.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;

/** The colours a text can take: the gradients, named by their colours, and the solid colours. */
public class GradientPalettes {

    public static int[] rainbowColors() {
        // Seven entries here; every other gradient method returns two.
        return new int[]{0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0};
    }

    public static int[] yellowOrangeColors() {
        return new int[]{0xFFFFEB3B, 0xFFFF9800};
    }

    public static int[] redBlueColors() {
        return new int[]{0xFFF44336, 0xFF2196F3};
    }

    public static int[] orangePinkColors() {
        return new int[]{0xFFFF9800, 0xFFE91E63};
    }

    public static int[] tealGreyColors() {
        return new int[]{0xFF009688, 0xFF9E9E9E};
    }

    public static int[] cyanBlueColors() {
        return new int[]{0xFF00BCD4, 0xFF2196F3};
    }

    public static int[] yellowGreenColors() {
        return new int[]{0xFFFFEB3B, 0xFF4CAF50};
    }

    public static int[] ltBlueGreenColors() {
        return new int[]{0xFF03A9F4, 0xFF4CAF50};
    }

    public static int[] dpOrangeBlueGreyColors() {
        return new int[]{0xFFFF5722, 0xFF607D8B};
    }

    public static int[] dpOrangePurpleColors() {
        return new int[]{0xFFFF5722, 0xFF9C27B0};
    }

    public static int[] tealPinkColors() {
        return new int[]{0xFF009688, 0xFFE91E63};
    }

    public static int[] purpleOrangeColors() {
        return new int[]{0xFF9C27B0, 0xFFFF9800};
    }

    public static int[] tealLightBlueColors() {
        return new int[]{0xFF009688, 0xFF03A9F4};
    }

    public static int[] cyanLightGreenColors() {
        return new int[]{0xFF00BCD4, 0xFF8BC34A};
    }

    public static ArrayList<Integer> getSolidColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        // Platform constants and literal ARGB values are mixed here. Their order in this array is
        // the order of the returned list.
        int[] values = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.GRAY, 0xFF795548};
        // Each int is boxed into an Integer as it is added, because an ArrayList can't hold
        // primitives.
        for (int value : values) {
            colors.add(value);
        }
        return colors;
    }
}
