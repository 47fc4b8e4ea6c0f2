/*
 * Paints rule text lines with backgrounds that mark the active line and lines the native rule
 * checker reports as erroneous. paint works out the active line and the selected line range from
 * the RuleTextArea before super.paint calls drawLine for each line. drawLine fills a full-width
 * box behind a line when needed, then draws its text.
 */
package unnamed;

import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.RuleTextArea;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.plaf.ColorUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;

public final class LineHighlightView extends PlainView
{
  /**
   * -1 means no active line and no selected range.
   */
  private int activeLine = -1,
              selectionStartLine = -1,
              selectionEndLine = -1;

  public LineHighlightView(Element element)
  {
    super(element);
  }


  @Override
  protected final void drawLine(int lineIndex, Graphics2D graphics, float x, float y)
  {
    TranslatorSelection translatorSelection = TranslatorSelection.getInstance();
    // The local name hides the field; this.activeLine is the line found by paint.
    boolean activeLine = (lineIndex == this.activeLine);
    boolean isError = RulesJNI.isErronous(translatorSelection.presetIndex, translatorSelection.translatorIndex, lineIndex);
    if (isError)
    {
      // An error line inside a selection gets no red box, so the selection highlight shows
      // through.
      if ((lineIndex >= selectionStartLine) && (lineIndex <= selectionEndLine))
      {
        isError = false;
      }
    }


    if (activeLine || isError)
    {
      FontMetrics fontMetrics = graphics.getFontMetrics();
      float fontHeight = fontMetrics.getHeight();
      // y is the text baseline. Example: a font height of 16, a descent of 4 and a baseline of 100
      // give a box from 88 to 104.
      float top = y + fontMetrics.getDescent() - fontHeight;

      ColorUIResource color = null;
      if (isError)
      {
        // The active error line gets the pink tint and other error lines the red one; lines
        // without errors get selectionTint.
        color = activeLine ? AppMetalTheme.errorPink : AppMetalTheme.errorRed;
      }
      else
      {
        color = AppMetalTheme.selectionTint;
      }
      Painter.fillBox(graphics, 0, (int) top, getContainer().getWidth(), (int)fontHeight, false, false, color);
    }

    super.drawLine(lineIndex, graphics, x, y);
  }

  @Override
  public final void paint(Graphics graphics, Shape shape)
  {
    Container container = getContainer();

    int oldActiveLine = activeLine;
    // Both the active line and the selection range are reset on every paint and rebuilt from the
    // text area's current state.
    activeLine = -1;
    if ((container != null) && (container instanceof RuleTextArea))
    {
      selectionStartLine = -1;
      selectionEndLine = -1;
      RuleTextArea textArea = (RuleTextArea)container;
      // The active line is only shown with a caret and no selection, while the area is enabled,
      // highlighting is on and the area has focus; it is taken from the int that
      // textArea.canRedo() returns.
      if ((textArea.getSelectionStart() == textArea.getSelectionEnd()) && container.isEnabled() && textArea.highlightEnabled && textArea.isFocusOwner())
      {
        activeLine = textArea.canRedo();
      }
      else if (textArea.getSelectionStart() != textArea.getSelectionEnd())
      {
        try
        {
          // If the offset lookup throws, the lines not yet set stay at -1, so no error lines are
          // exempted.
          selectionStartLine = textArea.getLineOfOffset(textArea.getSelectionStart());
          selectionEndLine = textArea.getLineOfOffset(textArea.getSelectionEnd());
        } catch (BadLocationException e)
        {
        }
      }
      // A changed active line repaints the whole area so the box moves off the old line.
      if (activeLine != oldActiveLine)
      {
        textArea.repaint();
      }
    }
    super.paint(graphics, shape);
  }
}
