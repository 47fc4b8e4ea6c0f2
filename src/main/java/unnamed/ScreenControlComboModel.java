package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.jni.screens.ScreenManager.Listener;
import com.selrimex.mt.jni.screens.ScreenManager.GlobalScreenControlListener;
import com.selrimex.mt.swing.Constants;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box model listing the controls of all screens, or only those of the screen
 * selected in a screen combo box.
 */
public final class ScreenControlComboModel implements Screen.Listener,
      GlobalScreenControlListener, Listener, ItemListener, ComboBoxModel
{
   /**
    * dummy placeholder
    */
   public static final ScreenControl PLACEHOLDER_CONTROL = new ScreenControl(-1, -1);

   /**
    * shown in the list for an index that matches no control
    */
   private static final String ITEM_INVALID_TEXT = "(invalid)";

   /**
    * Current selection; a control, the placeholder, null, or with an editable model any object
    * passed to setSelectedItem.
    */
   private Object m_selectedItem;


   /**
    * if not null, then we are listening to this combo box for selection changes in the
    * current screen, in which case we can filter our items based on the screen
    */
   private JComboBox m_screenComboBox;

   /**
    * Sorted control list served while m_cachedItems is true; holds the placeholder first only
    * until the sort, which orders it by its display text like any control.
    */
   private ArrayList m_items;
   /**
    * Created on the first addListDataListener call; the screen listeners are registered only while
    * this list is non-empty.
    */
   private List m_listDataListeners;
   private boolean m_hasPlaceholder;
   /**
    * if true, any item may be selected, not only controls of the list
    */
   private boolean m_editable;
   /**
    * When false, items are computed live from the screen manager on every getSize and getElementAt
    * call instead of from m_items.
    */
   private boolean m_cachedItems = true;// serve items from the sorted cache

   /**
    * The useEmptyString argument is ignored here: this constructor always uses a placeholder and
    * is never editable.
    */
   public ScreenControlComboModel(boolean useEmptyString, JComboBox screenComboBox)
   {
      this(true, false, screenComboBox);
   }

   public ScreenControlComboModel(boolean useEmptyString, boolean editable, JComboBox screenComboBox)
   {
      m_selectedItem = PLACEHOLDER_CONTROL;
      m_items = new ArrayList(0);

      // without a placeholder, start with an empty string (editable)
      // or with no selection

      m_hasPlaceholder = useEmptyString;
      m_editable = editable;
      m_screenComboBox = screenComboBox;
      if (!useEmptyString)
      {
         if (editable)
         {
            m_selectedItem = "";
         }
         else
         {
            m_selectedItem = null;
         }
      }
      // Fills the cache once; later rebuilds happen only through the screen, screen list and item
      // listener callbacks.
      rebuildItems();
   }

   public final Object getSelectedItem()
   {
      return m_selectedItem;
   }

   public final void setSelectedItem(Object anItem)
   {
      // Equal or identical items, including null to null, return early so no change event is
      // fired.
      if ((m_selectedItem != null && m_selectedItem.equals(anItem))
            || m_selectedItem == anItem)
      {
         return;
      }
      // an editable model accepts any item
      if (m_editable)
      {
         m_selectedItem = anItem;
      }
      else
      {
         // A non-editable model clears the selection first, so an item that fails the checks below
         // ends as null or the placeholder.
         m_selectedItem = null;
      }
      // a control is accepted if it matches up to something in our list
      if (m_cachedItems)
      {
         // Uses equals on the cache, so a control outside the current filter is rejected even if
         // it exists elsewhere.
         if ((anItem instanceof ScreenControl) && m_items.contains(anItem))
         {
            m_selectedItem = anItem;
         }
      }
      else
      {
         // The placeholder is never accepted here as a control; it can only come back through the
         // fallback below.
         if ((anItem instanceof ScreenControl) && (anItem != ScreenControlComboModel.PLACEHOLDER_CONTROL))
         {
            // constrain the selection to controls of the currently selected screen
            if (m_screenComboBox != null)
            {
               Screen screen = (Screen) m_screenComboBox.getSelectedItem();
               // Compared by identity, so the owner screen must be the very object selected in the
               // screen combo box.
               if (screen == ((ScreenControl) anItem).getOwnerScreen())
               {
                  m_selectedItem = anItem;
               }
            }
            else
            {
               m_selectedItem = anItem;
            }
         }
      }
      // fall back to the placeholder
      if (m_selectedItem == null && m_hasPlaceholder)
      {
         m_selectedItem = PLACEHOLDER_CONTROL;
      }
      // the changed range is unknown
      fireContentsChanged(-1, -1);
   }

   public final void addListDataListener(ListDataListener l)
   {
      if (m_listDataListeners == null)
      {
         m_listDataListeners = new ArrayList();
      }
      // only listen to the screens while someone listens to us
      if (l != null)
      {
         // Only the first non-null listener registers this model with the screen manager and the
         // screen combo box, so registration happens once.
         if (m_listDataListeners.size() == 0)
         {
            Constants.logDebug(getClass(), "ScreenControlComboModel: added listener");

            ScreenManager.instance().addGlobalScreenListener(this);

            ScreenManager.instance().addGlobalScreenControlListener(this);

            ScreenManager.instance().addListener(this);

            if (m_screenComboBox != null)
            {// add as listener for 'Current' selected screen change
               m_screenComboBox.addItemListener(this);
            }
         }
      }
      // Null is still added to the list, and the iteration in fireContentsChanged would then call
      // a method on it.
      m_listDataListeners.add(l);
   }

   public final void removeListDataListener(ListDataListener l)
   {
      if (m_listDataListeners != null)
      {
         m_listDataListeners.remove(l);
      }
      // Dereferenced even when the list was never created, so calling this before any
      // addListDataListener throws a NullPointerException.
      if (m_listDataListeners.size() == 0)
      {
         Constants.logDebug(getClass(), "ScreenControlComboModel: removed listener");
         ScreenManager.instance().removeGlobalScreenListener(this);
         ScreenManager.instance().removeGlobalScreenControlListener(this);
         ScreenManager.instance().removeListener(this);

         if (m_screenComboBox != null)
         {// remove as listener for 'Current' selected screen change
            m_screenComboBox.removeItemListener(this);
         }
      }

   }

   public final Object getElementAt(int index)
   {
      if (m_cachedItems)
      {
         if (index >= 0 && index < m_items.size())
         {
            return m_items.get(index);
         }
         // Out-of-range indexes yield the placeholder or null instead of throwing.
         return m_hasPlaceholder ? PLACEHOLDER_CONTROL : null;
      }
      else
      {
         if (m_hasPlaceholder)
         {// return it for 0, return index-1 other
            if (index > 0)
            {// account for the placeholder
               // Shifts past the placeholder slot: with a placeholder, index 3 maps to control 2.
               --index;
            }
            // return placeholder for 0
            else
            {
               return PLACEHOLDER_CONTROL;
            }
         }
         else if (index < 0)
         {
            return null;
         }
         if (m_screenComboBox == null)
         {
            int screens = ScreenManager.instance().getCount();
            for (int ii = 0; ii < screens; ++ii)
            {
               Screen screen = ScreenManager.instance().getScreen(ii);
               int controlCount = screen.getControlCount();
               if (index < controlCount)
               {// search here
                  return screen.getControl(index);
               }
               else
               {// not here, move on
                  // Walks screens in manager order: with counts 2 and 3, index 4 is control 2 of
                  // the second screen.
                  index -= controlCount;
               }
            }
         }
         else
         {
            Screen screen = (Screen) m_screenComboBox.getSelectedItem();
            // A negative screen index is treated like no selected screen.
            if (screen == null || screen.getIndex() < 0)
            {
               return m_hasPlaceholder ? PLACEHOLDER_CONTROL : null;
            }
            if (index < screen.getControlCount())
            {
               return screen.getControl(index);
            }
         }

         // An index past every control yields the invalid text only when a placeholder is used,
         // else null.
         return (m_hasPlaceholder ? ITEM_INVALID_TEXT : null);
      }
   }

   public final int getSize()
   {
      if (m_cachedItems)
      {
         return m_items.size();
      }

      // Must count the same items getElementAt can return in uncached mode, or the combo box shows
      // gaps.
      int size = 0;
      if (m_hasPlaceholder)
      {
         ++size;// placeholder
      }
      if (m_screenComboBox == null)
      {
         int screens = ScreenManager.instance().getCount();
         for (int ii = 0; ii < screens; ++ii)
         {
            size += ScreenManager.instance().getScreen(ii).getControlCount();
         }
      }
      else
      {
         Screen screen = (Screen) m_screenComboBox.getSelectedItem();
         if (screen != null && screen.getIndex() >= 0)
         {
            size += screen.getControlCount();
         }
      }
      return size;
   }

   /**
    * Rebuilds the sorted item cache from the screens.
    */
   private void rebuildItems()
   {
      // In uncached mode the cache stays as it is and is not read.
      if (!m_cachedItems)
      {
         return;
      }
      m_items.clear();

      // count the items first to size the list
      int size = 0;
      if (m_hasPlaceholder)
      {
         ++size;// placeholder
      }
      Screen screen = null;
      if (m_screenComboBox == null)
      {
         int screens = ScreenManager.instance().getCount();
         for (int ii = 0; ii < screens; ++ii)
         {
            screen = ScreenManager.instance().getScreen(ii);
            size += screen.getControlCount();
         }
      }
      else
      {
         screen = (Screen) m_screenComboBox.getSelectedItem();
         if (screen != null && screen.getIndex() >= 0)
         {
            size += screen.getControlCount();
         }
      }

      // The count only presizes the list; the loops below do the actual filling.
      m_items.ensureCapacity(size);

      if (m_hasPlaceholder)
      {
         m_items.add(PLACEHOLDER_CONTROL);
      }

      if (m_screenComboBox == null)
      {
         int screens = ScreenManager.instance().getCount();
         for (int ii = 0; ii < screens; ++ii)
         {
            screen = ScreenManager.instance().getScreen(ii);
            int controls = screen.getControlCount();
            for (int t = 0; t < controls; ++t)
            {
               m_items.add(screen.getControl(t));
            }
         }
      }
      else if (screen != null)
      {// the screen variable is already set here
         int controls = screen.getControlCount();
         for (int ii = 0; ii < controls; ++ii)
         {
            m_items.add(screen.getControl(ii));
         }
      }
      // The comparator casts every item to ScreenControl, so only controls and the placeholder may
      // be in the list.
      Collections.sort(m_items, new ScreenControlComparator(this));
   }

   /**
    * Range -1 to -1 marks an unknown range; 0 to Integer.MAX_VALUE marks the whole list.
    */
   final void fireContentsChanged(int index0, int index1)
   {
      if (!SwingUtilities.isEventDispatchThread())
      {// listeners are notified on the event dispatch thread
         // Off the dispatch thread the call is queued and repeated there, so listeners always run
         // on that thread.
         SwingUtilities.invokeLater(new ContentsChangedTask3(this, index0, index1));
      }
      else
      {
         // Throws a NullPointerException if no listener was ever added, since the list is created
         // lazily.
         Iterator it = m_listDataListeners.iterator();
         while (it.hasNext())
         {
            ListDataListener lis = (ListDataListener) it.next();
            lis.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1));
         }
      }
   }

   /**
    * Re-validates the selection against the new items; it is cleared first, since setSelectedItem
    * returns early for the item already selected.
    */
   private void revalidateSelection()
   {
      Object item = m_selectedItem;
      m_selectedItem = null;
      setSelectedItem(item);
   }

   //from Screen.Listener
   public final void screenChanged(Screen screen)
   {
      rebuildItems();
      if (!m_editable)
      {
         revalidateSelection();
      }

      // setSelectedItem may already have fired an event; this second one covers the rebuilt list.
      fireContentsChanged(0, Integer.MAX_VALUE);
   }

   //from Screen.Listener
   public final void screenNameChanged(Screen screen)
   {
      fireContentsChanged(0, Integer.MAX_VALUE);
   }

   //from ScreenManager.GlobalScreenControlListener
   public final void screenControlChanged(ScreenControl control)
   {
      // Returns in both branches and fires nothing, so control changes do not refresh the list.
      if (m_screenComboBox != null)
      {// the control must belong to the selected screen
         Screen screen = (Screen) m_screenComboBox.getSelectedItem();
         if (control.getOwnerScreen() != screen)
         {
            return;
         }
      }
   }

   //from ScreenManager.Listener
   public final void screenListChanged()
   {
      rebuildItems();

      if (!m_editable)
      {
         revalidateSelection();
      }

      fireContentsChanged(0, Integer.MAX_VALUE);
   }

   //from ItemListener
   public final void itemStateChanged(ItemEvent e)
   {// for screen selection changed
      rebuildItems();

      if (!m_editable)
      {
         revalidateSelection();
      }

      fireContentsChanged(0, Integer.MAX_VALUE);
   }
}
