/*
 * Sorts String elements alphabetically, ignoring case. Any other element type fails the cast with
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
         @Override
         public final int compare(Object o1, Object o2)
         {
          String name1 = (String) o1;
          String name2 = (String) o2;
          return name1.compareToIgnoreCase(name2);
         }
}
