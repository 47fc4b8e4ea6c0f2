package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

/**
 * An static leaf element representing document content.
 *
 */
public final class StaticLeafElement extends AbstractDocument.AbstractElement {

    /**
     * Creates a new StaticLeafElement.
     *
     * @param parent    the parent element
     * @param original  the Element to make a static copy of
     */
    public StaticLeafElement(InputModel doc, Element parent,
                             Element original)
    {
        // AbstractElement is an inner class of AbstractDocument, so the enclosing document is
        // given through doc.super.
        doc.super(parent, null);
        this.document = doc;
        // Offsets are copied once and stay fixed even if the original element later moves.
        p0 = original.getStartOffset();
        p1 = original.getEndOffset();
    }

    public StaticLeafElement(InputModel doc, Element parent, int p0, int p1) {
        doc.super(parent, null);
        this.document = doc;
        // Negative starts are clamped to 0 and an end before the start is clamped to the start;
        // for example (-3, -5) becomes (0, 0).
        this.p0 = (p0 >= 0) ? p0 : 0;
        this.p1 = (p1 >= this.p0) ? p1 : this.p0;
    }

    public String toString() {
        return "StaticLeafElement(" + getName() + ") "
                + p0 + "," + p1 + "\n";
    }

    public int getStartOffset()
    {
        return this.p0;
    }

    public int getEndOffset() {
        return this.p1;
    }

    /**
     * Gets the element name.
     * @return the element name
     */
    public String getName() {
        String nm = super.getName();
        if (nm == null) {
            nm = "content";
        }
        return nm;
    }

    /**
     * Gets the child element index closest to the given model offset.
     * @param pos the offset >= 0
     * @return -1, since a leaf has no children
     */
    public int getElementIndex(int pos) {
        return -1;
    }

    /**
     * Returns a child element.
     * @param index the child index
     * @return null, since a leaf has no children
     */
    public Element getElement(int index) {
        return null;
    }

    /**
     * Gets the number of child elements contained by the element.
     * @return the number of child elements >= 0
     */
    public int getElementCount() {
        return 0;
    }

    /**
     * Returns true, since this element represents content.
     * @return true
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * Returns false, since the content elements do not allow children.
     * @return false
     */
    public boolean getAllowsChildren() {
        return false;
    }

    // no children, returns null
    public Enumeration children() {
        return null;
    }

    /**
     * Serialization support.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // p0 and p1 are written after the default fields, and readObject must read them back in
        // the same order.
        s.defaultWriteObject();
        s.writeInt(p0);
        s.writeInt(p1);
    }

    /**
     * Serialization support.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        p0 = s.readInt();
        p1 = s.readInt();
    }

    private int p0;
    private int p1;
    private InputModel document;
}
