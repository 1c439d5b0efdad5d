package unnamed;

public final class MapEvent {

    public String title;
    public String description;
    public byte kind;
    public Collision area;
    public int priority;
    private byte remaining = 1;
    public byte flags = 0;
    public String[][] texts;
    public boolean enabled;
    public String[][][] variants;

    public MapEvent(String title, String description, byte kind, int ex,
            int ey, int ew, int eh, int priority, byte remaining, byte flags,
            String[][] texts, String[][][] variants) {
        this.enabled = true;
        this.variants = null;
        this.title = title;
        this.description = description;
        this.kind = kind;
        this.area = new Collision(ex, ey, ew, eh);
        this.priority = priority;
        this.remaining = remaining;
        this.flags = flags;
        this.texts = texts;
        this.variants = variants;
    }

    public final byte decrementRemaining() {
        return --this.remaining;
    }
}
