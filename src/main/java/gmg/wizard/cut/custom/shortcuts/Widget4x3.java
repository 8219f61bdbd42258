/*
 * Gives WidgetActivity width 286 and height 214 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget4x3 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 286;
	}
	
	@Override
	public int getHeight()
	{
		return 214;
	}
	
}
