/*
 * Combo box model that inserts each added element in case-insensitive order of its toString text
 * and keeps TTransType.ttNone at the front.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;

import javax.swing.DefaultComboBoxModel;

public final class SortedComboBoxModel extends DefaultComboBoxModel {
    @SuppressWarnings("rawtypes")
    @Override
	public final void addElement(Object element) {
        int insertionPoint;
        if ((insertionPoint = getSize()) > 0) {
            if (element == TTransType.ttNone) {
                super.insertElementAt(element, 0);
                return;            
            }    
            String s = element.toString();            
            // The new element goes before the first element whose text sorts after it, with ttNone
            // skipped; equal names go after existing ones. Adding "b" to [ttNone, "a", "c"]
            // inserts it at index 2.
            for (int i = 0; i < insertionPoint; ++i) {
                Object t;
                String u = (t = getElementAt(i)).toString();
                int comp = u.compareToIgnoreCase(s);
                if (comp > 0 && t != TTransType.ttNone) {
                    super.insertElementAt(element, i);
                    return;
                }
            }
        }
        super.addElement(element);
    }
}
