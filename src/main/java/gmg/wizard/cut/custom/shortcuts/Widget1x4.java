/*
 * Gives WidgetActivity width 72 and height 286 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget1x4 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 72;
	}
	
	@Override
	public int getHeight()
	{
		return 286;
	}
	
}
