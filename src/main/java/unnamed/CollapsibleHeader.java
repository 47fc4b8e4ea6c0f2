/*
 * Turns a hyperlink-style button into a header that shows or hides one content component. Mouse
 * clicks arrive through fireActionPerformed, and the bound keys arrive through ContractAction,
 * ExpandAction and ToggleAction; all of them end in applyState. applyState records expanded, flips
 * the UI, swaps the trailing label's visibility, shows or hides the content, can scroll the header
 * into view, and writes the state to SettingsManager when a preference key is set. The trailing
 * label is created lazily and placed by hand to the right of the header text. It is placed again
 * on every resize and text change.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.HyperlinkUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class CollapsibleHeader extends HyperlinkButton implements ComponentListener {
   protected JComponent content;
   /**
    * Public so ToggleAction can read it to pick a direction; starts true, so content is shown
    * until a stored setting or a call says otherwise.
    */
   public boolean expanded = true;
   /**
    * Once true, the trailing label stays visible whatever the expanded state, because applyState
    * skips it.
    */
   private boolean labelForced = false;
   /**
    * Preference key; when set, the state is read from it on assignment and written back on each
    * user-initiated change.
    */
   private PreferenceKeys listener;
   private JLabel trailingLabel;

   public CollapsibleHeader() {
      this((JComponent)null, "");
   }

   public CollapsibleHeader(JComponent content, String header) {
      this(content, header, 0, true);
   }

   public CollapsibleHeader(JComponent content, String header, int fontOffset, boolean bold) {
      super(true);
      // No layout manager, so the trailing label keeps the bounds computed in layoutTrailingLabel.
      this.setLayout((LayoutManager)null);
      this.content = content;
      // Style 1 is Font.BOLD and 0 is Font.PLAIN; the size grows by fontOffset, for example 12 pt
      // with offset 2 gives 14 pt.
      this.setFont(this.getFont().deriveFont(bold ? 1 : 0, (float)(this.getFont().getSize() + fontOffset)));
      this.setText(header);
      // Key codes 37, 39 and 10 are KeyEvent.VK_LEFT, VK_RIGHT and VK_ENTER.
      this.bindKey(37, 0, "contractHeader", new ContractAction(this));
      this.bindKey(39, 0, "expandHeader", new ExpandAction(this));
      this.bindKey(10, 0, "toggleHeader", new ToggleAction(this));
      // Syncs the UI flip and content visibility with the initial expanded value without writing
      // any setting.
      this.applyExpanded(this.expanded, false, false, false);
      if (this.ui instanceof HyperlinkUI) {
         ((HyperlinkUI)this.ui).underlineOnRollover = false;
      }

   }

   public final void setExpansionListener(PreferenceKeys listener) {
      this.listener = listener;
      if (this.listener != null) {
         // Restores the stored state for this key; userAction is false there, so reading it does
         // not write it straight back.
         this.applyExpanded(SettingsManager.getInstance().getBoolSetting(this.listener), false, false, false);
      }

   }

   private void bindKey(int keyCode, int modifiers, String keyName, Action action) {
      InputMap inputMap = this.getInputMap();
      ActionMap actionMap = this.getActionMap();
      // Bound on key press in the default focused input map, so these keys act only while the
      // header has focus.
      KeyStroke key = KeyStroke.getKeyStroke(keyCode, 0, false);
      inputMap.put(key, keyName);
      actionMap.put(keyName, action);
   }

   public final JLabel getTrailingLabel() {
      // Built on first request only; later calls return the same label.
      if (this.trailingLabel == null) {
         this.trailingLabel = new JLabel("");
         Font font = this.trailingLabel.getFont();
         this.trailingLabel.setFont(font.deriveFont(Font.BOLD, (float)(font.getSize() - 2)));
         this.trailingLabel.setForeground(AppMetalTheme.applied ? AppMetalTheme.menuText : Color.darkGray);
         this.trailingLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         // At first visible only while collapsed, unless forced.
         this.trailingLabel.setVisible(this.labelForced ? true : !this.expanded);
         this.trailingLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
         // Added as a direct child; with the null layout its position comes only from
         // layoutTrailingLabel.
         this.add(this.trailingLabel);
         // Resize events keep the label's width in step with the header's width.
         this.addComponentListener(this);
         // Before the header is showing its size is not final, so placement waits for
         // componentResized.
         if (this.isShowing()) {
            this.layoutTrailingLabel();
         }
      }

      return this.trailingLabel;
   }

   public void setText(String text) {
      super.setText(text);
      // The text width decides where the label starts. layoutTrailingLabel does nothing while the
      // label is null, so it can run before the label exists.
      this.layoutTrailingLabel();
   }

   public final void setLabelForced(boolean force) {
      // Shows the label at once and keeps it shown, because applyState then leaves its visibility
      // alone.
      this.labelForced = true;
      if (this.trailingLabel != null) {
         this.trailingLabel.setVisible(true);
      }

   }

   public final void setTrailingText(String text) {
      this.getTrailingLabel().setText(text);
   }

   public final void setExpanded(boolean expanded, boolean vizAlso) {
      // Counts as a user change: the state is stored and termsOnly is passed to the UI, but the
      // header is not scrolled.
      this.applyState((ActionEvent)null, expanded, false, true, true);
   }

   public final void setExpandedWith(boolean expanded, boolean vizAlso, boolean termsOnly) {
      // Used by the key actions; vizAlso true scrolls the header into view when it expands.
      this.applyState((ActionEvent)null, expanded, vizAlso, termsOnly, true);
   }

   private void applyExpanded(boolean expanded, boolean fromUserAction, boolean vizAlso, boolean termsOnly) {
      // Silent apply: no event, no scroll and no settings write.
      this.applyState((ActionEvent)null, expanded, false, false, false);
   }

   private void applyState(ActionEvent evt, boolean expanded, boolean vizAlso, boolean termsOnly, boolean userAction) {
      HyperlinkUI ui = (HyperlinkUI)this.getUI();
      // The field is set first, so the listeners notified below see the new value.
      this.expanded = expanded;
      ui.setFlipped(expanded, termsOnly);
      if (this.trailingLabel != null && !this.labelForced) {
         this.trailingLabel.setVisible(!expanded);
      }

      // Content is shown only while the header itself is visible, so a hidden header keeps its
      // content hidden.
      this.setContentVisible(expanded && this.isVisible());
      if (evt != null) {
         // Calls the superclass directly, because this class's override would toggle the state
         // again.
         super.fireActionPerformed(evt);
      }

      if (expanded && vizAlso) {
         this.scrollToHeader();
      }

      if (userAction) {
         this.notifyListener();
      }

   }

   protected void setContentVisible(boolean viz) {
      if (this.content != null) {
         // When content that holds focus is hidden, focus moves to the header first so it is not
         // left on a hidden component.
         if (!viz && this.isVisible()) {
            boolean focusInside = ComponentUtils.isFocusInside((Container)this.content);
            if (focusInside) {
               this.requestFocusInWindow();
            }
         }

         this.content.setVisible(viz);
      }

   }

   private void scrollToHeader() {
      ComponentUtils.validateAncestors(this, 4);
      ComponentUtils.scrollToVisible((JComponent)this.getParent(), false);
   }

   private void layoutTrailingLabel() {
      if (this.trailingLabel != null) {
         int w = this.getWidth();
         int h = this.getHeight();
         FontMetrics metrics = this.getFontMetrics(this.getFont());
         int lsize = metrics.stringWidth(this.getText());
         // The label starts 3 px plus the text width plus 25 px from the left and takes the rest
         // less 6 px. Example: width 300 and text 120 give x = 148 and width 146; width 100 gives
         // a negative width, which is clamped to 0.
         int x = 3 + lsize + 25;
         int lwidth = w - x - 6;
         if (lwidth < 0) {
            lwidth = 0;
         }

         this.trailingLabel.setBounds(x, 0, lwidth, h);
      }

   }

   public void setVisible(boolean viz) {
      super.setVisible(viz);
      if (this.content != null) {
         // Content follows the header's visibility but appears only while expanded.
         this.content.setVisible(viz && this.expanded);
      }

   }

   public void fireActionPerformed(ActionEvent evt) {
      // A click flips the state, scrolls into view when it expands, and passes the event on so
      // action listeners still fire.
      this.applyState(evt, !this.expanded, true, true, true);
   }

   private void notifyListener() {
      if (this.listener != null) {
         SettingsManager.getInstance().setBoolSetting(this.listener, Boolean.valueOf(this.expanded));
      }

   }

   public void componentHidden(ComponentEvent e) {
   }

   public void componentMoved(ComponentEvent e) {
   }

   public void componentResized(ComponentEvent e) {
      // Keeps the trailing label's width matched to the new header width.
      this.layoutTrailingLabel();
   }

   public void componentShown(ComponentEvent e) {
   }

   public String toString() {
      return this.getText();
   }
}
