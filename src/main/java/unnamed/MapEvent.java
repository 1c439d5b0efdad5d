package unnamed;

public final class MapEvent {

    public String name;
    public String description;
    public byte kind;
    public Collision area;
    public int cost;
    private byte remaining = 1;
    public byte rank = 0;
    public String[][] labels;
    public boolean enabled;
    public String[][][] extras;

    public MapEvent(String title, String description, byte kind, int ex,
            int ey, int ew, int eh, int priority, byte remaining, byte flags,
            String[][] texts, String[][][] variants) {
        this.enabled = true;
        this.extras = null;
        this.name = title;
        this.description = description;
        this.kind = kind;
        this.area = new Collision(ex, ey, ew, eh);
        this.cost = priority;
        this.remaining = remaining;
        this.rank = flags;
        this.labels = texts;
        this.extras = variants;
    }

    public final byte consume() {
        return --this.remaining;
    }
}
