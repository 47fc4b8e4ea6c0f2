/*
 * Spinner delegate that replaces the default arrow buttons with ArrowButton instances and keeps
 * them in public fields for outside access. It also removes the editor's border.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSpinnerUI;

import unnamed.ArrowButton;

public class SpinnerUI extends javax.swing.plaf.basic.BasicSpinnerUI {

  public JButton nextButton;
  public JButton previousButton;
  
  @Override
  protected Component createNextButton() {
    JButton b = (JButton)super.createNextButton();
    nextButton = new ArrowButton(SwingConstants.NORTH);
    nextButton.setOpaque(true);
    nextButton.setContentAreaFilled(true);
    // Reuses the first action listener of the discarded default button so the arrow still steps
    // the value; an empty listener array would throw.
    nextButton.addActionListener(b.getActionListeners()[0]);
    nextButton.setBorder(null);
    return nextButton;
  }

  @Override
  protected Component createPreviousButton() {
    JButton b = (JButton)super.createPreviousButton();
    previousButton = new ArrowButton(SwingConstants.SOUTH);
    previousButton.addActionListener(b.getActionListeners()[0]);
    previousButton.setOpaque(true);
    previousButton.setContentAreaFilled(true);
    previousButton.setBorder(null);
    return previousButton;
  }

  @Override
  protected JComponent createEditor() {
    JComponent c = super.createEditor();
    c.setBorder(null);
    return c;
  }
	
}
