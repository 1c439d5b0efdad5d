/*
 * Queues floating number effects. add accepts kinds 0 to 3 and ignores any other kind; paintAll
 * draws each effect every frame and drops it once it reports itself invisible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectList
{

    public EffectList()
    {
        effects = new Vector();
    }

    public final void add(byte kind, byte style, int value, int x, int y)
    {
        switch(kind)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            // Negative amounts are clamped to zero before display.
            if(value < 0)
                value = 0;
            effects.addElement(new FloatingNumber(kind, x, y, value, style));
            break;

        default:
            return;
        }
    }

    public final void paintAll(Graphics g)
    {
        for(int i = 0; i < effects.size(); i++)
        {
            current = (FloatingNumber)effects.elementAt(i);
            current.paint(g);
            // Decrementing i after a removal keeps the loop from skipping the element that shifts
            // into this slot.
            if(!current.visible)
                effects.removeElementAt(i--);
        }

    }

    private Vector effects;
    private FloatingNumber current;
}
