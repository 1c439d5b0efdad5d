/*
 * Holds one map trigger: a Collision area, a kind, a delay, facing and its script data, plus a use
 * counter that consume decrements.
 */
package unnamed;

public final class MapEvent {

    public String id;
    public String description;
    public byte kind;
    public Collision area;
    public int delay;
    /**
     * Defaults to 1, so the first consume returns 0 unless the constructor passes another count.
     */
    private byte remaining = 1;
    public byte facing = 0;
    public String[][] script;
    public boolean enabled;
    public String[][][] scriptData;

    public MapEvent(String id, String description, byte kind, int ex,
            int ey, int ew, int eh, int delay, byte remaining, byte facing,
            String[][] script, String[][][] scriptData) {
        this.enabled = true;
        this.scriptData = null;
        this.id = id;
        this.description = description;
        this.kind = kind;
        this.area = new Collision(ex, ey, ew, eh);
        this.delay = delay;
        this.remaining = remaining;
        this.facing = facing;
        this.script = script;
        this.scriptData = scriptData;
    }

    /**
     * Decrements first and returns the new count: a remaining of 2 returns 1, then 0.
     */
    public final byte consume() {
        return --this.remaining;
    }
}
