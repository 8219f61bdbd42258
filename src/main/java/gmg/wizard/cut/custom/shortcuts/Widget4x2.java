/*
 * Gives WidgetActivity width 286 and height 142 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget4x2 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 286;
	}
	
	@Override
	public int getHeight()
	{
		return 142;
	}
	
}
