package unnamed;

import java.util.ArrayList;

public class ShapeStore {
    /** The photos on the editor's canvas, in the order they were added. */
    public static ArrayList<ShapeData> shapes = new ArrayList<>();
}
