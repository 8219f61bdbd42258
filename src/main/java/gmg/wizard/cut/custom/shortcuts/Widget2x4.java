/*
 * Gives WidgetActivity width 142 and height 286 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget2x4 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 142;
	}
	
	@Override
	public int getHeight()
	{
		return 286;
	}
	
}
