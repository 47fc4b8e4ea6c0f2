/*
 * Plain text view that fills one line's full width with the selection tint before drawing that
 * line's text. paint chooses the line from the LineHighlightTextArea state and stores it in
 * highlightedLine; drawLine compares each line index against that value.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.PlainView;

public final class CurrentLinePlainView extends PlainView {
   /**
    * -1 matches no line index, so it means no highlight.
    */
   private int highlightedLine = -1;

   public CurrentLinePlainView(Element elem) {
      super(elem);
   }

   protected final void drawLine(int lineIndex, Graphics2D g0, float x, float y) {
      if (lineIndex == this.highlightedLine) {
         FontMetrics metrics = g0.getFontMetrics();
         int height = metrics.getHeight();
         // The top of the line box is the baseline plus the descent minus the line height; for
         // example y 30, descent 4 and height 16 give top 18.
         int top = (int)(y + (float)metrics.getDescent() - (float)height);
         // Uses the container's width so the band runs past the end of the text.
         int width = this.getContainer().getWidth();
         Painter.fillBox(g0, 0, top, width, height, false, false, AppMetalTheme.selectionTint);
      }

      super.drawLine(lineIndex, g0, x, y);
   }

   public final void paint(Graphics g0, Shape allocation) {
      Container container = this.getContainer();
      int previousLineHighlight = this.highlightedLine;
      // Reset on every paint, so a selection, a disabled area or lost focus clears the highlight.
      this.highlightedLine = -1;
      if (container != null && container instanceof LineHighlightTextArea) {
         LineHighlightTextArea textArea = (LineHighlightTextArea)container;
         // Highlights only when the selection is empty and the area is enabled.
         if (textArea.getSelectionStart() == textArea.getSelectionEnd() && container.isEnabled()) {
            if (textArea.highlightEnabled) {
               // with focus tracking installed, only highlight while focused
               if (!textArea.listenerInstalled || !textArea.focused) {
                  if (!textArea.listenerInstalled) {
                     this.highlightedLine = textArea.canRedo();
                  }
               } else {
                  this.highlightedLine = textArea.canRedo();
               }
            }
         }

         // Repaints the whole area when the chosen line changed, so the band on the old line is
         // redrawn.
         if (this.highlightedLine != previousLineHighlight) {
            textArea.repaint();
         }
      }

      super.paint(g0, allocation);
   }
}
