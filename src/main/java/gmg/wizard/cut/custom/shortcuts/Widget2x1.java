/*
 * Gives WidgetActivity width 142 and height 72 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget2x1 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 142;
	}
	
	@Override
	public int getHeight()
	{
		return 72;
	}
	
}
