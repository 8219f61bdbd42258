/*
 * Gives WidgetActivity width 286 and height 72 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget4x1 extends WidgetActivity {

	@Override
	public int getWidth()
	{
		return 286;
	}
	
	@Override
	public int getHeight()
	{
		return 72;
	}
	
}
