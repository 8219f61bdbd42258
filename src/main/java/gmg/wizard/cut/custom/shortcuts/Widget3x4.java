/*
 * Gives WidgetActivity width 214 and height 286 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget3x4 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 214;
	}
	
	@Override
	public int getHeight()
	{
		return 286;
	}
	
}
