/*
 * Orders ScreenControl items by comparing their toString text with String.compareTo, which is
 * case-sensitive; the combo model uses it to sort its item cache.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.util.Comparator;

final class ScreenControlComparator implements Comparator
{
   private ScreenControlComboModel owner;

   ScreenControlComparator(ScreenControlComboModel _owner)
   {
      owner = _owner;
   }

   public final int compare(Object o1, Object o2)
   {
      // Both arguments must be ScreenControl, or the cast throws ClassCastException.
      ScreenControl sel1 = (ScreenControl) o1;
      ScreenControl sel2 = (ScreenControl) o2;

      // sort by display text
      return sel1.toString().compareTo(sel2.toString());
   }
}
