package stat.heaterlibrary.Bin;

/**
 * One temperature block of the program: its id (the byte stored per hour), its images and the
 * colour the rulers draw it in.
 */
public class UiBin {
    private int id;
    private String name;
    private int off_image;
    private int on_image;
    private int color;

    public UiBin(int id, String name, int off_image, int on_image, int color) {
        this.id = id;
        this.name = name;
        this.off_image = off_image;
        this.on_image = on_image;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public int getOff_image() {
        return off_image;
    }

    public int getOn_image() {
        return on_image;
    }

    public int getColor() {
        return color;
    }
}
