package unnamed;

import java.util.ArrayList;

public class efg {
    /** The photos on the editor's canvas, in the order they were added. */
    public static ArrayList<eeo> b = new ArrayList<>();
}
