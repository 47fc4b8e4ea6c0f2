/*
 * Runnable that writes captured mouse coordinates into the owner panel's X/Y fields: into the
 * position fields when the position radio is selected, or into the button fields when the click
 * radio and setPositionCheck are both selected. Before the first overwrite, while capturedX is
 * still empty, it saves the fields' current text into capturedX/capturedY. owner.active is cleared
 * while the fields change and restored in the finally block, even if an update throws, and a run
 * that finds it already false does nothing.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

final class MouseCapturePositionTask implements Runnable
{
	private int xPos;
	private int yPos;
	private MouseActionPanel owner;
	
	MouseCapturePositionTask(MouseActionPanel owner, int xPos, int yPos)
	{
		this.owner = owner;
		this.xPos = xPos;
		this.yPos = yPos;
	}

	@Override
	public final void run()
	{
		if(!owner.active)
		{
			Constants.logDebug(getClass(), "Ignoring Mouse Capture Position");
			return;
		}
		
		owner.active = false;
		try
		{
			if(owner.positionRadio.isSelected())
			{
				if(owner.capturedX.isEmpty())
				{
					owner.capturedX = owner.getTrimmedText(owner.positionXBox);
					owner.capturedY = owner.getTrimmedText(owner.positionYBox);
				}
				owner.positionXBox.setSelectedItem(Integer.toString(xPos));
				owner.positionYBox.setSelectedItem(Integer.toString(yPos));
			}
			else if(owner.clickRadio.isSelected() &&
					owner.setPositionCheck.isSelected())
			{
				if(owner.capturedX.isEmpty())
				{
					owner.capturedX = owner.getTrimmedText(owner.buttonXBox);
					owner.capturedY = owner.getTrimmedText(owner.buttonYBox);
				}
				owner.buttonXBox.setSelectedItem(Integer.toString(xPos));
				owner.buttonYBox.setSelectedItem(Integer.toString(yPos));
			}
			
			if(owner.capturedX.isEmpty())
			{
				// mark the previous position as saved even when the fields were empty
				owner.capturedX = " ";
			}
		}
		finally
		{
			owner.active = true;
		}
	}
}
